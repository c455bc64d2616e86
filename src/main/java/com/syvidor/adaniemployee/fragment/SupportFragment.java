/*
 * Shows a support screen where the signed-in user picks an admin contact from a spinner to dial,
 * and can type a comment to submit. On creation it reads the stored USERID and, if one is present,
 * asks GetDriverSupportDetail for the contact list; driversupportListioner parses the JSON reply
 * into lists and fills the spinner. The call icon looks up the number at the spinner's selected
 * position and opens the dialer. The send button passes the comment to DriverSupportApi, whose
 * listener turns the response code into a toast or, for "0200", a success dialog whose OK button
 * clears the comment box.
 */
package com.syvidor.adaniemployee.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.adaniemployee.Constants.AppUtill;
import com.syvidor.adaniemployee.R;
import com.syvidor.adaniemployee.activity.HelpPagerActivity;
import com.syvidor.adaniemployee.api.DriverSupportApi;
import com.syvidor.adaniemployee.api.GetDriverSupportDetail;
import com.syvidor.adaniemployee.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportFragment extends Fragment {

    TextView btn_send, txtcontactno;
    EditText edtwritewithus;
    Spinner spncontactno;

    LinearLayout imgback;
    ImageView imgcall;

    String strMobileNo = "", strResponse = "";

    Timer _Request_Trip_Timer = new Timer();
    boolean blnChkPopupDialog = false;

    /**
     * arrPortName, arrContact and arrBothContactPortName get one entry per reply object that has
     * PORTNAME, so index i in each refers to the same contact. arrContactPersonname grows only for
     * objects with CONTACTPERSON, so its indexes can drift from the others.
     */
    ArrayList<String> arrPortName = new ArrayList<>();
    ArrayList<String> arrContact = new ArrayList<>();
    ArrayList<String> arrContactPersonname = new ArrayList<>();
    ArrayList<String> arrBothContactPortName = new ArrayList<>();

    /**
     * Builds the fragment with no argument bundle; every piece of state is loaded later, in
     * onCreateView.
     */
    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without this call the framework never calls onCreateOptionsMenu, and the help item would
        // not appear.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.activity_support_fragment, container, false);

        try {

            btn_send = view.findViewById(R.id.btn_send);
            txtcontactno = view.findViewById(R.id.txtcontactno);
            edtwritewithus = view.findViewById(R.id.edtwritewithus);
            spncontactno = view.findViewById(R.id.spncontactno);

            strMobileNo = "N/A";
            imgcall = view.findViewById(R.id.imgcall);

            // The user id comes from the "AdaniEMP" preferences with "" as the default. When
            // nothing is stored, the contact request is skipped and the spinner is left with no
            // adapter.
            String strUID = MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString("USERID", "");
            if (!strUID.equalsIgnoreCase("")) {
                new GetDriverSupportDetail(getActivity()).executeAPI(strUID, driversupportListioner);
            }

            imgcall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // The size check stops a lookup before the contact reply has filled the
                        // spinner.
                        if (arrBothContactPortName.size() > 0) {
                            // The spinner's selected position is used directly as an index into
                            // arrContact, which relies on the two lists being filled in step. For
                            // example, if position 1 is selected, the second stored number is
                            // dialled.
                            String strContactNo = arrContact.get(spncontactno.getSelectedItemPosition());
                            // "N/A" is the default that optString puts in arrContact when a reply
                            // object has no CONTACT, so it is handled here the same way as an
                            // empty number.
                            if (strContactNo == null || strContactNo.equalsIgnoreCase("") || strContactNo.equalsIgnoreCase("N/A")) {
                                Toast.makeText(getActivity(), "Admin's contact number is not available", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + strContactNo));
                                // ACTION_DIAL only opens the dialer, which needs no permission.
                                startActivity(intent);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Call could not be completed due to some problem.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only an exactly empty string is rejected below, so a comment made only of
                    // spaces is still submitted.
                    String strComment = edtwritewithus.getText().toString();

                    // The user id is read again when the button is tapped rather than taken from
                    // onCreateView, so the current stored value is the one sent.
                    String strUID = MySharedPreferences.getInstance(getActivity(), "AdaniEMP").getString("USERID", "");

                    if (!strComment.equalsIgnoreCase("")) {
                        new DriverSupportApi(getActivity()).executeAPI(strUID, strComment, callListioner);
                    } else {
                        Toast.makeText(getActivity(), "Please enter comments", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Temporary some technical problem try again later.", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A java.util.Timer owns a background thread from construction, so cancelling it when the
        // fragment is destroyed keeps that thread from outliving the fragment.
        _Request_Trip_Timer.cancel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.help_menu_slider, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The help item opens HelpPagerActivity and returns true so the event counts as handled.
        // Any other item goes to the superclass.
        switch (item.getItemId()) {

            case R.id.item_help:

                Intent i = new Intent(getActivity(), HelpPagerActivity.class);
                startActivity(i);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /************************************** Get Port Admin Contact No. API Integration start **********************************/

    private GetDriverSupportDetail.CallListioner driversupportListioner = new GetDriverSupportDetail.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {

            try {

                // Clearing all four lists first means a repeated reply replaces the contacts
                // rather than appending duplicates after the old ones.
                arrPortName.clear();
                arrContact.clear();
                arrBothContactPortName.clear();
                arrContactPersonname.clear();

                // If the reply is not valid JSON, nothing is shown and the spinner keeps whatever
                // adapter it already had.
                boolean blnValidjson = AppUtill.isJSONValid(strServerRes.toString());

                if (blnValidjson) {

                    JSONArray array = new JSONArray(strServerRes);
                    if (array != null && array.length() != 0) {

                        for (int i = 0; i < array.length(); i++) {

                            // getJSONObject throws if an element is not an object, which lands in
                            // the catch below and shows the contact-error toast.
                            JSONObject jsonObject = array.getJSONObject(i);

                            // Numbers are kept only for entries that get a spinner label, so the
                            // spinner position indexes arrContact; a missing number is "N/A".
                            if (jsonObject.has("PORTNAME")) {
                                arrContact.add(jsonObject.optString("CONTACT", "N/A").trim().toString());
                                arrPortName.add(jsonObject.getString("PORTNAME").trim().toString());
                            }

                            if (jsonObject.has("CONTACTPERSON")) {
                                arrContactPersonname.add(jsonObject.getString("CONTACTPERSON").trim().toString());
                            }

                            // Spinner labels are built only for entries with PORTNAME; a missing
                            // CONTACT reads "N/A".
                            if (jsonObject.has("PORTNAME")) {

                                String strName = "";
                                if (jsonObject.has("CONTACTPERSON")) {
                                    strName = jsonObject.getString("CONTACTPERSON").trim().toString();
                                }


                                // Label example: PORTNAME "Port A", CONTACT "100" and
                                // CONTACTPERSON "B" give "Port A - 100(B)". With no CONTACTPERSON,
                                // or a blank one, the label is "Port A - 100".
                                if (!strName.equalsIgnoreCase("")) {
                                    arrBothContactPortName.add(jsonObject.getString("PORTNAME").trim().toString() +
                                            " - " + jsonObject.optString("CONTACT", "N/A").trim().toString() + "(" + strName + ")");
                                } else {
                                    arrBothContactPortName.add(jsonObject.getString("PORTNAME").trim().toString() +
                                            " - " + jsonObject.optString("CONTACT", "N/A").trim().toString());
                                }
                            }
                        }
                    }
                    // An empty array, or one where no object has PORTNAME, leaves the label list
                    // empty and takes the else branch.
                    if (arrBothContactPortName.size() > 0) {
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, arrBothContactPortName);
                        spncontactno.setAdapter(dataAdapter);
                    } else {
                        // The placeholder keeps the spinner from appearing blank. It adds a label
                        // with no matching entry in arrContact.
                        arrBothContactPortName.add("No Contact Available");
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, arrBothContactPortName);
                        spncontactno.setAdapter(dataAdapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Each of these toasts is centred with zero offset and uses LENGTH_LONG, so errors
                // stand out from the short toasts used in the click handlers.
                Toast toast = Toast.makeText(getActivity(), "There was some problem to get admin contact number!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public void onFailure() {
            Toast toast = Toast.makeText(getActivity(), "There was some problem to get admin contact number!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @Override
        public void onNoResponse(String message) {
            Toast toast = Toast.makeText(getActivity(), "There is no number provided by admin!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @Override
        public void ServerError(String serverErrorCode) {

            try {
                // The error body is read as a JSON object with a "ResponseCode" key, which is
                // spelled differently from the "RESPONSECODE" key read on success. Only "0500"
                // shows a message here; any other code, or a body that is not JSON, is only
                // printed.
                JSONObject myObj = new JSONObject(serverErrorCode);
                String strResponseCode = myObj.getString("ResponseCode");
                if (TextUtils.equals(strResponseCode, "0500")) {
                    Toast toast = Toast.makeText(getActivity(), "Not Able To Get Response From Admin.Please Contact To Admin", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /************************************** Get Port Admin Contact No. API Integration ends **********************************/

    /************************************** Submit Driver Support API Integration start **********************************/

    private DriverSupportApi.CallListioner callListioner = new DriverSupportApi.CallListioner() {
        @Override
        public void onSuccess(String strServerRes) {

            try {
                boolean blnValidjson = AppUtill.isJSONValid(strServerRes.toString());
                if (blnValidjson) {
                    JSONArray jsonArray = new JSONArray(strServerRes);
                    // Only the first element of the reply is read. An empty array makes
                    // getJSONObject(0) throw, and the catch shows the submit-failure toast.
                    JSONObject myObj = jsonArray.getJSONObject(0);
                    // The last response code is kept in the strResponse field.
                    strResponse = myObj.getString("RESPONSECODE");
                    // "0201" and "0202" show the same retry toast, "0200" opens the success
                    // dialog, and any other code shows nothing.
                    if (strResponse.equalsIgnoreCase("0201")) {
                        Toast toast = Toast.makeText(getActivity(), "There is some problem to submit feedbak.Please try again!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (strResponse.equalsIgnoreCase("0200")) {
                        showAlertDialogSuccess("Your Request sent successfully.", "1");
                    } else if (strResponse.equalsIgnoreCase("0202")) {
                        Toast toast = Toast.makeText(getActivity(), "There is some problem to submit feedbak.Please try again!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(getActivity(), "There is some problem to submit feedbak.Please try again!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public void onFailure() {
            // This handler is also called from ServerError, so it is the one place that defines
            // the generic not-sent message.
            Toast toast = Toast.makeText(getActivity(), "There is some problem to submit feedbak.Please try again!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @Override
        public void onNoResponse(String message) {

        }

        @Override
        public void ServerError(String serverErrorCode) {

            try {
                JSONObject myObj = new JSONObject(serverErrorCode);
                String strResponseCode = myObj.getString("ResponseCode");
                // "0500" has its own message; any other code is reported as not sent.
                if (TextUtils.equals(strResponseCode, "0500")) {
                    Toast toast = Toast.makeText(getActivity(), "There was some problem in receiving a response.Please contact Admin!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    onFailure();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A body that is not JSON, or none: the comment was not sent either.
                onFailure();
            }
        }
    };

    /************************************** Submit Driver Support API Integration ends **********************************/

    public void showAlertDialogSuccess(String strValue, String strCheckValue) {

        // The dialog is built from a custom layout that supplies both the message text and the OK
        // button, instead of using the builder's own message and button methods.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_request_sent_success, null);
        dialogBuilder.setView(rootView);

        Button okButton = (Button) rootView.findViewById(R.id.ok_btn_payment);

        TextView txt_message = (TextView) rootView.findViewById(R.id.txt_message);
        // Concatenating with "" means a null message is shown as the text "null" rather than
        // throwing.
        txt_message.setText("" + strValue);

        // The dialog is created before the listener is attached because the click handler needs a
        // final reference to it in order to dismiss it.
        final AlertDialog alertDialog = dialogBuilder.create();

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing the dialog and clearing the comment box leaves the form empty for a
                // new message once the request has been reported as sent.
                alertDialog.dismiss();

                edtwritewithus.setText("");
            }
        });
        alertDialog.show();
    }
}
