/*
 * Logs a user in by posting username and password to Config.LOGIN_URL. On success it stores the
 * returned user id under "user_id" in the "MyPref" preferences and moves to CategoryActivity.
 * onCreate first checks that saved id and goes straight to CategoryActivity when one exists. The
 * click listener validates the fields and starts UserLogin, whose doInBackground form-encodes the
 * map with UserLoginNetworkWrite, sends it and hands the reply to UserLoginResponse. A progress
 * bar and an overlay frame are shown in onPreExecute and hidden in onPostExecute and on each error
 * path.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    EditText userName;
    EditText userPass;
    /**
     * Shown together with progressBar while a request runs, and hidden with it afterwards.
     */
    FrameLayout frame;
    ImageView sub_btn;
    ProgressBar progressBar;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        userName = findViewById(R.id.userName);
        userPass = findViewById(R.id.userPass);
        progressBar = findViewById(R.id.bar);
        frame = findViewById(R.id.frame);

        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // "No Data" marks that no id was ever saved; any stored string, even an empty one, counts
        // as a saved login.
        String uid = pref.getString("user_id", "No Data");
        Log.e("saved id", uid);

        if (!uid.equals("No Data")) {
            Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
            startActivity(intent);
            // finish removes the login screen so Back does not return to it. The rest of onCreate
            // still runs, but it only wires up the button.
            finish();
        }


        sub_btn = findViewById(R.id.main_sub_btn);
        sub_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = userName.getText().toString();
                String userpass = userPass.getText().toString();

                // Empty fields only get an inline error; unlike the guest form, there is no focus
                // change or length rule.
                if (TextUtils.isEmpty(username)) {
                    userName.setError("Please enter username");
                } else if (TextUtils.isEmpty(userpass)) {
                    userPass.setError("Please enter password");
                } else {

                    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // A null active network means offline, so no request is made and the progress
                    // views are hidden in case they were showing.
                    if (networkInfo != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("username", username);
                        map.put("password", userpass);
                        new UserLogin(map).execute();

                    } else {
                        StyleableToast.makeText(MainActivity.this, "No Internet", R.style.mytoast).show();
                        progressBar.setVisibility(View.GONE);
                        frame.setVisibility(View.GONE);
                    }


                }
            }
        });
    }

    /**
     * Uses the same form encoding as the guest form. For example, username "a b" and password
     * "x&y" give password=x%26y&username=a+b or the reverse order, since HashMap order is not
     * fixed.
     */
    public String UserLoginNetworkWrite(HashMap<String, String> hmap) throws UnsupportedEncodingException {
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
     * Called from doInBackground on a worker thread. The "login" array is read before the code is
     * checked, so a reply without it throws JSONException and is only logged, leaving no message.
     * Code 1 saves the id, 2 reports a wrong username, 3 a wrong password, and any other value a
     * generic error; each error path hides the progress views.
     */
    private void UserLoginResponse(String result) {
        try {
            JSONObject response = new JSONObject(result);
            int success = response.getInt("success");

            Log.e("success", String.valueOf(success));

            JSONArray jsonArray = response.getJSONArray("login");

            if (success == 1) {

                // The id is taken from the first element of "login"; an empty array throws
                // JSONException here, before anything is saved.
                String uid = jsonArray.getJSONObject(0).getString("user_id");

                editor = pref.edit();
                Log.e("UID", uid);

                editor.putString("user_id", uid);
                Log.e("Success data", "ok");

                // commit writes synchronously, so the id is stored before CategoryActivity starts,
                // and the next launch of this screen skips the form.
                editor.commit();

                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                startActivity(intent);
                finish();

            } else if (success == 2) {
                runOnUiThread(new Runnable() {
                    public void run() {

                        StyleableToast.makeText(MainActivity.this, "Username incorrect!", R.style.mytoast).show();
                        progressBar.setVisibility(View.GONE);
                        frame.setVisibility(View.GONE);
                    }
                });

            } else if (success == 3) {
                runOnUiThread(new Runnable() {
                    public void run() {

                        StyleableToast.makeText(MainActivity.this, "Password incorrect!", R.style.mytoast).show();
                        progressBar.setVisibility(View.GONE);
                        frame.setVisibility(View.GONE);
                    }
                });

            } else {

                runOnUiThread(new Runnable() {
                    public void run() {

                        StyleableToast.makeText(MainActivity.this, "Something went wrong!", R.style.mytoast).show();
                        progressBar.setVisibility(View.GONE);
                        frame.setVisibility(View.GONE);
                    }
                });

            }

        } catch (JSONException e) {
            Log.e("DevLog", e.toString());
        }
    }

    /**
     * Untyped AsyncTask whose onPreExecute and onPostExecute run on the UI thread around
     * doInBackground. This keeps the progress views visible for the whole request, including any
     * failure.
     */
    public class UserLogin extends AsyncTask {
        String result;
        int response;
        HashMap<String, String> postData = new HashMap<>();

        public UserLogin(HashMap<String, String> data) {
            this.postData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            runOnUiThread(new Runnable() {
                public void run() {

                    progressBar.setVisibility(View.VISIBLE);
                    frame.setVisibility(View.VISIBLE);
                }
            });


        }
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            runOnUiThread(new Runnable() {
                public void run() {

                    progressBar.setVisibility(View.GONE);
                    frame.setVisibility(View.GONE);
                }
            });


        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {

                URL url = new URL(Config.LOGIN_URL);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Connecting and reading each time out after 15000 ms, raising an IOException that
                // is caught below.
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                con.setRequestMethod("POST");
                // Output must be enabled before getOutputStream so the credentials can be written
                // as the request body.
                con.setDoOutput(true);

                OutputStream os = con.getOutputStream();

                BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(os));
                bfw.write(UserLoginNetworkWrite(postData));


                bfw.flush();
                bfw.close();

                // Reading the status code completes the request, and only 200 leads to parsing.
                response = con.getResponseCode();

                if (response == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    String res;
                    while ((res = br.readLine()) != null) {
                        result = result + res;
                    }
                    br.close();
                    // result starts out null, so the text begins with "null", even when the body is empty
                    UserLoginResponse(String.valueOf(result).replaceFirst("null",""));


                } else {
                    // A non-200 reply calls no handler; onPostExecute still hides the progress
                    // views, but no message is shown.
                    result = "no data found";
                }


            } catch (IOException e) {
                // IOExceptions, including timeouts, are only printed; onPostExecute still runs and
                // hides the progress views.
                e.printStackTrace();
            }

            return null;
        }
    }
}
