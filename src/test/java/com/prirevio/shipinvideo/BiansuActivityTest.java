/*
 * Drives BiansuActivity the way a user would, through the gallery provider and picker from
 * HostStandIn. The eight speed buttons and two sound buttons move a highlight, and a pick fills
 * the info text and thumbnail. A run writes an output whose length is the source length divided by
 * the chosen speed, which ffprobe then measures. Save and play are checked against the gallery
 * rows, and each test starts with a fresh provider and a screen taken through create, start and
 * resume.
 */
package com.prirevio.shipinvideo;

import static com.prirevio.shipinvideo.HostStandIn.colourOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BiansuActivityTest {

    /**
     * The highlight is judged by the centre pixel of each button's background, so these two
     * colours stand for chosen and not chosen.
     */
    private static final int CHOSEN = Color.rgb(255, 183, 77);  // bg_main_loop
    private static final int OTHER = Color.rgb(224, 224, 224);  // hvideo_listback
    /**
     * Listed in screen order; the screen opens with the fifth, btnbian_ckfive, chosen.
     */
    private static final int[] SPEEDS = {R.id.btnbian_ckone, R.id.btnbian_cktwo, R.id.btnbian_ckthree,
            R.id.btnbian_ckfour, R.id.btnbian_ckfive, R.id.btnbian_cksix, R.id.btnbian_ckseven, R.id.btnbian_ckeight};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BiansuActivity activity;
    private HostStandIn.MediaStandIn gallery;

    @Before
    public void setUp() {
        gallery = HostStandIn.gallery();
        activity = Robolectric.buildActivity(BiansuActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Picks a 2 s 160x90 clip with sound and reports the file's real figures to the retriever. It
     * then chooses speed and sound and runs; the newest output is the one just written.
     */
    private File pickAndRun(int speed, int sound) throws Exception {
        File video = HostStandIn.makeVideo(tmp.getRoot(), "gray", 160, 90, 2, true, null);
        HostStandIn.pick(activity, gallery, activity.findViewById(R.id.btnbian_file), video, 2000, 160, 90, "0", 1000000, Color.GRAY);
        click(speed);
        click(sound);
        click(R.id.btnbian_exec);
        return HostStandIn.newestOutput(activity);
    }

    private void assertChosen(int chosen, int... ids) {
        for (int id : ids) {
            assertEquals(id == chosen ? CHOSEN : OTHER, colourOf(activity.findViewById(id)));
        }
    }

    @Test
    public void opensOnNormalSpeedWithSound() {
        assertChosen(R.id.btnbian_ckfive, SPEEDS);
        // btnbian_ckoff is chosen at start, and in the other tests it is the choice that keeps the
        // sound.
        assertChosen(R.id.btnbian_ckoff, R.id.btnbian_ckon, R.id.btnbian_ckoff);
    }

    @Test
    public void choosingSpeedAndSoundMovesTheHighlight() {
        for (int id : SPEEDS) {
            click(id);
            assertChosen(id, SPEEDS);
        }
        click(R.id.btnbian_ckon);
        assertChosen(R.id.btnbian_ckon, R.id.btnbian_ckon, R.id.btnbian_ckoff);
        click(R.id.btnbian_ckoff);
        assertChosen(R.id.btnbian_ckoff, R.id.btnbian_ckon, R.id.btnbian_ckoff);
    }

    @Test
    public void pickShowsNameSizeDurationAndThumbnail() throws Exception {
        File video = HostStandIn.makeVideo(tmp.getRoot(), "gray", 160, 90, 2, false, null);
        // The retriever reports 1920x1080 although the file is 160x90, so the label must show the
        // retriever's figures; the thumbnail is still expected at 480x270.
        HostStandIn.pick(activity, gallery, activity.findViewById(R.id.btnbian_file), video, 2000, 1920, 1080, "0", 1000000, Color.GRAY);
        assertEquals("名称 ：test.mp4\n分辨率：宽 ×1920    高 ×1080\n时长：2.0秒",
                ((TextView) activity.findViewById(R.id.nbian_file)).getText().toString());
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.nbian_icon1)).getDrawable();
        assertEquals(480, thumb.getBitmap().getWidth());
        assertEquals(270, thumb.getBitmap().getHeight());

        // rotation 90: width and height are shown swapped
        HostStandIn.pick(activity, gallery, activity.findViewById(R.id.btnbian_file), video, 2000, 1920, 1080, "90", 1000000, Color.GRAY);
        assertTrue(((TextView) activity.findViewById(R.id.nbian_file)).getText().toString().contains("宽 ×1080    高 ×1920"));
    }

    @Test
    public void runDividesTheDurationBySpeed() throws Exception {
        File fast = pickAndRun(R.id.btnbian_ckeight, R.id.btnbian_ckoff);
        // From the 2 s source, btnbian_ckeight gives 0.5 s, a factor of 4; the 0.15 s tolerance
        // absorbs small differences in the measured length.
        assertEquals(0.5, HostStandIn.duration(fast), 0.15);
        assertTrue(HostStandIn.hasSound(fast));

        File slow = pickAndRun(R.id.btnbian_ckone, R.id.btnbian_ckoff);
        // btnbian_ckone gives 8.0 s from the same 2 s, a factor of 0.25.
        assertEquals(8.0, HostStandIn.duration(slow), 0.15);
        assertTrue(HostStandIn.hasSound(slow));
    }

    @Test
    public void runVideoOnlyLeavesTheSoundOut() throws Exception {
        // btnbian_ckthree gives 4.0 s from 2 s, half speed, and btnbian_ckon leaves no audio
        // stream.
        File out = pickAndRun(R.id.btnbian_ckthree, R.id.btnbian_ckon);
        assertEquals(4.0, HostStandIn.duration(out), 0.15);
        assertFalse(HostStandIn.hasSound(out));
    }

    @Test
    public void runWithoutVideoOrOnBadFileWritesNothing() throws Exception {
        // With no pick, a run only shows a toast and leaves the Movies folder without outputs.
        click(R.id.btnbian_exec);
        assertEquals("选择一个视频", ShadowToast.getTextOfLatestToast());
        assertNull(HostStandIn.newestOutput(activity));

        File notVideo = tmp.newFile("bad.mp4");
        Files.writeString(notVideo.toPath(), "not a video");
        HostStandIn.pick(activity, gallery, activity.findViewById(R.id.btnbian_file), notVideo, 2000, 160, 90, "0", 1000000, Color.GRAY);
        click(R.id.btnbian_exec);
        // A file that is not a video must not leave the latest dialog showing, and must give
        // nothing to save.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.btnbian_save);
        assertEquals("没有合成的视频文件！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveCopiesTheResultIntoTheGallery() throws Exception {
        click(R.id.btnbian_save);
        assertEquals("没有合成的视频文件！", ShadowToast.getTextOfLatestToast());

        File out = pickAndRun(R.id.btnbian_cksix, R.id.btnbian_ckoff);
        // Row count before saving; the saved row is the next one, id rows + 1, since the provider
        // numbers rows by position.
        int rows = gallery.rows.size();
        click(R.id.btnbian_save);
        assertEquals(rows + 1, gallery.rows.size());
        assertEquals("video/mp4", gallery.rows.get(rows).getAsString(MediaStore.Video.Media.MIME_TYPE));
        Uri saved = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(rows + 1));
        assertArrayEquals(Files.readAllBytes(out.toPath()), gallery.read(saved));
    }

    @Test
    public void playOpensTheSavedVideo() throws Exception {
        pickAndRun(R.id.btnbian_cksix, R.id.btnbian_ckoff);
        click(R.id.btnbian_bofang);
        assertEquals("请先保存合成的文件！", ShadowToast.getTextOfLatestToast());

        click(R.id.btnbian_save);
        // Play works only after a save, and then opens the row that the save added.
        click(R.id.btnbian_bofang);
        HostStandIn.assertPlaysNewestRow(activity, gallery);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        // This first press starts a hint window. After the sleep that window has expired, so the
        // two presses that follow must again hint first and then leave.
        HostStandIn.back(activity);
        Thread.sleep(2100);  // the screen reads the wall clock: a press after 2 s only hints again
        HostStandIn.assertBackTwiceLeaves(activity);
    }
}
