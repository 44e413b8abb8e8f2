package disposal;

import autodispose2.AutoDispose;
import autodispose2.ScopeProvider;

import io.reactivex.rxjava3.core.ObservableConverter;

/**
 * Binds a stream to a scope through AutoDispose; the stream's to(...) then gives a
 * ScopedSubscribeProxy.
 */
public class ScopeBinder {
    public static ObservableConverter<Object, ScopedSubscribeProxy> bind(ScopeProvider provider) {
        return upstream -> new ScopedSubscribeProxy(upstream.to(AutoDispose.autoDisposable(provider)));
    }
}
