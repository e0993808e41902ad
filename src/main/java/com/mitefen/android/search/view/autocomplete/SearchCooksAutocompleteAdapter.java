/*
 * Supplies cook suggestions for an autocomplete field by sending the typed text to the search
 * facade and showing each returned user as a name with a round avatar. Filtering runs through
 * SearchCooksFilter: performFiltering fetches users for the constraint, and publishResults
 * replaces the items list. getCount, getItem, getItemId and getView all read that same list, so
 * the adapter shows whatever the latest published query returned.
 */
package com.mitefen.android.search.view.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.QueryPagingRequest;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.ui.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchCooksAutocompleteAdapter extends ArrayAdapter<UserSnapshot> {

    /**
     * Filled only by publishResults and cleared on every filter pass, so it holds just the users
     * of the latest query.
     */
    public final List<UserSnapshot> items = new ArrayList<>();
    /**
     * Created lazily by getFilter and then reused, so one filter instance serves every query.
     */
    public SearchCooksFilter filter;

    public SearchCooksAutocompleteAdapter(final Context context) {
        super(context, R.layout.list_item_avatar_single_line_text, R.id.username);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_avatar_single_line_text, parent, false);
            view.setEnabled(true);
        }

        // The holder is cached in the view tag, so findViewById runs once per inflated row and not
        // on every recycle.
        CooksAutoCompleteViewHolder holder = (CooksAutoCompleteViewHolder)view.getTag();
        if (holder == null) {
            holder = new CooksAutoCompleteViewHolder(view);
            view.setTag(holder);
        }

        final UserSnapshot user = items.get(position);
        // The row label comes from UserSnapshot.toString().
        holder.username.setText(user.toString());

        Utils.load(holder.avatar, user.getPhoto(), null);

        return view;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public UserSnapshot getItem(final int position) {
        // Positions past the end yield null instead of throwing.
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(final int position) {
        if (position < items.size()) {
            // The user id doubles as the row id; positions past the end give 0.
            return items.get(position).getUserId();
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchCooksFilter();
        }
        return filter;
    }

    public static class CooksAutoCompleteViewHolder {

        public final TextView username;
        public final CircleImageView avatar;

        public CooksAutoCompleteViewHolder(final View view) {

            username = (TextView) view.findViewById(R.id.title);
            avatar = (CircleImageView) view.findViewById(R.id.avatar);
        }
    }

    public class SearchCooksFilter extends Filter {

        private SearchCooksFilter() {}

        @Override
        public FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults filterResults = new FilterResults();
            if (constraint != null) {

                // The listener fills filterResults, which is returned just below, so results only
                // reach publishResults if a callback has fired before this call returns; a null
                // constraint skips the search and returns a result with count 0.
                SearchFacade.getInstance().performCookAutoCompleteSearchSynchronously(new QueryPagingRequest(constraint.toString(), "user/autocomplete"), new SearchFacade.CookSearchRequestListener() {
                    @Override
                    public void onSearchCompleted(final String searchQuery, final ArrayList<UserSnapshot> cooks) {
                        filterResults.values = cooks;
                        filterResults.count = cooks.size();
                    }

                    @Override
                    public void onSearchFailed(final String searchQuery, final int errorCode) {
                        // A failed search yields an empty list with count 0, which publishResults
                        // treats the same as no matches.
                        filterResults.values = new ArrayList<>();
                        filterResults.count = 0;
                    }
                });
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(final CharSequence constraint, final FilterResults results) {
            // The list is emptied first in every case, so a query with no results clears the
            // dropdown; with results the adapter redraws through notifyDataSetChanged, otherwise
            // it calls notifyDataSetInvalidated.
            items.clear();
            if (results != null && results.count > 0) {
                items.addAll((ArrayList<UserSnapshot>)results.values);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
