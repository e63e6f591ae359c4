package com.lanbelio.client.host;

import com.lanbelio.client.MainApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start's application: the phone keeps its preferences (the login, the choices made) from one
 * start to the next, in the folder -Dphone.dir names; deleting that folder is a fresh install.
 */
public class HostApplication extends MainApplication {
    static File saved() {
        return new File(System.getProperty("phone.dir", "target/phone"), "shared_prefs");
    }

    File prefs() {
        return new File(getDataDir(), "shared_prefs");
    }

    @Override
    public void onCreate() {
        copy(saved(), prefs());
        super.onCreate();
    }

    /** Writes the preferences out, after the app's pending writes. */
    void save() throws Exception {
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        copy(prefs(), saved());
    }

    static void copy(File from, File to) {
        File[] files = from.listFiles();
        if (files == null) return;
        to.mkdirs();
        for (File f : files) {
            try {
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
