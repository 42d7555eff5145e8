/*
 * Answers every query with a one-column cursor named _data that holds picturePath, or with an
 * empty cursor when picturePath is null. The uri, projection, selection and sort order are
 * ignored, and inserts, deletes and updates change nothing.
 */
package com.velnedor.socrates;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Stands in for the gallery's media store: one picture, whose file path the test sets; none when it is null. */
public class PictureProvider extends ContentProvider {
    public static final String AUTHORITY = "test.pictures";
    /**
     * Read on every query, so a new value takes effect on the next query without recreating the
     * provider.
     */
    public static String picturePath;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // _data is the media store's column for a file path, so code that reads the path by that
        // column name finds it here.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
        if (picturePath != null) {
            cursor.addRow(new Object[] {picturePath});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Always image/jpeg, whatever the uri.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
