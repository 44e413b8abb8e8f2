package tb;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * Stand-in for a minified name of SmartRefreshLayout's OnLoadMoreListener, as the screens call it:
 * k = onLoadMore. The real layout's onLoadMore hands on to k.
 */
public interface e_2 extends OnLoadMoreListener {
    void k(rb.f refreshLayout);

    @Override
    default void onLoadMore(RefreshLayout refreshLayout) {
        k((rb.f) refreshLayout);
    }
}
