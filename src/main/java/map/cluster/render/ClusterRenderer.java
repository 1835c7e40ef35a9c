/*
 * Lets ClusterManager use different drawing strategies. renderClusters takes an untyped Set whose
 * elements DefaultClusterRenderer casts to Cluster.
 */
package map.cluster.render;

import java.util.Set;

import map.cluster.ClusterManager;

/**
 * Draws the clusters that ClusterManager computed and reports clicks on them.
 */
public interface ClusterRenderer {
    void onAdd();

    void renderClusters(Set clusters);

    void setOnClusterClickListener(ClusterManager.ClusterClickListener listener);

    void setOnClusterItemClickListener(ClusterManager.ClusterItemClickListener listener);
}
