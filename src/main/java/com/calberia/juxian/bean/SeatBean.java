/*
 * Mutable pair of an int seat_id and a String seat_url. It is Serializable, so it and lists of it
 * can go into a Bundle or Intent through default Java serialization.
 */
package com.calberia.juxian.bean;

import java.io.Serializable;

/**
 * 直播活动的一个机位：seat_id 机位号，seat_url 推流地址。机位列表放在 Bundle 里传给直播界面，所以可序列化。
 */
public class SeatBean implements Serializable {

    private int seat_id;
    private String seat_url;

    public int getSeat_id() {
        return seat_id;
    }

    public void setSeat_id(int seat_id) {
        this.seat_id = seat_id;
    }

    public String getSeat_url() {
        return seat_url;
    }

    public void setSeat_url(String seat_url) {
        this.seat_url = seat_url;
    }
}
