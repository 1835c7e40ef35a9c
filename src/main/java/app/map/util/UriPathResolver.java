/*
 * Offers two ways to reach an imported URI as a file path. resolveMediaPath asks the media store
 * for the file's own path, while resolveContentPath copies the content into an import folder and
 * returns the path of the copy. copyToFile does the streaming for the second way and can also be
 * called directly with any target file.
 */
package app.map.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.zalronex.coordinatemap.Activity.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a content URI handed to the import into a local file path.
 */
public abstract class UriPathResolver {

    /** The file path a media-store URI stands for, or null when the store gives none. */
    public static String resolveMediaPath(Context context, Uri uri) {
        // Any failure, including a provider that rejects the DATA column, is swallowed. A null
        // result therefore covers both "no path" and "query failed".
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A path is returned only if this process can read the file; a stored but
                // unreadable path also gives null.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** Copies the content into BASE_PATH/import/<display name> and returns that path. */
    public static String resolveContentPath(Context context, Uri uri) throws IOException {
        String name = null;
        // Unlike in resolveMediaPath, exceptions from this query are not caught and reach the
        // caller.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            return null;
        }
        // getName strips any directory parts, so a name such as a/b.txt becomes import/b.txt and
        // never lands outside the import folder. An existing file with that name is overwritten.
        File target = new File(new File(data.BASE_PATH, "import"), new File(name).getName());
        copyToFile(context, uri, target);
        return target.getAbsolutePath();
    }

    public static void copyToFile(Context context, Uri uri, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            // Copies in 8 KB chunks until read returns -1, writing only the n bytes actually read
            // each time.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
