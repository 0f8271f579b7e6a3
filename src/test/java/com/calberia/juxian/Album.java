/*
 * Answers every query with a one-row cursor whose DATA column holds the path of the static
 * picture, and opens that same file read-only for any URI. Code that resolves a picked image, by
 * path or by stream, therefore reaches the file the test chose. getType always reports JPEG, and
 * inserts, deletes and updates change nothing.
 */
package com.calberia.juxian;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/** Test helper: the media store as the album answers a pick: one picture, its file path in the DATA column. */
public class Album extends ContentProvider {
    /**
     * Must be set by the test before any query or open. Both methods read it on every call.
     */
    static File picture;

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Ignores the URI, projection, selection and order, and returns only the DATA column.
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        c.addRow(new Object[]{picture.getAbsolutePath()});
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
