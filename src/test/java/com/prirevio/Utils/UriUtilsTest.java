/*
 * Checks all three routes of UriUtils.getPath against an in-memory gallery: a file Uri, a gallery
 * row's own Uri, and a media-document Uri that names the same row.
 */
package com.prirevio.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.prirevio.shipinvideo.HostStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void givesTheFilePathForEachKindOfPickedUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostStandIn.MediaStandIn gallery = HostStandIn.gallery();
        gallery.add(tmp.newFile("first.mp4"), "first.mp4");
        Uri row = gallery.add(tmp.newFile("second.mp4"), "second.mp4");
        // The gallery numbers rows from 1, so row 2 is the second clip and this is its copied
        // file, the path stored in its data column.
        String path = gallery.bytesOf(2).getPath();

        File video = tmp.newFile("v.mp4");
        assertEquals(video.getPath(), UriUtils.getPath(context, Uri.fromFile(video)));
        assertEquals(path, UriUtils.getPath(context, row));
        // Document id video:2 splits into row id 2, so this must reach the same row as the direct
        // Uri.
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:2");
        assertEquals(path, UriUtils.getPath(context, document));
    }
}
