/*
 * Converts between Gauss projected coordinates (x northing, y easting with a 500000 offset) and
 * latitude/longitude through truncated series for one central meridian. GaussToBLToGauss projects
 * forward, GaussToBL inverts, and DifXy subtracts from a forward projection. getMidlat and
 * getlatitude use fun to read a zone prefix from an easting's leading two digits.
 */
package com.zalronex.coordinatemap.computing;

public class GaussXYDeal{
	
	//高斯XY坐标 -> 经纬度坐标
	//y为横坐标，x为纵坐标
	public static double[] GaussToBL (double x,double y,double medianl){
      double e1 = (1-Math.sqrt(0.9933056200098587))/(Math.sqrt(0.9933056200098587)+1);
      double m= ((x-0)/6.367449145960817E06);
      double fj1= (e1*3/2-27*e1*e1*e1/32)*Math.sin(m*2)+m+(21*e1*e1/16-55*e1*e1*e1*e1/32)*Math.sin(m*4)
              +151*e1*e1*e1/96*Math.sin(m*6)+1097*e1*e1*e1*e1/512*Math.sin(m*8);
      double r1= 0.006739496742276434*Math.cos(fj1)*Math.cos(fj1);
      double t= Math.tan(fj1)*Math.tan(fj1);
      double p=(1 - Math.sin(fj1) * 0.0066943799901413165 * Math.sin(fj1));
      double n1=6378137/Math.sqrt(p);
      double m1=6.3354393272928195E06/Math.sqrt(p*p*p);
      double q=r1*3*r1;
      // Removes the 500000 offset that GaussToBLToGauss adds, so y1 is the scaled distance from
      // the central meridian.
      double y1=(double) ((y-500000)/n1);
      double b=(fj1-n1*Math.tan(fj1)/m1*(y1*y1/2-(3*t+5+10*r1-4*r1*r1-0.060655470680487905)*y1*y1*y1*y1/24+
              (90*t+61+r1*298+45*t*t-1.7253111660227671-q)*y1*y1*y1*y1*y1*y1/720))/0.0174532925199433;
      // medianl is multiplied by the same factor the sum is later divided by, so the returned
      // longitude is in medianl's units; element 0 is latitude and element 1 is longitude.
      double l=(medianl*0.0174532925199433+(y1-(t*2+1+r1)*y1*y1*y1/6+
              (5-r1*2+28*t-q+0.05391597393821147+t*24*t)
              *y1*y1*y1*y1*y1/120)/Math .cos(fj1))/ 0.0174532925199433;
      double gaussjw[]=new double[2];
      gaussjw[0]=b;
      gaussjw[1]=l;
      return gaussjw;
  }
	
	//经纬度坐标 -> 高斯XY坐标
	//y为横坐标，x为纵坐标
	//d是中央经线度数，x,y经纬度坐标
	public static double[] GaussToBLToGauss(double x, double y, double d) {
		double gauss[] = new double[2];
	    //defining base parameters
		double rada = 0.0174532925199433;
		double un = 6378137 / (Math.sqrt(1-0.0066943799901413165*Math.sin(x*rada)*Math.sin(x*rada)));
		double t = Math.tan(x*rada) * Math.tan(x*rada);
		double r =0.006739496742276434*Math.cos(x*rada)*Math.cos(x*rada);
		// Longitude offset from central meridian d, scaled by the cosine of latitude; the series
		// below are powers of it.
		double l = (y*rada-d*rada)*Math.cos(x*rada);
		double r2 = (0.9983242984527954*(x*rada)-0.002514607060518705*
					Math.sin(x*rada*2)+2.6390465943376213e-06*
					Math.sin(x*rada*4)-3.4180460865957878e-09*
					Math.sin(x*rada*6))*6378137;
		r2 = r2+un*Math.tan(x*rada)*
				(l*l/2+(5-t+9*r+4*r*r)*l*l*l*l/24+
				(61-58*t+t*t+270*r-2.224033924951223)*l*l*l*l*l*l/720);
		gauss[0] = r2+0;
		gauss[1] = (1-t+r)*l*l*l/6+
				l+(5-18*t+t*t+14*r-0.39089081105203316)*l*l*l*l*l/120;
		
		gauss[1] = gauss[1]*un+500000;
		
		return gauss;
	}
	//计算中央经线度数
	public static double getMidlat(double gaussY){
		double mid_lat = -1;
		try {
		if(gaussY>999999){
			int lat_gaosi = fun((int) gaussY);
			// A prefix above 24 is read as a 3-degree zone, otherwise as a 6-degree zone: 39500000
			// gives 39*3=117, and 20500000 gives 20*6-3=117; inputs up to 999999 return -1.
			mid_lat = lat_gaosi>24?lat_gaosi*3:lat_gaosi*6-3;
		}
		} catch (NumberFormatException e) {
		}
		return mid_lat;
	}
	//返回数的前两位数字
	public static int fun(int value) {
		int num = value;
	    // Integer division keeps the leading two digits, so 39500000 becomes 39; values under 100
	    // in magnitude pass through unchanged.
	    while ( Math.abs(num) >= 100 ) {
	        num /= 10;
	    }
	    return num;
	}
	//把高斯XY中的前一数字去掉
	public static double getlatitude(double in_md){
		double restorelatitude = 0;
		try {
		int latitude_start = fun((int) in_md);
		// For 39500000 the prefix is 39, so 39000000 is removed, leaving 500000.
		restorelatitude = in_md - latitude_start*1000000;
		} catch (NumberFormatException e) {
		}
		return restorelatitude;
	}
	//经纬度坐标点转换成的高斯XY坐标减去给定的高斯XY坐标
	public static double[] DifXy(double x1,double y1,double x2,double y2,double d) {
		double gauss1[] = GaussToBLToGauss(x1, y1, d);
		// The projected array is reused to hold the northing and easting differences.
		gauss1[0] = gauss1[0]-x2;
		gauss1[1] = gauss1[1]-y2;
		return gauss1;
	}
}
