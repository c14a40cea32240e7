/*
 * Stands in for the device media library as MediaStore's content provider, answering queries on
 * the image and video tables with the rows a test added through put. Each row's bytes are also
 * registered with Robolectric's shadow content resolver, so the app can open the returned Uri and
 * read them. Rows are told apart by the table Uri they were put into, while ids count across all
 * tables.
 */
package com.renmeno.bdwenlv.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media library as a test fills it: MediaStore's provider answering the pictures and
 * videos put in, newest last, with their bytes readable through the content resolver.
 */
public class MediaStoreFake extends ContentProvider {
    /**
     * Each row holds the table Uri, the id and the date added. Ids start at 1, and the date added
     * is id * 100, so a later put always counts as newer.
     */
    private final List<Object[]> rows = new ArrayList<>();

    public static MediaStoreFake install() {
        // Creates the provider and attaches it under MediaStore.AUTHORITY, so the app's resolver
        // reaches it for every media table Uri.
        return Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
    }

    /** Puts a picture or video into the table (e.g. MediaStore.Images.Media.EXTERNAL_CONTENT_URI); returns its Uri. */
    public Uri put(Uri table, byte[] bytes) {
        // Ids are shared by all tables: a picture put first gets id 1 and date 100, and a video
        // put next gets id 2 and date 200.
        long id = rows.size() + 1;
        rows.add(new Object[]{table, id, id * 100});
        Uri uri = ContentUris.withAppendedId(table, id);
        // The supplier builds a new stream on each open, so the same bytes can be read more than
        // once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Whatever the projection asks for, only _ID and DATE_ADDED are returned. Selection and
        // sort order are ignored, and rows come back in the order they were put.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_ADDED});
        // Rows match by exact Uri equality, so a table Uri with an appended id or extra query
        // parameters returns no rows.
        rows.stream().filter(row -> row[0].equals(uri)).forEach(row -> cursor.addRow(new Object[]{row[1], row[2]}));
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only reads are served; every write throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
