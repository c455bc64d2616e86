/*
 * Drives the booking panel. On creation it loads the from and to station lists for the stored
 * port, plus the device's last known place with its name and a nearby-cab count. The route
 * distance and time are fetched once both stations are picked. The chosen stations live in
 * ApiModel's shared instance, which clearStations resets. A cab request first asks
 * CheckPreviousRequestUserApi for an open trip: an open one is stored and EnRoute opens; otherwise
 * UserRequestForCabApi sends the new request. An ambulance request goes out without that check.
 * While resumed, a Timer pokes a main-thread Handler every 10 seconds to refresh the nearby-cab
 * count.
 */
package com.syvidor.adaniemployee.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.activity.EnRoute;
import com.syvidor.adaniemployee.adapter.CityListAdapter;
import com.syvidor.adaniemployee.api.ApiModel;
import com.syvidor.adaniemployee.api.CheckPreviousRequestUserApi;
import com.syvidor.adaniemployee.api.GetGoogleLatLongToLocation;
import com.syvidor.adaniemployee.api.GetGoogleLocationEstimatedTime;
import com.syvidor.adaniemployee.api.GetStationList;
import com.syvidor.adaniemployee.api.UserNearbyCabsApi;
import com.syvidor.adaniemployee.api.UserNearbyCabsApiBackground;
import com.syvidor.adaniemployee.api.UserRequestForAmbulanceApi;
import com.syvidor.adaniemployee.api.UserRequestForCabApi;
import com.syvidor.adaniemployee.api.been.StationInfo;
import com.syvidor.adaniemployee.api.been.UserRequestInfo;
import com.syvidor.adaniemployee.model.RequestFroRide;
import com.syvidor.adaniemployee.utils.MySharedPreferences;
import com.syvidor.adaniemployee.utils.PreferenceKeys;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The booking panel: from/to stations of the user's port, the device's place and nearby cabs,
 * distance and time, passengers and schedule, then a cab or an ambulance request.
 */
public class HomeFragment extends Fragment {

    AutoCompleteTextView actfromstation, acttostation;
    TextView txtlocation, txtnearbycabs, txtdistancetime, txtscheduledate, txtscheduletime, btn_requestcab, btn_ambulance;
    EditText edtpassengers;

    CityListAdapter fromAdapter, toAdapter;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    int MY_PERMISSIONS_REQUEST_LOCATION = 102;
    /**
     * strLat and strLongi stay "" until a location is found, which the refresh handler and
     * buildRequest both test. strDistance and strTime come from the route estimate and are cleared
     * whenever the stations change.
     */
    String strLat = "", strLongi = "", strDistance = "", strTime = "";
    /**
     * Starts at the current moment; the date and time pickers edit it, showSchedule renders it,
     * and the rendered text is what the request sends.
     */
    Calendar calSchedule = Calendar.getInstance();
    /**
     * Created in onResume and cancelled in onPause; a cancelled Timer cannot be rescheduled, so
     * each resume makes a new one.
     */
    Timer _Nearby_Cabs_Timer;

    static final String REQUEST_PROBLEM = "There was some problem in sending your request, please try again.";

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        actfromstation = (AutoCompleteTextView) view.findViewById(R.id.actfromstation);
        acttostation = (AutoCompleteTextView) view.findViewById(R.id.acttostation);
        txtlocation = (TextView) view.findViewById(R.id.txtlocation);
        txtnearbycabs = (TextView) view.findViewById(R.id.txtnearbycabs);
        txtdistancetime = (TextView) view.findViewById(R.id.txtdistancetime);
        edtpassengers = (EditText) view.findViewById(R.id.edtpassengers);
        txtscheduledate = (TextView) view.findViewById(R.id.txtscheduledate);
        txtscheduletime = (TextView) view.findViewById(R.id.txtscheduletime);
        btn_requestcab = (TextView) view.findViewById(R.id.btn_requestcab);
        btn_ambulance = (TextView) view.findViewById(R.id.btn_ambulance);

        // A threshold of 1 shows suggestions after the first typed character.
        actfromstation.setThreshold(1);
        acttostation.setThreshold(1);
        // Resets the shared selection, so a choice left from an earlier panel is not carried into
        // this one.
        clearStations();
        showSchedule();

        String strPortID = MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString(PreferenceKeys.EMPPORTID, "");
        // Both lists use the same listener, and CallType tells it which field a result belongs to.
        // The port id is "" when it is not stored.
        new GetStationList(getActivity(), GetStationList.CallType.FROM).executeAPI("", strPortID, stationListListioner);
        new GetStationList(getActivity(), GetStationList.CallType.TO).executeAPI("", strPortID, stationListListioner);

        actfromstation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // fromAdapter is only set once the list arrives, and suggestions can only be
                // picked after that, so getItem always has an adapter here.
                ApiModel.getInstatnce().setSorcLocation(fromAdapter.getItem(position));
                getEstimatedTime();
            }
        });

        acttostation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ApiModel.getInstatnce().setDestLocation(toAdapter.getItem(position));
                getEstimatedTime();
            }
        });

        txtscheduledate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // set(year, month, day) keeps the hour and minute already chosen; the
                        // picker's month is zero-based, like Calendar's.
                        calSchedule.set(year, monthOfYear, dayOfMonth);
                        showSchedule();
                    }
                }, calSchedule.get(Calendar.YEAR), calSchedule.get(Calendar.MONTH), calSchedule.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        txtscheduletime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The last argument, true, makes the picker use the 24-hour format that
                        // showSchedule renders.
                        calSchedule.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calSchedule.set(Calendar.MINUTE, minute);
                        showSchedule();
                    }
                }, calSchedule.get(Calendar.HOUR_OF_DAY), calSchedule.get(Calendar.MINUTE), true).show();
            }
        });

        btn_requestcab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RequestFroRide requestFroRide = buildRequest("CAB");
                // null means validation failed and the error is already shown on its field.
                if (requestFroRide == null) {
                    return;
                }
                new CheckPreviousRequestUserApi(getActivity(), CheckPreviousRequestUserApi.TripListType.CAB_LIST).executeAPI(requestFroRide.getUserId(), new CheckPreviousRequestUserApi.TripListioner() {
                    @Override
                    public void onSuccess(String strJSON) {
                        try {
                            JSONArray jsonArray = new JSONArray(strJSON);
                            // Only the last element decides. An empty array makes
                            // getJSONObject(-1) throw, and the catch then reports a failed
                            // request.
                            JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                            // The default "0200" makes a missing RESPONSECODE count as an open
                            // trip. Any other code counts as none, so [{"RESPONSECODE":"0201"}]
                            // sends a new request.
                            if (!jsonObject.optString("RESPONSECODE", "0200").equalsIgnoreCase("0200")) {
                                sendCabRequest(requestFroRide);
                            } else if (isAdded()) {
                                MySharedPreferences prefs = MySharedPreferences.getInstance(getActivity(), "AdaniEMP");
                                prefs.putString(PreferenceKeys.REQUESTTIMEID, jsonObject.getString("REQUESTID"));
                                prefs.putString(PreferenceKeys.FROMSTATIONNAME, AppUtill.checkResponce(jsonObject.optString("FROMSTATION")));
                                prefs.putString(PreferenceKeys.TOSTATIONNAME, AppUtill.checkResponce(jsonObject.optString("TOSTATION")));
                                // "2" makes EnRoute read the station-name keys just stored, and on
                                // back it only finishes.
                                prefs.putString(PreferenceKeys.CHECKREQPAGE, "2");
                                prefs.commit();
                                startActivity(new Intent(getActivity(), EnRoute.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onRequestFailed();
                        }
                    }
                    @Override
                    public void onFailure() {
                        // A failed check is handled like having no open trip, so the request is
                        // still sent.
                        sendCabRequest(requestFroRide);
                    }
                    @Override
                    public void onNoResponse(String response) {
                        onRequestFailed();
                    }
                    @Override
                    public void ServerError(String error) {
                        showServerError(error);
                    }
                });
            }
        });

        btn_ambulance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestFroRide requestFroRide = buildRequest("AMBULANCE");
                if (requestFroRide == null) {
                    return;
                }
                // The ambulance request passes the same fields as the cab request, minus the port
                // near the user, and needs no open-trip check.
                new UserRequestForAmbulanceApi(getActivity()).executeAPI(requestFroRide.getFromReqId(), requestFroRide.getToReqId(), requestFroRide.getPassengers(),
                        requestFroRide.getUserId(), requestFroRide.getLatitude(), requestFroRide.getPORTID(), requestFroRide.getLongitude(),
                        requestFroRide.getFromLocation(), requestFroRide.getToLocation(), requestFroRide.getFromlat(), requestFroRide.getTolat(),
                        requestFroRide.getFromlong(), requestFroRide.getTolong(), requestFroRide.getSchedureDate(), requestFroRide.getDistance(),
                        requestFroRide.getEstimatedTime(), requestFroRide.getVehicleType(), new UserRequestForAmbulanceApi.AmbulanceListioner() {
                            @Override
                            public void onSuccess(ArrayList<UserRequestInfo> arrTripInfos) {
                                onRequestAnswer(arrTripInfos);
                            }
                            @Override
                            public void onNoResponse(String response) {
                                onRequestFailed();
                            }
                            @Override
                            public void onFailure() {
                                onRequestFailed();
                            }
                            @Override
                            public void ServerError(String ErrorMessage) {
                                showServerError(ErrorMessage);
                            }
                        });
            }
        });

        loadDeviceLocation();

        return view;
    }

    /**
     * Shows the fallback text first and keeps it unless a location is found. Without permission it
     * asks and returns, and the grant calls this method again. Last known GPS is preferred, then
     * network; either can be null when nothing is cached.
     */
    private void loadDeviceLocation() {
        txtlocation.setText("Your location is not available.");
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            return;
        }
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no location, strLat stays "", so the timer refresh is skipped and buildRequest uses
        // the from station's coordinates.
        if (location != null) {
            // A double turned to text, e.g. 23.02 and 72.57, becomes "23.02,72.57" for the name
            // lookup.
            strLat = "" + location.getLatitude();
            strLongi = "" + location.getLongitude();
            txtlocation.setText("Your location: " + strLat + "," + strLongi);
            new GetGoogleLatLongToLocation(getActivity(), GetGoogleLatLongToLocation.CallType.FROM).executeAPI(strLat + "," + strLongi, new GetGoogleLatLongToLocation.GoolgleListioner() {
                @Override
                public void onSuccess(ArrayList<StationInfo> stationList, String strLocatioName, String strlat, String strLog, GetGoogleLatLongToLocation.CallType callType) {
                    txtlocation.setText("You are near: " + AppUtill.checkResponce(strLocatioName));
                }
                @Override
                public void onFailure(GetGoogleLatLongToLocation.CallType callType) {
                    AppUtill.showLog("Location name not found for " + strLat + "," + strLongi);
                }
            });
            new UserNearbyCabsApi(getActivity()).executeAPI(strLat, strLongi, new UserNearbyCabsApi.CallListioner() {
                @Override
                public void onSuccess(String response) {
                    showNearbyCabs(response);
                }
                @Override
                public void onFailure() {
                    // A failure shows "0 cabs near you", because "[]" has length 0.
                    showNearbyCabs("[]");
                }
                @Override
                public void onNoResponse(String response) {
                    // No response leaves whatever count was shown before.
                    AppUtill.showLog("Nearby cabs not found: " + response);
                }
                @Override
                public void ServerError(String errcode) {
                    showServerError(errcode);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Denial or any other request code changes nothing, so the "not available" text remains.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isAdded()) {
            loadDeviceLocation();
        }
    }

    /**
     * The count is the array's length, so two entries give "2 cabs near you". Text that is not a
     * JSON array throws and is only logged, keeping the previous text.
     */
    private void showNearbyCabs(String response) {
        try {
            if (isAdded()) {
                txtnearbycabs.setText(new JSONArray(response).length() + " cabs near you");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the timed refresh, where failures only log instead of showing a toast every 10
     * seconds.
     */
    private UserNearbyCabsApiBackground.CallListioner nearbyCabsBackgroundListioner = new UserNearbyCabsApiBackground.CallListioner() {
        @Override
        public void onSuccess(String response) {
            showNearbyCabs(response);
        }

        @Override
        public void onFailure() {
            AppUtill.showLog("Nearby cabs not refreshed");
        }

        @Override
        public void onNoResponse(String response) {
            showNearbyCabs(response);
        }

        @Override
        public void ServerError(String errcode) {
            AppUtill.showLog("Nearby cabs not refreshed: " + errcode);
        }
    };

    /**
     * Bound to the main looper, so the call started from a Timer tick and its view updates run on
     * the main thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isAdded() && !strLat.equalsIgnoreCase("")) {
                new UserNearbyCabsApiBackground(getActivity()).executeAPI(strLat, strLongi, nearbyCabsBackgroundListioner);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        _Nearby_Cabs_Timer = new Timer();
        // First tick 10 seconds after resume, then every 10 seconds; fixed rate means ticks
        // delayed late are followed by catch-up runs.
        _Nearby_Cabs_Timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The message carries no data; only its arrival matters.
                messageHandler.sendMessage(new Message());
            }
        }, 10000, 10000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops future ticks; a message already queued can still reach the handler.
        _Nearby_Cabs_Timer.cancel();
    }

    private GetStationList.StationListListioner stationListListioner = new GetStationList.StationListListioner() {
        @Override
        public void onSuccess(ArrayList<StationInfo> stationInfos, GetStationList.CallType callType) {
            // A list that arrives after detach is dropped, since getActivity would be null.
            if (!isAdded()) {
                return;
            }
            if (callType == GetStationList.CallType.FROM) {
                fromAdapter = new CityListAdapter(getActivity(), R.layout.city_list_item, stationInfos);
                actfromstation.setAdapter(fromAdapter);
            } else {
                toAdapter = new CityListAdapter(getActivity(), R.layout.city_list_item, stationInfos);
                acttostation.setAdapter(toAdapter);
            }
        }

        @Override
        public void onFailure(GetStationList.CallType callType) {
            // Only the FROM failure shows a toast, so one failed port gives one message, not two.
            if (callType == GetStationList.CallType.FROM) {
                showToast("No stations found for your port.");
            }
        }

        @Override
        public void ServerError(String StatusCode) {
            showServerError(StatusCode);
        }
    };

    /**
     * Old figures are cleared before the id check, so changing one station removes the previous
     * route even while the other is still unset. Either id being 0 means no lookup is made.
     */
    private void getEstimatedTime() {
        StationInfo fromStation = ApiModel.getInstatnce().getSorcLocation();
        StationInfo toStation = ApiModel.getInstatnce().getDestLocation();
        strDistance = "";
        strTime = "";
        txtdistancetime.setText("");
        if (fromStation.getStationId() == 0 || toStation.getStationId() == 0) {
            return;
        }
        new GetGoogleLocationEstimatedTime(getActivity(), GetGoogleLocationEstimatedTime.CallType.FROM).executeAPI(
                fromStation.getLatitide() + "," + fromStation.getLongitude(), toStation.getLatitide() + "," + toStation.getLongitude(),
                new GetGoogleLocationEstimatedTime.GoolgleListioner() {
                    @Override
                    public void onSuccess(String strEstimateTime, String strEstimateDistance, GetGoogleLocationEstimatedTime.CallType callType) {
                        strDistance = strEstimateDistance;
                        strTime = strEstimateTime;
                        // checkResponce shows "N/A" for a part that came back empty.
                        txtdistancetime.setText("Distance: " + AppUtill.checkResponce(strDistance) + "  Time: " + AppUtill.checkResponce(strTime));
                    }
                    @Override
                    public void onFailure(GetGoogleLocationEstimatedTime.CallType callType) {
                        txtdistancetime.setText("Distance and time are not available.");
                    }
                });
    }

    /**
     * Day 5 with Calendar.MONTH 2 gives "05/03/" followed by the year, since the month is
     * zero-based and needs +1; hour 9 with minute 7 gives "09:07".
     */
    private void showSchedule() {
        txtscheduledate.setText(AppUtill.convertTwoDegit(calSchedule.get(Calendar.DAY_OF_MONTH)) + "/"
                + AppUtill.convertTwoDegit(calSchedule.get(Calendar.MONTH) + 1) + "/" + calSchedule.get(Calendar.YEAR));
        txtscheduletime.setText(AppUtill.convertTwoDegit(calSchedule.get(Calendar.HOUR_OF_DAY)) + ":"
                + AppUtill.convertTwoDegit(calSchedule.get(Calendar.MINUTE)));
    }

    private void clearStations() {
        // A fresh StationInfo has id 0, which getEstimatedTime and buildRequest both treat as
        // unset.
        ApiModel.getInstatnce().setSorcLocation(new StationInfo());
        ApiModel.getInstatnce().setDestLocation(new StationInfo());
        actfromstation.setText("");
        acttostation.setText("");
        txtdistancetime.setText("");
        strDistance = "";
        strTime = "";
    }

    /** Null, with the error shown on its field, unless both stations come from the list and passengers >= 1. */
    private RequestFroRide buildRequest(String strVehicleType) {
        StationInfo fromStation = ApiModel.getInstatnce().getSorcLocation();
        StationInfo toStation = ApiModel.getInstatnce().getDestLocation();
        // The field's text must still equal the picked name, case-sensitively, so editing the text
        // after picking invalidates the choice.
        if (fromStation.getStationId() == 0 || !fromStation.getStationName().equals(actfromstation.getText().toString())) {
            actfromstation.setError("Please select from station");
            actfromstation.requestFocus();
            return null;
        }
        if (toStation.getStationId() == 0 || !toStation.getStationName().equals(acttostation.getText().toString())) {
            acttostation.setError("Please select to station");
            acttostation.requestFocus();
            return null;
        }
        int intPassengers = 0;
        try {
            // Empty or non-numeric input leaves 0, and that, like any negative value, fails the
            // check below.
            intPassengers = Integer.parseInt(edtpassengers.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (intPassengers < 1) {
            edtpassengers.setError("Please enter number of passengers");
            edtpassengers.requestFocus();
            return null;
        }
        MySharedPreferences prefs = MySharedPreferences.getInstance(getActivity(), "AdaniEMP");
        String strPortID = prefs.getString(PreferenceKeys.EMPPORTID, "");
        // Without a device location the pick-up station stands for where the user is.
        String strUserLat = strLat.equalsIgnoreCase("") ? fromStation.getLatitide() : strLat;
        String strUserLongi = strLongi.equalsIgnoreCase("") ? fromStation.getLongitude() : strLongi;
        // The stored port id fills both the port and the port-near-user arguments. The schedule
        // goes as the shown "dd/MM/yyyy HH:mm" text, and distance and time are "" if no estimate
        // has arrived.
        return new RequestFroRide(fromStation.getStationId(), toStation.getStationId(), intPassengers, prefs.getString(PreferenceKeys.USERID, ""),
                strUserLat, strPortID, strUserLongi, fromStation.getStationName(), toStation.getStationName(),
                fromStation.getLatitide(), toStation.getLatitide(), fromStation.getLongitude(), toStation.getLongitude(),
                txtscheduledate.getText() + " " + txtscheduletime.getText(), strDistance, strTime, strVehicleType, strPortID);
    }

    private void sendCabRequest(RequestFroRide requestFroRide) {
        // Also called from the open-trip callback, which can arrive after the fragment is
        // detached.
        if (!isAdded()) {
            return;
        }
        new UserRequestForCabApi(getActivity()).executeAPI(requestFroRide.getFromReqId(), requestFroRide.getToReqId(), requestFroRide.getPassengers(),
                requestFroRide.getUserId(), requestFroRide.getLatitude(), requestFroRide.getPORTID(), requestFroRide.getLongitude(),
                requestFroRide.getFromLocation(), requestFroRide.getToLocation(), requestFroRide.getFromlat(), requestFroRide.getTolat(),
                requestFroRide.getFromlong(), requestFroRide.getTolong(), requestFroRide.getSchedureDate(), requestFroRide.getDistance(),
                requestFroRide.getEstimatedTime(), requestFroRide.getVehicleType(), requestFroRide.getmStrPortIdNearUser(),
                new UserRequestForCabApi.CallListioner() {
                    @Override
                    public void onNoResponse(String res) {
                        onRequestFailed();
                    }
                    @Override
                    public void onSuccess(ArrayList<UserRequestInfo> arrUserRequestInfos) {
                        onRequestAnswer(arrUserRequestInfos);
                    }
                    @Override
                    public void onFailure() {
                        onRequestFailed();
                    }
                    @Override
                    public void ServerError(String errorCode) {
                        showServerError(errorCode);
                    }
                });
    }

    private void onRequestAnswer(ArrayList<UserRequestInfo> arrUserRequestInfos) {
        if (!isAdded()) {
            return;
        }
        // Only the last element decides.
        UserRequestInfo userRequestInfo = arrUserRequestInfos.get(arrUserRequestInfos.size() - 1);
        // Concatenating with "" turns the code into text; a null code becomes "null" and falls
        // into the final else.
        String strResponse = "" + userRequestInfo.getRESPONSECODE();
        if (strResponse.equalsIgnoreCase("0200")) {
            MySharedPreferences prefs = MySharedPreferences.getInstance(getActivity(), "AdaniEMP");
            // This request id is what EnRoute later sends when cancelling.
            prefs.putString(PreferenceKeys.REQUESTTIMEID, "" + userRequestInfo.getREQUESTID());
            prefs.commit();
            // Cleared only on success, so after a rejection the user can retry with the same
            // choices.
            clearStations();
            showAlertDialogSuccess("Your request has been sent.");
        } else if (strResponse.equalsIgnoreCase("0201")) {
            showToast("No cab is free right now, please try again later.");
        } else if (strResponse.equalsIgnoreCase("0202")) {
            showToast("You already have an open request.");
        } else {
            showToast(REQUEST_PROBLEM);
        }
    }

    private void onRequestFailed() {
        showToast(REQUEST_PROBLEM);
    }

    private void showServerError(String strError) {
        if (isAdded()) {
            // getResources needs an attached fragment, hence the isAdded check; "0500" maps to the
            // app's server_error string.
            showToast(TextUtils.equals(strError, "0500") ? getResources().getString(R.string.server_error) : strError);
        }
    }

    private void showToast(String strMessage) {
        // getActivity is null after detach, and then the message is skipped.
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity(), strMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Custom success dialog whose only button dismisses it; it is reached only through
     * onRequestAnswer's isAdded check.
     */
    public void showAlertDialogSuccess(String strValue) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_request_sent_success, null);
        dialogBuilder.setView(rootView);

        Button okButton = (Button) rootView.findViewById(R.id.ok_btn_payment);
        TextView txt_message = (TextView) rootView.findViewById(R.id.txt_message);
        txt_message.setText("" + strValue);
        final AlertDialog alertDialog = dialogBuilder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
