/*
 * Shows past trips as a read-only expandable list. Each group row is a TripHistoryHeaderInfo with
 * its from and to station names and its date, and each child row is one TripHistoryItemDetail leg
 * from that header's product list. A child row shows the stations, distance, time, trip status and
 * driver name. The to-station passes through checkResponce, so a missing value reads as N/A. No
 * click listeners are set, so nothing is stored or started from this list.
 */
package com.syvidor.adaniemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.api.been.TripHistoryHeaderInfo;
import com.syvidor.adaniemployee.api.been.TripHistoryItemDetail;

import java.util.ArrayList;

public class TripHistoryAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Groups in display order, held by reference; each header's product list supplies that group's
     * children.
     */
    private ArrayList<TripHistoryHeaderInfo> deptList;

    public TripHistoryAdapter(Context context,ArrayList<TripHistoryHeaderInfo> deptList)
    {
        this._context = context;
        this.deptList = deptList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        ArrayList<TripHistoryItemDetail> productList = deptList.get(groupPosition).getProductList();
        return productList.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, and hasStableIds returns false, so ids are
        // not kept across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each getter read below has toString called on its result, so each must return a non-null
        // value.
        final TripHistoryItemDetail detailInfo = (TripHistoryItemDetail) getChild(groupPosition, childPosition);
        String strFromStationname = detailInfo.getFromStation().toString();
        String strToStationname = detailInfo.getToStation().toString();
        String strKM = detailInfo.getKM().toString();
        String strTotalKM = detailInfo.getTotalKM().toString();
        String strTime =  detailInfo.getTime().toString();
        String strTotalTime =  detailInfo.getTotalTime().toString();

        String strStatus = detailInfo.getStatus().toString();
        String strDriverName = detailInfo.getDriverName().toString();
        detailInfo.getTripStartTime().toString();
        detailInfo.getTripEndTime().toString();

        // Rows are inflated only when the list view offers no recycled row; every text field is
        // overwritten below, so no old values show through on a recycled row.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView txtfromstationname = (TextView) convertView
                .findViewById(R.id.txtfromstationname);
        txtfromstationname.setText(strFromStationname);

        TextView txttostationname = (TextView) convertView
                .findViewById(R.id.txttostationname);
        // Only the to-station goes through checkResponce, so a blank or null to-station shows N/A
        // while the other fields show their raw text.
        txttostationname.setText(checkResponce(strToStationname));

        TextView txtkm = (TextView) convertView.findViewById(R.id.txtkm);
        txtkm.setText(strKM);

        TextView txttotalkm = (TextView) convertView
                .findViewById(R.id.txttotalkm);
        txttotalkm.setText(strTotalKM);

        TextView txttime = (TextView) convertView.findViewById(R.id.txttime);
        txttime.setText(strTime);

        TextView txttotaltime = (TextView) convertView
                .findViewById(R.id.txttotaltime);
        txttotaltime.setText(strTotalTime);

        TextView txtStatus = (TextView) convertView
                .findViewById(R.id.txtStatus);
        // Status and driver name carry their label in the text itself, so a status of Completed
        // shows as Trip status : Completed.
        txtStatus.setText("Trip status : " + strStatus);

        TextView txtdrivername = (TextView) convertView
                .findViewById(R.id.txtdrivername);
        txtdrivername.setText("Driver name : " + strDriverName);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<TripHistoryItemDetail> productList = deptList.get(groupPosition).getProductList();
        return productList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deptList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return deptList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        TripHistoryHeaderInfo headerInfo = (TripHistoryHeaderInfo) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView txttripcode = (TextView) convertView.findViewById(R.id.txttripcode);
        // Both names are trimmed here before they are joined with a dash.
        txttripcode.setText(headerInfo.getFromSName().trim() + " - " + headerInfo.getToSName().trim());

        TextView txttripdate = (TextView) convertView.findViewById(R.id.txttripdate);
        txttripdate.setText(headerInfo.getDatetimes().trim());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /* Returns "N/A" for a blank or "null" response value */
    public String checkResponce(String strValue)
    {
        String strReturn;

        // Any exception in the checks also yields N/A, so the method never returns null.
        try {
            // The null check runs first so the equalsIgnoreCase calls never see null; for example,
            // null, the empty string and NULL all give N/A, while Pune is returned as is.
            if (strValue != null && !strValue.equalsIgnoreCase("") && !strValue.equalsIgnoreCase("null") && !strValue.equalsIgnoreCase("Null")) {
                strReturn = strValue;
            } else {
                strReturn = "N/A";
            }
        } catch (Exception e) {
            e.printStackTrace();
            strReturn = "N/A";
        }

        return strReturn;
    }
}
