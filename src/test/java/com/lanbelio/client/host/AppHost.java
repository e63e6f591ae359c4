/*
 * Runs the app as a scripted session instead of a test: main runs this class through JUnitCore and
 * exits with 0 only when run passed. run starts the stub servers with default data, points the
 * settings at them, installs MediaStoreStandIn, launches WelcomeActivity and then reads one step
 * per line. Each step's first word selects an AppDriver action or an outside event such as an
 * incoming message, a call, a forced logout, a circle notice, a camera answer or finished
 * downloads. A failing step is printed and the session carries on; HostApplication.save runs after
 * every step and at the end.
 */
package com.lanbelio.client.host;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.lanbelio.client.bean.CircleCustom;
import com.lanbelio.client.event.CirCleChangeEvent;
import com.lanbelio.client.ui.activity.WelcomeActivity;
import com.tencent.TIMManager;
import com.tencent.callsdk.ILVCallManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import de.greenrobot.event.EventBus;
import io.realm.Realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start's host, not a test: Robolectric is the phone. It starts the stub servers, points the
 * settings at them, opens the launcher activity and runs a person's steps, one a line, from the
 * file named by -Dsteps or from standard input (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp", application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Download ids already completed, so a later download step does not fetch them again.
     */
    private final Set<Long> downloaded = new HashSet<>();

    public static void main(String[] args) throws Exception {
        Result r = new JUnitCore().run(AppHost.class);
        // Traces go to standard error, keeping standard output for the session's own output.
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppDriver.startServers(null);
        AppDriver.pointSettings();
        MediaStoreStandIn.install();
        AppDriver d = new AppDriver();
        d.launch(WelcomeActivity.class, new Intent(d.app(), WelcomeActivity.class));
        d.settle();
        String steps = System.getProperty("steps");
        // An unset or empty steps property means steps are read from standard input.
        BufferedReader in = new BufferedReader(steps == null || steps.isEmpty()
                ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
                : Files.newBufferedReader(new File(steps).toPath(), StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without echo.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                step(d, line);
            } catch (Exception | AssertionError e) {
                System.out.println("step failed: " + e);
            }
            ((HostApplication) d.app()).save();
            System.out.flush();
        }
        // Activities are closed before the final save, and the servers are stopped last.
        d.finishAll();
        ((HostApplication) d.app()).save();
        AppDriver.api.stop();
        AppDriver.oss.stop();
    }

    private void step(AppDriver d, String line) throws Exception {
        // Only the first word is split off; the rest keeps its spaces for keys and texts.
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap": d.tap(rest); break;
            case "longtap": d.longTap(rest); break;
            case "type": {
                // type KEY TEXT: the key is one word and the text is the rest, empty when absent.
                String[] p = rest.split("\\s+", 2);
                d.type(p[0], p.length > 1 ? p[1] : "");
                break;
            }
            case "drag": {
                String[] p = rest.split("\\s+", 3);
                // drag KEY DY [DX]: dy comes before dx, so drag list -300 40 drags up 300 and
                // right 40; a missing or non-numeric DY makes the step fail.
                d.drag(p[0], p.length > 2 ? Integer.parseInt(p[2]) : 0, Integer.parseInt(p[1]));
                break;
            }
            case "back": d.back(); break;
            case "wait": d.waitStep(); break;
            case "dump": System.out.print(d.dump()); break;
            case "shot": shot(d, rest); break;
            case "media": MediaStoreStandIn.add(d.app(), new File(rest)); d.settle(); break;
            case "camera": camera(d, new File(rest)); break;
            case "download": download(d); break;
            case "message": {
                String[] p = rest.split("\\s+", 3);
                // With three words all go to receiveText; with fewer the first argument is null
                // and the text may be empty.
                if (p.length == 3) TIMManager.receiveText(p[0], p[1], p[2]);
                else TIMManager.receiveText(null, p[0], p.length > 1 ? p[1] : "");
                d.settle();
                break;
            }
            case "ring": ILVCallManager.ring(rest, 1); d.settle(); break;
            case "offline": TIMManager.forceOffline(); d.settle(); break;
            // A new WelcomeActivity is pushed on top of whatever is open.
            case "launch": d.launch(WelcomeActivity.class, new Intent(d.app(), WelcomeActivity.class)); d.settle(); break;
            case "notice": notice(d, rest); break;
            default: System.out.println("unknown step: " + w[0]);
        }
    }

    /** The push service delivers a circle notice: FROM commented TEXT on the newest post (unread until seen). */
    private void notice(AppDriver d, String rest) {
        // notice UID TEXT: UID must parse as a long or the step fails.
        String[] p = rest.split("\\s+", 2);
        CircleCustom c = new CircleCustom();
        c.realmSet$tag("COMMENT_PUB");
        c.realmSet$uid(Long.parseLong(p[0]));
        c.realmSet$text(p.length > 1 ? p[1] : "");
        // The creation time is in seconds.
        c.realmSet$create_at(System.currentTimeMillis() / 1000);
        Realm realm = Realm.getDefaultInstance();
        // The notice is written in a Realm transaction before the event is posted, so listeners
        // reacting to the event can read it.
        realm.beginTransaction();
        realm.copyToRealm(c);
        realm.commitTransaction();
        EventBus.getDefault().post(new CirCleChangeEvent(null));
        d.settle();
    }

    /** The screen as a picture: every open window drawn in order. */
    private void shot(AppDriver d, String file) throws Exception {
        // The picture is as large as the largest window root, at least 1×1.
        int width = 0, height = 0;
        for (View v : d.roots()) {
            width = Math.max(width, v.getRootView().getWidth());
            height = Math.max(height, v.getRootView().getHeight());
        }
        Bitmap bmp = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        for (View v : d.roots()) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            c.save();
            // A root narrower than the picture is centered horizontally and a shorter one
            // vertically: with a 720×1280 picture, a 600×400 dialog is shifted 60 right and 440
            // down from its screen location.
            c.translate(at[0] + (width - v.getWidth()) / 2f * (v.getWidth() < width ? 1 : 0), at[1] + (v.getHeight() < height ? (height - v.getHeight()) / 2f : 0));
            // A shorter window gets a translucent black layer drawn first, dimming the windows
            // already drawn beneath it.
            if (v.getHeight() < height) c.drawColor(0x66000000);
            v.draw(c);
            c.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /** Answers the open camera request: the picture or video goes to the requested output. */
    private void camera(AppDriver d, File file) throws Exception {
        // An open image request is answered before a video request.
        ShadowActivity.IntentForResult r = d.takeExternal(MediaStore.ACTION_IMAGE_CAPTURE);
        if (r == null) r = d.takeExternal(MediaStore.ACTION_VIDEO_CAPTURE);
        if (r == null) {
            System.out.println("no camera request open");
            return;
        }
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = new Intent();
        if (out != null && out.getPath() != null) {
            // A file: output is written directly; any other scheme goes through
            // MediaStoreStandIn.fileOf, and the returned data stays empty.
            File dest = "file".equals(out.getScheme()) ? new File(out.getPath()) : MediaStoreStandIn.fileOf(d.app(), out);
            dest.getParentFile().mkdirs();
            Files.copy(file.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else {
            // Without an output, the picture's file URI is returned in the data instead.
            data.setData(Uri.fromFile(file));
        }
        d.answer(r, Activity.RESULT_OK, data);
        d.settle();
    }

    /** Completes the phone's pending downloads: each file fetched, the completion broadcast sent. */
    private void download(AppDriver d) throws Exception {
        DownloadManager dm = (DownloadManager) d.app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // Ids from 0 to the request count plus completed ones plus one are probed; unknown ids
        // give null and completed ones fail downloaded.add, so each request is fetched only once.
        for (long id = 0; id <= sdm.getRequestCount() + downloaded.size() + 1; id++) {
            DownloadManager.Request req = sdm.getRequest(id);
            if (req == null || !downloaded.add(id)) continue;
            ShadowDownloadManager.ShadowRequest sr = shadowOf(req);
            File dest = new File(sr.getDestination().getPath());
            dest.getParentFile().mkdirs();
            // The file is fetched from the request's URI over the network.
            try (InputStream in = new URL(sr.getUri().toString()).openStream()) {
                Files.copy(in, dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            // Status and sizes are set before the completion broadcast, so the app's queries see a
            // finished download with its full length.
            sr.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            sr.setTotalSize(dest.length());
            sr.setBytesSoFar(dest.length());
            d.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            System.out.println("downloaded " + sr.getUri() + " to " + dest);
        }
        d.settle();
    }
}
