package disposal;

import autodispose2.ObservableSubscribeProxy;

import io.reactivex.rxjava3.core.Observer;

/**
 * A stream bound to a scope: subscribing to it disposes the subscription when the scope ends.
 */
public class ScopedSubscribeProxy {
    public final ObservableSubscribeProxy<Object> proxy;

    public ScopedSubscribeProxy(ObservableSubscribeProxy<Object> proxy) {
        this.proxy = proxy;
    }

    public void subscribe(Observer<Object> observer) {
        proxy.subscribe(observer);
    }
}
