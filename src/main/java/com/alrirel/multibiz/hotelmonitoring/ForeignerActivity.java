/*
 * Collects a foreign guest's name, passport number, contact number, country and description, and
 * posts them to Config.FOREIGNER_URL. onCreate copies the cached country rows from SQLite into
 * parallel id and name lists. Tapping the country field opens a dialog listing them, and picking
 * an entry stores its id in countryID. The submit button checks the fields in order and stops at
 * the first failure, then builds a parameter map with the stored user_id and runs AddForeigner.
 * AddForeigner sends the form in the background and passes the reply to ForeignerResponse, which
 * shows the result and closes the screen on success.
 */
package com.alrirel.multibiz.hotelmonitoring;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.muddzdev.styleabletoastlibrary.StyleableToast;
import com.alrirel.multibiz.hotelmonitoring.Util.Config;
import com.alrirel.multibiz.hotelmonitoring.Adapter.CountryAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ForeignerActivity extends AppCompatActivity {

    Toolbar tool;
    EditText name, passport_no, contact_no, country_et, desc;
    ImageView sub_btn;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Set only when a country is picked in the dialog; typing into country_et does not change it,
     * so validation fails until a pick is made.
     */
    String countryID;


    String COUNTRY_ID = "country_id";

    /**
     * Sized to the row count and handed to CountryAdapter together with the id and name lists; it
     * stays null when no rows are cached.
     */
    String[] temp;

    DBHelperClass dbHelperClass;
    ArrayList<HashMap<String, String>> countries = new ArrayList<HashMap<String, String>>();


    /**
     * country_id and country_name are parallel: index i in each comes from the same database row,
     * which lets a clicked list position be mapped back to an id.
     */
    ArrayList<String> country_id = new ArrayList<>();
    ArrayList<String> country_name = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fourth);

        tool = findViewById(R.id.main_app_bars);

        dbHelperClass = new DBHelperClass(this);


        try {

            countries = dbHelperClass.getCountryData();
            Log.e("Size", String.valueOf(countries.size()));
            // With an empty table both lists stay empty and temp stays null, so the dialog shows
            // no entries and no country can be picked.
            if (countries.size() > 0) {
                temp = new String[countries.size()];

                for (int i = 0; i < countries.size(); i++) {
                    HashMap<String, String> map = countries.get(i);

                    country_id.add(map.get("country_id"));
                    country_name.add(map.get("country_name"));
                    temp[i] = map.get("project_name");
                }
            }

        } catch (NullPointerException e) {
            // A null returned by getCountryData surfaces here and is only logged; the screen still
            // opens with empty lists.
            Log.e("NullPointerException", e.toString());
        }


        setSupportActionBar(tool);
        getSupportActionBar().setTitle("Foreigner");
        // Shows the up arrow in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        name = findViewById(R.id.name);
        passport_no = findViewById(R.id.passport_no);
        contact_no = findViewById(R.id.contact_no);
        country_et = findViewById(R.id.country_et);
        desc = findViewById(R.id.desc);

        sub_btn = findViewById(R.id.sub_btn);


        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);


        sub_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String nam = name.getText().toString();
                String psprt = passport_no.getText().toString();
                String con = contact_no.getText().toString();
                String countr = country_et.getText().toString();
                String dec = desc.getText().toString();

                // "1" is sent as user_id when no value is stored under that key in "MyPref".
                String uid= pref.getString("user_id","1");


                /*
                *
                * Validation Check
                * */
                if (TextUtils.isEmpty(nam)) {
                    name.requestFocus();
                    name.setError("Please enter your name");

                } else if (TextUtils.isEmpty(psprt)) {
                    passport_no.requestFocus();
                    passport_no.setError("Enter your passport no");

                } else if (TextUtils.isEmpty(con)) {
                    contact_no.requestFocus();
                    contact_no.setError("Enter your contact no");

                } else if (contact_no.getText().length() < 11) {
                    contact_no.requestFocus();
                    contact_no.setError("Contact no must be 11 digit");

                } else if (TextUtils.isEmpty(countr)) {
                    country_et.requestFocus();
                    country_et.setError("Enter your country name");

                }else if (TextUtils.isEmpty(countryID)) {

                    // Reached when the field has text but no country was picked from the dialog;
                    // the error is shown without moving focus.
                    country_et.setError("Enter your country name");

                }  else {

                    final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    if (networkInfo != null) {

                        // A blank description is replaced with "empty" so the "description"
                        // parameter is never sent empty.
                        if (dec.equals("")) {
                            dec = "empty";
                        }

                        HashMap<String, String> map = new HashMap<>();

                        map.put("name", nam);
                        map.put("contact", con);
                        map.put("passport", psprt);
                        map.put("country", countryID);
                        map.put("description", dec);
                        map.put("user_id", uid);

                        Log.e("MAP", String.valueOf(map));

                        // Each tap that passes validation starts a new AddForeigner, so every such
                        // tap sends its own request.
                        new AddForeigner(map).execute();

                    } else {

                        StyleableToast.makeText(ForeignerActivity.this, "No Internet!", R.style.mytoast).show();

                    }
                }

            }
        });


        country_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCountryList();

            }
        });


    }


    private void showCountryList() {

        country_et.requestFocus();

        final Dialog countriesDialog = new Dialog(this, R.style.dialog_theme);
        countriesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        countriesDialog.setCancelable(true);
        countriesDialog.setContentView(R.layout.country_dialog);
        countriesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x7f000000));

        ListView countrieslist = countriesDialog.findViewById(R.id.countrylist);

        // The adapter is built from the same lists the click handler indexes, so a clicked
        // position matches the shown id and name.
        CountryAdapter countryAdapter = new CountryAdapter(this, country_id, country_name, temp);
        countrieslist.setAdapter(countryAdapter);

        countriesDialog.show();

        countrieslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                countriesDialog.dismiss();

                // Name and countryID are set together, so the shown text and the submitted id come
                // from the same row.
                country_et.setText(country_name.get(position));

                countryID = country_id.get(position);

                Log.e("country_id", countryID);

            }
        });

    }

    /*
    * Encode post data as form parameters
    * */
    public String ForeignerNetworkWrite(HashMap<String, String> hmap) throws UnsupportedEncodingException {

        // Encodes each pair as key=value joined by "&", both parts URL-encoded as UTF-8; for
        // example name "Ann Lee" becomes "name=Ann+Lee", and pair order follows HashMap iteration.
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
    * handle submission response from server
    * */
    private void ForeignerResponse(String result) {


        try {
            // Called from doInBackground, so each outcome switches to the UI thread before showing
            // a toast or calling finish.
            JSONObject jsonObject = new JSONObject(result);

            // getInt throws when "success" is missing or not numeric; the JSONException is only
            // logged and the user sees no message.
            int success = jsonObject.getInt("success");

            Log.e("success", String.valueOf(success));
            if (success == 1) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        StyleableToast.makeText(ForeignerActivity.this, "Successfully submitted", R.style.mytoast).show();

                        // The screen closes only for code 1; for any other code the form stays
                        // filled so it can be sent again.
                        finish();


                    }
                });
            } else if (success ==2) {

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        StyleableToast.makeText(ForeignerActivity.this, "Missing variable!", R.style.mytoast).show();

                    }
                });
            }else{
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        StyleableToast.makeText(ForeignerActivity.this, "Something went wrong!", R.style.mytoast).show();

                    }
                });
            }


        } catch (JSONException e) {

            Log.e("AppLog", e.toString());
        }

    }


    /*
* Foreigner submission api call
* */
    public class AddForeigner extends AsyncTask {
        /**
         * result starts null and collects the body lines; response holds the HTTP status code.
         */
        String result;
        int response;

        HashMap<String, String> postData = new HashMap<>();

        /**
         * The given map becomes the POST body through ForeignerNetworkWrite.
         */
        public AddForeigner(HashMap<String, String> data) {
            postData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            /*
            * This block
            * Runs on the UI thread.
            * */
            ForeignerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {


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
            ForeignerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {

                // Both timeouts are 15000 ms, so a stalled connect or read ends in an IOException
                // after about 15 seconds.
                URL url = new URL(Config.FOREIGNER_URL);

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setConnectTimeout(15000);

                httpURLConnection.setReadTimeout(15000);

                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoOutput(true);

                OutputStream os = httpURLConnection.getOutputStream();

                BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(os));

                bfw.write(ForeignerNetworkWrite(postData));

                bfw.flush();

                // Closing the writer finishes the body; getResponseCode then completes the
                // exchange and waits for the status.
                bfw.close();

                response = httpURLConnection.getResponseCode();

                if (response == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            httpURLConnection.getInputStream()));
                    String res;
                    while ((res = br.readLine()) != null) {
                        result += res;
                    }
                    br.close();


                    // result starts as null, so the text begins with "null", even when the body is empty
                    ForeignerResponse(String.valueOf(result).replaceFirst("null", ""));

                } else {
                    // For any status other than 200 no message is shown and the form stays open.
                    result = "no data found";
                }

            } catch (IOException e) {
                // Network errors are only printed; the user gets no toast and the form stays as it
                // was.
                e.printStackTrace();
            }

            return null;
        }
    }

}
