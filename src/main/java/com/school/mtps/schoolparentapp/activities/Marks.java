/*
 * Lets a parent pick a class, a term and a test from lists the school portal returns, then opens
 * MarksDetails with the chosen keys and names. onCreate reads the stored login values, starts
 * getData and turns the three text fields into triggers for picker dialogs. A successful response
 * fills three pairs of parallel lists, where each name sits at the same index as its key. The
 * pickers show only the names, and the getSelected…Key methods map a field's text back to its key
 * by searching the name list. The Filter button checks the three keys in turn and launches the
 * next screen only when all of them are found.
 */
package com.school.mtps.schoolparentapp.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.school.mtps.schoolparentapp.R;
import com.school.mtps.schoolparentapp.interpace.OnResponseListener;
import com.school.mtps.schoolparentapp.util.OkHttpRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Marks extends AppCompatActivity {
    RelativeLayout relativeLayout;
    LinearLayout linearLayout,llayoutmain;
    View item;
    Spinner classSpinner, examSpinner;
    String admissionNumber = "", apiKey = "", instCode = "", branchCode = "";
    EditText testname;
    ArrayAdapter<String> dataAdapter, dataAdapter2;
    List<String> categories, categories2;
    TextView nope;
    EditText termname;
    EditText classname;
    TextView request, status;
    String selectedClass, selectedExam;

    // Empty until the portal's answer fills them, so a picker opened before it, or after a failed one, has nothing to offer
    ArrayList<String> classNameArray = new ArrayList<>(), termNameArray = new ArrayList<>(), testNameArray = new ArrayList<>(),
            classKeyArray = new ArrayList<>(), termKeyArray = new ArrayList<>(), testKeyArray = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_marks);
        //Setting toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar once setSupportActionBar has run, so these
        // two lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow simply closes this screen and goes back to whatever is beneath it.
                finish();
            }
        });

        nope = (TextView) findViewById(R.id.nope);
        llayoutmain=(LinearLayout)findViewById(R.id.llayoutmain);

        //Load Values from shared preference
        SharedPreferences pref = getSharedPreferences("school_pref", Context.MODE_PRIVATE);
        // A value that was never stored comes back as an empty string, and getData places these
        // values into the request URL exactly as they are.
        admissionNumber = pref.getString("admsn_no", "");
        apiKey = pref.getString("api_key", "");
        instCode = pref.getString("inst_code", "");
        branchCode = pref.getString("branch_code", "");

        //Getting data from server
        getData();

        Button btnFilter = (Button) findViewById(R.id.doFilter);
        classname = (EditText) findViewById(R.id.classname);
        termname = (EditText) findViewById(R.id.termname);
        testname = (EditText) findViewById(R.id.testname);


        // The fields act as buttons that open the pickers. The name the user picks becomes the
        // field's text, and that text is what the key lookups later search for.
        classname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassname();
            }
        });

        termname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermname();
            }
        });

        testname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTestname();
            }
        });

        try {
            btnFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The keys are checked in the order class, term, test, so only the first
                    // missing one is reported. A key is empty when the field is blank, when its
                    // text matches no loaded name, or when the matching entry had no key field,
                    // because optString returns an empty string for that.
                    if ("".equalsIgnoreCase(getSelectedClassKey())) {
                        Toast.makeText(Marks.this, "Please select a Class", Toast.LENGTH_SHORT).show();
                    } else if ("".equalsIgnoreCase(getSelectedtermKey())) {
                        Toast.makeText(Marks.this, "Please select a Term", Toast.LENGTH_SHORT).show();
                    } else if ("".equalsIgnoreCase(getSelectedTestKey())) {
                        Toast.makeText(Marks.this, "Please select a Test", Toast.LENGTH_SHORT).show();
                    }else {
                        // MarksDetails reads these six extras by exactly these names, and the case
                        // differs between them ("classkey" versus "className"). The keys drive its
                        // request and the names drive its heading.
                        Intent intent=new Intent(Marks.this,MarksDetails.class);
                        intent.putExtra("classkey",getSelectedClassKey());
                        intent.putExtra("termkey",getSelectedtermKey());
                        intent.putExtra("testkey",getSelectedTestKey());

                        // The names are passed trimmed, in the same form the key lookups use to
                        // compare them.
                        intent.putExtra("className",classname.getText().toString().trim());
                        intent.putExtra("termName",termname.getText().toString().trim());
                        intent.putExtra("testName",testname.getText().toString().trim());

                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public void showClassname() {
        // toArray fills this sized array, so the dialog keeps showing this snapshot even if
        // getData replaces the list later. If the list is empty, the dialog shows only a title and
        // a Cancel button.
        String[] names = new String[classNameArray.size()];
        final String[] classNames = classNameArray.toArray(names);

        AlertDialog.Builder builder = new AlertDialog.Builder(Marks.this);
        builder.setTitle("Choose a Class");

        builder.setItems(classNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The index i points into the snapshot, which matches classNameArray as it was
                // when the dialog opened.
                classname.setText(classNames[i]);
                classname.setTag(i);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // The list view is taken from the created dialog so its divider can be styled before
        // show().
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height

        dialog.show();
    }

    /**
     * Searches the list one entry at a time, comparing trimmed text without regard to case, and
     * stops at the first match. Duplicate names therefore always give the earlier key. For
     * example, with names ["Grade 5 ", "grade 6"] and the field text "Grade 6", index 1 matches
     * and classKeyArray.get(1) is returned. The lookup relies on getData adding one key for each
     * name. If nothing matches, it returns "".
     */
    public String getSelectedClassKey() {
        String classKey = "";
        if (classNameArray.size() > 0) {
            for (int i = 0; i < classNameArray.size(); i++) {
                // Each comparison and its result is printed to standard output.
                System.out.println(classNameArray.get(i).trim() + " == " + classname.getText().toString().trim() + " status : " + classNameArray.get(i).trim().equalsIgnoreCase(classname.getText().toString().trim()));

                if (classNameArray.get(i).trim().equalsIgnoreCase(classname.getText().toString().trim())) {
                    System.out.println("MATCHED : " + classNameArray.get(i) + " == " + classname.getText().toString().trim());
                    classKey = classKeyArray.get(i);
                    break;
                }
            }
        }
        return classKey;
    }


    /**
     * Works the same way as showClassname, but uses the test lists.
     */
    public void showTestname() {
        String[] names = new String[testNameArray.size()];
        final String[] testNames = testNameArray.toArray(names);

        AlertDialog.Builder builder = new AlertDialog.Builder(Marks.this);
        builder.setTitle("Choose a Test");

        builder.setItems(testNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                testname.setText(testNames[i]);
                testname.setTag(i);
                dialogInterface.dismiss();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height

        dialog.show();
    }

    /**
     * Uses the same rule as getSelectedClassKey on the test lists, so the text "unit test 1"
     * matches the name "Unit Test 1".
     */
    public String getSelectedTestKey() {
        String testKey = "";
        if (testNameArray.size() > 0) {
            for (int i = 0; i < testNameArray.size(); i++) {
                System.out.println(testNameArray.get(i).trim() + " == " + testname.getText().toString().trim() + " status : " + testNameArray.get(i).trim().equalsIgnoreCase(testname.getText().toString().trim()));

                if (testNameArray.get(i).trim().equalsIgnoreCase(testname.getText().toString().trim())) {
                    System.out.println("MATCHED : " + testNameArray.get(i) + " == " + testname.getText().toString().trim());
                    testKey = testKeyArray.get(i);
                    break;
                }
            }
        }
        return testKey;
    }

    /**
     * Works the same way as showClassname, but uses the term lists.
     */
    public void showTermname() {
        String[] names = new String[termNameArray.size()];
        final String[] termNames = termNameArray.toArray(names);

        AlertDialog.Builder builder = new AlertDialog.Builder(Marks.this);
        builder.setTitle("Choose a Term");
        builder.setItems(termNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                termname.setText(termNames[i]);
                termname.setTag(i);
                dialogInterface.dismiss();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY)); // set color
        listView.setDividerHeight(1); // set height

        dialog.show();
    }

    /**
     * Uses the same first-match, case-insensitive, trimmed search on the term lists.
     */
    public String getSelectedtermKey() {
        String termKey = "";
        if (termNameArray.size() > 0) {
            for (int i = 0; i < termNameArray.size(); i++) {
                System.out.println(termNameArray.get(i).trim() + " == " + termname.getText().toString().trim() + " status : " + termNameArray.get(i).trim().equalsIgnoreCase(termname.getText().toString().trim()));

                if (termNameArray.get(i).trim().equalsIgnoreCase(termname.getText().toString().trim())) {
                    System.out.println("MATCHED : " + termNameArray.get(i) + " == " + termname.getText().toString().trim());
                    termKey = termKeyArray.get(i);
                    break;
                }
            }
        }
        return termKey;
    }

    public void getData(){
        final OkHttpRequest httpRequest = new OkHttpRequest();
        // The response handler is registered before the request is sent.
        httpRequest.setOnResponseListener(new OnResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    // Only a statusCode of "1" replaces the lists. New lists are created rather
                    // than cleared, so an array a dialog has already taken stays intact. Any other
                    // status hides the main layout and shows the empty-state view, and leaves the
                    // lists unchanged.
                    if (object.optString("statusCode").equalsIgnoreCase("1")) {
                        classNameArray = new ArrayList<>();
                        classKeyArray = new ArrayList<>();

                        termNameArray = new ArrayList<>();
                        termKeyArray = new ArrayList<>();

                        testNameArray = new ArrayList<>();
                        testKeyArray = new ArrayList<>();

                        // All three arrays are fetched before any loop runs. If one of them is
                        // missing, getJSONArray throws, and all six newly assigned lists stay
                        // empty.
                        JSONArray classJArray = object.getJSONArray("classes");
                        JSONArray termJArray = object.getJSONArray("terms");
                        JSONArray testJArray = object.getJSONArray("tests");

                        for (int i = 0; i < classJArray.length(); i++) {
                            JSONObject newobject = classJArray.getJSONObject(i);
                            // Each entry adds its name and its key together, which keeps every
                            // name aligned with its key by index.
                            classNameArray.add(newobject.optString("className"));
                            classKeyArray.add(newobject.optString("classID"));
                        }

                        for (int i = 0; i < termJArray.length(); i++) {
                            JSONObject newobject = termJArray.getJSONObject(i);
                            termNameArray.add(newobject.optString("termName"));
                            termKeyArray.add(newobject.optString("termID"));
                        }

                        for (int i = 0; i < testJArray.length(); i++) {
                            JSONObject newobject = testJArray.getJSONObject(i);
                            testNameArray.add(newobject.optString("testName"));
                            // Test entries use "testCode" as their key, while classes and terms
                            // use ID fields.
                            testKeyArray.add(newobject.optString("testCode"));
                        }

                    }else{
                        llayoutmain.setVisibility(View.GONE);
                        nope.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A JSON error is printed. Any other exception ends the handler without a
                    // trace, and the lists stay in whatever state they had reached.
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        });
        // instCode appears twice: once in the path and once as a query parameter.
        String url = "https://www.school-portal.example/" + instCode + "/parent/getClassTermTestAPI.php?admNo=" + admissionNumber + "&branchCode=" + branchCode + "&instCode=" + instCode;
        Log.e("URL===>", url);
        Request request = new Request.Builder().url(url).build();
        httpRequest.httpPost(Marks.this, request);
    }




}
