/*
 * Holds one entry with an id, name, state, stream and share links, share photo and summary, plus a
 * UI checked flag, and moves it between JSON and Android Parcels. The static factories parse JSON
 * with Gson, matching JSON keys to field names such as share_url. writeToParcel and the Parcel
 * constructor must use the same field order, which CREATOR relies on to rebuild instances.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LiveBeanOld implements Parcelable {

    private boolean isChecked;
    private int id;
    private String share_photo;
    private String name;
    private String stream_url;
    private String share_url;
    private String share_summary;
    private int state;


    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getShare_summary() {
        return share_summary;
    }

    public void setShare_summary(String share_summary) {
        this.share_summary = share_summary;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getStream_url() {
        return stream_url;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }

    public String getShare_photo() {
        return share_photo;
    }

    public void setShare_photo(String share_photo) {
        this.share_photo = share_photo;
    }

    /**
     * Gson throws JsonSyntaxException on malformed JSON. Keys with no matching field are ignored,
     * and missing keys leave the defaults 0, false or null.
     */
    public static LiveBeanOld objectFromData(String str) {

        return new Gson().fromJson(str, LiveBeanOld.class);
    }

    public static List<LiveBeanOld> arrayLiveBeanOldFromData(String str) {

        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds LiveBeanOld objects rather than plain maps.
        Type listType = new TypeToken<ArrayList<LiveBeanOld>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Gson uses this no-arg constructor when it is present, and callers can also use it to build
     * an instance by hand.
     */
    public LiveBeanOld() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 or 0, and the read side turns any non-zero byte back
        // into true. The write order here is the order the Parcel constructor reads.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
        dest.writeString(this.share_photo);
        dest.writeString(this.name);
        dest.writeString(this.stream_url);
        dest.writeString(this.share_url);
        dest.writeString(this.share_summary);
        dest.writeInt(this.state);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so a new field must be added
     * at the same position on both sides.
     */
    protected LiveBeanOld(Parcel in) {
        this.isChecked = in.readByte() != 0;
        this.id = in.readInt();
        this.share_photo = in.readString();
        this.name = in.readString();
        this.stream_url = in.readString();
        this.share_url = in.readString();
        this.share_summary = in.readString();
        this.state = in.readInt();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a LiveBeanOld from a Parcel.
     */
    public static final Creator<LiveBeanOld> CREATOR = new Creator<LiveBeanOld>() {
        @Override
        public LiveBeanOld createFromParcel(Parcel source) {
            return new LiveBeanOld(source);
        }

        @Override
        public LiveBeanOld[] newArray(int size) {
            return new LiveBeanOld[size];
        }
    };
}
