/*
 * Groups markers for a zoom level by scanning every item and querying the quadtree for neighbours
 * inside a square around it, whose side halves with each zoom step. Each scanning item that has
 * neighbours becomes the fixed centre of a new StaticCluster. An item that falls inside a later
 * square moves there unless its current centre is strictly closer. The item list and the quadtree
 * are changed together under the quadtree's monitor, and getClusters reads both under that same
 * monitor. When clustering is disabled, the zoom is above 18 or there are fewer than 100 items,
 * each item is returned as its own single-item cluster.
 */
package cluster;

import com.amap.api.maps.model.LatLng;

import geometry.Bounds;
import geometry.Point2;
import geometry.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import map.cluster.Cluster;
import map.cluster.ClusterItem;
import quadtree.QuadTree;

/**
 * 基于网格的聚类算法
 * <p>
 * 以每个标记为中心、按缩放级别确定边长的正方形范围查找邻近标记并聚类，
 * 每个标记归入距离最近的聚类中心。
 */
public class GridAlgorithm implements ClusterAlgorithm {
    // 世界边界大小（0-1范围内的标准化坐标）
    private static final Size worldSize = new Size(1.0);

    // 算法启用状态
    boolean enabled = true;

    // 标记项集合和四叉树索引
    private final Collection<SingleItem> items = new ArrayList<SingleItem>();
    /**
     * Spans 0 to 1 on both axes, matching the unit-sized world used to turn positions into points.
     */
    private final QuadTree quadTree = new QuadTree(0, 1, 0, 1);

    static Size getWorldBounds() {
        return worldSize;
    }

    /**
     * 根据中心点和边长获取正方形边界
     */
    private Bounds getBounds(Point2 point, double size) {
        // Half the side is applied in each direction from the centre: point (0.5, 0.5) with size
        // 0.002 gives x and y ranges of 0.499 to 0.501.
        double s = size / 2;
        return new Bounds(point.x - s, point.x + s, point.y - s, point.y + s);
    }

    /**
     * 计算两点间距离的平方（用于比较，避免开方运算）
     */
    private double distanceSquared(Point2 a, Point2 b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }

    /**
     * 批量添加标记项
     */
    @Override
    public void addItems(Collection<ClusterItem> items) {
        // Each item goes through addItem, so the lock is taken once per item rather than once per
        // batch.
        for (ClusterItem item : items) {
            addItem(item);
        }
    }

    /**
     * 设置聚类启用状态
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 添加单个标记项
     */
    @Override
    public void addItem(ClusterItem item) {
        SingleItem singleItem = new SingleItem(item);
        // The list and the tree must change together, because getClusters iterates one and queries
        // the other.
        synchronized (quadTree) {
            items.add(singleItem);
            quadTree.add(singleItem);
        }
    }

    /**
     * 清空所有标记项
     */
    @Override
    public void clearItems() {
        synchronized (quadTree) {
            items.clear();
            quadTree.clear();
        }
    }

    /**
     * 获取指定缩放级别的聚类集合
     * <p>
     * 算法步骤：
     * 1. 根据缩放级别计算网格大小
     * 2. 遍历所有标记，查找其网格范围内的邻近标记进行聚类
     * 3. 每个标记归入距离最近的聚类
     *
     * @param zoom 当前缩放级别
     * @return 聚类集合
     */
    @Override
    public Set<Cluster> getClusters(double zoom) {
        // 将缩放级别截断为整数
        final int discreteZoom = (int) zoom;
        Double ZERO_DIST = 0d;

        // 计算网格大小
        final double gridSize = 100.0 / Math.pow(2, discreteZoom) / 256;

        // 已处理的标记集合
        final Set<SingleItem> visitedCandidates = new HashSet<SingleItem>();
        // 结果聚类集合
        final Set<Cluster> results = new HashSet<Cluster>();
        // 每个标记到聚类中心的距离（用于归入最近的聚类）
        final Map<SingleItem, Double> distanceToCluster = new HashMap<SingleItem, Double>();
        // 每个标记所属的聚类
        final Map<SingleItem, StaticCluster> itemToCluster = new HashMap<SingleItem, StaticCluster>();

        // 获取锁并执行聚类
        synchronized (quadTree) {
            // 满足以下条件之一时，返回所有标记不进行聚类：
            // 1. 算法被禁用
            // 2. 缩放级别大于18
            // 3. 标记数量小于100
            if (!enabled || zoom > 18 || items.size() < 100) {
                // The test uses the raw zoom, so 18.5 skips clustering even though discreteZoom is
                // 18.
                for (SingleItem item : items) {
                    results.add(item);
                    visitedCandidates.add(item);
                    distanceToCluster.put(item, ZERO_DIST);
                }
                return results;
            }
        }

        synchronized (quadTree) {
            // 遍历所有标记进行聚类
            for (SingleItem candidate : items) {
                // 如果标记已被处理过，则跳过
                if (visitedCandidates.contains(candidate)) {
                    continue;
                }

                // 查询在网格大小范围内的所有标记
                Bounds searchBounds = getBounds(candidate.getPoint(), gridSize);
                // The candidate sits at the centre of its own search square, so a single result
                // means it has no neighbours.
                Collection<SingleItem> clusterItems = quadTree.query(searchBounds);

                // 如果只有一个标记，则直接作为单点显示
                if (clusterItems.size() == 1) {
                    results.add(candidate);
                    visitedCandidates.add(candidate);
                    distanceToCluster.put(candidate, ZERO_DIST);
                    continue;
                }

                // 创建新聚类
                StaticCluster cluster = new StaticCluster(candidate.getClusterItem().getPosition());
                results.add(cluster);

                // 将所有邻近标记并入聚类
                for (SingleItem clusterItem : clusterItems) {
                    // A stored distance means an earlier cluster has already claimed this item.
                    Double existingDistance = distanceToCluster.get(clusterItem);
                    double distance = distanceSquared(clusterItem.getPoint(), candidate.getPoint());
                    if (existingDistance != null) {
                        // 如果标记已属于其他聚类，比较距离
                        if (existingDistance < distance) {
                            continue;
                        }
                        // 从原聚类中移除
                        itemToCluster.get(clusterItem).removeItem(clusterItem.getClusterItem());
                    }
                    // 将标记添加到新聚类
                    distanceToCluster.put(clusterItem, distance);
                    cluster.addItem(clusterItem.getClusterItem());
                    itemToCluster.put(clusterItem, cluster);
                }
                // 标记所有已处理的标记
                visitedCandidates.addAll(clusterItems);
            }
        }
        return results;
    }

    /**
     * 单个标记项的内部表示
     * 实现了Item和Cluster接口，既可以作为四叉树的Item，也可以作为聚类的Cluster
     */
    private static class SingleItem implements QuadTree.Item, Cluster {
        private final ClusterItem item;
        private final LatLng position;
        private final Point2 point;
        private Set<ClusterItem> singleton;  // 缓存所在的单元素集合

        private SingleItem(ClusterItem item) {
            this.item = item;
            position = item.getPosition();
            // The point is computed once here, and quadtree lookups and distance checks reuse it.
            point = getWorldBounds().toPoint(position);
            // Collections.singleton is immutable, so callers of getItems cannot add to it.
            singleton = Collections.<ClusterItem>singleton(item);
        }

        /**
         * 获取原始的标记项
         */
        ClusterItem getClusterItem() {
            return item;
        }

        /**
         * 获取单项的集合表示
         */
        public Set<ClusterItem> getItems() {
            return singleton;
        }

        /**
         * 获取标记的坐标点
         */
        @Override
        public Point2 getPoint() {
            return point;
        }

        /**
         * 获取标记的经纬度位置
         */
        @Override
        public LatLng getPosition() {
            return position;
        }

        /**
         * 获取聚类大小（单项为1）
         */
        public int getSize() {
            return 1;
        }
    }
}
