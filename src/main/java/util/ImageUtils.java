/*
 * A single-instance enum with two helpers for a picked image URI: one decodes its pixels, the
 * other finds a name for it.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.IOException;
import java.io.InputStream;

public enum ImageUtils {
    INSTANCE;

    public Bitmap loadBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Returns null when the data is not a decodable image, and also when opening the
            // stream fails. Callers must therefore check for null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public String getPath(Context context, Uri uri) {
        // A file: URI already carries the filesystem path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other URIs are asked for their display name, which is only a file name such as
        // "photo.png". That is enough for saveToFile to name its output.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        // The fallback when no cursor or no row comes back.
        return uri.getLastPathSegment();
    }
}
