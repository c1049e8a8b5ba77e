/*
 * Drives LvjingActivity, which has two sets of eleven overlay icons swapped by btnlv_meitu and
 * btnlv_wenzi, plus a twelfth bare icon. A pick fits the frame into the preview. Choosing an icon
 * writes the overlay picture 661c.png to the Pictures folder and lays it over the preview. A run
 * then draws that picture over the clip, checked by pixel colours read back with ffmpeg; save and
 * play use the in-memory gallery.
 */
package com.prirevio.shipinvideo;

import static com.prirevio.shipinvideo.HostStandIn.near;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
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

@RunWith(RobolectricTestRunner.class)
public class LvjingActivityTest {

    /**
     * Icons 1 to 11 change with the set; icon 12 shows the same picture in both sets.
     */
    private static final int[] ICONS = {R.id.tunlv_icon1, R.id.tunlv_icon2, R.id.tunlv_icon3, R.id.tunlv_icon4,
            R.id.tunlv_icon5, R.id.tunlv_icon6, R.id.tunlv_icon7, R.id.tunlv_icon8, R.id.tunlv_icon9,
            R.id.tunlv_icon10, R.id.tunlv_icon11};
    private static final int GRAY = Color.rgb(128, 128, 128);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LvjingActivity activity;
    private HostStandIn.MediaStandIn gallery;

    @Before
    public void setUp() {
        gallery = HostStandIn.gallery();
        activity = Robolectric.buildActivity(LvjingActivity.class).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The colour in the middle of a drawable resource. */
    private int colourOf(int drawable) {
        // Resources are compared by the colour at their centre, so two pictures count as the same
        // when their middle pixels match.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawable);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.lvj_icon1)).getDrawable()).getBitmap();
    }

    private Bitmap overlayFile() {
        // The overlay picture the screen writes when an icon is chosen; decodeFile gives null if
        // the file is absent.
        return BitmapFactory.decodeFile(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "661c.png").getPath());
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void pick(int width, int height) throws Exception {
        File video = HostStandIn.makeVideo(tmp.getRoot(), "gray", width, height, 1, true, null);
        // The retriever hands back a plain gray frame of the given size.
        HostStandIn.pick(activity, gallery, activity.findViewById(R.id.btnlv_file), video, 1000, width, height, "0", 3000000, GRAY);
    }

    private File pickAndRun() throws Exception {
        pick(320, 180);
        // Chooses the second icon of set 0 before running.
        click(R.id.tunlv_icon2);
        click(R.id.btnlv_exec);
        return HostStandIn.newestOutput(activity);
    }

    private void assertSet(int first) {
        for (int i = 0; i < ICONS.length; i++) {
            // Relies on the thumbnails' resource ids following one another from ljslt00, so set 11
            // begins eleven ids after it.
            assertEquals(colourOf(R.drawable.ljslt00 + first + i), HostStandIn.colourOf(activity.findViewById(ICONS[i])));
        }
        assertEquals(colourOf(R.drawable.lvjinglt09), HostStandIn.colourOf(activity.findViewById(R.id.tunlv_icon12)));
    }

    private void assertModeChosen(int chosen, int other) {
        assertEquals(colourOf(R.drawable.bg_main_loop), HostStandIn.colourOf(activity.findViewById(chosen)));
        assertEquals(colourOf(R.drawable.hvideo_listback), HostStandIn.colourOf(activity.findViewById(other)));
    }

    @Test
    public void opensOnSetZero() {
        assertSet(0);
        assertModeChosen(R.id.btnlv_meitu, R.id.btnlv_wenzi);
    }

    @Test
    public void modeButtonsSwapTheSets() {
        click(R.id.btnlv_wenzi);
        assertSet(11);
        assertModeChosen(R.id.btnlv_wenzi, R.id.btnlv_meitu);
        click(R.id.btnlv_meitu);
        assertSet(0);
        assertModeChosen(R.id.btnlv_meitu, R.id.btnlv_wenzi);
    }

    @Test
    public void pickShowsInfoAndFitsTheFrame() throws Exception {
        ImageView view = activity.findViewById(R.id.lvj_icon1);
        pick(320, 180);
        assertEquals("名称 ：test.mp4\n分辨率：宽 ×320    高 ×180\n时长：1.0秒",
                ((TextView) activity.findViewById(R.id.nlv_file)).getText().toString());
        // The pick also shows a toast repeating the figures the retriever reported.
        assertEquals("时间:1000 宽:320 高:180 屏幕:0", ShadowToast.getTextOfLatestToast());
        assertEquals(view.getWidth(), preview().getWidth());
        // A landscape frame fills the view's width and keeps its ratio; a 480-wide view would give
        // 480 * 180 / 320 = 270.
        assertEquals(view.getWidth() * 180 / 320, preview().getHeight());
        assertTrue(near(GRAY, centre(preview())));

        pick(180, 320);
        // A portrait frame fills the height instead, with its width scaled by 180 / 320.
        assertEquals(view.getHeight(), preview().getHeight());
        assertEquals(180 * view.getHeight() / 320, preview().getWidth());
    }

    @Test
    public void overlayChoiceFollowsOrientationAndSet() throws Exception {
        click(R.id.tunlv_icon1);
        // Before a pick, choosing an icon only shows a toast.
        assertEquals("没有添加的视频！:", ShadowToast.getTextOfLatestToast());

        pick(320, 180);
        click(R.id.tunlv_icon1);  // stretched: the file keeps the picture's own size
        // The file is 160 wide, not the video's 320, yet the preview's centre shows the overlay
        // while its corner stays gray.
        assertEquals(160, overlayFile().getWidth());
        assertEquals(colourOf(R.drawable.hlj00), centre(overlayFile()));
        assertEquals(colourOf(R.drawable.hlj00), centre(preview()));
        assertTrue(near(GRAY, preview().getPixel(2, 2)));

        // In set 0, icon n maps to hlj with index n - 1 here (icon 1 to hlj00, icon 4 to hlj03);
        // in the other set, icon 1 maps to hlj11.
        click(R.id.tunlv_icon4);  // rebuilt at the video's size
        assertEquals(320, overlayFile().getWidth());
        assertEquals(180, overlayFile().getHeight());
        assertEquals(colourOf(R.drawable.hlj03), centre(overlayFile()));

        click(R.id.btnlv_wenzi);
        click(R.id.tunlv_icon1);
        assertEquals(colourOf(R.drawable.hlj11), centre(overlayFile()));

        click(R.id.tunlv_icon12);  // the bare frame: nothing to draw over the video
        assertEquals(320, overlayFile().getWidth());
        // The bare icon still writes a full-width file, fully transparent at its centre.
        assertEquals(0, Color.alpha(centre(overlayFile())));

        pick(180, 320);
        click(R.id.tunlv_icon5);
        // After a portrait pick the file takes the portrait size, 180x320, and icon 5's picture
        // becomes lvjing15.
        assertEquals(180, overlayFile().getWidth());
        assertEquals(320, overlayFile().getHeight());
        assertEquals(colourOf(R.drawable.lvjing15), centre(overlayFile()));
    }

    @Test
    public void runDrawsTheOverlayOverTheVideo() throws Exception {
        click(R.id.btnlv_exec);
        assertEquals("选择一个视频", ShadowToast.getTextOfLatestToast());
        assertNull(HostStandIn.newestOutput(activity));

        pick(320, 180);
        click(R.id.tunlv_icon4);
        click(R.id.btnlv_exec);
        File out = HostStandIn.newestOutput(activity);
        // The output keeps 320x180, with the overlay's colour in the middle and the gray clip
        // showing near the corner.
        assertEquals("320,180", HostStandIn.size(out));
        assertTrue(near(colourOf(R.drawable.hlj03), HostStandIn.pixel(out, 160, 90)));
        assertTrue(near(GRAY, HostStandIn.pixel(out, 10, 10)));
    }

    @Test
    public void runWithNoOverlayOrTheBareIconKeepsTheVideo() throws Exception {
        // A blue clip makes any overlay pixel stand out; with no icon chosen, and again with the
        // bare icon, the middle stays blue.
        File video = HostStandIn.makeVideo(tmp.getRoot(), "blue", 320, 180, 1, false, null);
        HostStandIn.pick(activity, gallery, activity.findViewById(R.id.btnlv_file), video, 1000, 320, 180, "0", 3000000, GRAY);
        click(R.id.btnlv_exec);
        assertTrue(near(Color.BLUE, HostStandIn.pixel(HostStandIn.newestOutput(activity), 160, 90)));

        click(R.id.tunlv_icon12);
        Thread.sleep(2);  // a new output name
        click(R.id.btnlv_exec);
        assertTrue(near(Color.BLUE, HostStandIn.pixel(HostStandIn.newestOutput(activity), 160, 90)));
    }

    @Test
    public void saveCopiesTheResultIntoTheGallery() throws Exception {
        click(R.id.btnlv_save);
        assertEquals("文件没有编译完成！:", ShadowToast.getTextOfLatestToast());

        File out = pickAndRun();
        // The saved row follows the existing ones, so its id is rows + 1.
        int rows = gallery.rows.size();
        click(R.id.btnlv_save);
        assertEquals(out.getName(), gallery.rows.get(rows).getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertArrayEquals(Files.readAllBytes(out.toPath()),
                gallery.read(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(rows + 1))));
    }

    @Test
    public void playOpensTheSavedVideo() throws Exception {
        // Play before any save only shows a toast.
        click(R.id.btnlv_bofang);
        assertEquals("文件没有保存！:", ShadowToast.getTextOfLatestToast());

        pickAndRun();
        click(R.id.btnlv_save);
        click(R.id.btnlv_bofang);
        HostStandIn.assertPlaysNewestRow(activity, gallery);
    }

    @Test
    public void backTwiceLeaves() {
        HostStandIn.assertBackTwiceLeaves(activity);
    }
}
