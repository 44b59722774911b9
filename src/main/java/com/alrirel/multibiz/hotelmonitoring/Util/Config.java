package com.alrirel.multibiz.hotelmonitoring.Util;

public class Config {

    // The server part of the addresses below; the system property hotelwatch.server sets it
    public static final String SERVER = System.getProperty("hotelwatch.server", "http://203.0.113.10");

    public static final String LOGIN_URL = SERVER + "/app/api_services/login.php";

    public static final String COUNTRIES = SERVER + "/app/api_services/country_list.php";

    public static final String GUEST_URL = SERVER + "/app/api_services/guest_customer_ins.php";

    public static final String FOREIGNER_URL = SERVER + "/app/api_services/foreigner_customer_ins.php";

}
