/*
 * Holds one record of three ints and three strings, filled either by Gson from a JSON array or
 * rebuilt from a Parcel. arrayWorkGroupBeanFromData maps JSON keys onto the fields by their names.
 * writeToParcel and the Parcel constructor move the same six fields in one fixed order, so the two
 * must stay in step.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WorkGroupBean implements Parcelable{

    private int identity;
    private int number;
    private String phone;
    private String photo;
    private String title;
    private int userid;

    public static List<WorkGroupBean> arrayWorkGroupBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // WorkGroupBean elements instead of untyped maps.
        Type listType = new TypeToken<ArrayList<WorkGroupBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel is read by position, so this write order must match the reads in the Parcel
        // constructor; swapping two writes would shift every later field.
        dest.writeInt(this.identity);
        dest.writeInt(this.number);
        dest.writeString(this.phone);
        dest.writeString(this.photo);
        dest.writeString(this.title);
        dest.writeInt(this.userid);
    }

    protected WorkGroupBean(Parcel in) {
        this.identity = in.readInt();
        this.number = in.readInt();
        this.phone = in.readString();
        this.photo = in.readString();
        this.title = in.readString();
        this.userid = in.readInt();
    }

    /**
     * Android looks up this CREATOR field to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<WorkGroupBean> CREATOR = new Creator<WorkGroupBean>() {
        @Override
        public WorkGroupBean createFromParcel(Parcel source) {
            return new WorkGroupBean(source);
        }

        @Override
        public WorkGroupBean[] newArray(int size) {
            return new WorkGroupBean[size];
        }
    };

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getIdentity() {
        return identity;
    }

    public int getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public int getUserid() {
        return userid;
    }
}
