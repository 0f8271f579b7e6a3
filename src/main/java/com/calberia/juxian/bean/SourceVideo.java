/*
 * Describes one video source: id, title, state, path, photo, url, share fields, trunk list, price,
 * views, income and content, plus two UI flags for selection and checkbox visibility. Gson
 * factories build it from JSON, and the Parcel methods let it pass between Android components. The
 * Parcel write and read follow one shared field order that differs from the declaration order. The
 * nested Truck list is parcelled through Truck.CREATOR.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SourceVideo implements Parcelable {

    private int sourceid;
    private String title;
    private int state;
    private String path;
    private String photo;
    private String url;
    private String share_photo;
    /**
     * trunk is parcelled as a typed list, so Truck must be Parcelable and provide its own CREATOR.
     */
    private List<Truck> trunk;
    private double price;
    private int views;
    private double income;
    private String content;
    private String share_url;
    /**
     * isChecked and isCheckBoxVisible hold UI state, but they are parcelled too, so they survive
     * passing the object between components.
     */
    private boolean isChecked;
    private boolean isCheckBoxVisible;

    public String getShare_photo() {
        return share_photo;
    }

    public void setShare_photo(String share_photo) {
        this.share_photo = share_photo;
    }

    public int getSourceid() {
        return sourceid;
    }

    public void setSourceid(int sourceid) {
        this.sourceid = sourceid;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isCheckBoxVisible() {
        return isCheckBoxVisible;
    }

    public void setCheckBoxVisible(boolean checkBoxVisible) {
        isCheckBoxVisible = checkBoxVisible;
    }

    /**
     * Gson throws JsonSyntaxException on malformed JSON. Absent keys leave defaults such as 0,
     * 0.0, false or null.
     */
    public static SourceVideo objectFromData(String str) {

        return new Gson().fromJson(str, SourceVideo.class);
    }

    public static List<SourceVideo> arraySourceVideoFromData(String str) {

        // The anonymous TypeToken keeps the ArrayList<SourceVideo> type through erasure, so list
        // elements become SourceVideo objects rather than maps.
        Type listType = new TypeToken<ArrayList<SourceVideo>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Truck> getTrunk() {
        return trunk;
    }

    public void setTrunk(List<Truck> trunk) {
        this.trunk = trunk;
    }

    public double getPrice() {
        return price;
    }

    /**
     * setPrice takes an int that widens into the double field, so this setter cannot store a
     * fraction. Gson writes the field directly and can store one, such as 9.5 from JSON.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public double getIncome() {
        return income;
    }

    /**
     * Same int-to-double widening as setPrice, so only whole values arrive through this setter.
     */
    public void setIncome(int income) {
        this.income = income;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SourceVideo() {
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sourceid);
        dest.writeString(this.title);
        dest.writeInt(this.state);
        dest.writeString(this.path);
        dest.writeString(this.photo);
        // share_photo is written before url, unlike the declaration order. What matters is that
        // the constructor reads them in this same order.
        dest.writeString(this.share_photo);
        dest.writeString(this.url);
        // writeTypedList marks a null list, and createTypedArrayList returns null for that mark,
        // so a null trunk stays null after a round trip.
        dest.writeTypedList(this.trunk);
        // isChecked is written between trunk and price, and isCheckBoxVisible comes last; the read
        // side mirrors both positions.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.price);
        dest.writeInt(this.views);
        dest.writeDouble(this.income);
        dest.writeString(this.content);
        dest.writeString(this.share_url);
        dest.writeByte(this.isCheckBoxVisible ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads each field back in write order. One mismatch would shift every later value, for
     * example reading price's double where views' int belongs.
     */
    protected SourceVideo(Parcel in) {
        this.sourceid = in.readInt();
        this.title = in.readString();
        this.state = in.readInt();
        this.path = in.readString();
        this.photo = in.readString();
        this.share_photo = in.readString();
        this.url = in.readString();
        this.trunk = in.createTypedArrayList(Truck.CREATOR);
        this.isChecked = in.readByte() != 0;
        this.price = in.readDouble();
        this.views = in.readInt();
        this.income = in.readDouble();
        this.content = in.readString();
        this.share_url = in.readString();
        this.isCheckBoxVisible = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a SourceVideo, or an array of them,
     * from a Parcel.
     */
    public static final Creator<SourceVideo> CREATOR = new Creator<SourceVideo>() {
        @Override
        public SourceVideo createFromParcel(Parcel source) {
            return new SourceVideo(source);
        }

        @Override
        public SourceVideo[] newArray(int size) {
            return new SourceVideo[size];
        }
    };
}
