package app.map.util;

/**
 * Shared Intent extra keys and option codes; sender and receiver must use the same values.
 */
public abstract class MapIntentKeys {

    public static String      mapIdKey             = "mapid";
    public static String      mapNameKey             = "mapname";
    public static String      needRefreshKey = "need_refresh";


    public static String mapTypeKey ="maptype";

    /** spfOlMapSet flag: a Tianditu route plan is still pending (the main map clears it). */
    public static String ROUTE_PLAN_PENDING_KEY = "route_plan_pending";

    public static int optionOne =1;
    public static int optionTwo =2;

    }
