/*
 * Time units in milliseconds, each built from the one before. Month and year use long arithmetic
 * because 30 or 365 days of milliseconds overflow int.
 */
package com.zalronex.coordinatemap.Class;

public class Time {
    public static  int Second =1000;
    public static  int Minutes = 60*Second;
    public static  int Hour =60*Minutes;
    public static  int Day =24*Hour;
    public static  int Week =7*Day;
    public static  long Monsth =30L*Day;
    public static  long Year =365L*Day;
}
