/*
 * Displays one image or one video taken from intent extras and lets the user save it. initView
 * reads the extras and hides whichever view the type does not need. initListeners wires the two
 * buttons and, for images, starts a background fetch that keeps a second copy of the image in the
 * bitmap field. initPlayer shows the image through ImageLoader or builds a player for the video.
 * The share popup's download item checks storage permissions, then saves that bitmap or downloads
 * the video; every player call uses one shared key.
 */
package com.yk.bdrecruit.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdbase.entity.ShareItem;
import com.selveno.bdbase.view.ShareAdapter;
import com.selveno.bdbase.view.SharePopupWindow;
import com.selveno.bdplayer.pannel.LiveControlPanel;
import com.selveno.bdplayer.player.ExoPlayer;
import com.selveno.bdplayer.view.VideoView;
import com.yk.bdrecruit.R;

import download.DownloadCallback;
import download.DownloadManager;

import orientation.DefaultOrientationChangeListener;
import toast.ToastUtil;
import image.ImageLoader;
import player.PlayerManager;
import statusbar.StatusBarUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import gallery.GalleryUtil;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Shows one image (type 2) or one video (any other type) with the sender's name as title. It is
 * opened through start, and its share popup offers saving the media.
 */
public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public ImageView shareButton;
    public TextView titleView;
    public ImageView coverImage;
    /**
     * Written by the fetch thread in loadBitmap and read on the main thread when saving and in
     * onDestroy, hence volatile; it stays null until the fetch ends, or for good if it fails.
     */
    public volatile Bitmap bitmap;
    public VideoView videoView;
    public String userName;
    /**
     * 2 means image; any other value, including the default 0 when the extra is missing, means
     * video.
     */
    public int type;
    public String url;
    public String cover;
    public SharePopupWindow sharePopup;

    @Override
    public void initView() {
        setContentView(R.layout.activity_image_detail);
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.trans_0);

        videoView = findViewById(R.id.player);
        coverImage = findViewById(R.id.image_detail);
        backButton = findViewById(R.id.detail_back);
        shareButton = findViewById(R.id.share_btn);
        titleView = findViewById(R.id.title);
        Intent intent = getIntent();
        // initListeners and initPlayer branch on type and url, so these extras must be read here
        // before those methods run.
        type = intent.getIntExtra("type", 0);
        url = intent.getStringExtra("url");
        cover = intent.getStringExtra("cover");
        userName = intent.getStringExtra("userName");
        titleView.setText(userName);
        if (type == 2) {
            videoView.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Only images are fetched a second time; the returned value is ignored and the field is
        // read later when saving.
        if (type == 2) {
            loadBitmap(url);
        }
    }

    @Override
    public void initPlayer() {
        // With a null url neither view gets content, and for a video setUp and start are never
        // called.
        if (url != null) {
            if (type == 2) {
                ImageLoader.load(this, url, coverImage);
            } else {
                // The same string key is passed to the panel, the player, the manager and
                // videoView.setName so that they all resolve to one manager instance.
                LiveControlPanel livePannel = new LiveControlPanel(this, "ImageDetailActivity");
                livePannel.hideTopBar();
                livePannel.hideBackButton();
                livePannel.hideFullscreenButton();
                // The manager is reset before the new ExoPlayer, orientation listener and
                // auto-play flag are attached to it.
                PlayerManager.getInstance("ImageDetailActivity").reset();
                PlayerManager.getInstance("ImageDetailActivity").setPlayer(new ExoPlayer(this, "ImageDetailActivity"));
                PlayerManager.getInstance("ImageDetailActivity").setOnOrientationChangeListener(new DefaultOrientationChangeListener());
                PlayerManager.getInstance("ImageDetailActivity").setOrientationEnabled(true);
                PlayerManager.getInstance("ImageDetailActivity").setAutoPlay(true);
                videoView.setName("ImageDetailActivity");
                videoView.setUp(url);
                videoView.setControlPanel(livePannel);
                videoView.start();
            }
        }
    }

    @Override
    public void setPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setFullSensor() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    public static void start(Context context, int type, String url, String cover, String userName) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("cover", cover);
        intent.putExtra("userName", userName);
        context.startActivity(intent);
    }

    /**
     * The HTTP fetch runs on a new thread because network access on the main thread is not
     * allowed; the result reaches the field only through setBitmap.
     */
    public Bitmap loadBitmap(final String imgUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    url = new URL(imgUrl);
                } catch (MalformedURLException e) {
                    // No url, or not one: nothing to fetch, and saving then says it failed.
                    e.printStackTrace();
                    return;
                }
                HttpURLConnection urlConn = null;
                try {
                    urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setDoInput(true);
                    urlConn.connect();
                    InputStream is = urlConn.getInputStream();
                    // BitmapFactory.decodeStream returns null when the bytes are not an image, so
                    // the field can stay null even after a successful connection.
                    setBitmap(BitmapFactory.decodeStream(is));
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection is closed on success and on IOException alike.
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                }
            }
        }).start();
        // This reads the field at call time, before the thread has stored anything from this call.
        return bitmap;
    }

    @Override
    public void finish() {
        // The player is released only once views exist; onDestroy releases the same keyed player
        // again.
        if (videoView != null) {
            PlayerManager.getInstance("ImageDetailActivity").release();
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == shareButton) {
            showSharePopup(this);
        }
    }

    /**
     * Builds a one-item popup, dims the window to 60% opacity while it shows and restores full
     * opacity once it is dismissed.
     */
    private void showSharePopup(Activity activity) {
        List<ShareItem> itemList = new ArrayList<>();
        itemList.add(new ShareItem(R.mipmap.downsave, "下载", 5));
        // 设置背景半透明
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.6f;
        activity.getWindow().setAttributes(lp);

        sharePopup = new SharePopupWindow(activity, itemList);
        sharePopup.setOutsideTouchable(true);
        sharePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // 弹窗关闭时恢复背景亮度
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        sharePopup.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Only the value 5, the same number passed with the download item, starts saving;
                // the popup closes for any value.
                if (position == 5) {
                    checkPermissionAndSave();
                }
                sharePopup.dismiss();
            }
        });
    }

    /**
     * Saves with the permissions that are already held; when they are missing it only requests
     * them and saves nothing in this call.
     */
    private void checkPermissionAndSave() {
        String[] perms;
        // From Android 13 (TIRAMISU) the media-image permission replaces the two external-storage
        // permissions used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        } else {
            perms = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
        String tip = "此功能需要使用文件读写权限";
        if (EasyPermissions.hasPermissions(this, perms)) {
            if (type == 2) {
                // For type 2 this saves the bitmap field, which is still null if the background
                // fetch has not finished or has failed.
                GalleryUtil.saveBitmap(this, bitmap);
            } else {
                downloadVideo();
            }
        } else {
            // 38919 is the request code the permission result will carry.
            EasyPermissions.requestPermissions(this, tip, 38919, perms);
        }
    }

    /**
     * Downloads the video at url into the public Downloads directory and reports start, success or
     * failure with toasts; progress updates are ignored.
     */
    private void downloadVideo() {
        DownloadManager.getInstance(this).download(url, "1", this, Environment.DIRECTORY_DOWNLOADS, new DownloadCallback() {
            @Override
            public void onStart(long max) {
                // Each toast is posted through runOnUiThread so it shows on the main thread
                // whatever thread the download manager calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("视频开始下载");
                    }
                });
            }

            @Override
            public void onProgress(int curr, long max, long down) {

            }

            @Override
            public void onSuccess(Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("视频已保存到相册");
                    }
                });
            }

            @Override
            public void onFailure(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("视频下载失败");
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        // Leaving the screen releases the shared player, so the video stops when the activity goes
        // to the background.
        PlayerManager.getInstance("ImageDetailActivity").release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Only the fetched copy used for saving is recycled here; the displayed image comes from
        // ImageLoader.
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (videoView != null) {
            PlayerManager.getInstance("ImageDetailActivity").release();
        }
        super.onDestroy();
    }

    /**
     * Called from the fetch thread; the write goes to the volatile field, so the main thread sees
     * it.
     */
    private void setBitmap(Bitmap image) {
        bitmap = image;
    }

}
