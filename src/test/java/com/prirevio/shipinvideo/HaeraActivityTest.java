/*
 * Drives HaeraActivity. Four pairs of buttons set the left, right, top and bottom margins in steps
 * of 5 % from 0 to 45 %. The 480x270 preview shows blue rectangle edges at those margins over the
 * placeholder or the picked frame, and a run crops the picked clip by them. Clips are made by
 * ffmpeg and outputs are measured with ffprobe; save and play are checked against the in-memory
 * gallery.
 */
package com.prirevio.shipinvideo;

import static com.prirevio.shipinvideo.HostStandIn.near;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirevio.xinshipin.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HaeraActivityTest {

    private static final int RED = Color.rgb(255, 0, 0);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HaeraActivity activity;
    private HostStandIn.MediaStandIn gallery;

    @Before
    public void setUp() {
        gallery = HostStandIn.gallery();
        activity = Robolectric.buildActivity(HaeraActivity.class).setup().get();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.aera_icon1)).getDrawable()).getBitmap();
    }

    /** A red 320x180 clip with a blue band over its left 20 % and a green band over its top 10 %. */
    private void pick() throws Exception {
        // The bands are 64 px wide (20 % of 320) and 18 px high (10 % of 180), so margins of those
        // sizes cut them off exactly.
        File video = HostStandIn.makeVideo(tmp.getRoot(), "red", 320, 180, 1, false,
                "drawbox=x=0:y=0:w=64:h=ih:color=blue:t=fill,drawbox=x=0:y=0:w=iw:h=18:color=lime:t=fill");
        // The retriever is told the real 320x180 size and hands back a plain red frame for the
        // preview.
        HostStandIn.pick(activity, gallery, activity.findViewById(R.id.btnaera_file), video, 1000, 320, 180, "0", 3, RED);
    }

    private File run() {
        click(R.id.btnaera_exec, 1);
        return HostStandIn.newestOutput(activity);
    }

    @Test
    public void opensOnThePlaceholderWithFullRectangle() {
        Bitmap preview = preview();
        assertEquals(480, preview.getWidth());
        assertEquals(270, preview.getHeight());
        // With all margins at 0 the rectangle's left edge sits on the preview's edge, at x = 1,
        // while the middle shows the placeholder.
        assertEquals(Color.BLUE, preview.getPixel(1, 135));
        assertTrue(near(Color.rgb(96, 125, 139), preview.getPixel(240, 135)));
        for (int id : new int[]{R.id.naera_lefttext, R.id.naera_righttext, R.id.naera_toptext, R.id.naera_buttomtext}) {
            assertEquals("0%", label(id));
        }
    }

    @Test
    public void marginsStepByFiveBetweenZeroAndFortyFive() {
        // Ten steps would reach 50 %, but the margin stops at 45 %, which puts the edge at 480 *
        // 45 / 100 = 216.
        click(R.id.btnaera_leftjia, 10);
        assertEquals("45%", label(R.id.naera_lefttext));
        assertEquals(Color.BLUE, preview().getPixel(480 * 45 / 100, 135));
        click(R.id.btnaera_leftjian, 1);
        assertEquals("40%", label(R.id.naera_lefttext));
        // Ten steps down from 40 % stop at 0 %.
        click(R.id.btnaera_leftjian, 10);
        assertEquals("0%", label(R.id.naera_lefttext));

        click(R.id.btnaera_rightjia, 1);
        click(R.id.btnaera_topjia, 2);
        // Ten steps up stop at 45, and one step down leaves 40.
        click(R.id.btnaera_buttomjia, 10);
        click(R.id.btnaera_buttomjian, 1);
        assertEquals("5%", label(R.id.naera_righttext));
        assertEquals("10%", label(R.id.naera_toptext));
        assertEquals("40%", label(R.id.naera_buttomtext));
        // A top margin of 10 % puts the top edge at 270 * 10 / 100 = 27.
        assertEquals(Color.BLUE, preview().getPixel(240, 270 * 10 / 100));
        // Stepping below 0, from 5 and from 10, also stops at 0.
        click(R.id.btnaera_rightjian, 2);
        click(R.id.btnaera_topjian, 3);
        assertEquals("0%", label(R.id.naera_righttext));
        assertEquals("0%", label(R.id.naera_toptext));
    }

    @Test
    public void pickShowsInfoAndTheFrame() throws Exception {
        pick();
        assertEquals("名称 ：test.mp4\n分辨率：宽 ×320    高 ×180\n时长：1.0秒", label(R.id.naera_file));
        assertEquals(480, preview().getWidth());
        // After a pick the middle of the preview is the retriever's red frame, and the rectangle
        // edge is still drawn at the left.
        assertTrue(near(RED, preview().getPixel(240, 135)));
        assertEquals(Color.BLUE, preview().getPixel(1, 135));
    }

    @Test
    public void runRightAfterPickKeepsTheWholePicture() throws Exception {
        pick();
        // With every margin at 0 the output keeps the whole 320x180 picture.
        assertEquals("320,180", HostStandIn.size(run()));
    }

    @Test
    public void runCropsByMarginsSetBeforeThePick() throws Exception {
        // Margins of 20 % left, 10 % right, 10 % top and 20 % bottom are set before the pick and
        // must still apply after it: 320 * 0.7 = 224 wide and 180 * 0.7 = 126 high.
        click(R.id.btnaera_leftjia, 4);
        click(R.id.btnaera_rightjia, 2);
        click(R.id.btnaera_topjia, 2);
        click(R.id.btnaera_buttomjia, 4);
        pick();
        File out = run();
        assertEquals("224,126", HostStandIn.size(out));
        // the blue and green bands lie outside the left and top offsets
        assertTrue(near(RED, HostStandIn.pixel(out, 6, 60)));
        assertTrue(near(RED, HostStandIn.pixel(out, 100, 6)));
    }

    @Test
    public void runOnAClipTurned270CropsThePictureAsShown() throws Exception {
        File stored = HostStandIn.makeVideo(tmp.getRoot(), "red", 320, 180, 1, false, null);
        File turned = new File(tmp.getRoot(), "turned.mp4");
        // A stream copy keeps the 320x180 picture and only adds a rotation tag of 270.
        HostStandIn.run(Arrays.asList("ffmpeg", "-y", "-v", "error", "-i", stored.getPath(), "-c", "copy",
                "-metadata:s:v:0", "rotate=270", turned.getPath()));
        HostStandIn.pick(activity, gallery, activity.findViewById(R.id.btnaera_file), turned, 1000, 320, 180, "270", 3, RED);
        assertTrue(label(R.id.naera_file).contains("宽 ×180    高 ×320"));
        // The label shows the swapped size, and the output comes out 180 wide and 320 high, the
        // picture as it is shown.
        assertEquals("180,320", HostStandIn.size(run()));
    }

    @Test
    public void aPickThatCannotBeCopiedChangesNothing() {
        // Asks for a pick and answers with gallery row 99, which was never added; the later run
        // must still find no video.
        activity.findViewById(R.id.btnaera_file).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri gone = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 99);  // no bytes to read
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(gone));
        run();
        assertEquals("选择一个视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runWithoutVideoWritesNothing() {
        run();
        assertEquals("选择一个视频", ShadowToast.getTextOfLatestToast());
        assertNull(HostStandIn.newestOutput(activity));
    }

    @Test
    public void saveCopiesTheResultIntoTheGallery() throws Exception {
        click(R.id.btnaera_save, 1);
        assertEquals("文件没有完成！", ShadowToast.getTextOfLatestToast());

        pick();
        File out = run();
        int rows = gallery.rows.size();
        click(R.id.btnaera_save, 1);
        // The saved row is named after the output file, and its bytes equal the output's.
        assertEquals(out.getName(), gallery.rows.get(rows).getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertArrayEquals(Files.readAllBytes(out.toPath()),
                gallery.read(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(rows + 1))));
    }

    @Test
    public void playOpensTheSavedVideo() throws Exception {
        click(R.id.btnaera_bofang, 1);
        assertEquals("文件没有保存！", ShadowToast.getTextOfLatestToast());

        pick();
        run();
        click(R.id.btnaera_save, 1);
        click(R.id.btnaera_bofang, 1);
        HostStandIn.assertPlaysNewestRow(activity, gallery);
    }

    @Test
    public void backTwiceLeaves() {
        HostStandIn.assertBackTwiceLeaves(activity);
    }
}
