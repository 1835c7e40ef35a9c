/*
 * Uses cluster counts to check how grid clustering groups two tight bunches of items by zoom, both
 * on its own and wrapped in CachingAlgorithm.
 */
package com.zalronex.coordinatemap.mainmap;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cluster.CachingAlgorithm;
import cluster.GridAlgorithm;
import map.cluster.Cluster;
import map.cluster.ClusterItem;

/** Stored points are grouped by zoom: close points merge when zoomed out, split above zoom 18 or under 100 points. */
public class ClusterGroupingTest {

    /**
     * Items step 1e-5 degrees north and east from the start, so 60 of them span only 5.9e-4
     * degrees; no icon is supplied.
     */
    private static List<ClusterItem> pointsNear(double lat, double lng, int count) {
        List<ClusterItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final LatLng position = new LatLng(lat + i * 1e-5, lng + i * 1e-5);
            items.add(new ClusterItem() {
                @Override
                public LatLng getPosition() {
                    return position;
                }

                @Override
                public BitmapDescriptor getBitmapDescriptor() {
                    return null;
                }
            });
        }
        return items;
    }

    @Test
    public void closePointsMergeWhenZoomedOutAndSplitWhenZoomedIn() {
        CachingAlgorithm algorithm = new CachingAlgorithm(new GridAlgorithm());
        // Two bunches of 60 make 120 items in all, more than the 100 the class comment names.
        algorithm.addItems(pointsNear(39.9, 116.4, 60));
        algorithm.addItems(pointsNear(31.2, 121.5, 60));

        Set<Cluster> zoomedOut = algorithm.getClusters(5);
        assertEquals(2, zoomedOut.size());
        for (Cluster cluster : zoomedOut) {
            assertEquals(60, cluster.getSize());
        }
        // At zoom 19 every item stands alone.
        assertEquals(120, algorithm.getClusters(19).size());

        // Once disabled, the wrapper returns one cluster per item even at zoom 5.
        algorithm.setEnabled(false);
        assertEquals(120, algorithm.getClusters(5).size());
    }

    @Test
    public void fewerThanHundredPointsAreNeverMerged() {
        GridAlgorithm algorithm = new GridAlgorithm();
        algorithm.addItems(pointsNear(39.9, 116.4, 99));
        // With 99 items, each is its own cluster even at zoom 3.
        assertEquals(99, algorithm.getClusters(3).size());
    }
}
