/*
 * Robolectric tests of ImageDetailActivity opened through its start helper. The image case checks
 * the title, visibility, a permission request and the saved gallery row; the no-url case checks
 * that no thread throws; the video case uploads a clip, plays it, downloads it and checks the
 * player is released on back. A create listener captures every ShadowMediaPlayer so the tests can
 * read its state.
 */
package com.yk.bdrecruit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Host.until;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chat.api.FileUploadPresenter;
import chatserver.ChatServer;
import com.selveno.bdfiles.entity.Files;
import com.yk.bdrecruit.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Opens the media viewer as a tap on a media row does, with files the chat server stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in the order the screen makes players.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        ChatServer.start();
        // Registered before each test so every player the screen creates is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Opens the screen from the intent that start starts from the chat room. */
    private ImageDetailActivity open(int type, String url) {
        // A bare set-up Activity acts as the caller; the intent start fires is taken from its
        // shadow and used to build the screen.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        // The tests pass 2 for an image, which shows the image view, and 3 for a video, which
        // hides it.
        ImageDetailActivity.start(room, type, url, null, "王晓明");
        Intent intent = shadowOf(room).getNextStartedActivity();
        return Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
    }

    /** Taps share, then the popup's download item. */
    private void download(ImageDetailActivity screen) throws Exception {
        screen.findViewById(R.id.share_btn).performClick();
        // The share popup's content is a RecyclerView whose single item is download.
        RecyclerView items = (RecyclerView) screen.sharePopup.getContentView();
        // The item appears only after layout, so the test waits for it.
        assertTrue(until(() -> items.getChildCount() == 1, 5000));
        items.getChildAt(0).performClick();
        // Tapping the item must also dismiss the popup.
        assertFalse(screen.sharePopup.isShowing());
    }

    @Test
    public void imageShowsWithTheSenderAndSavesToTheGallery() throws Exception {
        ImageDetailActivity screen = open(2, "https://localhost/files/1001.png");
        ImageView image = screen.findViewById(R.id.image_detail);
        assertEquals("王晓明", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.player).getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        // Waits until the served image is drawn and the screen's bitmap field is set.
        assertTrue(until(() -> image.getDrawable() != null && screen.bitmap != null, 5000));

        // Without the permission, the first download only requests READ_MEDIA_IMAGES.
        download(screen);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // With the permission granted, the second download saves the image and shows the saved
        // toast.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        download(screen);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The first gallery row must sit under the Pictures directory and decode to a bitmap 48
        // pixels wide.
        try (Cursor row = app.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.RELATIVE_PATH}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(1).startsWith(Environment.DIRECTORY_PICTURES));
            try (InputStream in = app.getContentResolver().openInputStream(ContentUris.withAppendedId(images, row.getLong(0)))) {
                assertEquals(48, BitmapFactory.decodeStream(in).getWidth());
            }
        }

        // The back button finishes the screen.
        screen.findViewById(R.id.detail_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void imageWithoutAUrlShowsItsTitleAndNoThreadFails() throws Exception {
        // The default handler is swapped to catch exceptions from any thread the screen starts,
        // and restored in finally.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] failed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed[0] = e);
        try {
            ImageDetailActivity screen = open(2, null);
            // No thread may fail within a second of opening with a null url, and the title still
            // shows.
            assertFalse(until(() -> failed[0] != null, 1000));
            assertEquals("王晓明", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
    }

    @Test
    public void videoPlaysDownloadsAndIsReleasedOnBack() throws Exception {
        support.Host.signIn(app, "1001");
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        Files[] uploaded = new Files[1];
        // Uploads a short video/mp4 body; only the success callback records anything.
        new FileUploadPresenter(app, new FileUploadPresenter.FileUploadCallback() {
            public void finish() {
            }

            public void error(int code, String error) {
            }

            public void success(Files file) {
                uploaded[0] = file;
            }
        }).uploadFile(MultipartBody.Part.createFormData("file", "clip.mp4", RequestBody.create(bytes, MediaType.parse("video/mp4"))));
        assertTrue(until(() -> uploaded[0] != null, 5000));
        String url = uploaded[0].getUrl(), missing = "https://localhost/files/none.mp4";
        // ShadowMediaPlayer needs media info for each source it is given: 1000 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(1000, 0));
        // The missing url is registered too, so a player can be made for the failed download at
        // the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(missing), new MediaInfo(1000, 0));

        ImageDetailActivity screen = open(3, url);
        assertEquals(View.GONE, screen.findViewById(R.id.image_detail).getVisibility());
        // Exactly one player is made, and it reaches STARTED on the uploaded url.
        assertTrue(until(() -> players.size() == 1 && players.get(0).getState() == State.STARTED, 5000));
        assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());

        // Granted before the download so it proceeds without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        download(screen);
        // The start toast shows, then the saved toast once the download ends.
        assertTrue(until(() -> "视频已保存到相册".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(ShadowToast.showedToast("视频开始下载"));
        // The file lands in the public Downloads directory under the url's last path segment,
        // holding the uploaded bytes.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                Uri.parse(url).getLastPathSegment());
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(file.toPath()));

        screen.findViewById(R.id.detail_back).performClick();
        assertTrue(screen.isFinishing());
        // Back releases the player, leaving it in END.
        assertEquals(State.END, players.get(0).getState());

        // A url the server lacks must end in the failure toast.
        download(open(3, missing));
        assertTrue(until(() -> "视频下载失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
