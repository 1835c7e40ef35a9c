// Stand-in for the AMap search SDK class com.amap.api.services.poisearch.VisualSearchResult (newer SDKs' visual
// search). Only named by PoiSearchV2.OnPoiSearchListener.onVisualSearched, which the stand-in never calls.
package com.amap.api.services.poisearch;

public class VisualSearchResult {
}
