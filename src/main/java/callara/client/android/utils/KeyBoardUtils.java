package callara.client.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class KeyBoardUtils {

    /**
     * Listener per window root, so any view of the window can clear it. Held weakly, as the listener
     * holds its view: the view tree observer keeps it while it is registered.
     */
    private static final Map<View, WeakReference<ViewTreeObserver.OnGlobalLayoutListener>> sListeners = new WeakHashMap<>();

    public interface OnKeyBoardListener {
        void onKeyBoardShow(int keyBoardHeight);

        void onKeyBoardHide();
    }

    private KeyBoardUtils() {
    }

    /** The activity's own content view (the child of android.R.id.content). */
    public static View getActivityRoot(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    /**
     * Watches the window's visible height: when more than a quarter of the root is covered the
     * keyboard counts as shown (reported again when its height changes), else as hidden.
     * Replaces a listener already set on the same window.
     */
    public static void listenKeyBoard(final View view, final OnKeyBoardListener listener) {
        clearKeyBoardListener(view);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mLastHeight = -1;

            @Override
            public void onGlobalLayout() {
                View root = view.getRootView();
                Rect visible = new Rect();
                view.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getHeight();
                int keyBoardHeight = rootHeight - visible.bottom;
                if (rootHeight > 0 && keyBoardHeight > rootHeight / 4) {
                    if (keyBoardHeight != mLastHeight) {
                        mLastHeight = keyBoardHeight;
                        listener.onKeyBoardShow(keyBoardHeight);
                    }
                } else if (mLastHeight != 0) {
                    boolean wasShown = mLastHeight > 0;
                    mLastHeight = 0;
                    if (wasShown) {
                        listener.onKeyBoardHide();
                    }
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        synchronized (sListeners) {
            WeakReference<ViewTreeObserver.OnGlobalLayoutListener> reference = new WeakReference<>(layoutListener);
            sListeners.put(view.getRootView(), reference);
            sListeners.put(view, reference);
        }
    }

    public static void clearKeyBoardListener(View view) {
        if (view == null) {
            return;
        }
        WeakReference<ViewTreeObserver.OnGlobalLayoutListener> reference;
        synchronized (sListeners) {
            reference = sListeners.remove(view);
            WeakReference<ViewTreeObserver.OnGlobalLayoutListener> byRoot = sListeners.remove(view.getRootView());
            if (reference == null) {
                reference = byRoot;
            }
        }
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = reference != null ? reference.get() : null;
        if (layoutListener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public static void showSoftInput(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Hides the keyboard from the window of the given view (an edit text or a box holding one). */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity, View view) {
        hideSoftInput((Context) activity, view);
    }

    /** Hides the keyboard from whatever has focus in the activity. */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        manager.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }
}
