/*
 * Keeps an in-memory table of media rows that tests fill through add() and that a content resolver
 * reads through query(), once install() has registered this provider with Robolectric under the
 * media store authority. add() copies each file into DCIM/Camera and records its metadata as one
 * row whose id is its place in the table. For videos it also registers a decoded opening frame,
 * and it returns an image or video content URI ending in that id. query() serves the rows of one
 * kind, and fileOf() maps a URI back to its copied file.
 */
package com.lanbelio.client.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's media store (a device service): the pictures and videos that the
 * start's `media` step puts on the phone, answered to the pickers' queries.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Static, so add(), fileOf() and whatever provider instance Robolectric creates all see one
     * table. Rows are only ever appended, so a row's index plus one equals its id.
     */
    private static final List<Map<String, Object>> ROWS = new ArrayList<>();

    public static void install() {
        // Clearing first restarts ids at 1 for each test that installs the provider.
        ROWS.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Copies the file to the phone's DCIM folder and lists it as a picture or a video. */
    public static Uri add(Context context, File file) throws Exception {
        String name = file.getName();
        // matches() has to cover the whole name, and case is ignored: "clip.MOV" is a video, while
        // "clip.mov.jpg" is not.
        boolean video = name.matches("(?i).*\\.(mp4|3gp|mkv|webm|mov)");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File dest = new File(dir, name);
        Files.copy(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Map<String, Object> row = new LinkedHashMap<>();
        long id = ROWS.size() + 1;
        long now = System.currentTimeMillis();
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, dest.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.TITLE, name);
        // Every video gets video/mp4 whatever its extension; among images only a .png name gets
        // image/png, and all others get image/jpeg.
        row.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        row.put(MediaStore.MediaColumns.SIZE, dest.length());
        // Adding the id keeps dates distinct and rising in add order: two files added in the same
        // second, at 1000 s, get 1001 and 1002. DATE_ADDED and DATE_MODIFIED are in seconds,
        // datetaken in milliseconds.
        row.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000 + id);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000 + id);
        row.put("datetaken", now + id);
        row.put("bucket_display_name", "Camera");
        row.put("bucket_id", 1L);
        row.put(MediaStore.MediaColumns.WIDTH, 100);
        row.put(MediaStore.MediaColumns.HEIGHT, 100);
        row.put("duration", video ? 5000L : 0L);
        // This is an internal flag, not a media store column: query() uses it to split images from
        // videos, yet it also shows up as a column when no projection is given.
        row.put("video", video);
        ROWS.add(row);
        if (video) { // the phone's decoder: a solid opening frame (asked for near time 0, matched exactly by the shadow)
            android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xff3366cc);
            for (long t = 0; t <= 1; t++) org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(dest.getAbsolutePath(), t, frame);
        }
        Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // A third file that is a video gives the video URI ending in /3; fileOf() and query() rely
        // on that last segment being the id.
        return ContentUris.withAppendedId(base, id);
    }

    /** The file behind a media store URI. */
    public static File fileOf(Context context, Uri uri) {
        for (Map<String, Object> row : ROWS) {
            if (String.valueOf(row.get(MediaStore.MediaColumns._ID)).equals(uri.getLastPathSegment())) {
                return new File((String) row.get(MediaStore.MediaColumns.DATA));
            }
        }
        // An unknown id falls back to a path in the cache dir, which is not created here and may
        // not exist.
        return new File(context.getCacheDir(), "camera_" + uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI whose path lacks /video/ is answered with image rows.
        boolean video = uri.getPath() != null && uri.getPath().contains("/video/");
        // Without a projection, the columns are the first row's keys, which every row shares in
        // the same order; an empty table gives just _ID and no rows.
        String[] cols = projection != null ? projection : ROWS.isEmpty() ? new String[]{MediaStore.MediaColumns._ID}
                : ROWS.get(0).keySet().toArray(new String[0]);
        MatrixCursor c = new MatrixCursor(cols);
        List<Map<String, Object>> rows = new ArrayList<>(ROWS);
        // Rows come newest first unless the sort order names ASC in any case: "date_added DESC"
        // reverses insertion order, and "date_added ASC" keeps it. The selection and its arguments
        // are not applied.
        if (sortOrder == null || !sortOrder.toUpperCase().contains("ASC")) java.util.Collections.reverse(rows);
        for (Map<String, Object> row : rows) {
            if (!Boolean.valueOf(video).equals(row.get("video"))) continue;
            Object[] values = new Object[cols.length];
            // A requested column that the row lacks gets null.
            for (int i = 0; i < cols.length; i++) values[i] = row.get(cols[i]);
            c.addRow(values);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not served here; rows only enter the table through add().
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
