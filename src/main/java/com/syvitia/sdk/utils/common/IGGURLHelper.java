package com.syvitia.sdk.utils.common;

public class IGGURLHelper {

    /**
     * The scheme every service URL starts with.
     */
    public static String getHttpHead() {
        return "https://";
    }
}
