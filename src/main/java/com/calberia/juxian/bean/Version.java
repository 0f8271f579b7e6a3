/*
 * Version record that Gson fills from a JSON object string and Android can carry through a Parcel.
 * writeToParcel writes version and then url, and the Parcel constructor reads them in that same
 * order.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * 服务器上最新的安装包（version.php 的 result）：version 版本名，url 下载地址。
 * 有新版本时放进 Bundle（version_extra）交给更新提示界面，所以是 Parcelable。
 */
public class Version implements Parcelable {

    private String version;
    private String url;

    /**
     * With only a Parcel constructor, Gson allocates the object without calling any constructor,
     * leaving absent fields null.
     */
    public static Version objectFromData(String str) {

        return new Gson().fromJson(str, Version.class);
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
        dest.writeString(this.url);
    }

    protected Version(Parcel in) {
        this.version = in.readString();
        this.url = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when reading a Version back from a Bundle, so
     * it must stay public static final.
     */
    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel source) {
            return new Version(source);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };
}
