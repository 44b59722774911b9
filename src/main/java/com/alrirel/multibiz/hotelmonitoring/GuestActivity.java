/*
 * Collects a guest's name, CNIC, contact number and description, checks them, and posts them as a
 * form to Config.GUEST_URL on a background AsyncTask. The click listener validates the fields in
 * order. If a network is active, it hands a map of values to AddGuest, whose doInBackground
 * encodes the map with GuestNetworkWrite, sends it, reads the reply body and passes it to
 * GuestResponse. GuestResponse parses the JSON "success" code and switches to the UI thread to
 * show a toast, closing the screen on success. The user id is read from the same "MyPref"
 * preferences that the login screen writes.
 */
package com.alrirel.multibiz.hotelmonitoring;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.alrirel.multibiz.hotelmonitoring.Util.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestActivity extends AppCompatActivity {

    Toolbar tool;

    EditText name;
    EditText cnic;
    EditText contact;
    EditText desc;
    ImageView sub_btn;


    /**
     * Preferences file shared with the login screen, which stores "user_id" in the same "MyPref"
     * file.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third);

        tool = findViewById(R.id.main_app_bar);
        setSupportActionBar(tool);
        getSupportActionBar().setTitle("Guest");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name = findViewById(R.id.name);
        cnic= findViewById(R.id.cnic_no);
        contact = findViewById(R.id.contact_no);
        desc = findViewById(R.id.desc);

        sub_btn = findViewById(R.id.sub_btn);

        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);


        sub_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nam = name.getText().toString();
                String nic = cnic.getText().toString();
                String num = contact.getText().toString();
                String des = desc.getText().toString();

                // Falls back to "1" when nothing has been stored under "user_id".
                String uid=pref.getString("user_id", "1");


                // Checks run in this order and stop at the first failure, which gets focus and an
                // inline error. Emptiness is tested before length, so an empty CNIC gets the
                // "enter" message rather than the length one.
                if (TextUtils.isEmpty(nam)) {
                    name.requestFocus();
                    name.setError("Please enter your name");
                } else if (TextUtils.isEmpty(nic)) {
                    cnic.requestFocus();
                    cnic.setError("Please enter your CNIC");
                } else if (TextUtils.isEmpty(num)) {
                    contact.requestFocus();
                    contact.setError("Please enter your contact number");
                } else if (cnic.getText().length() < 13) {
                    cnic.requestFocus();
                    cnic.setError("CNIC no must be 13 digit");
                } else if (contact.getText().length() < 11) {
                    contact.setError("Contact no must be 11 digit");
                    contact.requestFocus();
                }else {
                    ConnectivityManager connectivityManager= (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo returns null when no network is active, and only that
                    // case is treated as offline.
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        // An empty description is sent as the text "empty" rather than as an empty
                        // value.
                        if (des.equals(""))
                            des="empty";

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", nam);
                        map.put("contact", num);
                        map.put("cnic", nic);
                        map.put("description", des);
                        map.put("user_id", uid);

                        Log.e("data",map.toString());

                        // Each valid click starts a new AddGuest task, so the request runs off the
                        // UI thread.
                        new AddGuest(map).execute();

                    } else {
                        StyleableToast.makeText(GuestActivity.this, "No Internet!", R.style.mytoast).show();
                    }
                }
            }
        });

    }

    /**
     * Builds an application/x-www-form-urlencoded body. Each key and value is URL-encoded as
     * UTF-8, and pairs are joined with "&", with no separator before the first. Pair order follows
     * HashMap iteration and is not fixed. Example: description "room 5" becomes
     * description=room+5.
     */
    public String GuestNetworkWrite(HashMap<String, String> hmap) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : hmap.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }

            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }


        return sb.toString();
    }

    /**
     * Runs on the AsyncTask's background thread, so every UI action is posted with runOnUiThread.
     * Code 1 shows a success toast and closes the activity, 0 shows a missing-variable toast, and
     * any other number shows a generic error. A reply that is not JSON or lacks an integer
     * "success" is only logged, with no toast.
     */
    private void GuestResponse(String result) {
        try {
            JSONObject response = new JSONObject(result);
            int success = response.getInt("success");

            Log.e("success", String.valueOf(success));


            if (success == 1) {

                runOnUiThread(new Runnable() {
                    public void run() {

                        StyleableToast.makeText(GuestActivity.this, "Successfully submitted", R.style.mytoast).show();
                        finish();
                    }
                });


            }  else if (success == 0) {
                runOnUiThread(new Runnable() {
                    public void run() {

                        StyleableToast.makeText(GuestActivity.this, "Missing variable", R.style.mytoast).show();
                    }
                });

            }else {

                runOnUiThread(new Runnable() {
                    public void run() {

                        StyleableToast.makeText(GuestActivity.this, "Something went wrong!", R.style.mytoast).show();
                    }
                });

            }

        } catch (JSONException e) {
            Log.e("DevLog", e.toString());
        }
    }

    /**
     * Raw AsyncTask with untyped Object parameters and result. Only doInBackground does work, and
     * it returns null.
     */
    public class AddGuest extends AsyncTask {
        /**
         * Accumulates the reply body line by line; it starts as null.
         */
        String result;
        int response;
        HashMap<String, String> postData = new HashMap<>();

        public AddGuest(HashMap<String, String> data) {
            this.postData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            runOnUiThread(new Runnable() {
                public void run() {

                }
            });


        }
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            runOnUiThread(new Runnable() {
                public void run() {

                }
            });


        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {

                URL url = new URL(Config.GUEST_URL);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Connecting and reading each give up after 15000 ms, which surfaces as an
                // IOException caught below.
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                con.setRequestMethod("POST");
                // setDoOutput(true) must be set before getOutputStream so the form body can be
                // written.
                con.setDoOutput(true);

                OutputStream os = con.getOutputStream();

                BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(os));
                // The writer uses the platform default charset, but URLEncoder output is plain
                // ASCII, so the bytes sent do not depend on it.
                bfw.write(GuestNetworkWrite(postData));


                bfw.flush();
                bfw.close();

                // getResponseCode completes the request, and only status 200 leads to parsing.
                response = con.getResponseCode();

                if (response == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    String res;
                    while ((res = br.readLine()) != null) {
                        result = result + res;
                    }
                    br.close();
                    // result starts out null, so the text begins with "null", even when the body is empty
                    GuestResponse(String.valueOf(result).replaceFirst("null",""));


                } else {
                    // A non-200 status stores a marker in result and calls no handler, so the user
                    // sees no message.
                    result = "no data found";
                }


            } catch (IOException e) {
                // Network failures, including timeouts and encoding errors, are only printed, and
                // no toast is shown.
                e.printStackTrace();
            }

            return null;
        }
    }
}
