/*
 * Makes a popup whose content is a horizontal RecyclerView backed by a ShareAdapter.
 * setOnItemClickListener only forwards to that adapter, so the listener can be set before or after
 * the popup is shown.
 */
package com.selveno.bdbase.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdbase.entity.ShareItem;

import java.util.List;

/**
 * A popup listing share items in a row; a tap reports the item's value to the listener.
 */
public class SharePopupWindow extends PopupWindow {
    private final ShareAdapter adapter;

    public SharePopupWindow(Activity activity, List<ShareItem> items) {
        super(activity);
        adapter = new ShareAdapter(items);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        setContentView(list);
        // Full screen width, and only as tall as the row of items.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Focusable lets the popup take key input such as back.
        setFocusable(true);
    }

    public void setOnItemClickListener(ShareAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }
}
