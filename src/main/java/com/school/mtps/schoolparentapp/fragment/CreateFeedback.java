/*
 * Builds the feedback form screen: it inflates the create_feedback layout, finds the header,
 * recipient, subject, content and request widgets, and loads the stored admission, key,
 * institution and branch values from the school_pref preferences. Tapping the header field opens a
 * dialog with three feedback types, and the chosen type is written back into that field.
 */
package com.school.mtps.schoolparentapp.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.school.mtps.schoolparentapp.R;

public class CreateFeedback  extends Fragment {

    View view;
    EditText head,to,subject,contentMsg;
    Button request;

    String admissionNumber = "";
    String apiKey = "";
    String instCode = "";
    String branchCode = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.create_feedback, container, false);

        // Keeps the keyboard hidden when the screen opens, even though the form holds several
        // EditTexts.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        head = (EditText)view.findViewById(R.id.head);
        to = (EditText)view.findViewById(R.id.toEd);
        subject = (EditText)view.findViewById(R.id.subjectEd);
        contentMsg = (EditText)view.findViewById(R.id.contentEd);
        request = (Button)view.findViewById(R.id.request);

        // Each key falls back to an empty string when it has never been stored.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        admissionNumber = sharedPreferences.getString("admsn_no","");
        apiKey = sharedPreferences.getString("api_key","");
        instCode = sharedPreferences.getString("inst_code","");
        branchCode = sharedPreferences.getString("branch_code","");



        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Declared final so the inner dialog listener can index it with the tapped
                // position; position 1, for example, writes "Queries" into the header.
                final String[] feedbackTypes = new String[]{"Feedback", "Queries", "Complaints"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select Type");
                builder.setItems(feedbackTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        head.setText(feedbackTypes[which]);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // The list is styled between create() and show(), once the dialog exists and
                // before it is displayed, giving a one-pixel gray line between the type entries.
                AlertDialog alertDialog = builder.create();
                ListView listView = alertDialog.getListView();
                listView.setDivider( new ColorDrawable(Color.GRAY));
                listView.setDividerHeight(1);
                alertDialog.show();

            }
        });

        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;

    }
}
