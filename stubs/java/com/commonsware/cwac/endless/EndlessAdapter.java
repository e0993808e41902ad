// Replacement for CommonsWare's CWAC EndlessAdapter (com.commonsware.cwac.endless; no registry
// serves it), with the members the app's Endless*Adapter subclasses call and override: it wraps a
// ListAdapter, shows a pending row after the last item, loads the next page in the subclass's
// cacheInBackground() off the main thread, then appends it (appendCachedData()) on the main thread.
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class EndlessAdapter extends BaseAdapter {

    private static final ExecutorService LOADER = Executors.newCachedThreadPool();

    private final Context context;
    private final ListAdapter wrapped;
    private final int pendingResource;
    private final Handler main = new Handler(Looper.getMainLooper());

    private View pendingView;
    private boolean keepOnAppending = true;
    private boolean loading;

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        this.context = context;
        this.wrapped = wrapped;
        this.pendingResource = pendingResource;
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

    /** Loads the next page, off the main thread; false when there is nothing more to load. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Adds the page that cacheInBackground() loaded to the wrapped adapter, on the main thread. */
    protected abstract void appendCachedData();

    /** The row shown while the next page loads: the pending layout given to the constructor. */
    protected View getPendingView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(pendingResource, parent, false);
    }

    /** Called on the main thread when cacheInBackground() throws; true keeps on appending. */
    protected boolean onException(View pendingView, Exception e) {
        Log.e("EndlessAdapter", "Exception in cacheInBackground()", e);
        return false;
    }

    protected ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    private boolean isPending(int position) {
        return keepOnAppending && position == wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return isPending(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPending(position) ? -1 : wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPending(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPending(position) && wrapped.isEnabled(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPending(position)) {
            return wrapped.getView(position, convertView, parent);
        }
        if (pendingView == null) {
            pendingView = getPendingView(parent);
        }
        if (!loading) {
            loading = true;
            LOADER.execute(new Runnable() {
                @Override
                public void run() {
                    boolean more;
                    Exception failure = null;
                    try {
                        more = cacheInBackground();
                    } catch (Exception e) {
                        more = false;
                        failure = e;
                    }
                    final boolean keepOn = more;
                    final Exception error = failure;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageLoaded(keepOn, error);
                        }
                    });
                }
            });
        }
        return pendingView;
    }

    private void onPageLoaded(boolean more, Exception error) {
        loading = false;
        if (error != null) {
            keepOnAppending = onException(pendingView, error);
        } else {
            keepOnAppending = more;
            appendCachedData();
        }
        pendingView = null;
        notifyDataSetChanged();
    }
}
