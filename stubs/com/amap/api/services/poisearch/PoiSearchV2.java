// Stand-in for the AMap search SDK class com.amap.api.services.poisearch.PoiSearchV2. AMap's server cannot be had:
// the keyword is matched against the stand-in place list (PlaceList) by name, address and administrative area;
// places in the query's city come first, then the nearest to the query's location. Answers on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItemV2;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchV2 {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearchV2(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public PoiResultV2 searchPOI() throws AMapException {
        final String keyword = query.getQueryString() == null ? "" : query.getQueryString().trim();
        // An empty keyword fails here even when a category was given, as the category is not kept;
        // AMap accepts a query that sets only a category.
        if (keyword.isEmpty()) {
            throw new AMapException("无效的参数 - IllegalArgumentException", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        final String city = query.getCity() == null ? "" : query.getCity().trim();
        final LatLonPoint location = query.getLocation();
        List<PlaceList.Place> found = new ArrayList<>();
        for (PlaceList.Place p : PlaceList.all()) {
            boolean inCity = city.isEmpty() || inCity(p, city);
            if (query.getCityLimit() && !inCity) continue;
            if (p.name.contains(keyword) || keyword.contains(p.name) || p.address.contains(keyword)
                    || p.type.contains(keyword) || keyword.contains(p.district) || keyword.contains(p.city)
                    || p.province.contains(keyword) || p.city.contains(keyword) || p.district.contains(keyword)) {
                found.add(p);
            }
        }
        found.sort((a, b) -> {
            int byCity = Boolean.compare(!inCity(a, city), !inCity(b, city));
            if (byCity != 0 || location == null) return byCity;
            return Double.compare(
                    PlaceList.distance(location.getLatitude(), location.getLongitude(), a.latitude, a.longitude),
                    PlaceList.distance(location.getLatitude(), location.getLongitude(), b.latitude, b.longitude));
        });
        ArrayList<PoiItemV2> page = new ArrayList<>();
        int from = Math.max(0, (query.getPageNum() - 1) * query.getPageSize());
        for (int i = from; i < found.size() && page.size() < query.getPageSize(); i++) {
            PlaceList.Place p = found.get(i);
            page.add(new PoiItemV2(p.id, new LatLonPoint(p.latitude, p.longitude), p.name, p.address));
        }
        return new PoiResultV2(query, page);
    }

    private static boolean inCity(PlaceList.Place p, String city) {
        return !city.isEmpty() && (p.city.startsWith(city) || city.startsWith(p.city)
                || city.equals(p.cityCode) || city.equals(p.adCode));
    }

    public void searchPOIAsyn() {
        // The search itself runs on the main thread in this stub, unlike the SDK, which searches
        // in the background and only reports on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PoiResultV2 result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = searchPOI();
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                if (listener != null) listener.onPoiSearched(result, code);
            }
        });
    }

    public static class Query {
        private final String queryString;
        private final String city;
        private int pageNum = 1;
        private int pageSize = 10;
        private boolean cityLimit;
        private LatLonPoint location;

        public Query(String queryString, String category) {
            this(queryString, category, "");
        }

        /** The code passes no category ("" = any), so none is kept. */
        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCity() {
            return city;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public LatLonPoint getLocation() {
            return location;
        }

        public void setLocation(LatLonPoint location) {
            this.location = location;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResultV2 result, int rCode);

        void onPoiItemSearched(PoiItemV2 item, int rCode);

        /** Newer SDKs' visual search; never called here. */
        default void onVisualSearched(VisualSearchResult result, int rCode) {
        }
    }
}
