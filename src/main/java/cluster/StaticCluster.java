package cluster;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import map.cluster.Cluster;
import map.cluster.ClusterItem;

/**
 * 聚类数据类
 * <p>
 * 表示地图上的一个聚类：固定的中心位置和一组可增删的标记项
 * 主要用于显示一组接近的标记项的聚合信息
 */
public class StaticCluster implements Cluster {
    // 聚类内包含的标记项列表，可动态添加/删除
    private final List<ClusterItem> items = new ArrayList<>();
    // 聚类中心的地理坐标位置
    private final LatLng center;

    /**
     * The centre is fixed at construction and does not follow items that are added or removed.
     */
    public StaticCluster(LatLng center) {
        this.center = center;
    }

    /**
     * 将标记项添加到聚类
     * @param item 要添加的标记项
     * @return 添加是否成功
     */
    public boolean addItem(ClusterItem item) {
        return items.add(item);
    }

    /**
     * 从聚类中移除标记项
     * @param item 要移除的标记项
     * @return 移除是否成功
     */
    public boolean removeItem(ClusterItem item) {
        // Removes the first entry equal to item and returns false if there is none.
        return items.remove(item);
    }

    /**
     * 获取聚类中所有标记项的集合
     * @return 标记项集合
     */
    @Override
    public Collection<ClusterItem> getItems() {
        // Returns the backing list itself, so callers see later adds and removes and can change it
        // directly.
        return items;
    }

    /**
     * 获取聚类中心的地理坐标位置
     * @return 聚类中心经纬度
     */
    @Override
    public LatLng getPosition() {
        return center;
    }

    /**
     * 获取聚类中标记的数量
     * @return 标记数量
     */
    @Override
    public int getSize() {
        return items.size();
    }

    /**
     * 返回聚类的字符串表示
     * @return 包含中心点和标记数量的字符串
     */
    @Override
    public String toString() {
        return "StaticCluster{" +
                "mCenter=" + center +
                ", mItems.size=" + items.size() +
                '}';
    }
}
