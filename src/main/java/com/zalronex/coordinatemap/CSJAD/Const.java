/*
 * Holds the log tag the banner ad code logs under.
 */
package com.zalronex.coordinatemap.CSJAD;

public class Const {

    static String TAG = "CSJAD";

}
