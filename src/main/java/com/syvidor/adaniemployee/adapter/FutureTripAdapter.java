/*
 * Shows planned trips as an expandable list. Each group row is a FutureTripHeaderInfo with its
 * from and to station names and its date, and each child row is one FutureTripItemDetail leg from
 * that header's product list, with its stations, distance and time values. Clicking a group row or
 * a child row stores the trip's request ID, its from and to station names and a page marker of 2
 * in the AdaniEMP shared preferences, then starts EnRoute. Positions index straight into deptList
 * and each header's product list, so the rows show whatever those lists hold when the list view
 * asks for them.
 */
package com.syvidor.adaniemployee.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.activity.EnRoute;
import com.syvidor.adaniemployee.api.been.FutureTripHeaderInfo;
import com.syvidor.adaniemployee.api.been.FutureTripItemDetail;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import java.util.ArrayList;

public class FutureTripAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Groups in display order, kept by reference, so changes to the caller's list show only after
     * the list view is told to refresh.
     */
    private ArrayList<FutureTripHeaderInfo> deptList;

    public FutureTripAdapter(Context context,
                             ArrayList<FutureTripHeaderInfo> deptList) {
        this._context = context;
        this.deptList = deptList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        ArrayList<FutureTripItemDetail> productList = deptList.get(groupPosition).getProductList();
        return productList.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list view cannot carry
        // row identity across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent)
    {
        final FutureTripItemDetail detailInfo = (FutureTripItemDetail) getChild(groupPosition, childPosition);

        // Each getter read here must return a non-null value, because toString is called on every
        // result.
        final String strFromStationname = detailInfo.getFromStation().toString();
        final String strToStationname = detailInfo.getToStation().toString();
        String strKM = detailInfo.getKM().toString();
        String strTotalKM = detailInfo.getTotalKM().toString();
        String strTime = detailInfo.getTime().toString();
        String strTotalTime = detailInfo.getTotalTime().toString();

        // A recycled row still holds its old click listener until it is replaced below, so the
        // listener is set on every bind, not only when the row is inflated.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.future_list_item, null);
        }

        LinearLayout lnmainn = convertView.findViewById(R.id.lnmainn);

        TextView txtfromstationname = convertView
                .findViewById(R.id.txtfromstationname);
        txtfromstationname.setText(strFromStationname);

        TextView txttostationname = convertView.findViewById(R.id.txttostationname);
        txttostationname.setText(strToStationname);

        TextView txtkm =  convertView.findViewById(R.id.txtkm);
        txtkm.setText(strKM);

        TextView txttotalkm = convertView.findViewById(R.id.txttotalkm);
        txttotalkm.setText(strTotalKM);

        TextView txttime = convertView.findViewById(R.id.txttime);
        txttime.setText(strTime);

        TextView txttotaltime = convertView.findViewById(R.id.txttotaltime);
        txttotaltime.setText(strTotalTime);

        lnmainn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leg is looked up again at click time from the captured positions, so the
                // click acts on whatever sits at that position in deptList at that moment.
                final FutureTripItemDetail detailInfo = (FutureTripItemDetail) getChild( groupPosition,childPosition);
                final String strRID = detailInfo.getRequestID().toString();
                final String strFromStationname = detailInfo.getFromStation().toString();
                final String strToStationname = detailInfo.getToStation().toString();

                // A blank request ID means there is no trip to open, so nothing is stored and no
                // screen starts.
                if (!strRID.equalsIgnoreCase("")) {
                    MySharedPreferences prefs = MySharedPreferences.getInstance(_context, "AdaniEMP");
                    prefs.putString("REQUESTTIMEID", strRID);
                    prefs.putString("FROMSTATIONNAME", strFromStationname);
                    prefs.putString("TOSTATIONNAME", strToStationname);
                    prefs.putString("CHECKREQPAGE", "2");
                    // Committed before startActivity so the values are saved before the next
                    // screen starts.
                    prefs.commit();
                    System.out.println("MMS_strReqPage:2");
                    _context.startActivity(new Intent(_context,EnRoute.class));
                }
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        ArrayList<FutureTripItemDetail> productList = deptList.get(groupPosition).getProductList();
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

        FutureTripHeaderInfo headerInfos = (FutureTripHeaderInfo) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.future_list_group_new,	null);
        }

        TextView txttripcode = (TextView) convertView
                .findViewById(R.id.txttripcode);
        // Only the from name is trimmed; the to name is shown as received.
        txttripcode.setText(headerInfos.getFromSName().trim() + " - " + headerInfos.getToSName().toString());
        System.out.println("MM_txttripcode:"+headerInfos.getFromSName().trim() + " - " + headerInfos.getToSName().toString());

        TextView txttripdate = (TextView) convertView.findViewById(R.id.txttripdate);
        txttripdate.setText(headerInfos.getDatetimes().trim());

        LinearLayout lnClick = (LinearLayout) convertView
                .findViewById(R.id.lnclick);
        lnClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final FutureTripHeaderInfo headerInfos = (FutureTripHeaderInfo) getGroup(groupPosition);
                // The group click writes the same four keys as the child click, but it takes the
                // request ID and names from the header rather than from a leg.
                final String strRID = headerInfos.getReqID().toString();
                final String strFromStationname = headerInfos.getFromSName().toString();
                final String strToStationname = headerInfos.getToSName().toString();

                if (!strRID.equalsIgnoreCase(""))
                {
                    MySharedPreferences prefs = MySharedPreferences.getInstance(_context, "AdaniEMP");
                    prefs.putString("REQUESTTIMEID", strRID);
                    prefs.putString("FROMSTATIONNAME", strFromStationname);
                    prefs.putString("TOSTATIONNAME", strToStationname);
                    prefs.putString("CHECKREQPAGE", "2");
                    prefs.commit();

                    _context.startActivity(new Intent(_context,EnRoute.class));
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, but their click handling comes from the listener set on
        // lnmainn.
        return true;
    }
}
