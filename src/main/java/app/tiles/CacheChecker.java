/*
 * Answers whether a tile file exists under BASE_PATH/Cache. One shared instance does the lookups,
 * and each lookup creates that directory if it is absent.
 */
package app.tiles;

import com.zalronex.coordinatemap.Activity.data;

import java.io.File;

public class CacheChecker {
    private static CacheChecker instance = new CacheChecker();

    private CacheChecker() {
    }

    // 提供全局访问点
    public static CacheChecker getInstance() {
        return instance;
    }

    // 检查缓存目录是否存在，若不存在则创建
    private String getCacheDirectory() {
        String cacheDirPath = data.BASE_PATH+"/Cache";
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs(); // 创建缓存目录
        }
        return cacheDirPath;
    }

    // 判断给定的图片是否在缓存中
    private boolean hasCachedTile(String dirName) {
        String cacheDirPath = getCacheDirectory();
        File cachedFile = new File(cacheDirPath, dirName);
        return cachedFile.exists();
    }

    /**
     * dirName is a path relative to the cache directory, such as a zoom folder followed by a tile
     * key.
     */
    public boolean isCached(String dirName) {
        return hasCachedTile(dirName);
    }
}
