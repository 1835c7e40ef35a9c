/*
 * Wraps another ClusterAlgorithm and keeps its getClusters output for each whole zoom level in a
 * five-entry LRU cache guarded by a read-write lock. Each mutator forwards to the delegate first
 * and then empties the cache, so results computed before the change are dropped. A getClusters
 * call serves the truncated zoom from the cache or computes it on the calling thread. It then
 * starts a background thread for each neighbouring level that is not cached, and those threads
 * fill the cache through the same locked lookup.
 */
package cluster;

import androidx.collection.LruCache;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import map.cluster.Cluster;
import map.cluster.ClusterItem;

/**
 * 缓存算法包装器
 * <p>
 * 包装任何ClusterAlgorithm，提供缓存和预取能力
 * 数据或设置变化时清空缓存
 */
public class CachingAlgorithm implements ClusterAlgorithm {
    // 聚类结果的LRU缓存，缓存5个不同的缩放级别
    private final LruCache<Integer, Set<Cluster>> cache = new LruCache<Integer, Set<Cluster>>(5);
    // 读写锁，保护缓存访问
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    // 被包装的真实聚类算法实例
    private final ClusterAlgorithm delegate;

    /**
     * The delegate does all the real clustering; this class only decides when to call it.
     */
    public CachingAlgorithm(ClusterAlgorithm delegate) {
        this.delegate = delegate;
    }

    /**
     * 清空缓存
     */
    private void clearCache() {
        // The write lock waits for lookups in progress, so eviction cannot interleave with a
        // locked lookup or put.
        lock.writeLock().lock();
        cache.evictAll();
        lock.writeLock().unlock();
    }

    /**
     * 获取缓存中的聚类结果，如果缺失则计算
     */
    private Set<Cluster> getCachedClusters(int zoom) {
        // The read lock is released before the write lock is taken because ReentrantReadWriteLock
        // cannot upgrade a held read lock; asking for the write lock while holding it would block
        // this thread forever.
        lock.readLock().lock();
        Set<Cluster> results = cache.get(zoom);  // 以共享模式访问
        lock.readLock().unlock();
        if (results == null) {
            lock.writeLock().lock();  // 以独占模式访问
            // Another thread may have stored this zoom between the two locks. For example, two
            // prefetch tasks for zoom 13 both miss; the second finds the first one's result here
            // and does not recompute it.
            results = cache.get(zoom);

            // 再次检查缓存（因为可能在此期间被其他线程填充）
            if (results == null) {
                // The delegate runs while the write lock is held, so every other lookup waits
                // until it finishes.
                results = delegate.getClusters(zoom);
                cache.put(zoom, results);
            }
            lock.writeLock().unlock();  // 释放独占锁
        }
        return results;
    }

    /**
     * 添加多个标记项的处理
     */
    @Override
    public void addItems(Collection<ClusterItem> items) {
        delegate.addItems(items);
        clearCache();
    }

    /**
     * 设置聚类启用状态和更新缓存
     */
    @Override
    public void setEnabled(boolean enabled) {
        delegate.setEnabled(enabled);
        clearCache();
    }

    /**
     * 添加单个标记项的处理
     */
    @Override
    public void addItem(ClusterItem item) {
        delegate.addItem(item);
        clearCache();
    }

    /**
     * 清空所有项目的处理
     */
    @Override
    public void clearItems() {
        delegate.clearItems();
        clearCache();
    }

    /**
     * 获取指定缩放级别的聚类集合
     * <p>
     * 提供了预取功能：
     * - 获取当前请求的缩放级别
     * - 相邻缩放级别未缓存时，启动后台线程
     * - 线程随机等待0.5-1.0秒后计算并放入缓存
     *
     * @param zoom 当前缩放级别
     * @return 聚类集合
     */
    @Override
    public Set<Cluster> getClusters(double zoom) {
        // The cast truncates, so 12.7 becomes 12: level 12 is returned and levels 13 and 11 are
        // prefetched.
        final int discreteZoom = (int) zoom;

        // 获取请求的聚类数据
        Set<Cluster> results = getCachedClusters(discreteZoom);

        // 预取下一个缩放级别
        if (cache.get(discreteZoom + 1) == null) {
            // A new thread starts for each missing neighbour on every call, and it is not awaited;
            // this method returns as soon as its own level is available.
            Thread t = new Thread(new PrefetchTask(discreteZoom + 1));
            t.start();
        }

        // 预取上一个缩放级别
        if (cache.get(discreteZoom - 1) == null) {
            Thread t = new Thread(new PrefetchTask(discreteZoom - 1));
            t.start();
        }

        return results;
    }

    /**
     * 预取任务类
     * 在后台线程中预先计算相邻缩放级别的聚类结果
     */
    private class PrefetchTask implements Runnable {
        private final int zoom;  // 要预取的缩放级别

        public PrefetchTask(int zoom) {
            this.zoom = zoom;
        }

        @Override
        public void run() {
            // The wait lasts 500 ms plus up to 500 ms, so it falls in [500, 1000). An interrupt
            // only ends the wait early, and the lookup still runs. The returned set is discarded
            // because only the cache fill matters.
            try {
                // 随机延迟0.5-1.0秒
                Thread.sleep((long) (500 + Math.random() * 500));
            } catch (InterruptedException e) {
            }
            // 获取缓存的聚类结果
            getCachedClusters(zoom);
        }
    }
}
