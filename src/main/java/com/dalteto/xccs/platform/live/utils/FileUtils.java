/*
 * Finds the app's storage folders and copies streams into files. Each folder getter creates its
 * directory on demand through dir(). getPath turns a file or content URI into a readable path,
 * preferring the provider's own file and otherwise copying the content into the upload folder;
 * writeResponseBodyToDisk saves an HTTP body into a given folder. Both go through copy, which
 * closes the input and the output file.
 */
package com.dalteto.xccs.platform.live.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dalteto.xccs.platform.live.base.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileUtils {

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        // The result of mkdirs is not checked; for an existing folder it returns false, and the
        // path is returned in every case.
        dir.mkdirs();
        return dir;
    }

    /**
     * The app's own download folder (downloaded logos live here).
     */
    public static File getDownloadDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        File root = context.getExternalFilesDir(null);
        return dir(root != null ? root : context.getFilesDir(), Constant.FILE.DOWNLOAD_NAME);
    }

    /**
     * The folder files handed to a page are kept in.
     */
    static File getUploadDir(Context context) {
        return dir(context.getCacheDir(), Constant.FILE.UPLOAD_NAME);
    }

    /**
     * The folder camera photos are taken into.
     */
    public static File getDCIMDir() {
        return dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Constant.FILE.DCIM_DIR_NAME);
    }

    public static boolean writeResponseBodyToDisk(File dir, ResponseBody body, String filename) {
        try {
            copy(body.byteStream(), new File(dir, filename));
            return true;
        } catch (IOException e) {
            // A write failure is logged and becomes false instead of propagating to the caller.
            Logger.e("write " + filename, e);
            return false;
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        // The caller's stream is declared as a resource too, so it is closed even when opening the
        // output file fails.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * A file path for a file or content URI: the provider's own file where it tells one, else a
     * copy of the content in the upload folder. Null when the URI cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // The DATA column may be absent or null for a provider; only a path to a file that
            // exists is accepted, otherwise the content is copied below.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // A failing query is logged and falls through to the copy instead of returning.
            Logger.e(uri.toString(), e);
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // String.valueOf turns a URI without a path segment into a file named "null".
            File file = new File(getUploadDir(context), String.valueOf(uri.getLastPathSegment()));
            copy(in, file);
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            Logger.e(uri.toString(), e);
            return null;
        }
    }
}
