/*
 * SportMediaHost: the device's part, for Robolectric (the app's host here). Not a test.
 * Stand-ins: the storage-permission answer (Allow, as a user would), the renderer (a SurfaceTexture
 * for each TextureView), the decoder (a duration per file through ShadowMediaPlayer's media info, prepared
 * after 100 ms, and TrackDecoder, which remembers the selected track) and an external presentation display.
 * The tests reuse it; started alone it plays a 4DLive folder and prints what the screen shows:
 *   mvn -B -ntp test -Dtest=SportMediaHost -Dsportmedia.folder=DIR/4DLive -Dsportmedia.seconds=20
 */
package com.dalvezo.sportmedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SportMediaHost {

    /** The decoder's selected track, which MediaPlayer.selectTrack keeps on a device. */
    @Implements(MediaPlayer.class)
    public static class TrackDecoder extends ShadowMediaPlayer {
        /**
         * -1 until selectTrack is first called. Indexes are not checked against any track list.
         */
        private int selectedTrack = -1;

        @Implementation
        protected void selectTrack(int index) {
            selectedTrack = index;
        }

        @Implementation
        protected int getSelectedTrack(int trackType) {
            // The track type is ignored, so every type reports the same index.
            return selectedTrack;
        }
    }

    static ActivityController<MainActivity> controller;

    /** The emulated external storage's 4DLive folder. */
    static File storage() {
        return new File(Environment.getExternalStorageDirectory(), "4DLive");
    }

    /** Puts a 4DLive folder into the external storage. */
    static void copyFolder(Path from) throws Exception {
        // Files.walk yields a directory before its contents, so each directory exists before files
        // are copied into it. The try closes the stream.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // The same relative path under storage(). REPLACE_EXISTING lets a folder be copied
                // over an earlier copy.
                Path to = storage().toPath().resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The live video and the event clips as empty files: they are opened, never decoded. */
    static void makeFolder() throws Exception {
        // Directories come first, since createNewFile cannot create a file without its parent. The
        // clips are numbered 1 to 7.
        new File(storage(), "live").mkdirs();
        new File(storage(), "event").mkdirs();
        new File(storage(), "live/HD.mp4").createNewFile();
        for (int i = 1; i <= 7; i++) {
            new File(storage(), "event/" + i + ".mp4").createNewFile();
        }
    }

    /** Starts the app as its user does, up to the permission dialog; the renderer gives its surfaces. */
    static MainActivity launch() {
        // decoder: each file opened by descriptor is known by its path; 430 s live, 10 s a clip
        DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd));
        // Preparing takes 100 ms. The comparison matches only because file() and pathOf() both
        // give the canonical path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.equals(file("live/HD.mp4")) ? 430000 : 10000, 100));
        // setup() runs create, start and resume, so the views exist before surfaces() walks them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        surfaces(controller.get().getWindow().getDecorView());
        return controller.get();
    }

    /** The user's answer to the storage-permission dialog. */
    static void answer(boolean allow) {
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The grant comes before the callback, so a permission check inside the callback already
        // sees it.
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // 500 ms covers the 100 ms preparation that follows the answer.
        run(500);
    }

    /** Started, allowed and playing. */
    static MainActivity start() {
        launch();
        answer(true);
        return controller.get();
    }

    /** The renderer: a surface for every TextureView, told to the listener that the app has set. */
    static void surfaces(View view) {
        // Only textures still without a surface get one, so walking the same window again
        // announces nothing twice.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTexture() == null) {
            TextureView textureView = (TextureView) view;
            SurfaceTexture surfaceTexture = new SurfaceTexture(0);
            textureView.setSurfaceTexture(surfaceTexture);
            // Without a listener the surface is still set, but nothing is told, and it is not told
            // later.
            if (textureView.getSurfaceTextureListener() != null) {
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture,
                        textureView.getWidth(), textureView.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** An external display is connected; the presentation shown on it gets its surface. */
    static int addDisplay() {
        // A 1920×1080 dp external display. run(100) lets the app react and show its presentation.
        // presentation is null when nothing was shown, as after leave().
        int id = ShadowDisplayManager.addDisplay("w1920dp-h1080dp", Display.TYPE_EXTERNAL);
        run(100);
        Dialog presentation = ShadowDialog.getLatestDialog();
        if (presentation != null) {
            surfaces(presentation.getWindow().getDecorView());
        }
        run(500);
        return id;
    }

    /** The app's clock moves on by ms; its background work finishes as it would on a device. */
    static void run(long ms) {
        // Time passes in 50 ms slices. Before each slice, a marker task on the serial executor
        // must complete, which happens only after every task queued before it. Background results
        // are therefore posted before the looper moves on. run(0) still does one 0 ms slice, and
        // run(120) idles 50, 50 and 20.
        long t = 0;
        do {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            try {
                // Each wait is limited to 10 s, so a stuck background task fails the test with
                // IllegalStateException instead of hanging it.
                done.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(50, ms - t), TimeUnit.MILLISECONDS);
            t += 50;
        } while (t < ms);
    }

    private static String pathOf(FileDescriptor fd) {
        try {
            // Reads the private descriptor number by reflection and resolves /proc/self/fd/<n>,
            // which needs a host with /proc such as Linux. Any failure becomes
            // IllegalStateException.
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file of the 4DLive folder as the decoder knows it. */
    static DataSource file(String name) {
        try {
            // The canonical path, so it equals the link target that pathOf reads.
            return DataSource.toDataSource(new File(storage(), name).getCanonicalPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The user leaves the app; its activity goes away. */
    static void leave() {
        // The controller is cleared, so a second call does nothing.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /**
     * Every test ends by leaving, so the next one starts without a live activity.
     */
    @After
    public void finish() {
        leave();
    }

    @Test
    public void start_app() throws Exception {
        // Requires -Dsportmedia.folder. sportmedia.display adds an external display, and
        // sportmedia.seconds (default 10) sets how many one-second lines print.
        String folder = System.getProperty("sportmedia.folder");
        if (folder == null) {
            throw new IllegalArgumentException("-Dsportmedia.folder=<a 4DLive folder> is needed");
        }
        copyFolder(Paths.get(folder));
        MainActivity activity = start();
        if (Boolean.getBoolean("sportmedia.display")) {
            addDisplay();
        }
        View screen = activity.getWindow().getDecorView();
        for (int s = 1; s <= Integer.getInteger("sportmedia.seconds", 10); s++) {
            run(1000);
            System.out.printf("%3d s  camera: %-12s clock: %s  seek: %d  R/H/8th: %s/%s/%s  batter: %s%n", s,
                    text(screen, R.id.tvCameraLogo), text(screen, R.id.tvDuration),
                    ((SeekBar) screen.findViewById(R.id.seekBar)).getProgress(),
                    text(screen, R.id.tvNYMR), text(screen, R.id.tvNYMH), text(screen, R.id.tvNYMScore8),
                    text(screen, R.id.tvInfoPersonName2));
        }
    }
}
