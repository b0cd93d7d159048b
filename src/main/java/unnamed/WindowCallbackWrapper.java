/*
 * Stands between the window and its original callback, passing every call through unchanged except
 * onCreatePanelView. There, a set actionBarCallback is asked first, and a non-null view from it is
 * used. The wrapper sees calls only once it is installed as the window's callback.
 * actionBarCallback is read on each call, so it can be set or cleared at any time.
 */
package unnamed;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * Wraps the window's callback. While actionBarCallback is set, the window asks it first for the
 * view of a panel, so the toolbar's action bar takes the window's menu events.
 */
public final class WindowCallbackWrapper implements Window.Callback {

    /**
     * Gets the feature id and returns a view that takes over that panel, or null to leave the
     * panel to the wrapped callback.
     */
    public interface MenuCallback {
        View onCreatePanelView(int featureId);
    }

    /**
     * The callback the window had before; each call ends here unless actionBarCallback supplies a
     * panel view.
     */
    public final Window.Callback wrapped;
    /**
     * Null means every panel view comes from the wrapped callback.
     */
    public MenuCallback actionBarCallback;

    public WindowCallbackWrapper(Window.Callback wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final View onCreatePanelView(int featureId) {
        if (actionBarCallback != null) {
            // For example, the toolbar's callback opens its overflow menu and returns a view for
            // FEATURE_OPTIONS_PANEL, and returns null for any other feature, which then falls
            // through to the wrapped callback.
            View view = actionBarCallback.onCreatePanelView(featureId);
            if (view != null) {
                return view;
            }
        }
        return wrapped.onCreatePanelView(featureId);
    }

    /**
     * Input events go straight through; the wrapper adds no handling of keys, touches or motion.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return wrapped.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return wrapped.dispatchKeyShortcutEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        return wrapped.dispatchTouchEvent(event);
    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent event) {
        return wrapped.dispatchTrackballEvent(event);
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        return wrapped.dispatchGenericMotionEvent(event);
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return wrapped.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Menu creation and preparation are passed through, so the wrapped callback still decides
        // the options menu's items.
        return wrapped.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public final boolean onPreparePanel(int featureId, View view, Menu menu) {
        return wrapped.onPreparePanel(featureId, view, menu);
    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        return wrapped.onMenuOpened(featureId, menu);
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Selections are passed through unchanged, with whatever feature id the caller gives.
        return wrapped.onMenuItemSelected(featureId, item);
    }

    /**
     * Window attribute, content, focus and attach callbacks are forwarded as they are.
     */
    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        wrapped.onWindowAttributesChanged(attrs);
    }

    @Override
    public final void onContentChanged() {
        wrapped.onContentChanged();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        wrapped.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final void onAttachedToWindow() {
        wrapped.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        wrapped.onDetachedFromWindow();
    }

    @Override
    public final void onPanelClosed(int featureId, Menu menu) {
        wrapped.onPanelClosed(featureId, menu);
    }

    @Override
    public final boolean onSearchRequested() {
        return wrapped.onSearchRequested();
    }

    @Override
    public final boolean onSearchRequested(SearchEvent searchEvent) {
        return wrapped.onSearchRequested(searchEvent);
    }

    /**
     * Action modes are left to the wrapped callback.
     */
    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return wrapped.onWindowStartingActionMode(callback);
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return wrapped.onWindowStartingActionMode(callback, type);
    }

    @Override
    public final void onActionModeStarted(ActionMode mode) {
        wrapped.onActionModeStarted(mode);
    }

    @Override
    public final void onActionModeFinished(ActionMode mode) {
        wrapped.onActionModeFinished(mode);
    }

    @Override
    public final void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        wrapped.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public final void onPointerCaptureChanged(boolean hasCapture) {
        wrapped.onPointerCaptureChanged(hasCapture);
    }
}
