/*
 * Gives the activity tests what the device would. MediaStandIn is one content provider at
 * MediaStore's authority that keeps gallery rows in memory and each row's bytes in its own cache
 * file. pick pushes a clip through it and the screen's file button while priming
 * ShadowMediaMetadataRetriever. The other helpers make clips and read outputs by running ffmpeg
 * and ffprobe. gallery must be called before pick, since pick and the row checks all use that
 * provider's rows.
 */
package com.prirevio.shipinvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the Android host does for a user, set up for the tests: the system picker and the gallery (one content
 * provider at MediaStore's authority), MediaMetadataRetriever's answers for the picked file, and short videos
 * made by ffmpeg.
 */
public class HostStandIn {

    /** The gallery and the picker: rows kept in memory, each row's bytes in a file of its own. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Row i of the list has id i + 1; rows are only ever appended, so an id never changes.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores a copy, so later changes to the caller's values don't reach the row. The
            // returned id is the new size; for example, the third insert gives .../3.
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // With selection arguments, the first one is the row id, as UriUtils sends for media
            // documents; otherwise the id is the Uri's last segment. Selection text, projection
            // and sort order are ignored, both columns are always returned, and an id with no row
            // throws IndexOutOfBoundsException.
            long id = selectionArgs != null ? Long.parseLong(selectionArgs[0]) : ContentUris.parseId(uri);
            ContentValues row = rows.get((int) id - 1);
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{row.get(MediaStore.MediaColumns.DISPLAY_NAME), row.get(MediaStore.MediaColumns.DATA)});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the row's bytes file in the requested mode; a read of a row that never got
            // bytes fails with FileNotFoundException.
            return ParcelFileDescriptor.open(bytesOf(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        public File bytesOf(long id) {
            File dir = new File(getContext().getCacheDir(), "media-stand-in");
            dir.mkdirs();
            return new File(dir, id + ".bin");
        }

        /** Puts a video in the gallery as the picker would serve it. */
        public Uri add(File video, String name) throws IOException {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            // The insert must come first: it fixes the new id as rows.size(), which names the
            // bytes file.
            Uri uri = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            File bytes = bytesOf(rows.size());
            Files.copy(video.toPath(), bytes.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The data column is set on the stored row, not on values, because insert kept its own
            // copy.
            rows.get(rows.size() - 1).put(MediaStore.MediaColumns.DATA, bytes.getPath());
            return uri;
        }

        byte[] read(Uri uri) throws IOException {
            return Files.readAllBytes(bytesOf(ContentUris.parseId(uri)).toPath());
        }
    }

    public static MediaStandIn gallery() {
        // Registering at MediaStore.AUTHORITY routes the activity's resolver calls for media Uris
        // to this provider; the tests call it from @Before.
        return Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
    }

    /** A solid-colour clip made by ffmpeg; filter (may be null) draws on it. */
    static File makeVideo(File dir, String color, int width, int height, int seconds, boolean sound, String filter)
            throws Exception {
        // The name depends only on the size, so a later clip of the same size replaces the earlier
        // one, since -y overwrites.
        File out = new File(dir, "src" + width + "x" + height + ".mp4");
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "color=c=" + color + ":s=" + width + "x" + height + ":d=" + seconds + ":r=25"));
        if (sound) {
            // A second lavfi input gives a 440 Hz tone of the same length.
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
        }
        if (filter != null) {
            cmd.addAll(Arrays.asList("-vf", filter));
        }
        // -shortest ends the file with the shorter of the picture and the tone.
        cmd.addAll(Arrays.asList("-pix_fmt", "yuv420p", "-shortest", out.getPath()));
        run(cmd);
        return out;
    }

    /**
     * Picks a video the way a user does: the screen's file button, then the picker's answer. The retriever is told
     * the figures of the copy that the screen reads, and a frame of the given colour at frameTimeUs.
     */
    static Uri pick(Activity activity, MediaStandIn gallery, View fileButton, File video, long durationMs, int width,
                    int height, String rotation, long frameTimeUs, int frameColor) throws Exception {
        Uri uri = gallery.add(video, "test.mp4");
        // The retriever's answers are keyed by this path, not by the gallery's file. It is 123
        // plus the extension MimeTypeMap gives for video/mp4, in the screen's Pictures folder: the
        // copy the screen is expected to read.
        String copy = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "123." + MimeTypeMap.getSingleton().getExtensionFromMimeType("video/mp4")).getPath();
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
        // For 90 or 270 the frame is built on its side; for example, width 320, height 180 and
        // rotation 270 give a 180x320 bitmap.
        boolean swap = "90".equals(rotation) || "270".equals(rotation);
        Bitmap frame = Bitmap.createBitmap(swap ? height : width, swap ? width : height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(frameColor);
        ShadowMediaMetadataRetriever.addFrame(copy, frameTimeUs, frame);

        fileButton.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    /** The play button opened the newest gallery row as video/mp4. */
    static void assertPlaysNewestRow(Activity activity, MediaStandIn gallery) {
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        // The newest row's id equals the row count, since ids are list positions plus one.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, gallery.rows.size()), play.getData());
    }

    /** The first back press only hints, the second closes the screen. */
    static void assertBackTwiceLeaves(Activity activity) {
        back(activity);
        assertEquals("再点击一次返回主界面", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /** One press of the back key. */
    static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The newest "<millis>a.mp4" in the screen's Movies folder, or null. */
    static File newestOutput(Activity activity) {
        // listFiles gives null when the folder is missing or unreadable, which counts as no files.
        File[] files = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles((d, n) -> n.endsWith("a.mp4"));
        File newest = null;
        for (File f : files == null ? new File[0] : files) {
            // Names compare as strings; with millisecond prefixes of equal length, the greatest
            // name is the latest.
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) {
                newest = f;
            }
        }
        return newest;
    }

    static double duration(File video) throws Exception {
        return Double.parseDouble(run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", video.getPath())).trim());
    }

    /** "width,height" of the first video stream. */
    static String size(File video) throws Exception {
        // csv with p=0 prints just the two numbers, such as 320,180.
        return run(Arrays.asList("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", video.getPath())).trim();
    }

    static boolean hasSound(File video) throws Exception {
        // One line is printed per audio stream, so empty output means no sound.
        return !run(Arrays.asList("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index",
                "-of", "csv=p=0", video.getPath())).trim().isEmpty();
    }

    /** The colour at x, y of the video's first frame. */
    static int pixel(File video, int x, int y) throws Exception {
        int width = Integer.parseInt(size(video).split(",")[0]);
        // Decodes only the first frame to raw rgb24 on stdout: 3 bytes per pixel, rows one after
        // another, with the width taken from ffprobe.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = p.getInputStream().readAllBytes();
        p.waitFor();
        // For example, x = 6, y = 60 in a 224-wide frame gives (60 * 224 + 6) * 3 = 40338; the &
        // 0xff undoes Java's signed bytes.
        int i = (y * width + x) * 3;
        return Color.rgb(rgb[i] & 0xff, rgb[i + 1] & 0xff, rgb[i + 2] & 0xff);
    }

    /** True when the two colours differ by at most 40 in each channel (the video codec shifts them a little). */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 40
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 40;
    }

    /** The colour in the middle of a view's background or image. */
    static int colourOf(View view) {
        // An ImageView whose background is not a bitmap is read from its image; every other view
        // must have a bitmap background, or the cast fails.
        Bitmap bitmap = view instanceof ImageView && !(view.getBackground() instanceof BitmapDrawable)
                ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap()
                : ((BitmapDrawable) view.getBackground()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static String run(List<String> cmd) throws Exception {
        // Standard error goes into the same stream, so a failure message carries ffmpeg's own
        // error text.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All output is drained before waitFor, so the process can't stall on a full pipe.
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        if (p.waitFor() != 0) {
            throw new IOException(cmd + ": " + out.toString(StandardCharsets.UTF_8));
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
