package com.selveno.bdviews.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * The real SmartRefreshLayout under the short names the screens call.
 */
public class CustomSmartRefreshLayout extends SmartRefreshLayout implements rb.f {

    public CustomSmartRefreshLayout(Context context) {
        super(context);
    }

    public CustomSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the load-more listener (which also enables load more). */
    public void K(tb.e_2 listener) {
        setOnLoadMoreListener(listener);
    }

    /** Sets the refresh listener. */
    public void L(tb.f listener) {
        setOnRefreshListener(listener);
    }

    /** Starts a refresh, as a pull would. */
    public void m() {
        autoRefresh();
    }

    /** Ends the refresh. */
    public void t() {
        finishRefresh();
    }

    /** Ends the load more. */
    public void o() {
        finishLoadMore();
    }

    /** Enables or disables pulling up to load more. */
    public void I(boolean enabled) {
        setEnableLoadMore(enabled);
    }

    /** Enables or disables loading more when the list is scrolled to its end. */
    public void H(boolean enabled) {
        setEnableAutoLoadMore(enabled);
    }
}
