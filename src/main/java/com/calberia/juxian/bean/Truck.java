/*
 * Parcelable wrapper of one int state. writeToParcel writes it, the Parcel constructor reads it
 * back, and CREATOR lets Android rebuild single objects and arrays, so lists of Truck can be
 * written inside another Parcelable.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频的一个上传分片（SourceVideo、VideoListBean 的 trunk 中的一项），state 为 2 表示该分片已传完。
 * SourceVideo 作为 Parcelable 传递时连同分片列表一起写入，所以它也是 Parcelable。
 */
public class Truck implements Parcelable {

    private int state;

    public int getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
    }

    /**
     * The only constructor; without a no-argument one, reflection-based parsers such as Gson
     * allocate instances without running a constructor.
     */
    protected Truck(Parcel in) {
        this.state = in.readInt();
    }

    public static final Creator<Truck> CREATOR = new Creator<Truck>() {
        @Override
        public Truck createFromParcel(Parcel source) {
            return new Truck(source);
        }

        @Override
        public Truck[] newArray(int size) {
            return new Truck[size];
        }
    };
}
