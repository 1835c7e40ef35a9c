package geo;

/**
 * 百度坐标系: GCJ-02与BD-09 的转换算法 WGS-84到GCJ-02的转换 GCJ-02: 国测局制定的地理信息加密规范,通称“火星坐标系”,各在线地图使用的国内地图数据 WGS-84: 国际标准组织制定的全球定位系统地理坐标系
 * WGS-84: 各类浏览器提供的国际标准定位数据
 * BD-09: 百度通用的地理坐标系
 */

public abstract class CoordTransform {

	/**
	 * A rectangle in degrees. Points outside it get no GCJ-02 offset, and points exactly on an
	 * edge count as inside.
	 */
	private static double maxLng = 137.8347;
	private static double minLng = 72.004;
	private static double maxLat = 55.8271;
	private static double minLat = 0.8293; // 纬度范围
	/**
	 * The offsets are computed on this ellipsoid, not on WGS84's 6378137.
	 */
	private static double semiMajorAxis = 6378245.0; // 长半轴
	private static double eccentricitySquared = 0.00669342162296594323; // 偏心率平方
	
    /**
     * All the helpers below take x = lng - 105 and y = lat - 35. The lat terms use y in the larger
     * waves and the lon terms use x.
     */
    private final static double latPolynomial(double x, double y) {
        return (-100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)));
    }
    
    private final static double lonWave(double x, double y) {
        return ((20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0);
    }
    
    private final static double latWaveSmall(double x, double y) {
        return ((20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0);
    }
    
    private final static double latWaveLarge(double x, double y) {
        return ((160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0);
    }
    
    private final static double lonPolynomial(double x, double y) {
        return (300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)));
    }
    
    private final static double lonWaveAlt(double x, double y) {
        return ((20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0);
    }

    private final static double lonWaveSmall(double x, double y) {
        return ((20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0);
    }
    
    private final static double lonWaveLarge(double x, double y) {
        return ((150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0);
    }
	/**
	 * BD-09 坐标转换成 GCJ-02 坐标
	 * 
	 * @param lat 百度坐标系 纬度
	 * @param lng 百度坐标系 经度
	 * @return 谷歌或高德坐标系
	 */
	public static Point2 bd09ToGcj02(double lat, double lng) {
		Point2 p = new Point2();
		// The shift is removed before the polar perturbation. gcj02ToBd09 adds it back afterwards,
		// so a round trip is close but not exact.
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
		p.lng = z * Math.cos(theta);
		p.lat = z * Math.sin(theta);
		return p;
	}

	/**
	 * 谷歌或高德的GCJ-02 坐标转换成BD-09 坐标
	 * 
	 * @param lat 谷歌或高德 纬度
	 * @param lng 谷歌或高德 经度
	 * @return 百度坐标系
	 */
	public static Point2 gcj02ToBd09(double lat, double lng) {
		Point2 p = new Point2();
		double x = lng, y = lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
		p.lng = z * Math.cos(theta) + 0.0065;
		p.lat = z * Math.sin(theta) + 0.006;
		return p;
	}

	/**
	 * GCJ02转WGS84（近似）
	 */
	public static Point2 gcj02ToWgs84(double lat, double lng) {
		// Evaluates the forward offset at the GCJ-02 point and subtracts it. The error is how much
		// the offset changes between the two points. Outside the box the forward step is identity,
		// so the input comes back unchanged.
		Point2 wgs84 = wgs84ToGcj02(lat, lng);
		Point2 p = new Point2();
		double lngLat = wgs84.lng - lng;
		double dlat = wgs84.lat - lat;
		p.lat = lat - dlat;
		p.lng = lng - lngLat;
		return p;
	}

	/**
	 * 判断是否在国外
	 * 
	 * @param lat 谷歌或高德 纬度
	 * @param lng 谷歌或高德 经度
	 * @return 是否在国外（true:不在国内，false：在国内）
	 */
	public static boolean isOutOfChina(double lat, double lng) {
		return (lng < minLng || lng > maxLng || lat < minLat || lat > maxLat);
	}

	/**
	 * 经过转换获取纬度改变的值
	 * 
	 * @param lng 纬度相关值
	 * @param lat 纬度相关值
	 * @return 纬度改变的值
	 */
	public static double transformLatDelta(double lng, double lat) {
		// The sum is an arc length in metres; wgs84ToGcj02 converts it to degrees.
		double dlat = latPolynomial(lng, lat);
		dlat = (dlat + lonWave(lng, lat));
		dlat = (dlat + latWaveSmall(lng, lat));
		dlat = (dlat + latWaveLarge(lng, lat));
		return dlat;
	}

	/**
	 * 经过转换获取经度改变的值
	 * 
	 * @param lng 经度相关值
	 * @param lat 经度相关值
	 * @return 经度改变的值
	 */
	public static double transformLonDelta(double lng, double lat) {
		double dlon = lonPolynomial(lng, lat);
		dlon = (dlon + lonWaveAlt(lng, lat));
		dlon = (dlon + lonWaveSmall(lng, lat));
		dlon = (dlon + lonWaveLarge(lng, lat));
		return dlon;
	}

	/**
	 * 获取百度坐标系
	 * 
	 * @param wgs84 原始坐标
	 * @return 百度坐标系
	 */
	public static Point2 wgs84ToBd09(Point2 wgs84) {
		Point2 gcj = wgs84ToGcj02(wgs84.lat, wgs84.lng);
		Point2 bd09 = gcj02ToBd09(gcj.lat, gcj.lng);
		return bd09;
	}

	/**
	 * WGS84转GCj02
	 * 
	 * @param lat 纬度
	 * @param lng 经度
	 * @return GCJ-02坐标
	 */
	public static Point2 wgs84ToGcj02(double lat, double lng) {
		Point2 p = new Point2();
		// 不在国内则不转换
		if (isOutOfChina(lat, lng)) {
			p.lat = lat;
			p.lng = lng;
			return p;
		}
		// 国内
		double dlat = transformLatDelta(lng - 105.0, lat - 35.0);
		double dlng = transformLonDelta(lng - 105.0, lat - 35.0);

		// magic is 1 - e²·sin²φ. dlat is divided by the meridional radius a(1-e²)/magic^1.5 and
		// dlng by N·cosφ, then multiplied by 180/π to give degrees.
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - eccentricitySquared  * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dlat = (dlat * 180.0)
				/ ((semiMajorAxis * (1 - eccentricitySquared )) / (magic * sqrtMagic) * Math.PI);
		// Inside the box latitude stays below 56°, so cos(radLat) never reaches 0.
		dlng = (dlng * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat)
				* Math.PI);
		
		p.lat = lat + dlat;
		p.lng = lng + dlng;
		return p;
	}

	/**
	 * BD-09 坐标转换成 GCJ-02 坐标
	 * 
	 * @param bd09 百度坐标系
	 * @return 谷歌或高德坐标系
	 */
	public static Point2 bd09ToGcj02(Point2 bd09) {
		return bd09ToGcj02(bd09.lat, bd09.lng);
	}

	/**
	 * 谷歌或高德的GCJ-02 坐标转换成BD-09 坐标
	 * 
	 * @param gcj02 谷歌或高德的GCJ-02 坐标
	 * @return 百度坐标系
	 */
	public static Point2 gcj02ToBd09(Point2 gcj02) {
		return gcj02ToBd09(gcj02.lat, gcj02.lng);
	}

	/**
	 * 百度坐标系转换成原始坐标（WGS84）
	 * 
	 * @param bd09 百度坐标系
	 * @return 原始坐标
	 */
	public static Point2 bd09ToWgs84(Point2 bd09) {
		Point2 gcj = bd09ToGcj02(bd09);
		Point2 wgs84 = gcj02ToWgs84(gcj.lat, gcj.lng);
		return wgs84;
	}

	/**
	 * GCJ02转WGS84（近似）
	 * 
	 * @param gcj02 谷歌或高德的GCJ-02 坐标
	 * @return 原始坐标
	 */
	public static Point2 gcj02ToWgs84(Point2 gcj02) {
		return gcj02ToWgs84(gcj02.lat, gcj02.lng);
	}

	/**
	 * WGS84转GCj02
	 * 
	 * @param wgs84 原始坐标
	 * @return 谷歌或高德的GCJ-02 坐标
	 */
	public static Point2 wgs84ToGcj02(Point2 wgs84) {
		return wgs84ToGcj02(wgs84.lat, wgs84.lng);
	}

	/**
	 * Mutable holder. The shown conversions only read their input and always return a new
	 * instance.
	 */
	public static class Point2 {
		/**
		 * 纬度
		 */
		public double lat;
		/**
		 * 经度
		 */
		public double lng;

		public Point2(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}

		public Point2() {
			super();
		}
	}

}
