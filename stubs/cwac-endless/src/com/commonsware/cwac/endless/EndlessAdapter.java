/*
 * Stand-in for the cwac-endless library's EndlessAdapter, written for this project from its callers
 * (adapter/NewMessageListAdapter and adapter/NewMessageListAdapterNew).
 */
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter and shows one more row, the pending row, at its end while more data may
 * come. When the pending row is first shown, cacheInBackground runs: off the UI thread, followed
 * on the UI thread by appendCachedData and onDataReady; or, after setRunInBackground(false), at
 * once on the calling thread, and the subclass calls onDataReady itself when its data is in.
 * cacheInBackground returns whether more data may follow.
 */
public abstract class EndlessAdapter extends BaseAdapter {

    private final ListAdapter wrapped;
    private View pendingView;
    private boolean keepOnAppending = true;
    private boolean runInBackground = true;

    public EndlessAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
        // Changes of the wrapped adapter are passed on to this adapter's list.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /** The row shown at the end while the next data loads. */
    protected abstract View getPendingView(ViewGroup parent);

    /** Loads the next data; returns false when no more data will come. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Adds the data cacheInBackground loaded to the wrapped adapter (UI thread). */
    protected abstract void appendCachedData();

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    /** No pending row and no more loading from now on. */
    public void stopAppending() {
        setKeepOnAppending(false);
    }

    /** The data is in: the pending row goes and the list redraws. */
    public void onDataReady() {
        pendingView = null;
        notifyDataSetChanged();
    }

    private void setKeepOnAppending(boolean keepOnAppending) {
        boolean changed = this.keepOnAppending != keepOnAppending;
        this.keepOnAppending = keepOnAppending;
        if (changed) {
            notifyDataSetChanged();
        }
    }

    private boolean isPendingPosition(int position) {
        return position >= wrapped.getCount();
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingPosition(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingPosition(position) ? -1 : wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The pending row is never recycled into a data row.
        return isPendingPosition(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return isPendingPosition(position) ? false : wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPendingPosition(position) || !keepOnAppending) {
            return wrapped.getView(position, convertView, parent);
        }
        if (pendingView == null) {
            pendingView = getPendingView(parent);
            if (runInBackground) {
                loadInBackground();
            } else {
                boolean more;
                try {
                    more = cacheInBackground();
                } catch (Exception e) {
                    more = false;
                }
                if (!more) {
                    // The list is laying out now: the row goes once that is done.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setKeepOnAppending(false);
                        }
                    });
                }
            }
        }
        return pendingView;
    }

    private void loadInBackground() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                try {
                    result = cacheInBackground();
                } catch (Exception e) {
                    result = false;
                }
                final boolean more = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        keepOnAppending = more;
                        appendCachedData();
                        onDataReady();
                    }
                });
            }
        }).start();
    }
}
