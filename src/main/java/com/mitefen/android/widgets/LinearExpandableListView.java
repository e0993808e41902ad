/*
 * Lays out every group and child of an expandable list adapter as plain stacked views inside this
 * LinearLayout, with no collapsing and no view recycling. setAdapter moves the data observer over
 * to the new adapter and builds the views at once; each later data change rebuilds them all from
 * scratch, and invalidation empties the layout.
 */
package com.mitefen.android.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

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
     * Unregistering from the old adapter first stops its changes from rebuilding this view after
     * the swap; the direct onChanged call draws the new data without waiting for a notification.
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
        
        LinearExpandableListView listView;
        
        public Observer(LinearExpandableListView listView){
            this.listView = listView;
        }
        
        @Override
        public void onChanged() {
            // Every change removes all existing children and builds replacements.
            List<View> oldViews = new ArrayList<View>(listView.getChildCount());
            int i;
            for (i = 0; i < listView.getChildCount(); i++) {
                oldViews.add(listView.getChildAt(i));
            }
            listView.removeAllViews();
            final LinearLayout wrap = new LinearLayout(listView.getContext());
            wrap.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
            wrap.setOrientation(LinearLayout.VERTICAL);

            // Output order is group 0, its children, group 1, its children and so on, each view in
            // its own vertical wrapper inside one column; two groups with three and one children
            // give six rows.
            for (int j = 0; j < listView.adapter.getGroupCount(); j++) {

                final LinearLayout groupWrap = new LinearLayout(listView.getContext());
                groupWrap.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                groupWrap.setOrientation(LinearLayout.VERTICAL);

                // convertView is null, so the adapter must create a fresh view each time, and
                // groups are always reported as expanded.
                View newView = listView.adapter.getGroupView(j, true, null, listView);
                groupWrap.addView(newView);
                wrap.addView(groupWrap);

                for (i = 0; i < listView.adapter.getChildrenCount(j); i++) {
                    final LinearLayout childWrap = new LinearLayout(listView.getContext());
                    childWrap.setLayoutParams(new LinearLayout.LayoutParams(
                                                    LayoutParams.MATCH_PARENT,
                                                    LayoutParams.WRAP_CONTENT));
                    childWrap.setOrientation(LinearLayout.VERTICAL);
                    
                    // Every child is passed isLastChild false, the last one included.
                    View newView2 = listView.adapter.getChildView(j, i, false, null, listView);
                    childWrap.addView(newView2);
                    wrap.addView(childWrap);
                }
            }
            
            listView.addView(wrap);
            super.onChanged();
        }
        
        @Override
        public void onInvalidated() {
            listView.removeAllViews();
            super.onInvalidated();
        }
        
    }
}
