/*
 * Shows the student's fee summary for the current year. onCreateView reads the admission number,
 * institution code and branch code from the school_pref preferences, then calls getfeeDetails.
 * That method builds the request URL from those values and registers a listener. The listener
 * parses the JSON reply, writes the total pending fee and adds one inflated fee_details_item row
 * per fee head.
 */
package com.school.mtps.schoolparentapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeDetails extends Fragment {
    View v;
    TextView nope;
    TextView pendingFeeFrag ;

    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fee_det_fragment, container, false);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("school_pref", Context.MODE_PRIVATE);

        admissionNumber = sharedPreferences.getString("admsn_no","");
        apiKey = sharedPreferences.getString("api_key","");
        instCode = sharedPreferences.getString("inst_code","");
        branchCode = sharedPreferences.getString("branch_code","");

        nope = (TextView) v.findViewById(R.id.nopeFrag);
        pendingFeeFrag = (TextView) v.findViewById(R.id.pendingFeeFrag);

        // Runs only after nope and pendingFeeFrag are bound, because the response listener writes
        // to both.
        getfeeDetails();

        return v;
    }



    /**
     * Registers the parsing listener first and only then issues the request, so the reply always
     * finds a handler.
     */
    public void getfeeDetails(){
        OkHttpRequest httpRequest = new OkHttpRequest();
        httpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A statusCode of "0" only makes the nope text visible, keeping whatever text
                    // the layout gives it.
                    if (jsonObject.optString("statusCode").equalsIgnoreCase("0")) {
                        nope.setVisibility(View.VISIBLE);
                    }

                    if (jsonObject.optString("statusMessage").equalsIgnoreCase("Success")) {

                        // optString yields an empty string when the field is absent, so the line
                        // then reads "Total Pending Fee : Rs. /-".
                        String totalPendingFee = jsonObject.optString("totalPendingFee");

                        pendingFeeFrag.setText("Total Pending Fee : Rs. "+totalPendingFee+"/-");

                        nope.setVisibility(View.VISIBLE);
                        nope.setText("Fee Details For Current Year");
                        // getJSONArray throws if studFeeDetails is missing; the header texts above
                        // are already set by then, and the exception lands in the catch below.
                        JSONArray jsonArray = jsonObject.getJSONArray("studFeeDetails");
                        Log.e("Tag", " response new data" + jsonArray);
                        if (jsonArray.length() > 0) {

                            // Rows are appended after whatever the container already holds.
                            LinearLayout fee_details_item = (LinearLayout) v.findViewById(R.id.feeDetailsFrg);
                            LayoutInflater inflater = (LayoutInflater) getContext()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            for(int index =0;index <jsonArray.length();index++){
                                // Inflated with no parent, so the layout params are set by hand on
                                // the next lines.
                                View myView = inflater.inflate(R.layout.fee_details_item, null);

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Margins are in pixels: 10 on the left and right, 5 on the top
                                // and bottom.
                                params.setMargins(10, 5, 10, 5);
                                myView.setLayoutParams(params);
                                JSONObject feeObject = jsonArray.getJSONObject(index);

                                TextView title = (TextView)myView.findViewById(R.id.title);
                                TextView totalAmount = (TextView)myView.findViewById(R.id.totalAmount);
                                TextView balance = (TextView)myView.findViewById(R.id.balance);
                                TextView balAmnt = (TextView)myView.findViewById(R.id.balAmnt);
                                TextView lastDate = (TextView)myView.findViewById(R.id.lastDate);

                                title.setText(feeObject.optString("feeHead"));
                                totalAmount.setText("Total Amount Rs. : "+feeObject.optString("totalFee")+"/-");
                                balance.setText("Paid Amount Rs. : "+feeObject.optString("feePaid")+"/-");

                                // Only the exact string "0" counts as settled and turns green; a
                                // balance such as "0.00" or "150" is shown in red.
                                if ("0".equalsIgnoreCase(feeObject.optString("feeBalance"))){
                                    balAmnt.setTextColor(getResources().getColor(R.color.green));
                                }else {
                                    balAmnt.setTextColor(getResources().getColor(R.color.colorRed));
                                }

                                balAmnt.setText("Balance Amount Rs. : "+feeObject.optString("feeBalance")+"/-");

                                // An empty fLastDate hides the due-date line instead of showing a
                                // sentence with no date.
                                if ("".equalsIgnoreCase(feeObject.optString("fLastDate"))){
                                    lastDate.setVisibility(View.GONE);
                                }else{
                                    lastDate.setText("Please Pay the Remaining Amount By : "+feeObject.optString("fLastDate"));
                                }

                                // A zero balance hides the due-date line even when a date was
                                // sent, so paid heads show no reminder.
                                if (feeObject.optString("feeBalance").equalsIgnoreCase("0")){
                                    lastDate.setVisibility(View.GONE);
                                }
                                fee_details_item.addView(myView);

                            }

                        }


                    }

                } catch (JSONException e) {
                    // A JSON error stops the remaining rows, while rows already added stay on
                    // screen; other exceptions end the update without any message.
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        });

        String s = "https://www.schoolportal.example/" + instCode + "/parent/getFeeDetailsAPI.php" + "?" + "admNo=" + admissionNumber + "&branchCode=" + branchCode;
        Log.e("URL",s);
        Request request = new Request.Builder()
                .url(s)
                .build();
        // The listener registered above handles the reply string.
        httpRequest.httpPost(getActivity(), request);
    }

}
