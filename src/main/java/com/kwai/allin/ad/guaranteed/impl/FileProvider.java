package com.kwai.allin.ad.guaranteed.impl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shares the guaranteed ads' downloaded APKs with the installer: getUriForFile turns a file under
 * the app's external files dir ("external_files") or files dir ("files") into a content Uri of
 * this provider, and the provider opens it read-only. Files elsewhere are refused.
 */
public class FileProvider extends ContentProvider {
    private static final String ROOT_EXTERNAL = "external_files";
    private static final String ROOT_FILES = "files";

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file);
        String[] roots = {ROOT_EXTERNAL, ROOT_FILES};
        for (String root : roots) {
            File dir = rootDir(context, root);
            if (dir == null) {
                continue;
            }
            String dirPath = canonical(dir);
            if (path.startsWith(dirPath + File.separator)) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(root)
                        .appendEncodedPath(Uri.encode(path.substring(dirPath.length() + 1), "/"))
                        .build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    private static File rootDir(Context context, String root) {
        if (ROOT_EXTERNAL.equals(root)) {
            return context.getExternalFilesDir("");
        }
        if (ROOT_FILES.equals(root)) {
            return context.getFilesDir();
        }
        return null;
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        String root = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        File dir = rootDir(getContext(), root);
        if (dir == null) {
            throw new FileNotFoundException("Unknown root in " + uri);
        }
        String encoded = uri.getEncodedPath().substring(root.length() + 2);
        File file = new File(dir, Uri.decode(encoded));
        if (!canonical(file).startsWith(canonical(dir) + File.separator)) {
            throw new FileNotFoundException("Outside of root: " + uri);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
