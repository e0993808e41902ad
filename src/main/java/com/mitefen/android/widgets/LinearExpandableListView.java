package com.mitefen.android.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out every group and child of an expandable adapter as plain child views, with all groups
 * shown expanded. Nothing is recycled or scrolled.
 */
public class LinearExpandableListView extends LinearLayout {

    BaseExpandableListAdapter adapter;
    
    public LinearExpandableListView(Context context) {
        super(context);
    }
    
    public LinearExpandableListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    Observer observer = new Observer(this);

    /**
     * The old adapter is unregistered so its changes no longer rebuild this view. onChanged is
     * called directly to build the rows at once. A null adapter throws.
     */
    public void setAdapter(BaseExpandableListAdapter departmentAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = departmentAdapter;
        adapter.registerDataSetObserver(observer);
        observer.onChanged();
    }
    
    private class Observer extends DataSetObserver {
        
        LinearExpandableListView context;
        
        public Observer(LinearExpandableListView context){
            this.context = context;
        }
        
        @Override
        public void onChanged() {
            List<View> oldViews = new ArrayList<View>(context.getChildCount());
            int i;
            for (i = 0; i < context.getChildCount(); i++) {
                oldViews.add(context.getChildAt(i));
            }
            // Every change rebuilds all rows from scratch. convertView is always null, so the
            // adapter must create fresh views.
            context.removeAllViews();
            final LinearLayout wrap = new LinearLayout(context.getContext());
            wrap.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
            wrap.setOrientation(LinearLayout.VERTICAL);

            for (int j = 0; j < context.adapter.getGroupCount(); j++) {

                final LinearLayout groupWrap = new LinearLayout(context.getContext());
                groupWrap.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                groupWrap.setOrientation(LinearLayout.VERTICAL);

                // Groups are always reported as expanded, and children are never reported as the
                // last child.
                View newView = context.adapter.getGroupView(j, true, null, context);
                groupWrap.addView(newView);
                wrap.addView(groupWrap);

                for (i = 0; i < context.adapter.getChildrenCount(j); i++) {
                    final LinearLayout childWrap = new LinearLayout(context.getContext());
                    childWrap.setLayoutParams(new LinearLayout.LayoutParams(
                                                    LayoutParams.MATCH_PARENT,
                                                    LayoutParams.WRAP_CONTENT));
                    childWrap.setOrientation(LinearLayout.VERTICAL);
                    
                    View newView2 = context.adapter.getChildView(j, i, false, null, context);
                    childWrap.addView(newView2);
                    wrap.addView(childWrap);
                }
            }
            
            context.addView(wrap);
            super.onChanged();
        }
        
        @Override
        public void onInvalidated() {
            // Invalidation leaves the view empty until the next onChanged.
            context.removeAllViews();
            super.onInvalidated();
        }
        
    }
}
