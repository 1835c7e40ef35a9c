// Stand-in for the AMap search SDK class com.amap.api.services.geocoder.GeocodeResult. Only named by
// OnGeocodeSearchListener: the code never geocodes by name, so none is ever made.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
