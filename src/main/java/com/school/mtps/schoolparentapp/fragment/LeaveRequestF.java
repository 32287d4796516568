/*
 * Collects a leave request for the logged-in student and sends it to the school server.
 * onCreateView reads the stored admission number, institution code and branch code from the
 * "school_pref" preferences, then wires up the date pickers, the session pickers and the submit
 * button. Each date pick writes two forms of the date: a day-month-year string shown in the field,
 * and a year-month-day string kept in orgFromDate or orgtoDate, which is the only form sent.
 * Submitting checks that all five fields hold text. requestLeave then maps the session labels to
 * one-letter codes, builds a query URL, posts it through OkHttpRequest and reacts to the JSON
 * status in a callback.
 */
package com.school.mtps.schoolparentapp.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import java.util.Calendar;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveRequestF extends Fragment {

    View view;
    EditText fromDate,toDate,fromSession,toSession,reason;
    Button request;
    /**
     * Holds today's date, refreshed each time either picker opens and used only as the picker's
     * starting selection. Both date fields share it.
     */
    private int mYear, mMonth, mDay;
    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";
    /**
     * Holds the server-format dates set by the picker callbacks; both stay empty until a date is
     * picked. The submit check tests the visible field text, not these fields, so any other way of
     * filling the date fields must also set them.
     */
    String orgtoDate=  "";
    String orgFromDate =  "";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.leave_request, container, false);
        // Keeps the soft keyboard closed when the screen opens; the date and session fields are
        // filled through dialogs.
        getActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        fromDate  = (EditText) view.findViewById(R.id.fromDate);
        toDate  =  (EditText) view.findViewById(R.id.toDate);
        fromSession  = (EditText) view.findViewById(R.id.fromSession);
        toSession  =  (EditText) view.findViewById(R.id.toSession);
        reason  =  (EditText) view.findViewById(R.id.reason);
        request  =  (Button) view.findViewById(R.id.request);

        // Reads login details stored under these keys; a missing key yields an empty string, which
        // goes into the request URL as is.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = sharedPreferences.getString("admsn_no", "");
        apiKey = sharedPreferences.getString("api_key", "");
        instCode = sharedPreferences.getString("inst_code", "");
        branchCode = sharedPreferences.getString("branch_code", "");

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // DatePicker months run from 0 to 11, hence the +1. For example,
                                // monthOfYear 2 with dayOfMonth 5 shows as 5-3-<year> and is kept
                                // as <year>-3-5; neither form is zero-padded.
                                fromDate.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                                orgFromDate = year +  "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth;
                            }
                        }, mYear, mMonth, mDay);
                datePicker.show();


            }
        });
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // Uses the same two formats as the from date, written to the
                                // to-date field and orgtoDate.
                                toDate.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                                orgtoDate =  year +  "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth;
                            }
                        }, mYear, mMonth, mDay);
                datePicker.show();
            }
        });
        fromSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These labels must match the strings requestLeave compares against, or the
                // session code is sent empty.
                final String sessin[] = { "Full Day", "First Half", "Second Half" };
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle("Select Session");
                // Tapping an item copies its label into the field; which is the item's index in
                // sessin.
                builder.setItems(sessin, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fromSession.setText(sessin[which]);
                        dialog.dismiss();

                    }
                });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                // Gives the three session items a one-pixel grey divider before the dialog is
                // shown.
                ListView listView = alert.getListView();
                ColorDrawable ColorDraw = new ColorDrawable(Color.GRAY);
                listView.setDivider(ColorDraw);
                listView.setDividerHeight(1);

                alert.show();
            }
        });

        // Works the same way as the from-session picker, but writes to toSession.
        toSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String sessin[] = { "Full Day", "First Half", "Second Half" };
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle("Select Session");
                builder.setItems(sessin, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toSession.setText(sessin[which]);
                        dialog.dismiss();

                    }
                });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                ListView listView = alert.getListView();
                ColorDrawable ColorDraw = new ColorDrawable(Color.GRAY);
                listView.setDivider(ColorDraw);
                listView.setDividerHeight(1);

                alert.show();
            }
        });

        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fromDateT =  fromDate.getText().toString().trim();
                String toDateT  =  toDate.getText().toString().trim();
                String fromSessionT =  fromSession.getText().toString().trim();
                String toSessionT  =  toSession.getText().toString().trim();
                String reasonT  =  reason.getText().toString().trim();
                // Every one of the five visible fields must hold non-blank text. The dates
                // actually sent are orgFromDate and orgtoDate, not the trimmed display strings.
                if(fromDateT.length() == 0 || toDateT.length() ==  0 ||
                        fromSessionT.length() == 0 || toSessionT.length() == 0 ||  reasonT.length() == 0){
                    Toast.makeText(getActivity(),"Please enter data in all the feilds..",Toast.LENGTH_SHORT).show();
                }else{
                    requestLeave(orgFromDate,orgtoDate,fromSessionT,toSessionT,reasonT);
                }

            }
        });

        return view;
    }

    /**
     * Sends one leave request; fromDate and toDate are expected in year-month-day form. Session
     * labels are matched ignoring case: "First Half" becomes "M", "Second Half" becomes "A" and
     * "Full Day" becomes "F". Any other label leaves that code empty.
     */
    public void requestLeave(String fromDate, String toDate,String frmSession, String toSession,String reasonTr){
        String fromSessionf =  "";
        if(frmSession.equalsIgnoreCase("First Half")){
            fromSessionf =  "M";
        }else if(frmSession.equalsIgnoreCase("Second Half")){
            fromSessionf =  "A";
        }else if(frmSession.equalsIgnoreCase("Full Day")){
            fromSessionf =  "F";
        }
        String toSessionf =  "";
        if(toSession.equalsIgnoreCase("First Half")){
            toSessionf =  "M";
        }else if(toSession.equalsIgnoreCase("Second Half")){
            toSessionf =  "A";
        }else if(toSession.equalsIgnoreCase("Full Day")){
            toSessionf =  "F";
        }
        // The listener is registered before httpPost, so the reply has a callback to reach.
        OkHttpRequest request = new OkHttpRequest();
        request.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("RESULT", response);
                try {
                    // A body that does not parse as a JSON object jumps to the catch below, where
                    // it is only printed.
                    JSONObject parentObject = new JSONObject(response);
                    if(response != null){
                        // Only a statusMessage of "Success", in any case, counts as accepted; that
                        // branch closes the hosting activity and shows a confirmation. Any other
                        // value shows "Request Failed".
                        if (parentObject.optString("statusMessage").equalsIgnoreCase("Success")) {
                            getActivity().finish();
                            Toast.makeText(getActivity(), "Request Successfully Submitted", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity().getApplicationContext(), "Request Failed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        Toast.makeText(getActivity().getApplicationContext(), "Please Try Again!!",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The reason is free text, so it is encoded to keep characters like '&' from breaking the query
        String url = "https://school-portal.example/"+instCode+"/parent/leaveRequestAPI.php?admNo="+ admissionNumber+"&fromDate="+fromDate+"&fromSession="+fromSessionf+"&toDate="+toDate+"&toSession="+toSessionf+"&reason="+Uri.encode(reasonTr)
               +"&instCode="+instCode+"&branchCode="+branchCode;
        // Every parameter travels in the query string of this URL.
        Log.e("URL",url);
        Request req = new Request.Builder().url(url).build();
        // Hands the built request to OkHttpRequest with the activity as context; the reply comes
        // back through the listener above.
        request.httpPost(getActivity(), req);

    }
}
