/*
 * Keeps a local SQLite copy of the country list in one countries table. addCountries inserts one
 * row per call, getCountryData reads every row back as id/name maps, and deleteTables empties the
 * table. The database name and version come from DataBaseConstant. SQLiteOpenHelper runs onCreate
 * on first open and onUpgrade when the version rises. Errors are logged or swallowed rather than
 * thrown to callers.
 */
package com.alrirel.multibiz.hotelmonitoring.DataBaseClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import static com.alrirel.multibiz.hotelmonitoring.DataBaseClasses.DataBaseConstant.SECP_LOGCAT;
import static com.alrirel.multibiz.hotelmonitoring.DataBaseClasses.DataBaseConstant.TABLE_COUNTRIES;
import static com.alrirel.multibiz.hotelmonitoring.DataBaseClasses.DataBaseConstant.TAG_COUNTRY_ID;
import static com.alrirel.multibiz.hotelmonitoring.DataBaseClasses.DataBaseConstant.TAG_COUNTRY_NAME;

public class DBHelperClass extends SQLiteOpenHelper {
    Context context;

    public DBHelperClass(Context context) {
        super(context, DataBaseConstant.DB_DATABASE_SECP, null,
                DataBaseConstant.VERSION);

    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // country_id is the integer primary key, so each stored id is unique; country_name may be
        // null.
        String CREATE_COUNTRIES_TABLE = "CREATE TABLE " + TABLE_COUNTRIES
                + "(" + TAG_COUNTRY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  UNIQUE," +
                TAG_COUNTRY_NAME + " VARCHAR(200)"
                + ");";


        db.execSQL(CREATE_COUNTRIES_TABLE);

        Log.e(SECP_LOGCAT, "Countries Table Created !");

    }


    /**
     * Runs when DataBaseConstant.VERSION exceeds the version stored in the file; the literal
     * "countries" matches TABLE_COUNTRIES.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed

        String query1 = "DROP TABLE IF EXISTS countries";

        db.execSQL(query1);

    }


    public void addCountries(String country_id, String country_name) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            // The id arrives as text; a numeric string such as "12" is stored as the integer 12 in
            // the primary key column.
            values.put(TAG_COUNTRY_ID, country_id);
            values.put(TAG_COUNTRY_NAME, country_name);

            // insert reports a failed row, such as a duplicate id, by returning -1 instead of
            // throwing, so the success log below still runs.
            db.insert(TABLE_COUNTRIES, null, values);
            db.close(); // Closing database connection

            Log.e(SECP_LOGCAT, "Countries Stored Successfully");
        } catch (Exception e) {
            Log.e("Exception", e.toString());

        }
    }

    public ArrayList<HashMap<String, String>> getCountryData() {
        ArrayList<HashMap<String, String>> wordList;

        try {
            wordList = new ArrayList<>();

            String selectQuery = "SELECT *  FROM " + TABLE_COUNTRIES;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // On an empty table moveToFirst is false and an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    // Columns are read by position: index 0 is country_id and index 1 is
                    // country_name, following the CREATE order.
                    map.put(TAG_COUNTRY_ID, cursor.getString(0));
                    map.put(TAG_COUNTRY_NAME, cursor.getString(1));

                    Log.e("cursor.getString(0)", cursor.getString(0));
                    Log.e("cursor.getString(1)", cursor.getString(1));


                    wordList.add(map);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure returns null rather than a partial list, so callers must handle both
            // null and empty.
            wordList = null;
        }
        return wordList;
    }


    public void deleteTables() {

        try {

            SQLiteDatabase db = this.getWritableDatabase();


            // DELETE removes the rows but keeps the table, and the AUTOINCREMENT counter is not
            // reset.
            String query1 = "DELETE FROM " + TABLE_COUNTRIES;
            db.execSQL(query1);


            Log.d(SECP_LOGCAT, "Countries Data Deleted !");

        } catch (Exception e) {
        }
    }


}
