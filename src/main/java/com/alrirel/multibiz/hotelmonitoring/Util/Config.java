package com.alrirel.multibiz.hotelmonitoring.Util;

public class Config {

    public static final String LOGIN_URL = "http://203.0.113.10/app/api_services/login.php";

    public static final String COUNTRIES = "http://203.0.113.10/app/api_services/country_list.php";

    public static final String GUEST_URL = "http://203.0.113.10/app/api_services/guest_customer_ins.php";

    public static final String FOREIGNER_URL = "http://203.0.113.10/app/api_services/foreigner_customer_ins.php";

}
