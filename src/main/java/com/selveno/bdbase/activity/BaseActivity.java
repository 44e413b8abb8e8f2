package com.selveno.bdbase.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import pub.devrel.easypermissions.EasyPermissions;
import toast.ToastUtil;

/**
 * Base of the screens. onCreate sets the orientation, then runs the hooks in this order:
 * initView, initData, initListeners, initPlayer. Each hook does nothing unless a screen overrides
 * it.
 */
public abstract class BaseActivity extends ComponentActivity {
    private int resultKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.init(this);
        // Phones stay portrait; screens whose smallest width is at least 600dp follow the sensor.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            setFullSensor();
        } else {
            setPortrait();
        }
        initView();
        initData();
        initListeners();
        initPlayer();
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    public void initPlayer() {
    }

    /** Portrait, on phones. */
    public void setPortrait() {
    }

    /** Full sensor, on tablets. */
    public void setFullSensor() {
    }

    /**
     * Starts the intent for a result and hands that result to the callback.
     */
    public void launchActivityForResult(Intent intent, final ActivityResultCallback<ActivityResult> callback) {
        final String key = "launchActivityForResult#" + resultKey++;
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = getActivityResultRegistry().register(key, new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        launcher[0].unregister();
                        callback.onActivityResult(result);
                    }
                });
        launcher[0].launch(intent);
    }

    /**
     * Hands permission results to EasyPermissions, which calls the screen's PermissionCallbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
