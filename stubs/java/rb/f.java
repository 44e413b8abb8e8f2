package rb;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Stand-in for a minified name of SmartRefreshLayout's RefreshLayout, as the screens call it: the
 * refresh layout handed to their refresh and load-more listeners. It is the real interface.
 */
public interface f extends RefreshLayout {
}
