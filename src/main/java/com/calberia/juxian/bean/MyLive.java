/*
 * Live record that travels two ways. Gson builds it from JSON through objectFromData (one object)
 * or arrayMyLiveFromData (an array). Android's Parcel moves it between components through
 * writeToParcel, the Parcel constructor and CREATOR. Because the only constructor takes a Parcel,
 * Gson allocates instances without running any constructor, so keys missing from the JSON leave
 * zero, null or false. isChecked is written into the parcel as well, so a checked state survives
 * the trip.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人直播（create_personal_live.php 的 result、my_live_list.php 的 list 中的一项），由 Gson 填充，
 * 放进 Bundle（createLive）交给单个直播界面，所以是 Parcelable。state 为 1 表示直播已结束，
 * isChecked 为列表删除模式下的勾选状态。
 */
public class MyLive implements Parcelable {

    private int sourceid;
    private String title;
    private int views;
    private String date;
    /**
     * An int flag compared by value; unset or absent in JSON it reads as 0.
     */
    private int state;
    private double income;
    private String stream_url;
    private String share_url;
    private String share_photo;
    private String introduce;
    /**
     * Not expected from the server; Gson leaves it false when the key is absent, and setChecked
     * changes it later.
     */
    private boolean isChecked;

    public static MyLive objectFromData(String str) {

        return new Gson().fromJson(str, MyLive.class);
    }

    public static List<MyLive> arrayMyLiveFromData(String str) {

        // The TypeToken subclass keeps ArrayList<MyLive> at runtime so Gson builds MyLive objects
        // instead of maps.
        Type listType = new TypeToken<ArrayList<MyLive>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getSourceid() {
        return sourceid;
    }

    public String getTitle() {
        return title;
    }

    public int getViews() {
        return views;
    }

    public String getDate() {
        return date;
    }

    public int getState() {
        return state;
    }

    public double getIncome() {
        return income;
    }

    public String getStream_url() {
        return stream_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_photo() {
        return share_photo;
    }

    public String getIntroduce() {
        return introduce;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * 写入顺序必须与 Parcel 构造方法的读取顺序一致。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sourceid);
        dest.writeString(this.title);
        dest.writeInt(this.views);
        dest.writeString(this.date);
        dest.writeInt(this.state);
        // writeDouble must stay paired with readDouble; changing the type on one side only shifts
        // every later read.
        dest.writeDouble(this.income);
        dest.writeString(this.stream_url);
        dest.writeString(this.share_url);
        dest.writeString(this.share_photo);
        dest.writeString(this.introduce);
        // A boolean goes out as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by CREATOR.createFromParcel to rebuild an instance; it consumes exactly the eleven
     * values that writeToParcel produced.
     */
    protected MyLive(Parcel in) {
        this.sourceid = in.readInt();
        this.title = in.readString();
        this.views = in.readInt();
        this.date = in.readString();
        this.state = in.readInt();
        this.income = in.readDouble();
        this.stream_url = in.readString();
        this.share_url = in.readString();
        this.share_photo = in.readString();
        this.introduce = in.readString();
        this.isChecked = in.readByte() != 0;
    }

    /**
     * Android looks up this public static final field by the name CREATOR when unmarshalling, so
     * renaming it breaks reading MyLive back from a Bundle.
     */
    public static final Creator<MyLive> CREATOR = new Creator<MyLive>() {
        @Override
        public MyLive createFromParcel(Parcel source) {
            return new MyLive(source);
        }

        @Override
        public MyLive[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework fills.
            return new MyLive[size];
        }
    };
}
