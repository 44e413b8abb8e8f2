package autodispose2.androidx.lifecycle;

import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for a minified name in AutoDispose: i(owner) is AndroidLifecycleScopeProvider.from,
 * the scope that ends with the owner's lifecycle. It hands on to the real AutoDispose.
 */
public final class b {
    private b() {
    }

    public static AndroidLifecycleScopeProvider i(LifecycleOwner owner) {
        return AndroidLifecycleScopeProvider.from(owner);
    }
}
