/*
 * Fetches the student's fee receipts from the server and lists them, each row opening a detail
 * screen. onCreateView reads the admission number, institution code and branch code from
 * "school_pref", then starts getrecipts, which builds the request URL from them and posts it
 * through OkHttpRequest. When statusMessage is "Success", the response callback inflates one row
 * per entry of "receiptsAll" into the reciptsFrg layout.
 */
package com.school.mtps.schoolparentapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.activities.ReciptDetails;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recipts extends Fragment {
    View rootView;
    String admissionNumber ="";
    String  apiKey = "";
    String instCode = "";
    String branchCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.recipts_fragment, container, false);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = sharedPreferences.getString("admsn_no", "");
        apiKey = sharedPreferences.getString("api_key", "");
        instCode = sharedPreferences.getString("inst_code", "");
        branchCode = sharedPreferences.getString("branch_code", "");
        getrecipts();
        return rootView;

    }

    /**
     * Returns at once; the rows appear only when the callback runs. Every exception in the
     * callback, JSON errors included, is caught, so a bad reply leaves the list empty with no
     * message. An empty "receiptsAll" adds nothing.
     */
    public void getrecipts(){

        OkHttpRequest request =  new OkHttpRequest();
        request.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject parentObject = new JSONObject(result);
                    if(parentObject.optString("statusMessage").equalsIgnoreCase("Success")){
                        JSONArray jsonArrayone = parentObject.getJSONArray("receiptsAll");
                        Log.e("Tag", " response new data" + jsonArrayone);
                        if (jsonArrayone.length() > 0) {
                            LinearLayout receiptList = (LinearLayout) rootView.findViewById(R.id.reciptsFrg);
                            // Recipts.this names the fragment from inside the anonymous listener.
                            LayoutInflater inflater = (LayoutInflater) Recipts.this.getContext()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            for (int i = 0; i < jsonArrayone.length(); i++) {
                                View view1 = inflater.inflate(R.layout.recits_item, null);
                                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Sets a 10 px side margin and a 5 px top and bottom margin;
                                // setMargins takes raw pixels, not dp.
                                lparams.setMargins(10, 5, 10, 5);
                                view1.setLayoutParams(lparams);

                                // Declared final so the click listener below can read it later;
                                // each row captures its own entry.
                                final JSONObject jsonobject = jsonArrayone.getJSONObject(i);
                                TextView recno = (TextView) view1.findViewById(R.id.recno);
                                TextView recDate = (TextView) view1.findViewById(R.id.recDate);
                                TextView recAmount = (TextView) view1.findViewById(R.id.recAmnt);
                                RelativeLayout mainLayout = (RelativeLayout) view1.findViewById(R.id.mainLayout);
                                mainLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes the receipt number, amount and date as string
                                        // extras; a field missing from the entry arrives as "".
                                        Intent openDetails = new Intent(getActivity(), ReciptDetails.class);
                                        openDetails.putExtra("reciptNo", jsonobject.optString("receiptNo"));
                                        openDetails.putExtra("amount", jsonobject.optString("totalAmount"));
                                        openDetails.putExtra("date", jsonobject.optString("receiptDate"));

                                        startActivity(openDetails);
                                    }
                                });

                                recno.setText("Receipt No. : "+jsonobject.optString("receiptNo"));
                                recDate.setText("Payment Date : "+jsonobject.optString("receiptDate"));
                                // For example, a totalAmount of "1500" shows as "Paid Amount Rs. :
                                // 1500/-".
                                recAmount.setText("Paid Amount Rs. : "+jsonobject.optString("totalAmount")+"/-");
                                receiptList.addView(view1);

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){

                }
            }
        });
        // instCode forms a path segment, while the admission number and branch code go in the
        // query string.
        String url = "https://www.school-portal.example/"+instCode+"/parent/getReceiptsAPI.php?admNo="+ admissionNumber+"&branchCode="+branchCode;
        Log.e("URL", url);
        Request req = new Request.Builder().url(url).build();

        request.httpPost(getActivity(), req);

    }
}
