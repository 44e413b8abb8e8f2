package tb;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for a minified name of SmartRefreshLayout's OnRefreshListener, as the screens call it:
 * d = onRefresh. The real layout's onRefresh hands on to d.
 */
public interface f extends OnRefreshListener {
    void d(rb.f refreshLayout);

    @Override
    default void onRefresh(RefreshLayout refreshLayout) {
        d((rb.f) refreshLayout);
    }
}
