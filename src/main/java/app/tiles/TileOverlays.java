/*
 * Builds a URL tile provider that serves a tile from a local file when it is cached. Otherwise it
 * returns the remote URL while a background thread downloads, decodes and saves the same tile as
 * JPEG. Files go under BASE_PATH/Cache/ in a folder per zoom level and are named by the tile's
 * quadkey, the same layout CacheChecker checks.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.zalronex.coordinatemap.Activity.data;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class TileOverlays {
    /**
     * 保存图片
     */
    static public void saveTile(Bitmap bitmap, String name, String path) {
        if (bitmap != null) {
            try {
                // 判断桶名文件夹是否存在，若不存在则创立一个
                File file = new File(cacheDir + path);
                if (!file.exists()) {
                    file.mkdir();
                }
                file = new File(cacheDir + path + name);
                BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);// 把位图的压缩信息写入到字节流中
                stream.flush();// 使用flush()方法清空缓冲区
                stream.close();// 关闭流
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the response body only on HTTP 200 and null otherwise; the caller owns the stream.
     * Only the connect timeout is set, at 5 s.
     */
    static public InputStream openUrlStream(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }
        return null;
    }

    /**
     * Reads the whole stream into memory in 4 KB chunks and then decodes it. Null input, a read
     * error or empty data all return null.
     */
    static public Bitmap decodeStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        byte[] data = null;
        byte[] tmp = new byte[4096];
        int read;
        try {
            while ((read = inputStream.read(tmp)) != -1) {
                // Each chunk grows the buffer by exactly read bytes, with the old data copied
                // first, so bytes keep their stream order.
                byte[] dt = new byte[(data == null ? 0 : data.length) + read];
                if (data != null) {
                    System.arraycopy(data, 0, dt, 0, data.length);
                    System.arraycopy(tmp, 0, dt, data.length, read);
                } else {
                    System.arraycopy(tmp, 0, dt, 0, read);
                }
                data = dt;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }


    /**
     * Builds a quadkey of z digits from the high bit to the low bit: each digit is 0, plus 1 if x
     * has that bit set, plus 2 if y has it set. Example: x=3 and y=5 at z=3 are bits 011 and 101,
     * which give digits 2, 1 and 3, so the key is "213". For z=0 the key is empty.
     */
    static public String tileKey(int x, int y, int z) {
        char c;
        StringBuilder quadkey = new StringBuilder();
        for (int i = z; i > 0; i--) {
            c = '0';
            int mask = 1 << (i - 1);
            if (((x) & mask) != 0) {
                c++;
            }
            if (((y) & mask) != 0) {
                c++;
                c++;
            }
            quadkey.append(c);
        }
        return quadkey.toString();
    }

    /**
     * One megabyte, multiplied by 50 for both overlay cache sizes.
     */
    static private int cacheSize = 1024 * 1024;

    /**
     * Fixed when the class loads, so BASE_PATH must be set before first use.
     */
    private static final String cacheDir = data.BASE_PATH + "/Cache/";

    static String getCacheDir() {
        return cacheDir;
    }

    public static TileOverlayOptions createTileOverlayOptions() {
        UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                try {
                    // Folder names use zoom + 1 padded to two digits; for example, zoom 9 gives
                    // "L10/".
                    String dirName = String.format("L%02d/", zoom + 1);
                    String tile = String.format("%s", tileKey(x, y, zoom));
                    String cacheFilePath = getCacheDir() + dirName + tile;
                    // A cached tile is served by a file URL, and no download starts.
                    if (CacheChecker.getInstance().isCached(dirName + tile)) {
                        return new URL("file://" + cacheFilePath);
                    }
                    String path = "https://mt2.google.com/vt/lyrs=y,traffic&x=%d&y=%d&z=%d&s=Galil&scale=2";
                    final String remoteAddr = String.format(path, x, y, zoom);
                    final String fileName = tile;
                    // Each uncached tile starts its own download thread, so the first display
                    // comes from the network and later requests find the file.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputStream inputStream = openUrlStream(remoteAddr);
                                Bitmap bitmap = decodeStream(inputStream);
                                saveTile(bitmap, fileName, dirName);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    URL remoteUrl = new URL(remoteAddr);
                    return remoteUrl;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Null is returned only when formatting or building a URL throws.
                return null;
            }
        };
        // The SDK's disk cache is off and only its memory cache is used, since persistent tiles
        // come from this class's own folder. zIndex -9999 draws the layer beneath higher overlays.
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheEnabled(false)
                .diskCacheSize(cacheSize * 50)
                .diskCacheDir(cacheDir + "NORMAL/")
                .memoryCacheEnabled(true)
                .memCacheSize(cacheSize * 50)
                .zIndex(-9999);
        return tileOverlayOptions;
    }
}
