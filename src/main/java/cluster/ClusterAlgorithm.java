/*
 * Contract for the clustering classes: mutators change the items or the enabled flag, and
 * getClusters groups them for a zoom.
 */
package cluster;

import java.util.Collection;
import java.util.Set;

import map.cluster.Cluster;
import map.cluster.ClusterItem;

public interface ClusterAlgorithm {
    void addItems(Collection<ClusterItem> items);

    void setEnabled(boolean enabled);

    void addItem(ClusterItem item);

    void clearItems();

    Set<Cluster> getClusters(double zoom);
}
