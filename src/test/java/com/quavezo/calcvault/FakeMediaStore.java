/*
 * Stands in for the media content provider so the gallery can query and delete rows under
 * MediaStore.AUTHORITY. Tests add rows as string maps with add. query filters the rows by the
 * table named in the uri and fills the requested columns. delete removes rows by path. The other
 * provider methods do nothing.
 */
package com.quavezo.calcvault;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric has no media provider: this one answers the gallery's queries on images, video,
 * audio and files from rows that a test adds, and deletes rows by their _data path.
 */
public class FakeMediaStore extends ContentProvider {
    // Without a projection the files table answers these columns: _data at 1, mime_type at 7.
    private static final String[] ALL = {"_id", "_data", "title", "artist", "album", "duration", "bucket_display_name", "mime_type"};
    /**
     * Each row maps a column name to its string value; columns never put are read as null.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();

    void add(String path, String mimeType, String bucket, String title, String album) {
        Map<String, String> row = new HashMap<>();
        // The id is the row's index at insertion, so the first row gets "0".
        row.put("_id", String.valueOf(rows.size()));
        row.put("_data", path);
        row.put("mime_type", mimeType);
        row.put("bucket_display_name", bucket);
        row.put("title", title);
        row.put("album", album);
        rows.add(row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(1);
        String[] columns = projection != null ? projection : ALL;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, String> row : rows) {
            // The files table takes every row; other tables match on mime prefix, with "images"
            // changed to "image" so that "image/jpeg" matches while "video" and "audio" already
            // match "video/mp4" and "audio/mpeg".
            if (table.equals("file") || row.get("mime_type").startsWith(table.replace("images", "image"))) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A requested column the row lacks, such as duration, is filled with null.
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        // Ignores the selection text and matches only the first argument against _data. It returns
        // how many rows went, which is zero when no path matches.
        rows.removeIf(row -> row.get("_data").equals(selectionArgs[0]));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
