/*
 * Shows two entry buttons and a logout control, and makes sure the local SQLite country list is
 * filled before the buttons can be used. When a network is active, onCreate reads the cached rows;
 * with fewer than 246 it runs the Countries task. That task posts to Config.COUNTRIES in the
 * background and hands the body to UserCountryResponse, which replaces the stored rows. Its
 * post-execute step enables the buttons only if the table now holds data. The buttons open
 * GuestActivity and ForeignerActivity, and logout clears the "MyPref" preferences and returns to
 * MainActivity.
 */
package com.alrirel.multibiz.hotelmonitoring;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.alrirel.multibiz.hotelmonitoring.Util.Config;
import com.alrirel.multibiz.hotelmonitoring.DataBaseClasses.DBHelperClass;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity {

    /**
     * guest_btn and foreigner_btn stay disabled until country rows are known to be in the
     * database, either from the cache check in onCreate or from Countries.onPostExecute.
     */
    ImageView guest_btn, foreigner_btn;
    RelativeLayout logout_btn;
    SharedPreferences pref;
    DBHelperClass dbHelperClass;

    /*
    * Country
    * constants
    * */
    private static final String TAG_ARRAY_COUNTRIES = "country";


    /**
     * Holds the rows read from dbHelperClass.getCountryData(); here only its size is used, and it
     * is not refreshed after a download.
     */
    ArrayList<HashMap<String, String>> countries = new ArrayList<HashMap<String, String>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second);

        dbHelperClass = new DBHelperClass(this);

        guest_btn = findViewById(R.id.guest_btn);
        foreigner_btn = findViewById(R.id.foreigner_btn);
        logout_btn = findViewById(R.id.logout_btn);


        /*
        *
        * btn disable
        * */

        guest_btn.setEnabled(false);
        // Both buttons are disabled first so neither screen can be opened before the country data
        // check below has finished.
        foreigner_btn.setEnabled(false);


        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; then neither the cache
        // check nor the download runs, and the buttons stay disabled for this instance.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {


            /*
           * Get DropDown Data from Sqlite
           * Country Data
           * */

            countries = dbHelperClass.getCountryData();

            // The cache counts as complete only at 246 or more rows; for example 200 stored rows
            // trigger a full download, and the response handler clears the tables before inserting
            // again.
            if (countries.size() < 246) {
                /*
              * api call for Country List
              * */
                HashMap<String, String> map = new HashMap<>();
                // The map is empty, so the POST body written in doInBackground is an empty string.
                new Countries(map).execute();
            } else {

                // Called from the UI thread, runOnUiThread runs this runnable at once, before
                // onCreate goes on to set the click listeners.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("DATA","ALL countries preloaded successfully");

                        guest_btn.setEnabled(true);
                        foreigner_btn.setEnabled(true);
                    }
                });
            }


        } else {

            StyleableToast.makeText(CategoryActivity.this, "No Internet", R.style.mytoast).show();

        }


        logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commit writes synchronously, so every key in "MyPref", including any stored
                // user_id, is gone before MainActivity starts.
                SharedPreferences.Editor editor = pref.edit();

                editor.clear();
                editor.commit();

                // finish removes this screen from the back stack, so pressing back in MainActivity
                // does not return here.
                finish();
                startActivity(new Intent(CategoryActivity.this, MainActivity.class));

            }
        });


        guest_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(CategoryActivity.this,GuestActivity.class);
                startActivity(intent);

            }
        });

        foreigner_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(CategoryActivity.this,ForeignerActivity.class);
                startActivity(intent);

            }
        });

    }


    /*
   * Encode post data as form parameters
   * */
    public String UserCountryNetworkWrite(HashMap<String, String> hmap) throws UnsupportedEncodingException {

        // Joins each entry as key=value with "&" between pairs, URL-encoding both parts as UTF-8;
        // for example {name=Ann Lee, id=5} gives "name=Ann+Lee&id=5", with pair order following
        // HashMap iteration, and an empty map gives "".
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : hmap.entrySet()) {
            if (first) {
                first = false;
            } else {
                stringBuilder.append("&");
            }

            stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            stringBuilder.append("=");
            stringBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return stringBuilder.toString();

    }


    /*
    * handle country list response from server
    * */
    private void UserCountryResponse(String result) {


        try {
            JSONObject jsonObject = new JSONObject(result);
            // The array is read before success is checked, so a body without a "country" array
            // throws JSONException, which is only logged, and the stored rows stay untouched.
            JSONArray array = jsonObject.getJSONArray(TAG_ARRAY_COUNTRIES);

            int success = jsonObject.getInt("success");

            Log.e("success", String.valueOf(success));
            if (success == 1) {

                /**
                 *
                 * delete all existing data before perform new operation
                 * */

                dbHelperClass.deleteTables();

                for (int i = 0; i < array.length(); i++) {

                    JSONObject json = array.getJSONObject(i);

                    // getString throws if either key is missing, which ends the loop; rows
                    // inserted before that entry stay in the database.
                    String country_id = json.getString("country_id");
                    String country_name = json.getString("country_name");


                /*
                * insert countries
                * */
                    dbHelperClass.addCountries(country_id, country_name);

                }


            } else {

                // When success is not 1 nothing is shown and the database is left as it was;
                // onPostExecute then decides from whatever rows remain.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }


        } catch (JSONException e) {

            Log.e("AppLog", e.toString());
        }

    }


    /*
* Country list api call
* */
    public class Countries extends AsyncTask {
        /**
         * result starts null and collects the body lines; response holds the HTTP status code.
         */
        String result;
        int response;

        HashMap<String, String> postData = new HashMap<>();

        /**
         * The given map becomes the POST body through UserCountryNetworkWrite.
         */
        public Countries(HashMap<String, String> data) {
            postData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            /*
            * This block
            * Runs on the UI thread.
            * */
            CategoryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Shown before the request starts, while both buttons are still disabled.
                    StyleableToast.makeText(CategoryActivity.this, "Please wait...", R.style.mytoast).show();

                }
            });
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);


             /*
            * This block
            * Runs on the UI thread.
            * */
            CategoryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success is judged by reading the database again rather than from the server
                    // reply, so any stored rows enable the buttons, even when the download failed
                    // and earlier rows were kept.
                    if (dbHelperClass.getCountryData().isEmpty()) {
                        StyleableToast.makeText(CategoryActivity.this, "Something went wrong!", R.style.mytoast).show();
                        return;
                    }
                    Log.e("DATA","ALL countries loaded successfully");
                    guest_btn.setEnabled(true);
                    foreigner_btn.setEnabled(true);

                }
            });


        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {

                // Both timeouts are 15000 ms, so a stalled connect or read fails with an
                // IOException after about 15 seconds and is caught below.
                URL url = new URL(Config.COUNTRIES);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setConnectTimeout(15000);

                httpURLConnection.setReadTimeout(15000);

                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoOutput(true);

                OutputStream os = httpURLConnection.getOutputStream();

                BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(os));

                bfw.write(UserCountryNetworkWrite(postData));

                bfw.flush();

                // Closing the writer finishes the body; getResponseCode then completes the
                // exchange and waits for the status.
                bfw.close();

                response = httpURLConnection.getResponseCode();

                if (response == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            httpURLConnection.getInputStream()));
                    String res;
                    // readLine drops line breaks, so the body lines are joined without them, which
                    // JSON parsing does not need.
                    while ((res = br.readLine()) != null) {
                        result += res;
                    }
                    br.close();


                    // result starts as null, so the text begins with "null", even when the body is empty
                    UserCountryResponse(String.valueOf(result).replaceFirst("null", ""));

                } else {
                    // For any status other than 200 the body is not parsed and the database keeps
                    // its rows.
                    result = "no data found";
                }

            } catch (IOException e) {
                // Network errors are only printed; onPostExecute still runs and reports failure
                // only if the table is empty.
                e.printStackTrace();
            }

            return null;
        }
    }


}
