/*
 * Picks a satellite tile URL template by the number SpUtils.getMapbox returns. Each template keeps
 * three %d slots, which the caller fills in order. The access token string is the only part that
 * changes between cases.
 */
package app.tiles;

import com.zalronex.coordinatemap.DataModel.Common.SpUtils;

abstract class MapboxUrls {
    public static String getMapboxUrl() {
        int MAPBOX_NUM = SpUtils.getMapbox();
        // This default is kept when the number matches no case.
        String threeDImagery = "https://a.tiles.mapbox.com/v4/mapbox.satellite/%d/%d/%d.png?access_token=" +
                "YOUR_MAPBOX_ACCESS_TOKEN_1";
        // Numbers 1 to 8 each select the token string ending in the same digit. Number 9 reuses
        // the one ending in 1, and any other number keeps the default, which also ends in 1. For
        // example, 3 gives the template whose token ends in 3, and 0 or 12 give the one ending in
        // 1.
        switch (MAPBOX_NUM) {
            case 1:
                threeDImagery = "https://a.tiles.mapbox.com/v4/mapbox.satellite/%d/%d/%d.png?access_token=" +
                        "YOUR_MAPBOX_ACCESS_TOKEN_1";
                break;
            case 2:
                threeDImagery = "https://a.tiles.mapbox.com/v4/mapbox.satellite/%d/%d/%d.png?access_token=" +
                        "YOUR_MAPBOX_ACCESS_TOKEN_2";
                break;
            case 3:
                threeDImagery = "https://a.tiles.mapbox.com/v4/mapbox.satellite/%d/%d/%d.png?access_token=" +
                        "YOUR_MAPBOX_ACCESS_TOKEN_3";
                break;
            case 4:
                threeDImagery = "https://a.tiles.mapbox.com/v4/mapbox.satellite/%d/%d/%d.png?access_token=" +
                        "YOUR_MAPBOX_ACCESS_TOKEN_4";
                break;
            case 5:
                threeDImagery = "https://a.tiles.mapbox.com/v4/mapbox.satellite/%d/%d/%d.png?access_token=" +
                        "YOUR_MAPBOX_ACCESS_TOKEN_5";
                break;
            case 6:
                threeDImagery = "https://a.tiles.mapbox.com/v4/mapbox.satellite/%d/%d/%d.png?access_token=" +
                        "YOUR_MAPBOX_ACCESS_TOKEN_6";
                break;
            case 7:
                threeDImagery = "https://a.tiles.mapbox.com/v4/mapbox.satellite/%d/%d/%d.png?access_token=" +
                        "YOUR_MAPBOX_ACCESS_TOKEN_7";
                break;
            case 8:
                threeDImagery = "https://a.tiles.mapbox.com/v4/mapbox.satellite/%d/%d/%d.png?access_token=" +
                        "YOUR_MAPBOX_ACCESS_TOKEN_8";
                break;
            case 9:
                threeDImagery = "https://a.tiles.mapbox.com/v4/mapbox.satellite/%d/%d/%d.png?access_token=" +
                        "YOUR_MAPBOX_ACCESS_TOKEN_1";
                break;
        }
        return threeDImagery;
    }
}
