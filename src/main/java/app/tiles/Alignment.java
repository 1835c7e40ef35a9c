package app.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.zalronex.coordinatemap.Activity.data;

import config.ApiKeys;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//根据切片的行列号拼接URL
//根据切片的行列号获取瓦片
public abstract class Alignment {
    static final  String mapboxUrlTemplate = MapboxUrls.getMapboxUrl();
    /**
     * Root of every local tile path. saveBitmap creates only the platform and level folders
     * beneath it, each with a single mkdir, so this directory must already exist for tiles to be
     * written.
     */
    private static final String cacheDir = data.BASE_PATH+"/Cache/";
    /**
     * One MiB, the unit for the SDK cache sizes below; for example, 100*cacheUnitBytes is
     * 104857600 bytes.
     */
    private static int cacheUnitBytes = 1024*1024;
    static String getCacheDir(){return cacheDir;}
    /**
     * The label template takes its placeholders as column, row, matrix, so callers pass x, y, z.
     */
    static String getLabelTemplate() {
        return getCiaWmtsTemplate();
    }
    static String getImgTileTemplate() {
        return getImgWmtsTemplate();
    }
    // Quadtree key of a tile: one digit per zoom level, built from the x and y bits
    public static String quadKey(int tileX, int tileY, int zoom) {
        int x = tileX;
        int y = tileY;

        StringBuilder quadKey = new StringBuilder();
        // Walks the tile bits from bit zoom-1 down to bit 0. An x bit adds 1 and a y bit adds 2,
        // giving one digit from '0' to '3' per level. For x=3, y=5, zoom=3 the digits are '2',
        // '1', '3', so the key is "213". Zoom 0 gives an empty string, and bits at or above zoom
        // are ignored.
        for (int i = zoom; i > 0; i--) {
            // 48 is the character '0'.
            char digit = 48;
            int mask = 1<<(i - 1);
            if ((x & mask) != 0){
                digit ++;
            }
            if ((y & mask) != 0){
                digit++;
                digit++;
            }
            quadKey.append(digit);
        }
        return quadKey.toString();
    }

    /**
     * The key is appended each time the string is built, so every call reads the current value
     * from ApiKeys.
     */
    private static String getCiaWmtsTemplate() {
        return "https://t2.tianditu.gov.cn/cia_w/wmts?" +
                "SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&" +
                "LAYER=cia&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&" +
                "TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=" + ApiKeys.INSTANCE.getTiandituKey();
    }

    /*
    * Util
    * 切片下载
    * */
    public static Bitmap readBitmap(InputStream in ){
        if (in == null)
            return null;
        // Reads in 4 KB chunks. Each chunk is appended by copying into a new array of the old
        // length plus n, so the whole response ends up in one array for decodeByteArray.
        byte[] buffer = new byte[4096];
        byte[] totalBytes = null;
        int n = -1;
        while (true) {
            try {
                // Reads until end of stream (-1). The stream is not closed here.
                while ((n = in.read(buffer)) != -1) {
                    byte[] bytes = new byte[(totalBytes == null ? 0 : totalBytes.length) + n];

                    if (totalBytes != null) {
                        System.arraycopy(totalBytes, 0, bytes, 0, totalBytes.length);
                        System.arraycopy(buffer, 0, bytes, totalBytes.length, n);
                    } else {
                        System.arraycopy(buffer, 0, bytes, 0, n);
                    }
                    totalBytes = bytes;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // a failed read gives no bitmap
                return null;
            }
            // BitmapFactory returns null when the bytes are not a decodable image. That null then
            // reaches saveBitmap, which skips it.
            return BitmapFactory.decodeByteArray(totalBytes, 0, totalBytes.length);
        }
    }

    /**
     * Only HTTP 200 yields a stream; any other status returns null, which readBitmap passes on as
     * null. A 5 second connect timeout is set, but no read timeout. The caller reads the returned
     * stream.
     */
    public static InputStream fetchStream(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            InputStream in = conn.getInputStream();
            return in;
        } else
            return null;

    }
    //切片下载并缓存到本地
    public static TileOverlayOptions mapboxOverlay() {
        // Tiles are 256 by 256 pixels.
        UrlTileProvider  tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(final int x, final int y, final int z) {
                try {
                    // The level folder is zoom plus one, zero-padded to two digits; z=5 gives
                    // "L06/".
                    String levelDir = String.format("L%02d/", z+1);
                        final String tileName=String.format("%s", quadKey(x, y, z));
                        String path_rt = cacheDir + "mapbox/" + levelDir + tileName;
                        Log.d("mapbox",mapboxUrlTemplate);
                        // The cache key is the same relative path that saveBitmap writes below
                        // cacheDir, for example "mapbox/L06/213".
                        if (CacheChecker.getInstance().isCached("mapbox/" + levelDir+tileName)){
                            return new URL("file://" + path_rt);
                        }
                        else{
                            final String url = String.format(mapboxUrlTemplate, z, x, y);
                            // A new thread is started for each missing tile. Failures are only
                            // printed, so the tile stays uncached and takes this branch again on
                            // its next request.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap bit = null;
                                        bit = readBitmap(fetchStream(url));
                                        saveBitmap(bit,tileName,levelDir,"mapbox/");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            // The remote URL is returned so the SDK loads this tile itself without
                            // waiting for the background save.
                            return new URL(url);
                        }
                    }

                 catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building the URL leaves this tile with a null URL.
                    return null;
                }}

        };
        // The SDK disk cache is off here, so reuse comes only from the files under cacheDir.
        // zIndex -9999 places this imagery below the label overlays at -9998.
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheEnabled(false)
                .diskCacheSize(100*cacheUnitBytes)
                .diskCacheDir(cacheDir + "Mapboxsate/")
                .memoryCacheEnabled(true)
                .memCacheSize(20*cacheUnitBytes)
                .zIndex(-9999f);
        return tileOverlayOptions;
    }
    /**
     * Returns the same text as getImgWmtsTemplate, with the placeholders column, row, matrix.
     */
    public static String getImgWmtsUrl() {
        return "https://t2.tianditu.gov.cn/img_w/wmts?" +
                "SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&" +
                "LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&" +
                "TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=" + ApiKeys.INSTANCE.getTiandituKey();
    }

    /**
     * Same cache-or-download flow as mapboxOverlay, but tiles are stored under "Tianditu/" and the
     * WMTS template is filled in the order x, y, z.
     */
    public static TileOverlayOptions tdtSatelliteOverlay() {
        UrlTileProvider  tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                try {
                    String levelDir = String.format("L%02d/", z+1);
                    final String tileName=String.format("%s", quadKey(x, y, z));
                    String path_rt = cacheDir + "Tianditu/" + levelDir+tileName;
                    if (CacheChecker.getInstance().isCached("Tianditu/" + levelDir+tileName)){
                        return new URL("file://" + path_rt);
                    }
                    else {
                        // The WMTS placeholders are TILECOL, TILEROW, TILEMATRIX, hence the order
                        // x, y, z instead of the z, x, y used for mapboxUrlTemplate.
                        final String url = String.format(getImgTileTemplate(), x, y, z);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bitmap bit = null;
                                    bit = readBitmap(fetchStream(url));
                                    saveBitmap(bit,tileName,levelDir,"Tianditu/");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        return new URL(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheEnabled(false)
                .diskCacheSize(50*cacheUnitBytes)
                .diskCacheDir(cacheDir + "TdtSate/")
                .memoryCacheEnabled(true)
                .memCacheSize(20*cacheUnitBytes)
                .zIndex(-9999f);
        return tileOverlayOptions;
    }
    public static TileOverlayOptions tdtTextOverlay() {
        UrlTileProvider  tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                try {
                    // getLabelTemplate takes column, row, matrix, so the arguments are x, y, z.
                    String url = String.format(getLabelTemplate(), x, y, z);
                    return new URL(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };

        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheEnabled(true)
                .diskCacheSize(50*cacheUnitBytes)
                .diskCacheDir(cacheDir + "TdtText/")
                .memoryCacheEnabled(true)
                .memCacheSize(50*cacheUnitBytes)
                .zIndex(-9998f);
        return tileOverlayOptions;
    }

    /**
     * Same cache-or-download flow, with the row counted from the bottom and tiles grouped into
     * folders of 16.
     */
    public  static TileOverlayOptions txSatelliteOverlay() {
        UrlTileProvider  tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                try {
                    String levelDir = String.format("L%02d/", z+1);
                    final String tileName=String.format("%s", quadKey(x, y, z));
                    String path_rt = cacheDir + "TXditu/" + levelDir + tileName;
                    // Flips the row to count from the bottom. At z=3 there are 8 rows, so y=2
                    // becomes y_=7-2=5.
                    int y_= (int)(Math.pow(2, z)-1) - y;
                    // Groups of 16 columns and rows name the folder. For z=3, x=5, y_=5 both
                    // groups are 0, giving ".../3/0/0/5_5.jpg".
                    int x_plus= (int)(Math.floor(x/(double)16.0));
                    int y_plus= (int)(Math.floor(y_/(double)16.0));
                    if (CacheChecker.getInstance().isCached("TXditu/" + levelDir + tileName)){
                        return new URL("file://" + path_rt);
                    }
                    else{
                        final String url = String.format("https://p3.map.gtimg.com/sateTiles/%d/%d/%d/",z,x_plus,y_plus)+x+"_"+(y_)+".jpg?version=231";
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bitmap bit = null;
                                    bit = readBitmap(fetchStream(url));
                                    saveBitmap(bit,tileName,levelDir,"TXditu/");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        return new URL(url);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }}

        };
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheEnabled(false)
                .diskCacheSize(50*cacheUnitBytes)
                .diskCacheDir(cacheDir + "TxSat/")
                .memoryCacheEnabled(true)
                .memCacheSize(20*cacheUnitBytes)
                .zIndex(-9999f);
        return tileOverlayOptions;
    }

    /**
     * Same cache-or-download flow, stored under "XTsatellite/", with z, x, y used directly and no
     * row flip.
     */
    public  static TileOverlayOptions xtSatelliteOverlay() {
        UrlTileProvider  tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                try {
                    String levelDir = String.format("L%02d/", z+1);
                    final String tileName=String.format("%s", quadKey(x, y, z));
                    String path_rt = cacheDir + "XTsatellite/" + levelDir + tileName;
                    if (CacheChecker.getInstance().isCached("XTsatellite/" + levelDir + tileName)){
                        return new URL("file://" + path_rt);
                    }
                    else{
                        // The placeholders are zoom, column, row in that order, with no flip.
                        final String url = String.format("https://tiles1.geovisearth.com/base/v1/img/%d/%d/%d?format=webp&tmsIds=w&token=YOUR_GEOVIS_TOKEN",z,x,y);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bitmap bit = null;
                                    bit = readBitmap(fetchStream(url));
                                    saveBitmap(bit,tileName,levelDir,"XTsatellite/");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        return new URL(url);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }}

        };
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheEnabled(false)
                .diskCacheSize(50*cacheUnitBytes)
                .diskCacheDir(cacheDir + "TdtSate/")
                .memoryCacheEnabled(true)
                .memCacheSize(20*cacheUnitBytes)
                .zIndex(-9999f);
        return tileOverlayOptions;
    }
    /**
     * Label counterpart of xtSatelliteOverlay. There is no local file cache; the SDK disk cache is
     * enabled under "xtText/".
     */
    public static TileOverlayOptions xtTextOverlay() {
        UrlTileProvider  tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                try {
                    String url = String.format("https://tiles1.geovisearth.com/base/v1/cia/%d/%d/%d?format=png&tmsIds=w&token=YOUR_GEOVIS_TOKEN",z,x,y);
                    return new URL(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };

        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheEnabled(true)
                .diskCacheSize(50*cacheUnitBytes)
                .diskCacheDir(cacheDir + "xtText/")
                .memoryCacheEnabled(true)
                .memCacheSize(50*cacheUnitBytes)
                .zIndex(-9998f);
        return tileOverlayOptions;
    }
    /**
     * Backs getImgTileTemplate; the placeholders are column, row, matrix.
     */
    private static String getImgWmtsTemplate() {
        return "https://t2.tianditu.gov.cn/img_w/wmts?" +
                "SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&" +
                "LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&" +
                "TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=" + ApiKeys.INSTANCE.getTiandituKey();
    }

    /**
     * Writes a downloaded tile to cacheDir/platform/lv_dir/tilename, replacing any existing file
     * of that name. A null bitmap, such as from a failed download or undecodable bytes, writes
     * nothing. Only IOException is caught.
     */
    public static void saveBitmap(Bitmap mbitmap, String tilename, String lv_dir, String platform){
        if (mbitmap==null)
            return;
        try {
            File dirfile = new File(cacheDir + platform);
            if (!dirfile.exists()) {
                // mkdir creates one level only. If it fails, opening the file below throws an
                // IOException that the catch prints.
                dirfile.mkdir();
            }
            File tileLevel=new File(dirfile.getAbsolutePath(),lv_dir);
            if (!tileLevel.exists()) {
                tileLevel.mkdir();
            }
            File f = new File(tileLevel.getAbsolutePath(), tilename);
            BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(f));
            // Every tile is re-encoded as JPEG at quality 80 whatever the source format, so webp
            // or png responses are also stored as JPEG, under a name with no extension.
            mbitmap.compress(Bitmap.CompressFormat.JPEG,80, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
