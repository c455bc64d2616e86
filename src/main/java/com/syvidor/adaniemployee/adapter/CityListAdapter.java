/*
 * Backs a station suggestion list. It shows each StationInfo's name in a one-text row and narrows
 * the shown entries with a case-insensitive substring match on that name. The full list is copied
 * once into tempItems in the constructor, and every filter pass searches that copy. The shown
 * list, items, is cleared and refilled from the matches. A pass with a null constraint or with no
 * matches leaves the shown list as it was.
 */
package com.syvidor.adaniemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.been.StationInfo;

import java.util.ArrayList;

public class CityListAdapter extends ArrayAdapter<StationInfo> {

    /**
     * The list handed to the ArrayAdapter superclass; getView reads rows from it, and the clear
     * and add calls in publishResults change it.
     */
    private ArrayList<StationInfo> items;
    private Context context;
    /**
     * Unfiltered copy taken in the constructor, so later passes still see every station after
     * items has been cut down to the matches.
     */
    private ArrayList<StationInfo> tempItems;
    private ArrayList<StationInfo> suggestions;

    public CityListAdapter(Context context, int textViewResourceId, ArrayList<StationInfo> items ) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        tempItems = new ArrayList<>(items);
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.city_list_item, null);
            viewHolder.txtCityName =  convertView.findViewById(R.id.txtCityName);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The empty-string concatenation turns a null station name into the text null instead of
        // failing.
        viewHolder.txtCityName.setText(""+items.get(position).getStationName());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Created once with the adapter and returned by every getFilter call, so all filter passes
     * share the suggestions field.
     */
    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Gives the station name as the text of a picked suggestion, in place of the
            // StationInfo's toString.
            return ((StationInfo) resultValue).getStationName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            if (constraint != null) {
                // A new list each pass: the previous one may still be published on the UI thread.
                suggestions = new ArrayList<>();

                for (StationInfo people : tempItems) {
                    // Both sides are lower-cased, so the constraint del matches a station named
                    // New Delhi.
                    if (people.getStationName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(people);
                    }
                }

                filterResults = new FilterResults();
                // This pass's own list is handed over; the next pass starts a new one.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else {
                filterResults = new FilterResults();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<StationInfo> filterList = (ArrayList<StationInfo>) results.values;
            // With no matches the adapter is not cleared, so the previous suggestions stay on
            // screen.
            if (results != null && results.count > 0) {
                clear();

                try {
                    for (StationInfo people : filterList) {
                        add(people);
                        notifyDataSetChanged();
                    }
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    };

    private class ViewHolder {
        private TextView txtCityName;
    }
}
