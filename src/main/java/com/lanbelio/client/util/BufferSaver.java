/*
 * Caches objects as files in the app's files/buffer folder, one file per key named by the key's
 * MD5. save writes the object's class name on the first line and its Gson JSON after it. get loads
 * that class by name and parses the JSON into it, so the stored type, not T, decides what is
 * built. Any read or parse failure gives null, the same as a missing entry.
 */
package com.lanbelio.client.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Keeps an answer in the app's files under a key (its class name, then its JSON), so a screen can
 * show the saved copy before the server answers again.
 */
public class BufferSaver<T> {
    private static final String TAG = "BufferSaver";
    public static final String COURSE_MENU = "course_menu_";
    private final File dir;
    private final Gson gson = new Gson();

    public BufferSaver(Context context) {
        dir = new File(context.getFilesDir(), "buffer");
        // The result is not checked; if the folder cannot be made, save only logs its errors and
        // get returns null.
        dir.mkdirs();
    }

    private File file(String key) {
        // Hashing turns the key into a hex name, so characters such as '/' in a key cannot reach
        // the file path.
        return new File(dir, Commons.getMD5UnPre(key));
    }

    public void save(T object, String key) {
        if (object == null) {
            // Saving null deletes the entry, so a later get returns null.
            clear(key);
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file(key)), "UTF-8");
            writer.write(object.getClass().getName());
            writer.write('\n');
            writer.write(gson.toJson(object));
        } catch (IOException e) {
            Log.e(TAG, "save " + e);
        } finally {
            FileUtils.close(writer);
        }
    }

    /** The saved object, or null when none is kept under the key. */
    @SuppressWarnings("unchecked")
    public T get(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            // Gson's compact output escapes newlines inside strings, so the first '\n' ends the
            // class name; a file without one is treated as no entry.
            int split = sb.indexOf("\n");
            if (split < 0) {
                return null;
            }
            Class<?> type = Class.forName(sb.substring(0, split));
            return (T) gson.fromJson(sb.substring(split + 1), type);
        } catch (Exception e) {
            Log.e(TAG, "get " + e);
            return null;
        } finally {
            FileUtils.close(reader);
        }
    }

    public void clear(String key) {
        file(key).delete();
    }
}
