/*
 * Holds one piece of content with its name, trunkNumber, total, id, Context, path, fail list and
 * Bitmap. All values are set once through the full constructor and exposed only through getters.
 */
package com.calberia.juxian.bean;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class Part {
    private byte[] content;
    private String name;
    private int trunkNumber;
    private int total;
    private int id;
    private Context mContext;
    private String path;
    /**
     * failList is final and kept by reference, so every holder of the same list sees the others'
     * changes.
     */
    private final ArrayList<String> failList;
    private Bitmap bitmap;
    /**
     * NULL is one shared instance with every field null or zero, usable as a placeholder instead
     * of a null reference.
     */
    public static final Part NULL = new Part();

    public Part() {
        this(null, null, 0,0,0,null,null,null,null);
    }
    public Part(String name, byte[] content, int trunkNumber, int total,int id,Context context,String path,ArrayList<String> failList,Bitmap bitmap) {
        this.content = content;
        this.name = name;
        this.trunkNumber = trunkNumber;
        this.total = total;
        this.id = id;
        this.mContext = context;
        this.path = path;
        this.failList = failList;
        this.bitmap = bitmap;
    }

    public byte[] getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public int getTrunkNumber() {
        return trunkNumber;
    }

    public int getTotal() {
        return total;
    }

    public int getId() {
        return id;
    }

    public Context getContext() {
        return mContext;
    }

    public String getPath(){
        return path;
    }

    public ArrayList<String> getFailList() {
        return failList;
    }

    public Bitmap getBitmap(){
        return bitmap;
    }
}
