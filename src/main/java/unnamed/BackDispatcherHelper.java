/*
 * Thin bridge to the platform back-dispatch API. A BackCallback is wrapped into an
 * OnBackInvokedCallback, and registration and unregistration cast their Object arguments to
 * OnBackInvokedDispatcher and OnBackInvokedCallback before delegating, so other types throw
 * ClassCastException.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * A helper class for simplifying registration and unregistration of back callbacks.
 */
public final class BackDispatcherHelper {

    public static final BackDispatcherHelper INSTANCE = new BackDispatcherHelper();

    public final OnBackInvokedCallback createOnBackInvokedCallback(BackCallback callback) {
        return new BackInvokedCallbackWrapper(1, callback);
    }

    public final void registerOnBackInvokedCallback(Object dispatcher, int priority, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(priority, (OnBackInvokedCallback) callback);
    }

    /**
     * Unregistering needs the same callback object that was registered.
     */
    public final void unregisterOnBackInvokedCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
    }
}
