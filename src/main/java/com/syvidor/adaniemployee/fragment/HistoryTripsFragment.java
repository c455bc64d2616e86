/*
 * Shows the logged-in user's trips for one date in an expandable list and lets the user pick
 * another date from a floating button. onCreateView, setUserVisibleHint and the date dialog's
 * listener each read USERID from the "AdaniEMP" preferences and, when it is set, call
 * UserRequestTripHistoryApi with a dd/MM/yyyy date and the shared callListionery. A successful
 * reply is parsed from a JSON array into parallel lists, which addProduct folds into one group per
 * trip code for TripHistoryAdapter. The ln_history and ln_nohistory panels are toggled so that one
 * of them shows after each outcome.
 */
package com.syvidor.adaniemployee.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.adapter.TripHistoryAdapter;
import com.syvidor.adaniemployee.api.UserRequestTripHistoryApi;
import com.syvidor.adaniemployee.api.been.TripHistoryHeaderInfo;
import com.syvidor.adaniemployee.api.been.TripHistoryItemDetail;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryTripsFragment extends Fragment {

    FloatingActionButton ic_calendar;
    /**
     * These parallel lists hold one entry per trip in reply order, so index i of each list is
     * meant to describe the same trip when onSuccess regroups them.
     */
    ArrayList<String> arrTripCode = new ArrayList<String>();
    ArrayList<String> arrTripDateTime = new ArrayList<String>();
    ArrayList<String> arrTripFromSname = new ArrayList<String>();
    ArrayList<String> arrTripToSname = new ArrayList<String>();
    ArrayList<String> arrTripKM = new ArrayList<String>();
    ArrayList<String> arrTripTotalKM = new ArrayList<String>();
    ArrayList<String> arrTripTime = new ArrayList<String>();
    ArrayList<String> arrTripTotalTime = new ArrayList<String>();
    ArrayList<String> arrTripStatus = new ArrayList<>();
    ArrayList<String> arrDriverName = new ArrayList<>();
    ArrayList<String> arrTripStartTime = new ArrayList<>();
    ArrayList<String> arrTripEndTime = new ArrayList<>();
    LinearLayout ln_history, ln_nohistory;
    ExpandableListView expListView;
    /**
     * Index of the only group left open, or -1 while none has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    TripHistoryAdapter listAdapter;
    /**
     * Maps each header name (which carries the "Trip Code : " prefix) to its group so repeated
     * codes share one header, while deptList keeps those groups in first-seen order for the
     * adapter.
     */
    private LinkedHashMap<String, TripHistoryHeaderInfo> mySubjects = new LinkedHashMap<>();
    private ArrayList<TripHistoryHeaderInfo> deptList = new ArrayList<>();
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private Calendar calendar;
    private int mYear;
    private int mMonth;
    private int mDay;
    private String dojDate;
    /**
     * strSelectedDate belongs to this instance, while the static strSelectedDates is shared by
     * every instance of the class and is the date sent on refetches.
     */
    String strSelectedDate = "";
    public static String strSelectedDates = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pasttrips, container, false);
        try {
            ln_history = (LinearLayout) view.findViewById(R.id.ln_history);
            ln_nohistory = (LinearLayout) view.findViewById(R.id.ln_nohistory);
            expListView = (ExpandableListView) view.findViewById(R.id.lvExp);
            ic_calendar = (FloatingActionButton) view.findViewById(R.id.ic_calendar);

            calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Produces day/month/year with zero padding and Calendar's zero-based month shifted to
            // 1-based, e.g. day 5 of month index 2 formats as "05/03/" plus the four-digit year.
            dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            strSelectedDate = dateFormatter.format(calendar.getTime());
            MySharedPreferences pref = MySharedPreferences.getInstance(getActivity(), "AdaniEMP");
            String strUID = pref.getString("USERID", "");
            // Without a stored user id no request is made and the empty-history panel is shown at
            // once.
            if (!strUID.equalsIgnoreCase("")) {
                new UserRequestTripHistoryApi(
                        getActivity()).executeAPI(strUID, MyRidesFragment.strSelectedDates, callListionery);
            } else {
                ln_history.setVisibility(View.GONE);
                ln_nohistory.setVisibility(View.VISIBLE);
            }

            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    // Collapsing the previous group keeps at most one trip open: expanding group 2
                    // and then group 4 collapses 2 and records 4.
                    if (lastExpandedPosition != -1
                            && groupPosition != lastExpandedPosition) {
                        expListView.collapseGroup(lastExpandedPosition);
                    }
                    lastExpandedPosition = groupPosition;
                }
            });

            calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            // showDate builds fromDatePickerDialog, so it has to run before the calendar button
            // can be clicked or show() below would have no dialog.
            showDate();

            strSelectedDate = dateFormatter.format(calendar.getTime());
            // Seeds the shared date with today so the first visible-page refetch and later picks
            // start from today.
            strSelectedDates = strSelectedDate;

            ic_calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fromDatePickerDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Called whenever the pager shows this page. Before onCreateView has run there is nothing
        // to show yet, and onCreateView makes the first load itself.
        if (isVisibleToUser && ln_history != null) {
            // Each time the page becomes visible a fresh request is sent with the stored user id,
            // so the list reflects the latest server data for the selected date.
            MySharedPreferences pref = MySharedPreferences.getInstance(getActivity(), "AdaniEMP");
            String strUID = pref.getString("USERID", "");
            if (!strUID.equalsIgnoreCase("")) {
                // The date last picked on this page.
                new UserRequestTripHistoryApi(
                        getActivity()).executeAPI(strUID, strSelectedDates, callListionery);
            } else {
                ln_history.setVisibility(View.GONE);
                ln_nohistory.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives every outcome of the trip-history request and is reused by all three request sites,
     * so its handlers rebuild the list from scratch each time.
     */
    private UserRequestTripHistoryApi.CallListioner callListionery = new UserRequestTripHistoryApi.CallListioner() {

        @Override
        public void onSuccess(String strServerRes) {

            try {
                // A null or empty reply body is treated as no history rather than as an error.
                if (strServerRes != null && !strServerRes.equalsIgnoreCase("")) {
                    // Clearing the lists and both group collections before parsing makes a refetch
                    // replace the previous date's trips instead of appending to them or merging
                    // groups by code.
                    arrTripCode.clear();
                    arrTripDateTime.clear();
                    arrTripFromSname.clear();
                    arrTripToSname.clear();
                    arrTripKM.clear();
                    arrTripTotalKM.clear();
                    arrTripTime.clear();
                    arrTripTotalTime.clear();
                    deptList.clear();
                    mySubjects.clear();
                    arrTripStatus.clear();
                    arrTripStartTime.clear();
                    arrTripEndTime.clear();

                    JSONArray jsonArray = new JSONArray(strServerRes);
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.has("TRIPID")) {
                                // The prefix becomes part of the group key and header text, e.g. a
                                // TRIPID of " 42 " is trimmed and stored as "Trip Code : 42".
                                arrTripCode.add("Trip Code : " + jsonObject.getString("TRIPID").trim().toString());
                                // Status and driver name are not read from the reply; an "N/A" is
                                // added per trip id so these lists stay the same length as
                                // arrTripCode.
                                arrTripStatus.add("N/A");
                                arrDriverName.add("N/A");
                            }
                            if (jsonObject.has("TRIPSTARTLOCATION")) {
                                arrTripFromSname.add(jsonObject.getString("TRIPSTARTLOCATION").trim().toString());
                            }
                            if (jsonObject.has("TRIPSTARTTIME")) {
                                arrTripDateTime.add(jsonObject.getString("TRIPSTARTTIME").trim().toString());
                            }
                            if (jsonObject.has("TRIPENDLOCATION")) {
                                arrTripToSname.add(jsonObject.getString("TRIPENDLOCATION").trim().toString());
                            }
                            if (jsonObject.has("DISTANCE")) {
                                arrTripTotalKM.add(jsonObject.getString("DISTANCE").trim().toString());
                            }
                            if (jsonObject.has("ESTIMATED_DISTANCE")) {
                                arrTripKM.add(jsonObject.getString("ESTIMATED_DISTANCE").trim().toString());
                            }
                            if (jsonObject.has("ESTIMATEDTIME")) {
                                arrTripTime.add(jsonObject.getString("ESTIMATEDTIME").trim().toString());
                            }
                            if (jsonObject.has("ACTUALTIME")) {
                                arrTripTotalTime.add(jsonObject.getString("ACTUALTIME").trim().toString());
                            }
                            // TRIPSTARTTIME is read a second time so it serves both as the group
                            // header's date-time and as the detail row's start time.
                            if (jsonObject.has("TRIPSTARTTIME")) {
                                arrTripStartTime.add(jsonObject.getString("TRIPSTARTTIME").trim().toString());
                            }
                            if (jsonObject.has("TRIPENDTIME")) {
                                arrTripEndTime.add(jsonObject.getString("TRIPENDTIME").trim().toString());
                            }
                        }
                        if (arrTripCode.size() > 0) {
                            ln_history.setVisibility(View.VISIBLE);
                            ln_nohistory.setVisibility(View.GONE);

                            // Each list is read at the same index, which relies on every object
                            // having carried every key; a shorter list makes get(i) throw and the
                            // catch below shows the error toast.
                            for (int i = 0; i < arrTripCode.size(); i++) {
                                addProduct(arrTripCode.get(i), arrTripDateTime.get(i), arrTripFromSname.get(i), arrTripToSname.get(i), arrTripKM.get(i),
                                        arrTripTotalKM.get(i), arrTripTime.get(i), arrTripTotalTime.get(i), arrTripStatus.get(i), arrDriverName.get(i)
                                        , arrTripStartTime.get(i), arrTripEndTime.get(i));

                            }
                        } else {
                            ln_history.setVisibility(View.GONE);
                            ln_nohistory.setVisibility(View.VISIBLE);
                        }
                        // A new adapter over deptList is built after every successful parse so the
                        // view shows the freshly regrouped trips.
                        listAdapter = new TripHistoryAdapter(
                                getActivity(), deptList);
                        expListView.setAdapter(listAdapter);
                    }
                } else {
                    ln_history.setVisibility(View.GONE);
                    ln_nohistory.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The catch may run after the fragment has been detached, when there is no
                // activity to show a toast on.
                if (!isAdded()) {
                    return;
                }
                Toast toast = Toast
                        .makeText(
                                getActivity(),
                                "There was some problem get your trip history. Please try again!",
                                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public void onFailure() {
            // The reply may come after the user has left this page.
            if (!isAdded()) {
                return;
            }
            Toast toast = Toast
                    .makeText(
                            getActivity(),
                            "There was some problem get your trip history. Please try again!",
                            Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @Override
        public void onNoResponse(String message) {
            // The message is ignored; no response is shown only as an empty history.
            ln_history.setVisibility(View.GONE);
            ln_nohistory.setVisibility(View.VISIBLE);
        }

        @Override
        public void ServerError(String msg) {

            try {
                // "0500" is the one code swapped for the localized server_error text; any other
                // msg string is shown to the user unchanged.
                if (TextUtils.equals(msg, "0500")) {
                    Toast toast = Toast
                            .makeText(
                                    getActivity(),
                                    getActivity().getResources().getString(R.string.server_error),
                                    Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast
                            .makeText(
                                    getActivity(),
                                    msg,
                                    Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Builds the date dialog that the calendar button shows, opening on today, and sets
     * dateFormatter and dojDate from the current date.
     */
    private void showDate() {
        try {
            Calendar newCalendar = Calendar.getInstance();
            // Picking a date refetches trips for that date in dd/MM/yyyy form. This uses this
            // fragment's strSelectedDates, as setUserVisibleHint does, unlike the call in
            // onCreateView.
            fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // The picked date is formatted with the same dd/MM/yyyy pattern as
                    // onCreateView, so every fetch sends dates in one form.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    strSelectedDate = dateFormatter.format(newDate.getTime());
                    strSelectedDates = strSelectedDate.toString();
                    // Splitting the formatted text gives day, month and year as strings, e.g.
                    // "05/03/..." yields day 5 and month 3, which are reassembled as
                    // year-month-day in dojDate.
                    String[] strConcat = dateFormatter.format(newDate.getTime()).split("/");
                    int strDay = Integer.parseInt(strConcat[0]);
                    int strMonth = Integer.parseInt(strConcat[1]);
                    String strYear = strConcat[2];

                    dojDate = strYear + "-" + AppUtill.convertTwoDegit(strMonth) + "-" + AppUtill.convertTwoDegit(strDay);
                    MySharedPreferences pref = MySharedPreferences.getInstance(getActivity(), "AdaniEMP");
                    String strUID = pref.getString("USERID", "");
                    // As in the other request sites, a missing user id shows the empty panel
                    // rather than sending a request.
                    if (!strUID.equalsIgnoreCase("")) {
                        new UserRequestTripHistoryApi(
                                getActivity()).executeAPI(strUID, strSelectedDates, callListionery);
                    } else {
                        ln_history.setVisibility(View.GONE);
                        ln_nohistory.setVisibility(View.VISIBLE);
                    }
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            // The "kk" pattern gives the hour as 1 to 24.
            SimpleDateFormat sdfStartFormat = new SimpleDateFormat("kk:mm");
            String currentTime = sdfStartFormat.format(new Date());
            System.out.println("currentTime=" + currentTime);
            dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // The cap is now plus 100000 ms (100 seconds), so today stays selectable and every
            // later day is disabled.
            fromDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis() + 100000);
            System.out.println("MM_MaxTime:" + newCalendar.getTimeInMillis() + "100000");
            // Derives dojDate for today the same way onDateSet derives it for a picked date.
            String[] strConcat = dateFormatter.format(new Date()).split("/");
            int strDay = Integer.parseInt(strConcat[0]);
            int strMonth = Integer.parseInt(strConcat[1]);
            String strYear = strConcat[2];

            dojDate = strYear + "-" + AppUtill.convertTwoDegit(strMonth) + "-" + AppUtill.convertTwoDegit(strDay);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows DatePickerFragment through the fragment manager under the tag "datePicker"; the
     * calendar button uses fromDatePickerDialog instead.
     */
    public void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Dialog fragment whose date dialog opens on the current year, month and day, read from a
     * fresh Calendar each time the dialog is created.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
        }
    }


    /**
     * Adds one trip row under the group for strTripCode, creating the group on first sight, and
     * returns that group's index in deptList; e.g. codes A, B, A give groups A with two rows and B
     * with one, returning 0, 1, 0.
     */
    private int addProduct(String strTripCode, String strheaderTime, String strFromSName, String strToSName,
                           String strKM, String strTotalKM, String strTime, String strTotalTime, String strStatus, String strDriverName,
                           String strTripStartTime, String strTripEndTime) {
        int groupPosition = 0;

        TripHistoryHeaderInfo headerInfo = mySubjects.get(strTripCode);
        // Header text (route and date-time) comes only from the first row seen for a code; later
        // rows with the same code add details without changing it.
        if (headerInfo == null) {
            headerInfo = new TripHistoryHeaderInfo();
            headerInfo.setName(strTripCode);
            headerInfo.setFromSName(strFromSName);
            headerInfo.setToSName(strToSName);
            headerInfo.setDatetimes(strheaderTime);
            mySubjects.put(strTripCode, headerInfo);
            deptList.add(headerInfo);
        }

        ArrayList<TripHistoryItemDetail> productList = headerInfo.getProductList();
        int listSize = productList.size();
        listSize++;

        // Every detail field comes from the same response index, including the "N/A" status and
        // driver placeholders.
        TripHistoryItemDetail detailInfo = new TripHistoryItemDetail();
        detailInfo.setFromStation(strFromSName);
        detailInfo.setToStation(strToSName);
        detailInfo.setKM(strKM);
        detailInfo.setTotalKM(strTotalKM);
        detailInfo.setTime(strTime);
        detailInfo.setTotalTime(strTotalTime);
        detailInfo.setStatus(strStatus);
        detailInfo.setDriverName(strDriverName);
        detailInfo.setTripStartTime(strTripStartTime);
        detailInfo.setTripEndTime(strTripEndTime);
        productList.add(detailInfo);
        headerInfo.setProductList(productList);

        // indexOf finds the header by equality in insertion order, so it returns the position the
        // adapter will show for this group.
        groupPosition = deptList.indexOf(headerInfo);
        return groupPosition;
    }

}
