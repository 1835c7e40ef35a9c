/*
 * Keeps a list of cluster items in step with a clustering algorithm and redraws the clusters on
 * the map when the zoom level changes. Item changes take the write side of markerLock, while the
 * background ClusterTask computes clusters for a zoom under the read side, so a computation never
 * overlaps a change to the item set. refreshClusters cancels the running task and starts a new one
 * with the current zoom, and the result reaches the renderer on the UI thread. Adding or clearing
 * items does not redraw by itself; refreshClusters must be called afterwards.
 */
package map.cluster;

import android.content.Context;
import android.os.AsyncTask;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import marker.MarkerManager;

import cluster.CachingAlgorithm;
import cluster.ClusterAlgorithm;
import cluster.GridAlgorithm;

import map.cluster.render.ClusterRenderer;
import map.cluster.render.DefaultClusterRenderer;

public class ClusterManager implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    /**
     * Both marker groups below are created from this manager, and marker clicks are delegated to
     * it.
     */
    private final MarkerManager calculator; //缓存点集合管理器
    private final MarkerManager.MarkerGroup primaryCache;   //缓存点集合
    private final MarkerManager.MarkerGroup secondaryCache; //缓存点集合
    /**
     * Guards items and clusterAlgorithm together, so the list and the algorithm's item set change
     * as one step.
     */
    private final ReadWriteLock markerLock = new ReentrantReadWriteLock();
    /**
     * Serialises replacing clusterTask, so two concurrent refreshes cannot both cancel the same
     * old task and leave one new task running untracked.
     */
    private final ReadWriteLock clusterTaskLock = new ReentrantReadWriteLock();
    private AMap map;
    /**
     * Null until the first camera change, which therefore always triggers a refresh.
     */
    private CameraPosition lastCameraPosition;

    private ClusterRenderer renderer;
    private ClusterAlgorithm clusterAlgorithm;  //聚合算法过程类
    /**
     * Starts as an unstarted task, so the first refreshClusters can call cancel on it without a
     * null check.
     */
    private ClusterManager.ClusterTask clusterTask;

    private List items = new ArrayList();
    private List pendingItems = new ArrayList();

    private ClusterClickListener clusterClickListener;
    private ClusterItemClickListener clusterItemClickListener;

    /**
     * Creates its own MarkerManager for the given map.
     */
    public ClusterManager(Context context, AMap map) {
        this(context, map, new MarkerManager(map));
    }

    /**
     * The renderer receives this manager while it is still being constructed; onAdd is called
     * last, after every field has been assigned.
     */
    public ClusterManager(Context context, AMap map, MarkerManager markerM) {
        this.map = map;
        this.calculator = markerM;

        this.primaryCache = calculator.newGroup();
        this.secondaryCache = calculator.newGroup();

        this.renderer = new DefaultClusterRenderer(context, map, this);
        this.clusterAlgorithm = new CachingAlgorithm(new GridAlgorithm());
        this.clusterTask = new ClusterTask();

        this.renderer.onAdd();  //执行渲染的onAdd()方法
    }

    public void addClusterItem(ClusterItem item) {
        markerLock.writeLock().lock();
        try {
            items.add(item);
            clusterAlgorithm.addItem(item);
        } finally {
            markerLock.writeLock().unlock();
        }
    }

    /**
     * The parameter shadows the field, hence the explicit this.items for the stored list.
     */
    public void addClusterItems(Collection items) {
        markerLock.writeLock().lock();
        try {
            this.items.addAll(items);
            clusterAlgorithm.addItems(items);
        } finally {
            markerLock.writeLock().unlock();
        }
    }

    public void clearClusterItems() {
        markerLock.writeLock().lock();
        try {
            items.clear();
            clusterAlgorithm.clearItems();
        } finally {
            markerLock.writeLock().unlock();
        }
    }

    /**
     * cancel(true) may interrupt the old task's thread, and AsyncTask skips onPostExecute for a
     * cancelled task, so stale clusters are never rendered. The zoom is read here on the caller's
     * thread and passed to the task as params[0].
     */
    public void refreshClusters() {
        clusterTaskLock.writeLock().lock();
        try{
            clusterTask.cancel(true);   //取消刷新事件
            clusterTask = new ClusterTask();
            clusterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, map.getCameraPosition().zoom);
        } finally {
            clusterTaskLock.writeLock().unlock();
        }
    }

    //聚合分析过程类
    private class ClusterTask extends AsyncTask<Float, Void, Set> {

        //在线程内执行的计算方法
        protected Set computeClusters(Float... params) {
            // Blocks while an add or clear holds the write lock, so the algorithm is never read
            // halfway through a change.
            markerLock.readLock().lock();
            try {
                return clusterAlgorithm.getClusters(params[0]);
            } finally {
                markerLock.readLock().unlock();
            }

        }

        //在UI上执行的渲染方法
        protected void renderClusters(Set clusters) {
            // Runs on the UI thread, which is where the renderer updates the markers.
            renderer.renderClusters(clusters);
        }

        @Override
        protected Set doInBackground(Float... params) {
            return computeClusters(params);
        }

        @Override
        protected void onPostExecute(Set clusters) {
            renderClusters(clusters);
        }
    }

    public MarkerManager.MarkerGroup getPrimaryCache(){
        return this.primaryCache;
    }

    public MarkerManager.MarkerGroup getSecondaryCache(){
        return this.secondaryCache;
    }

    public MarkerManager getCalculator(){
        return this.calculator;
    }

    /**
     * Only switches the algorithm; the clusters on screen stay as they are until the next refresh.
     */
    public void setClusteringEnabled(boolean enable) {
        clusterAlgorithm.setEnabled(enable);
    }

    /**
     * The renderer receives the same listener, which it uses for clicks on cluster markers.
     */
    public void setOnClusterClickListener(ClusterClickListener m) {
        clusterClickListener = m;
        renderer.setOnClusterClickListener(m);
    }

    public void setOnClusterItemClickListener(ClusterItemClickListener l) {
        clusterItemClickListener = l;
        renderer.setOnClusterItemClickListener(l);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return getCalculator().onMarkerClick(marker);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Every camera change reaches a renderer that listens for them, including pans that leave
        // the zoom unchanged.
        if (renderer instanceof AMap.OnCameraChangeListener) {
            ((AMap.OnCameraChangeListener) renderer).onCameraChange(position);
        }

        // The zoom is compared exactly as floats. For example, panning at zoom 12 after a change
        // to 12 returns here, while zooming to 13 falls through and reclusters.
        CameraPosition position0 = map.getCameraPosition();
        //如果缩放比例未发生变化，不作处理
        if (lastCameraPosition != null && lastCameraPosition.zoom == position0.zoom) {
            return;
        }

        // Remembers the map's current camera so the next call can tell whether the zoom changed.
        lastCameraPosition = map.getCameraPosition();
        refreshClusters();
    }

    /**
     * Intentionally empty; the work happens in onCameraChange.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    public interface ClusterClickListener {
        boolean onClusterClick(Cluster cluster);
    }

    public interface ClusterItemClickListener {
        boolean onClusterItemClick(ClusterItem item);
    }
}
