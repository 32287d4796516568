/*
 * Shows one fee receipt: a header built from saved school details and from the receipt number,
 * amount and date passed in the launching intent, then payment details and per-head lines fetched
 * from the server. onCreate reads "school_pref" and the extras and fills the header before calling
 * loadData, whose URL needs receiptNo and branchCode to be set already. The response listener
 * writes into the four payment TextView fields bound in onCreate and inflates one row per receipt
 * line. Requests go through OkHttpRequestFragment, not the OkHttpRequest used by the other
 * screens.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequestFragment;
import com.squareup.picasso.Picasso;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReciptDetails extends AppCompatActivity {
    /**
     * receiptNo, amountV and dateV are replaced by intent extras in onCreate; getStringExtra
     * returns null for a missing extra, so the header would then read "Receipt No : null".
     */
    String receiptNo = "", amountV = "", admissionNumber = "", apiKey = "", instCode = "", branchCode = "", logo = "", schoolNameV = "", dateV = "";
    /**
     * Kept as fields because the response listener fills them after onCreate returns.
     */
    TextView paymentInstrumentDate, paymentMode, paymentInstrumentNumber, bankName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipt_details);

        //toolbar action start
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //toolbar action end

        SharedPreferences sharedPreferences = getSharedPreferences("school_pref", MODE_PRIVATE);
        admissionNumber = sharedPreferences.getString("admsn_no", "");
        apiKey = sharedPreferences.getString("api_key", "");
        instCode = sharedPreferences.getString("inst_code", "");
        branchCode = sharedPreferences.getString("branch_code", "");
        logo = sharedPreferences.getString("logoUrl", "");
        schoolNameV = sharedPreferences.getString("schoolName", "");

        // The extra keys must match those the launching screen uses, including the spelling
        // "reciptNo".
        receiptNo = getIntent().getStringExtra("reciptNo");
        amountV = getIntent().getStringExtra("amount");
        dateV = getIntent().getStringExtra("date");

        TextView recptNo, date, schoolName, amountAkram;

        schoolName = (TextView) findViewById(R.id.schoolName);
        recptNo = (TextView) findViewById(R.id.recptNo);
        date = (TextView) findViewById(R.id.date);
        amountAkram = (TextView) findViewById(R.id.amountAkram);

        paymentMode = (TextView) findViewById(R.id.paymentMode);
        paymentInstrumentNumber = (TextView) findViewById(R.id.paymentInstrumentNumber);
        bankName = (TextView) findViewById(R.id.bankName);
        paymentInstrumentDate = (TextView) findViewById(R.id.paymentInstrumentDate);

        ImageView imageSchool = (ImageView) findViewById(R.id.imageSchool);
        Picasso.with(this).load(logo).into(imageSchool);

        schoolName.setText(schoolNameV);
        recptNo.setText("Receipt No : " + receiptNo);
        // Example: an amount extra of "1500" shows "Total Amount : Rs.1500/-"; the value is shown
        // as passed, with no number formatting.
        amountAkram.setText("Total Amount : Rs." + amountV + "/-");
        date.setText("Date : " + dateV);
        // Called last so receiptNo and branchCode are set before the URL is built.
        loadData();
    }

    //method to get additional recipt details
    public void loadData() {
        OkHttpRequestFragment okHttpRequestFragment = new OkHttpRequestFragment();
        okHttpRequestFragment.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (response != null) {
                        // Only statusCode "1" shows payment details and lines; any other code
                        // leaves just the header filled in onCreate.
                        if (jsonObject.optString("statusCode").equalsIgnoreCase("1")) {
                            String paymentMods, paymentInstNums, bankNames, paymentDate;
                            paymentMods = jsonObject.optString("paymentMode");
                            paymentInstNums = jsonObject.optString("paymentInstrumentNumber");
                            bankNames = jsonObject.optString("bankName");
                            paymentDate = jsonObject.optString("paymentInstrumentDate");

                            // Each label keeps its prefix even when the key is missing, since
                            // optString returns "".
                            paymentMode.setText("Payment Mode : " + paymentMods);
                            paymentInstrumentNumber.setText("Payment Instrument Number : " + paymentInstNums);
                            bankName.setText("Bank Name : " + bankNames);
                            paymentInstrumentDate.setText("Date of Payment : " + paymentDate);

                            Log.e("Result", response);
                            // The payment labels are already filled here, so a missing
                            // ReceiptDetails array skips only the line rows through the
                            // JSONException catch.
                            JSONArray reciptDetails = jsonObject.getJSONArray("ReceiptDetails");
                            Log.e("JJJ", reciptDetails + "");

                            if (reciptDetails.length() > 0) {
                                LinearLayout contentsView = (LinearLayout) findViewById(R.id.reciptsDetlFrag);
                                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                // Rows are appended to reciptsDetlFrag without clearing it, so
                                // another loadData call would add every line again.
                                for (int index = 0; index < reciptDetails.length(); index++) {
                                    // Inflated with no parent, so the root's layout params are
                                    // lost and full-width params are set explicitly.
                                    View itemView = layoutInflater.inflate(R.layout.reciept_det_item, null);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);

                                    itemView.setLayoutParams(layoutParams);
                                    JSONObject childJsonObject = reciptDetails.getJSONObject(index);

                                    TextView headDesc = (TextView) itemView.findViewById(R.id.headDescFrag);
                                    TextView amountnet = (TextView) itemView.findViewById(R.id.netAmount);
                                    TextView recAmnt = (TextView) itemView.findViewById(R.id.recAmntFrag);
                                    TextView recDate = (TextView) itemView.findViewById(R.id.frecdateFrag);
                                    TextView recAmnt2 = (TextView) itemView.findViewById(R.id.recAmnt2Frag);
                                    TextView recAmnt3 = (TextView) itemView.findViewById(R.id.recAmnt3Frag);

                                    headDesc.setText(childJsonObject.optString("headDesc"));
                                    recDate.setText("Receipt Date : " + childJsonObject.optString("frecdate"));
                                    // fdegree is shown after a "Std." prefix, for example "5"
                                    // becomes "Std. 5".
                                    recAmnt.setText("Std. " + childJsonObject.optString("fdegree"));
                                    recAmnt2.setText("Total Net Amount : " + childJsonObject.optString("fnettotal"));
                                    // famount feeds both this line and the amount line below:
                                    // "1200" gives "Total Paid Amount : 1200" and "Amount :
                                    // Rs.1200/-", while fnettotal fills the net total line.
                                    recAmnt3.setText("Total Paid Amount : " + childJsonObject.optString("famount"));

                                    amountnet.setText("Amount : Rs." + childJsonObject.optString("famount") + "/-");

                                    contentsView.addView(itemView);
                                }
                            }
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // receiptNo and branchCode go into the query string unencoded; a null receiptNo from a
        // missing extra appears as the text "null".
        String url = "https://www.portal.example/" + instCode + "/parent/getReceiptDetailsAPI.php?receiptNum=" + receiptNo + "&branchCode=" + branchCode;
        Log.e("URL", url);
        Request request = new Request.Builder().url(url).build();
        okHttpRequestFragment.httpPost(this, request);


    }
}
