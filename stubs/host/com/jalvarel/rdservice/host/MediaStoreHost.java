/*
 * Stand-in for the system's MediaStore files collection, which Robolectric does not provide: the
 * external volume's files, by relative path and display name, kept as plain files under the
 * emulated external storage. Files that are put there directly (an administrator's provisioning
 * file) are listed as well.
 */
package com.jalvarel.rdservice.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreHost extends ContentProvider {
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The external volume, the parent of its public folders. */
    private static File root() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile();
    }

    private synchronized long id(String relativePath) {
        int index = paths.indexOf(relativePath);
        if (index < 0) {
            paths.add(relativePath);
            index = paths.size() - 1;
        }
        return index + 1;
    }

    private synchronized File file(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > paths.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return new File(root(), paths.get((int) id - 1));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = new File(new File(root(), relative), name);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(uri, id(new File(relative, name).getPath()));
    }

    /** Lists the files of one relative path (selection "relative_path=?"). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH});
        // Only the first selection argument is read, as a relative path; the projection, selection
        // and sort order are ignored, unlike MediaStore, which applies them.
        String relative = selectionArgs[0];
        File[] files = new File(root(), relative).listFiles(File::isFile);
        if (files != null) {
            for (File file : files) {
                cursor.addRow(new Object[] {id(new File(relative, file.getName()).getPath()), file.getName(), relative});
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // This always gives null, whereas MediaStore gives the item's MIME type.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed and 0 is returned, unlike MediaStore, which deletes the matching rows
        // and their files.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
