package com.zalronex.coordinatemap.computing;

import com.amap.api.maps.model.LatLng;

import java.util.Calendar;

import static java.lang.Math.*;

/**
 * Iterative sunrise and sunset estimate. All angles are in degrees. dd is a time given as degrees
 * of Earth rotation at 15 degrees per hour, so 180 is noon UT.
 */
public class SunRiseSet {
  private static final double initialTime =180.00;// first estimate of the time value
  private static final double sunriseAltitude=-0.833;// solar altitude when sunrise

  /**
   * Index 0 is January. days() reads only the first month-1 entries, so month must be 1..12.
   */
  private static int[] days_of_month_1={31,28,31,30,31,30,31,31,30,31,30,31};// num of days of non-leap
  private static int[] days_of_month_2={31,29,31,30,31,30,31,31,30,31,30,31};// days of leap year

   /**--------------
 *  'leap_year()' is to judge if it's leap year
     ------------------**/
  public static boolean leap_year(int year)
  {
    // Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
    return ((year%400 ==0)||((year%100 !=0)&&(year%4==0))) ;
  }

  /* 'days()' is to calculate the days sum of the given time,   */
  /* from year 2000,01,01                       */
  public static int days(int year,int month,int day)
  {
    // Counts 2000-01-01 as day 1, so 2000-03-01 gives 31 + 29 + 1 = 61. The year loop adds nothing
    // for years before 2000, so earlier dates are not counted backwards.
    int i,sum=0;

    for(i=2000;i<year;i++)
      if(leap_year(i))
        sum+=366;
      else
        sum+=365;
    if(leap_year(year))
      for(i=0;i<month-1;i++)
        sum+=days_of_month_2[i];
    else
      for(i=0;i<month-1;i++)
        sum+=days_of_month_1[i];
    sum+=day;

    return sum;
  }

  /* 't_century()' is to change time value to     */
  /* century value                               */
  public static double t_century(int days,double initial_time)
  {
    double dd;

    // initial_time in degrees divided by 360 is a fraction of a day, so 180 adds 0.5. The sum is
    // then divided by 36525 days per Julian century, e.g. day 61 at noon gives 61.5 / 36525 ≈
    // 0.00168.
    dd=days+ initial_time/360;

    return dd/36525;
  }

  /* 'earth_tilt()' is to calculate the tilt                 */
  /* angle of ecliptic                       */
  public static double earth_tilt(double t)
  {
    return 23.4393-0.013*t;
  }

  /* 'G_sun()' calculate a value to produce formula   */
  /* of right ascension of the sun            */
  public static double G_sun(double t_century)
  {
    return (357.528+35999.050*t_century);
  }
  /** 'L_sun'  calculate a value to produce formula of the value of the Sun geometry ecliptic longitude **/
  public static double L_sun(double t_century)
  {
    return (280.460+36000.770*t_century);

  }

  /* 'ecliptic_longitude() is to calculate the Sun ecliptic longitude   */
  /* (angle)                                                            */
  public static double ecliptic_longitude(double l,double g)
  {
    // The result is not reduced to 0..360. That is harmless because it is only used through sin.
    return (l+1.915*sin(g*PI/180.0)+0.020*sin(2*g*PI/180.0));
  }

  /** 'sun_deviation()' calculates value of the solar skew **/
  public static double sun_deviation(double earth_tilt,double el)
  {
    // Solar declination in degrees. asin keeps it within -90..90.
    return asin( sin(earth_tilt*(PI/180))*sin(el*(PI/180)) )*(180/PI);
  }

  /** 'GHA()' calculate the difference of nominal value of viated Hour Angle**/
  /** the nominal value of Greenwich sidereal time    **/
  public static double GHA( double init_time, double g, double el )
  {
    return init_time-180.0-1.915*sin(PI*g/180)-0.020*sin(2*PI*g/180)
        +2.466*sin(PI*2*el/180)-0.053*sin(PI*4*el/180) ;
  }

  // double e(double sunriseAltitude,double phi,double sd)                //
  // here is to get Hour Angle of the sun                                 //
  public static double  e(
      double sunriseAltitude,
      double phi,
      double sd){
    double a,b,c,asd;

    a=sin(sunriseAltitude*PI/180);
    b=sin(phi*PI/180);
    asd=sd;
    c=cos(phi*PI/180)*cos(asd*PI/180);
    // x is the cosine of the hour angle. If |x| > 1, the sun does not reach sunriseAltitude that
    // day, Math.acos returns NaN, and the NaN carries through to the printed time.
    double x=(a-b*sin(asd*PI/180))/c;

    return acos(x)*(180/PI);

  }

  /** Zone(double phi) calculate the time zone value that the phi locates **/
  public static int Zone(double phi){
    // Truncates toward zero, then moves one zone away from zero: 116.4 gives 7 + 1 = 8, and -75
    // gives -5 - 1 = -6.
    return ((phi>=0.0)?((int)(phi/15.0)+1) :((int)(phi/15.0)-1));
  }

  /*************
   *
   *  UT_rise calculates the sunrise time value
   *  UT: universal time
   *
   *************/
  public static double UT_rise(double dd,
                        double GHArise,
                        double phi,// longitude
                        double SunHourrise)// sun hour angle
  {
    // Sunrise is before local noon, so the hour angle is subtracted here. UT_set adds it instead.
    return dd-(GHArise+phi+SunHourrise);
  }

  /** UT_set calculates the sunset time value                                   **/
  public static double UT_set(double dd,
                       double GHAset,
                       double longtitude,
                       double SunHourset){
    return (dd-(GHAset+longtitude-SunHourset));
  }

  // result_rise is the sun rise time                                     //
  public static double result_rise (double dd,double dd_1,double longitude,double latitude,int year,int month,int day){
    double delt;
    // year,month,day means a store of the time data of a time
    double t,g,el;

    // Absolute difference between the two most recent estimates.
    if(dd>=dd_1)
      delt=dd-dd_1;
    else
      delt=dd_1-dd;

    // Refinement stops once two estimates differ by less than 0.1 degree, which is 0.1 / 15 h = 24
    // seconds.
    if(delt>=0.1){
      t=t_century(days(year,month,day),dd);
      g=G_sun(t);
      el=ecliptic_longitude(L_sun(t),g);
      // The current estimate must become the previous one before dd is recomputed. Otherwise the
      // next comparison would have nothing to measure against.
      dd_1=dd;
      g=GHA(dd,g,el);
      dd=UT_rise(dd,
          g,
          longitude,
          e(sunriseAltitude,
              latitude,sun_deviation( earth_tilt(t),el)));
      dd=result_rise(dd,dd_1,longitude,latitude,year,month,day);
    }

    return dd;

  }

  //  result_set(...),the closing point time of the sun,                   //
  //  also, observe the rule of iterative method                           //
  public static double result_set (double dd,double dd_1,double longitude,double latitude,int year,int month,int day){
    double delt;
    // year,month,day means a store of the time data of a time
    double t,g,el;

    if(dd>=dd_1)
      delt=dd-dd_1;
    else
      delt=dd_1-dd;

    if(delt>=0.1){
      t=t_century(days(year,month,day),dd);
      g=G_sun(t);
      el=ecliptic_longitude(L_sun(t),g);
      dd_1=dd;
      g=GHA(dd,g,el);
      dd=UT_set(dd,
          g,
          longitude,
          e(sunriseAltitude,
              latitude,
              sun_deviation(earth_tilt(t),el)
          )
      );
      dd=result_set(dd,dd_1,longitude,latitude,year ,month,day);
    }

    return (dd);
  }

  public static String getSunrise(LatLng latLng, Calendar calendar){

//    latitude 是指纬度,
//    longitude是指经度

    int year=calendar.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, and days() expects 1..12.
    int month=calendar.get(Calendar.MONTH) + 1;
    int day= calendar.get(Calendar.DAY_OF_MONTH);

    double longtitude,latitude;
    double dd;
    double ghar;
    int int_hours;
    String sunrise;

    longtitude = latLng.longitude;//The longitude is the angular distance of a place east or west of the meridian at Greenwich, England, or west of the standard meridian of a map projection.
    latitude=latLng.latitude;//latitude is the angular distance of a place north or south of the earth's equator, or of a celestial object north or south of the celestial equator; usually expressed in degrees and minutes.

    /** 计算日出时间 **/

    dd=UT_rise(initialTime,
        GHA( initialTime,
            G_sun(t_century(days(year, month,day),
                initialTime)),
            ecliptic_longitude( L_sun(t_century(days(year, month,day),
                initialTime)),
                G_sun(t_century(days(year, month,day),
                    initialTime)) )
        ),
        longtitude,
        e(sunriseAltitude,
            latitude,
            sun_deviation(earth_tilt(t_century(days(year, month,day),initialTime)),
                ecliptic_longitude(L_sun( t_century(days(year, month,day),
                    initialTime)),
                    G_sun(t_century(days(year, month,day),initialTime))
                )
            )
        )
    );

    // The first estimate above starts from noon (initialTime). That starting value also serves as
    // the previous estimate for the refinement.
    dd=result_rise(dd,initialTime,longtitude,latitude,year,month,day);
    double time_zone_rise;
    ghar=dd;

    // degrees to hours (15° per hour), shifted to UTC+8
    time_zone_rise= ghar/ 15.0+8.0;

    sunrise = "日出: ";
    // The fraction is truncated and the minutes are not zero-padded: dd = -29.25 gives 6.05 h,
    // which prints as "6:3". The +8 offset is fixed. The calendar's own time zone only affects
    // which date is read.
    int_hours=(int)time_zone_rise;
    sunrise+=int_hours;
    sunrise+=":";
    sunrise+=(int)((time_zone_rise-int_hours)*60);
    sunrise+=" .\n";

    return sunrise;
  }

  public static String getSunset(LatLng latLng, Calendar calendar){

//    latitude 是指纬度,
//    longitude是指经度

    int year=calendar.get(Calendar.YEAR);
    int month=calendar.get(Calendar.MONTH) + 1;
    int day= calendar.get(Calendar.DAY_OF_MONTH);

    double longtitude,latitude;
    double dd;
    double ghar;
    int int_hours;
    String sunset;

    longtitude = latLng.longitude;//The longitude is the angular distance of a place east or west of the meridian at Greenwich, England, or west of the standard meridian of a map projection.
    latitude=latLng.latitude;//latitude is the angular distance of a place north or south of the earth's equator, or of a celestial object north or south of the celestial equator; usually expressed in degrees and minutes.

    /** 计算日落时间 **/
    dd=UT_set(initialTime,
        GHA( initialTime,
            G_sun(t_century(days(year, month,day),
                initialTime)),
            ecliptic_longitude( L_sun(t_century(days(year, month,day),
                initialTime)),
                G_sun(t_century(days(year, month,day),
                    initialTime)) )
        ),
        longtitude,
        e(sunriseAltitude,
            latitude,
            sun_deviation(earth_tilt(t_century(days(year, month,day),initialTime)),
                ecliptic_longitude(L_sun( t_century(days(year, month,day),
                    initialTime)),
                    G_sun(t_century(days(year, month,day),initialTime))
                )
            )
        )
    );

    // Refined in the same way as sunrise, with the same 0.1 degree stopping rule.
    dd=result_set(dd,initialTime,longtitude,latitude,year,month,day);
    double time_zone_set;
    ghar=dd;
    // degrees to hours (15° per hour), shifted to UTC+8
    time_zone_set=ghar / 15.0+8.0;
    sunset = "日落: ";
    int_hours=(int)time_zone_set;
    sunset +=int_hours;
    sunset +=":";
    sunset +=(int)((time_zone_set-int_hours)*60);
    sunset +=" .\n";

    return sunset;
  }
}
