/*
 * Calls onViewTreeComplete once a view has a non-zero width and height. If the view is already
 * measured, the callback runs at once. Otherwise a global layout listener is registered on the
 * view's observer. The parent constructor also registers a scroll listener on the parent's
 * observer. When a listener fires and finds both dimensions non-zero, it unregisters both and
 * then calls the callback, so the callback runs once.
 */
package org.belnelor.belnelor1.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * This class simply add a listener to know when a view actually finished to measure
 * and scroll its content
 */
public class MyViewTreeObserver {

    public static final String TAG = "MyViewTreeObserver";
    public static final boolean DEBUG = false;
    /**
     * Kept in a field so the anonymous listener can pass itself to the remove call from inside its
     * own callback.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Set only by the parent constructor; otherwise it stays null when the layout listener asks to
     * remove it.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public interface ViewTreeCompleteListener {
        public void onViewTreeComplete();
    }

    /**
     * With a view that has no size yet and an observer that is not alive, nothing is registered
     * and the callback never runs.
     */
    public MyViewTreeObserver(View v, ViewTreeCompleteListener vtcl) {
        setGlobalLayoutListener(v, vtcl);
    }

    /**
     * The scroll listener is set up first, so scrollChangedListener already holds its final value
     * before the layout listener can try to remove it.
     */
    public MyViewTreeObserver(ViewGroup parent, View v, ViewTreeCompleteListener vtcl) {
        setScrollListener(parent, v, vtcl);
        // A view already measured has had its call from setScrollListener.
        if (v.getWidth() == 0 || v.getHeight() == 0)
            setGlobalLayoutListener(v, vtcl);
    }

    private void setGlobalLayoutListener(final View v, final ViewTreeCompleteListener vtcl) {
        // A zero in either dimension counts as unmeasured: for example, 200x0 still waits for
        // layout.
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            // View has not been measured yet
            final ViewTreeObserver vto = v.getViewTreeObserver();
            // A dead observer cannot take listeners, so registration is skipped.
            if (vto.isAlive()) {
                globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // gets called after layout has been done
                        if (v.getWidth() != 0 && v.getHeight() != 0) {
                            // Both listeners are removed before the callback runs, so layout
                            // passes after this one do not trigger it again.
                            v.getViewTreeObserver()
                                .removeOnScrollChangedListener(scrollChangedListener);
                            v.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(globalLayoutListener);
                            vtcl.onViewTreeComplete();
                        }
                    }
                };
                vto.addOnGlobalLayoutListener(globalLayoutListener);
            }
        } else {
            // View has already been measured
            vtcl.onViewTreeComplete();
        }
    }

    private void setScrollListener(final ViewGroup parent, final View v,
            final ViewTreeCompleteListener vtcl) {
        // The size test is the same as in setGlobalLayoutListener, but here the listener goes on
        // the parent's observer.
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            // View has not been measured yet
            final ViewTreeObserver vto = parent.getViewTreeObserver();
            if (vto.isAlive()) {
                scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                    public void onScrollChanged() {
                        if (v.getWidth() != 0 && v.getHeight() != 0) {
                            parent.getViewTreeObserver()
                                .removeOnScrollChangedListener(scrollChangedListener);
                            v.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(globalLayoutListener);
                            vtcl.onViewTreeComplete();
                        }
                    }
                };
                vto.addOnScrollChangedListener(scrollChangedListener);
            }
        } else {
            // View has already been measured
            vtcl.onViewTreeComplete();
        }
    }

}
