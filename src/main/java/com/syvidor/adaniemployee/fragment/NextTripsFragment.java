/*
 * Shows the signed-in user's upcoming trips in an expandable list, one group per trip with one
 * detail row each, and fetches the list again every 10 seconds while the fragment is resumed.
 * onCreateView sets CHECKLOAD and makes the first UserRequestFutureTripApi call. After that,
 * loadtime's Timer posts to messageHandler, which repeats the same call. Every reply goes to
 * callListionery, which parses the JSON array into parallel string lists, turns each index into a
 * header and detail through addProduct, and installs a new FutureTripAdapter. onPause cancels the
 * timer and onResume starts a fresh one, so refreshes stop while the page is not in front.
 */
package com.syvidor.adaniemployee.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.adapter.FutureTripAdapter;
import com.syvidor.adaniemployee.api.UserRequestFutureTripApi;
import com.syvidor.adaniemployee.api.been.FutureTripHeaderInfo;
import com.syvidor.adaniemployee.api.been.FutureTripItemDetail;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NextTripsFragment extends Fragment {

    ExpandableListView expListView;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private int mYear = 0, mMonth = 0, mDay = 0;
    private Calendar calendar;
    ArrayList<String> arrRequestID = new ArrayList<String>();
    ArrayList<String> arrTripCode = new ArrayList<String>();
    ArrayList<String> arrTripDateTime = new ArrayList<String>();
    ArrayList<String> arrTripFromSname = new ArrayList<String>();
    ArrayList<String> arrTripToSname = new ArrayList<String>();
    ArrayList<String> arrTripKM = new ArrayList<String>();
    ArrayList<String> arrTripTotalKM = new ArrayList<String>();
    ArrayList<String> arrTripTime = new ArrayList<String>();
    ArrayList<String> arrTripTotalTime = new ArrayList<String>();
    FutureTripAdapter listAdapter;
    private int lastExpandedPosition = -1;
    /**
     * Maps each prefixed trip code to its latest header, while deptList keeps every header in
     * arrival order and is the list the adapter shows; both are cleared before each parse.
     */
    private LinkedHashMap<String, FutureTripHeaderInfo> subjects = new LinkedHashMap<String, FutureTripHeaderInfo>();
    private ArrayList<FutureTripHeaderInfo> deptList = new ArrayList<FutureTripHeaderInfo>();
    LinearLayout ln_history, ln_nohistory;
    public static String strSelectedDates = "";
    Timer _Request_Trip_Timer = new Timer();

    @Override
    public void onResume() {
        super.onResume();
        // The refresh starts here, on the first show and again on each return after onPause
        // cancelled it. Its first tick fires 10 seconds after this call, and every 10 seconds
        // after that.
        loadtime();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nexttrips, container, false);
        try {
            ln_history = (LinearLayout) view.findViewById(R.id.ln_history);
            ln_nohistory = (LinearLayout) view.findViewById(R.id.ln_nohistory);
            expListView = (ExpandableListView) view.findViewById(R.id.lvExp);
            // Writing CHECKLOAD as "1" is what allows messageHandler to fetch on later timer
            // ticks, because it skips the call for any other value.
            MySharedPreferences prefs = MySharedPreferences.getInstance(getActivity(), "AdaniEMP");
            prefs.putString("CHECKLOAD", "1");
            prefs.commit();
            // An empty USERID skips the API call and shows the no-trips panel straight away.
            String strUID = MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString("USERID", "");
            System.out.println("user id : " + strUID);
            if (!strUID.equalsIgnoreCase("")) {
                UserRequestFutureTripApi _Obj_user_Request_trip = new UserRequestFutureTripApi(getActivity());
                // Today's date, as My rides holds it; the periodic refresh in messageHandler
                // passes the same value.
                _Obj_user_Request_trip.executeAPI(strUID, MyRidesFragment.strSelectedDates, callListionery);
            } else {
                ln_history.setVisibility(View.GONE);
                ln_nohistory.setVisibility(View.VISIBLE);
            }
            // Returning true marks the click as handled, so tapping a group header neither expands
            // nor collapses it.
            expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Always builds a fresh header, even when the trip code was seen before, and gives it exactly
     * one detail row. A repeated code therefore replaces the entry in subjects, yet both headers
     * stay in deptList. The returned value is the header's index in deptList, normally the last
     * position.
     */
    private int addProduct(String strTripCode, String strheaderTime, String strFromSName, String strToSName, String strKM, String strTotalKM, String strTime, String strTotalTime, String strRID) {
        FutureTripHeaderInfo headerInfo = subjects.get(strTripCode);
        System.out.println("JJ_TripCode:" + strTripCode);
        headerInfo = new FutureTripHeaderInfo();
        headerInfo.setReqID(strRID);
        headerInfo.setName(strTripCode);
        headerInfo.setFromSName(strFromSName);
        headerInfo.setToSName(strToSName);
        headerInfo.setDatetimes(strheaderTime);
        subjects.put(strTripCode, headerInfo);
        deptList.add(headerInfo);
        ArrayList<FutureTripItemDetail> productList = headerInfo.getProductList();
        int listSize = productList.size();
        listSize++;
        FutureTripItemDetail detailInfo = new FutureTripItemDetail();
        detailInfo.setRequestID(strRID);
        detailInfo.setFromStation(strFromSName);
        detailInfo.setToStation(strToSName);
        detailInfo.setKM(strKM);
        detailInfo.setTotalKM(strTotalKM);
        detailInfo.setTime(strTime);
        detailInfo.setTotalTime(strTotalTime);
        productList.add(detailInfo);
        headerInfo.setProductList(productList);
        return deptList.indexOf(headerInfo);
    }

    /**
     * Shared by the first fetch and every timer-driven fetch, so each reply rebuilds the whole
     * list from nothing.
     */
    private UserRequestFutureTripApi.CallListioner callListionery =
            new UserRequestFutureTripApi.CallListioner() {

                @Override
                public void onSuccess(String strServerRes) {
                    try {

                        if (strServerRes != null && !strServerRes.equalsIgnoreCase("")) {
                            // Every list is cleared first; without this, each 10-second refresh
                            // would append the same trips again.
                            arrRequestID.clear();
                            arrTripCode.clear();
                            arrTripDateTime.clear();
                            arrTripFromSname.clear();
                            arrTripToSname.clear();
                            arrTripKM.clear();
                            arrTripTotalKM.clear();
                            arrTripTime.clear();
                            arrTripTotalTime.clear();
                            deptList.clear();
                            subjects.clear();
                            // Text that is not a JSON array throws here, and the catch below shows
                            // the problem toast.
                            JSONArray jsonArray = new JSONArray(strServerRes);
                            // An empty array leaves the visible panels and the current adapter as
                            // they were.
                            if (jsonArray == null || jsonArray.length() == 0) {
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Each key is checked on its own, so a record that lacks a key
                                    // adds nothing to that list and the lists can end up with
                                    // different lengths.
                                    if (jsonObject.has("REQUESTID")) {
                                        arrRequestID.add(jsonObject.getString("REQUESTID").trim().toString());
                                    }
                                    if (jsonObject.has("TRIPID")) {
                                        // TRIPID "1234" becomes "Trip Code : 1234", and a JSON
                                        // null, which getString returns as "null", becomes "Trip
                                        // Code : N/A".
                                        arrTripCode.add("Trip Code : " + GetStringNA(jsonObject.getString("TRIPID").trim().toString()));
                                    }
                                    if (jsonObject.has("TRIPSTARTTIME")) {
                                        arrTripDateTime.add(jsonObject.getString("TRIPSTARTTIME").trim().toString());
                                    }
                                    if (jsonObject.has("TRIPSTARTLOCATION")) {
                                        arrTripFromSname.add(jsonObject.getString("TRIPSTARTLOCATION").trim().toString());
                                    }
                                    if (jsonObject.has("TRIPENDLOCATION")) {
                                        arrTripToSname.add(jsonObject.getString("TRIPENDLOCATION").trim().toString());
                                    }
                                    if (jsonObject.has("DISTANCE")) {
                                        // DISTANCE "12" is stored as "12 KM" in both the KM and
                                        // the total KM lists.
                                        arrTripKM.add(jsonObject.getString("DISTANCE").trim().toString() + " KM");
                                        arrTripTotalKM.add(jsonObject.getString("DISTANCE").trim().toString() + " KM");
                                    }
                                    if (jsonObject.has("ESTIMATEDTIME")) {
                                        arrTripTime.add(jsonObject.getString("ESTIMATEDTIME").trim().toString());
                                    }
                                    if (jsonObject.has("ACTUALTIME")) {
                                        arrTripTotalTime.add(jsonObject.getString("ACTUALTIME").trim().toString());
                                    }
                                }
                                if (arrTripCode.size() > 0) {
                                    ln_history.setVisibility(View.VISIBLE);
                                    ln_nohistory.setVisibility(View.GONE);
                                    // Every list is indexed by the count of trip codes, so if any
                                    // other list is shorter, get throws and control reaches the
                                    // catch and its toast.
                                    for (int i = 0; i < arrTripCode.size(); i++) {
                                        addProduct(arrTripCode.get(i), arrTripDateTime.get(i), arrTripFromSname.get(i), arrTripToSname.get(i), arrTripKM.get(i), arrTripTotalKM.get(i), arrTripTime.get(i), arrTripTotalTime.get(i), arrRequestID.get(i));
                                    }
                                } else {
                                    ln_history.setVisibility(View.GONE);
                                    ln_nohistory.setVisibility(View.VISIBLE);
                                }
                                // A new adapter is created on each non-empty reply rather than
                                // updating the old one, and this also happens when no trip codes
                                // were found.
                                listAdapter = new FutureTripAdapter(getActivity(), deptList);
                                // setting list adapter
                                expListView.setAdapter(listAdapter);
                            }
                        } else {
                            ln_history.setVisibility(View.GONE);
                            ln_nohistory.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(getActivity(), "There was some problem in assigning a cab. Please try again!", Toast.LENGTH_LONG);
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
                    Toast toast = Toast.makeText(getActivity(), "There was some problem in assigning a cab. Please try again!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                @Override
                public void ServerError(String errorCode) {
                    try {
                        // TextUtils.equals accepts null, so a null code falls to the branch that
                        // shows the raw code.
                        if (TextUtils.equals(errorCode, "0500")) {
                            //Server Error code
                            Toast toast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.server_error), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            //Unknown Error code
                            Toast toast = Toast.makeText(getActivity(), errorCode, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNoResponse(String message) {
                    // No response is shown the same way as having no trips.
                    ln_history.setVisibility(View.GONE);
                    ln_nohistory.setVisibility(View.VISIBLE);
                }
            };

    /**
     * Matching ignores case, so "null", "NULL" and "" all give "N/A", and any other text is
     * returned unchanged.
     */
    public String GetStringNA(String strRes) {
        String strReturn = "";
        if (strRes.equalsIgnoreCase("null") || strRes.equalsIgnoreCase("")) {
            strReturn = "N/A";
        } else {
            strReturn = strRes;
        }
        return strReturn;
    }

    public void loadtime() {
        // A new Timer is created on every call, after the previous one is cancelled.
        // scheduleAtFixedRate uses a 10000 ms delay and a 10000 ms period.
        _Request_Trip_Timer.cancel();
        // A cancelled Timer cannot schedule new tasks, so a new one is needed after the cancel
        // above or after onPause.
        _Request_Trip_Timer = new Timer();
        // refresh the trip list every 10 seconds via the handler
        _Request_Trip_Timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The message carries no data; only its arrival matters, because it makes the
                // handler run a fetch.
                Message message = new Message();
                messageHandler.sendMessage(message);
            }
        }, 10000, 10000);
    }

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper and the
     * fetch and view updates run there rather than on the Timer thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String strUID = MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString("USERID", "");
            System.out.println("Nexts_Trip_user id : " + strUID);
            // Fetches only while CHECKLOAD reads "1"; for any other value the tick does nothing.
            if (MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString("CHECKLOAD", "").equalsIgnoreCase("1")) {
                if (!strUID.equalsIgnoreCase("")) {
                    UserRequestFutureTripApi _Obj_user_Request_trip = new UserRequestFutureTripApi(getActivity());
                    _Obj_user_Request_trip.executeAPI(strUID, MyRidesFragment.strSelectedDates, callListionery);
                } else {
                    ln_history.setVisibility(View.GONE);
                    ln_nohistory.setVisibility(View.VISIBLE);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("==MMM==onPause()===1=");
        // Stops the ticks while the page is hidden; onResume calls loadtime to start them again.
        _Request_Trip_Timer.cancel();
    }

}
