package com.school.mtps.schoolparentapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnConnectedListener;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Class for performing HTTP requests using OkHttp
 */
public class OkHttpRequest {

    /**
     * The attempt limit. It is compared with attemptCount, which counts attempts for all requests on
     * this instance together.
     */
    private final int RETRY_COUNT = 5;
    private OnResponseListener onResponseListener;
    public Dialog dialog;
    /* The activity of the latest request; the error dialog is shown on it */
    Context context;

    /*for displaying progress dialog if this is required*/
    private boolean showDialog = true;

    /**
     * Constructor
     */
    public OkHttpRequest() {
    }

    /**
     * Method for executing HTTP Post request once the network connection is available
     */
    public synchronized void httpPost(final Activity activity, final Request request) {

        NetworkConnection conn = new NetworkConnection();
        conn.setOnConnectedListener(new OnConnectedListener() {
            @Override
            public void httpConnect() {
                new GetData(activity, request).execute();
            }
        });
        conn.isOnline(activity);

    }

    /**
     * Method for executing HTTP Post request
     *
     * @param showDialog :  This parameter allow you to show or hide progress Dialog
     */
    public synchronized void httpPost(final Activity activity, final Request request, boolean showDialog) {
        // This setting also applies to later calls to the two-argument overload on this instance.
        this.showDialog = showDialog;

        NetworkConnection conn = new NetworkConnection();
        conn.setOnConnectedListener(new OnConnectedListener() {
            @Override
            public void httpConnect() {
                new GetData(activity, request).execute();
            }
        });
        conn.isOnline(activity);
    }

    /**
     * Incremented on every attempt by any request on this instance and never reset, so the retry
     * limit applies to the whole lifetime of the instance.
     */
    private int attemptCount = 0;

    /**
     * Network error Dialog displayed when the server returns an empty response
     */
    public void showErrorDialog() {
        final Dialog serverConnErrDialog = new Dialog(context);
        serverConnErrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        serverConnErrDialog.setContentView(R.layout.errorwifidailog);
        Button ok = (Button) serverConnErrDialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverConnErrDialog.dismiss();
                Toast.makeText(context, "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        });
        serverConnErrDialog.show();
    }

    /**
     * This class used for calling HTTP request in asynchronous mode
     */
    class GetData extends AsyncTask<String, Void, String> {

        Request request;
        ProgressDialog pd;
        Activity activity;

        public GetData(Activity activity, Request request) {
            this.activity = activity;
            context = activity;
            this.request = request;
        }

        //This method calls before get execute for configure according to user
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (showDialog) {
                pd = new ProgressDialog(activity);
                pd.setCanceledOnTouchOutside(false);
                pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pd.setMessage("Loading... Please wait !!");

                pd.show();
            }
        }

        //This method is used for posting data over HTTP
        @Override
        protected String doInBackground(String... urls) {
            // Any failure, including a network error or a missing body, returns "", and
            // onPostExecute treats that as a failed attempt.
            String response = "";

            try {
                attemptCount++;
                OkHttpClient client = new OkHttpClient();
                response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        //This method calls after do in Background for taking action according to user requirement
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("TAG", "res-" + result);

            try {
                // An empty result shows the error dialog on every failed attempt. Retries continue
                // while under RETRY_COUNT; after that the listener receives "".
                if ("".equalsIgnoreCase(result)) {
                    showErrorDialog();
                }

                //After getting result repating if server error then again call server in background
                if (result.length() <= 0 && attemptCount < RETRY_COUNT) {
                    // Each retry is a new task with its own progress dialog. This task's dialog is
                    // still dismissed in finally.
                    new GetData(activity, request).execute();
                } else {

                    if (onResponseListener != null) {
                        onResponseListener.onResponse(result);
                    }
                }

            } catch (Exception e) {
                // Exceptions thrown by the error dialog or the listener also start a new attempt
                // while the limit allows.
                try {
                    if (attemptCount < RETRY_COUNT) {
                        new GetData(activity, request).execute();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } finally {
                if (pd != null) {
                    pd.dismiss();
                }
            }
        }
    }

    /**
     * Only one listener is held; setting a new one replaces the previous one.
     */
    public void setOnResponseListener(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
