package com.selveno.bdbase.activity;

import android.text.TextUtils;

import com.selveno.bdconnector.data.UserSave;

import toast.ToastUtil;

/**
 * A screen that needs a signed-in user: at initData it connects when one is signed in, and
 * otherwise says that sign-in is needed.
 */
public abstract class NeedLoginActivity extends BaseActivity {

    @Override
    public void initData() {
        if (TextUtils.isEmpty(UserSave.getUser(this).getId())) {
            ToastUtil.show("请先登录");
        } else {
            connect();
        }
    }

    /**
     * Starts the screen's work for the signed-in user.
     */
    public abstract void connect();
}
