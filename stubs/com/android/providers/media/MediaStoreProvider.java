/*
 * Stand-in for the device's media store, the provider behind MediaStore.AUTHORITY, which is not
 * rebuilt. It keeps a table of image files on disk: an insert of a DATA path, as the device's media
 * scanner makes for a new file, gives that file a content URI under Images.Media.EXTERNAL_CONTENT_URI;
 * queries of the table or of one image's URI answer from it, and opening an image's URI reads the
 * file itself. Tests register it as the device would, with Robolectric.setupContentProvider.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + TABLE + " (" + Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Images.Media.DATA + " TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri argument is ignored, and every row is filed under the external images URI.
        return ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, mDatabase.insert(TABLE, null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            // one image: EXTERNAL_CONTENT_URI/id
            selection = DatabaseUtils.concatenateWhere(selection, Images.Media._ID + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] { Long.toString(ContentUris.parseId(uri)) });
        }
        return mDatabase.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[] { Images.Media.DATA }, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null, unlike the platform media provider, which reports an image's MIME type.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // update and delete ignore their arguments and change no rows, unlike the platform
        // provider.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
