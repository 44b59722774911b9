/*
 * Holds the names DBHelperClass shares: the database file, schema version, log tag, and the
 * countries table with its two columns.
 */
package com.alrirel.multibiz.hotelmonitoring.DataBaseClasses;

/**
 * Raising VERSION makes SQLiteOpenHelper call DBHelperClass.onUpgrade on the next open.
 */
public class DataBaseConstant {
    //////////////////////////////database version
    public static final int VERSION = 1;
    ///////////////////////////log Cat
    public static final String SECP_LOGCAT = "SECP";

    // ////////////////////DataBase Name/////////////////////////////////

    public static final String DB_DATABASE_SECP = "secp.db";

    // ////////////////////DataBase Tables Name/////////////////////////////////
    public static final String TABLE_COUNTRIES = "countries";

    // ******************* Table Countries Columns names *******************************

    public static final String TAG_COUNTRY_ID = "country_id";
    public static final String TAG_COUNTRY_NAME = "country_name";


}
