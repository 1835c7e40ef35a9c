package com.zalronex.coordinatemap.MapSource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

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

public class TiandituSorce {

    /**
     * 天地图卫星图服务
     */
    public final static String satellite = "http://t2.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&" +
            "REQUEST=GetTile&VERSION=1.0.0&" +
            "LAYER=img&STYLE=default&TILEMATRIXSET=w&" +
            "FORMAT=tiles&" +
            "TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&" +
            "tk=YOUR_TIANDITU_TK";                 //天地图影像服务
    //  TILECOL=  X轴  。   TILEROW=   Y轴   。     TILEMATRIX=   Z轴
    final static String cia_w = "http://t2.tianditu.gov.cn/cia_w/wmts?SERVICE=WMTS&" +
            "REQUEST=GetTile&VERSION=1.0.0&" +
            "LAYER=cia&STYLE=default&" +
            "TILEMATRIXSET=w&FORMAT=tiles&" +
            "TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&" +
            "tk=YOUR_TIANDITU_TK";                 //天地图文字标注
    /**
     * Unlike the WMTS templates above, which take column, row, then matrix level, this path
     * template takes level, column, row, so getxtext formats it as z, x, y.
     */
    final static String xttext = "https://tiles1.geovisearth.com/base/v1/cia/%d/%d/%d?format=png&tmsIds=w&token=YOUR_GEOVIS_TOKEN";

    final static String xtsatellite = "https://tiles1.geovisearth.com/base/v1/img/%d/%d/%d?format=webp&tmsIds=w&token=YOUR_GEOVIS_TOKEN";
    /**
     * Takes zoom and two 16-tile group numbers; getTxDitu appends the x_y file name and version
     * query itself.
     */
    final static String tengxun = "https://p3.map.gtimg.com/sateTiles/%d/%d/%d/";

    final static String gaodetext = "http://rt0.map.gtimg.com/realtimerender?z=%d&x=%d&y=%d&styleid=2&version=455";

    /**
     * Resolved once when the class loads; getMapBoxSatellite formats it with z, x, y.
     */
    final static String mapbox = MapBox.getBox();

    /**
     * Root for every per-source tile folder and every overlay diskCacheDir below.
     */
    private static final String ALBUM_PATH = data.BASE_PATH + "/Cache/";        //设置图片缓存目录
    /**
     * Used as a multiplier for cache sizes, e.g. 50 * 1048576 = 52428800 bytes.
     */
    private static int megabyte = 1024 * 1024;//1048576

    /*
      新图源文字
     */
    public static TileOverlayOptions getxtext() {
        // 256 by 256 pixel tiles; the SDK calls getTileUrl for each tile it needs.
        UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized java.net.URL getTileUrl(int x, int y, int z) {
                java.net.URL url = null;
                try {
                    String s = String.format(xttext, z, x, y);
                    url = new java.net.URL(s);
                    //将新的url返回出去
                    return url;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // zIndex -9998 is above the -9999 imagery overlays, so labels draw over the imagery; these
        // tiles rely on the overlay's disk cache under xtText/.
        TileOverlayOptions mTileOverlayOptions = new TileOverlayOptions().tileProvider(urlTileProvider)
                .diskCacheEnabled(true)  //打开瓦片缓存
                .diskCacheSize(megabyte * 50) //以50m为单位设置缓存
                .diskCacheDir(ALBUM_PATH + "xtText/") //缓存路径
                .memoryCacheEnabled(true)
                .memCacheSize(megabyte * 50)
                .zIndex(-9998);
        return mTileOverlayOptions;
    }

    /*
      新图源卫星
     */
    public static TileOverlayOptions getxtSatellite() {
        UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized java.net.URL getTileUrl(int x, int y, int z) {
                java.net.URL url = null;
                try {
                    // Zoom folder is one-based and two digits: z = 7 gives L08/.
                    String mFileDirName = String.format("L%02d/", z + 1);
                    String mFileName = String.format("%s", TileXYToQuadKey(x, y, z));
                    String mFilePath = ALBUM_PATH + "XTsatellite/" + mFileDirName + mFileName;
                    // The key is the path relative to ALBUM_PATH, built from the same pieces
                    // saveFile later joins, so a tile saved once is found on the next request.
                    if (MapImageCache.getInstance().isBitmapExit("XTsatellite/" + mFileDirName + mFileName)) {
                        //存在
                        url = new java.net.URL("file://" + mFilePath);
                    } else {
                        // The remote URL goes back to the overlay at once while a background
                        // thread downloads the same tile again to store it; the map does not wait
                        // for the save.
                        final String filePath = String.format(xtsatellite, z, x, y);
                        url = new java.net.URL(filePath);
                        // A new thread for each uncached request; failures inside it are only
                        // printed, leaving the tile uncached so a later request repeats the
                        // download.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    saveFile(getImageBitmap(getImageStream(filePath)), mFileName, mFileDirName, "XTsatellite/");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }

                    //将新的url返回出去
                    return url;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };


        // The overlay's disk cache is off; tiles persist only through the file copies written by
        // saveFile.
        TileOverlayOptions mTileOverlayOptions = new TileOverlayOptions().tileProvider(urlTileProvider)
                .diskCacheEnabled(false)  //关闭瓦片缓存
                .diskCacheSize(megabyte * 50) //以50m为单位设置缓存
                .diskCacheDir(ALBUM_PATH + "TdtSate/") //缓存路径
                .memoryCacheEnabled(true)
                .memCacheSize(megabyte * 20)
                .zIndex(-9999);
        return mTileOverlayOptions;
    }

    //设置天地图在线卫星图、影像文字
    public static TileOverlayOptions getTianDituText() {
        //接收可以动态修改URL地址的类
        UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized java.net.URL getTileUrl(int x, int y, int z) {
                java.net.URL url = null;
                try {
                    // WMTS takes TILECOL, TILEROW, TILEMATRIX, so the order here is x, y, z.
                    String s = String.format(cia_w, x, y, z);
                    //使用新的url地址
                    url = new java.net.URL(s);
                    //将新的url返回出去
                    return url;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        TileOverlayOptions mTileOverlayOptions = new TileOverlayOptions().tileProvider(urlTileProvider)
                .diskCacheEnabled(true)  //打开瓦片缓存
                .diskCacheSize(megabyte * 50) //以50m为单位设置缓存
                .diskCacheDir(ALBUM_PATH + "TdtText/") //缓存路径
                .memoryCacheEnabled(true)
                .memCacheSize(megabyte * 50)
                .zIndex(-9998);
        return mTileOverlayOptions;
    }

    //设置腾讯在线卫星地图
    public static TileOverlayOptions getTxDitu() {
        //接收可以动态修改URL地址的类
        UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized java.net.URL getTileUrl(int x, int y, int z) {
                java.net.URL url = null;

                try {
                    String mFileDirName = String.format("L%02d/", z + 1);
                    String mFileName = String.format("%s", TileXYToQuadKey(x, y, z));
                    String mFilePath = ALBUM_PATH + "TXditu/" + mFileDirName + mFileName;
                    // The cache lookup uses the original y; only the remote URL uses the flipped
                    // row, so cached names follow the same quadkey scheme as the other sources.
                    if (MapImageCache.getInstance().isBitmapExit("TXditu/" + mFileDirName + mFileName)) {
                        //存在
                        url = new java.net.URL("file://" + mFilePath);
                    } else {
                        //将原本的坐标轴通过转换，获得腾讯的瓦片坐标系（x，y）
                        int y2 = (int) Math.pow(2, z) - 1 - y;  //腾讯在影像和街景的y轴是反过来的，要进行调换
                        // Tiles sit in 16 by 16 groups: for z = 5, x = 20, y = 3, y2 = 32 - 1 - 3
                        // = 28, b = 1, d = 1, giving .../5/1/1/20_28.jpg?version=231.
                        int b = (int) Math.floor(x / 16.0);
                        int d = (int) Math.floor(y2 / 16.0);
                        final String filePath = String.format(tengxun, z, b, d) + x + "_" + y2 + ".jpg?version=231";
                        url = new java.net.URL(filePath);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    saveFile(getImageBitmap(getImageStream(filePath)), mFileName, mFileDirName, "TXditu/");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                    //将新的url返回出去
                    return url;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        TileOverlayOptions mTileOverlayOptions = new TileOverlayOptions().tileProvider(urlTileProvider)
                .diskCacheEnabled(false)  //关闭瓦片缓存
                .diskCacheSize(megabyte * 50) //以50m为单位设置缓存
                .diskCacheDir(ALBUM_PATH + "TxSat/") //缓存路径
                .memoryCacheEnabled(true)
                .memCacheSize(megabyte * 20)
                .zIndex(-9999);
        return mTileOverlayOptions;
    }

    //设置天地图在线卫星图、影像地图
    public static TileOverlayOptions getTianDituSatellite() {
        //接收可以动态修改URL地址的类
        UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized java.net.URL getTileUrl(int x, int y, int z) {
                java.net.URL url = null;

                try {
                    String mFileDirName = String.format("L%02d/", z + 1);
                    String mFileName = String.format("%s", TileXYToQuadKey(x, y, z));
                    String mFilePath = ALBUM_PATH + "Tianditu/" + mFileDirName + mFileName;
                    if (MapImageCache.getInstance().isBitmapExit("Tianditu/" + mFileDirName + mFileName)) {
                        //存在
                        url = new java.net.URL("file://" + mFilePath);
                    } else {
                        // Same WMTS order as the label layer: x, y, z.
                        final String filePath = String.format(satellite, x, y, z);
                        url = new java.net.URL(filePath);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    saveFile(getImageBitmap(getImageStream(filePath)), mFileName, mFileDirName, "Tianditu/");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }

                    //将新的url返回出去
                    return url;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };


        TileOverlayOptions mTileOverlayOptions = new TileOverlayOptions().tileProvider(urlTileProvider)
                .diskCacheEnabled(false)  //关闭瓦片缓存
                .diskCacheSize(megabyte * 50) //以50m为单位设置缓存
                .diskCacheDir(ALBUM_PATH + "TdtSate/") //缓存路径
                .memoryCacheEnabled(true)
                .memCacheSize(megabyte * 20)
                .zIndex(-9999);
        return mTileOverlayOptions;
    }

    /**
     * 获取MapBox卫星影像图
     */
    public static TileOverlayOptions getMapBoxSatellite() {
        //接收可以动态修改URL地址的类
        UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized java.net.URL getTileUrl(int x, int y, int z) {
                java.net.URL url = null;

                try {
                    String mFileDirName = String.format("L%02d/", z + 1);
                    String mFileName = String.format("%s", TileXYToQuadKey(x, y, z));
                    String mFilePath = ALBUM_PATH + "mapbox/" + mFileDirName + mFileName;
                    // Logs the template on every tile request, cached or not.
                    Log.d("mapbox", mapbox);
                    if (MapImageCache.getInstance().isBitmapExit("mapbox/" + mFileDirName + mFileName)) {
                        //存在
                        url = new java.net.URL("file://" + mFilePath);
                    } else {
                        /*z,x,y  x为列 y为行  z为等级*/
                        final String filePath = String.format(mapbox, z, x, y);
                        // Remote tile URL from the template; the background thread below stores it
                        // under mapbox/.
                        url = new java.net.URL(filePath);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    saveFile(getImageBitmap(getImageStream(filePath)), mFileName, mFileDirName, "mapbox/");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }

                    //将新的url返回出去
                    return url;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };


        TileOverlayOptions mTileOverlayOptions = new TileOverlayOptions().tileProvider(urlTileProvider)
                .diskCacheEnabled(false)  //关闭瓦片缓存
                .diskCacheSize(megabyte * 100) //以100m为单位设置缓存
                .diskCacheDir(ALBUM_PATH + "Mapboxsate/") //缓存路径
                .memoryCacheEnabled(true)
                .memCacheSize(megabyte * 20)
                .zIndex(-9999);
        return mTileOverlayOptions;
    }

    /**
     * Reads the whole stream into memory, then decodes it; a null stream, as getImageStream gives
     * for a non-200 reply, returns null so saveFile writes nothing.
     */
    public static Bitmap getImageBitmap(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        int BUFFER_SIZE = 1024 * 4;
        byte[] byteArray = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = -1;
        try {
            // Each chunk makes a new array sized old length plus len and copies both parts in:
            // reads of 4096 then 1000 bytes give arrays of 4096 then 5096 bytes. A read error is
            // printed and whatever was read so far is decoded.
            while ((len = inputStream.read(buffer)) != -1) {
                byte[] newByteArray = new byte[(byteArray == null ? 0 : byteArray.length) + len];
                if (byteArray != null) {
                    System.arraycopy(byteArray, 0, newByteArray, 0, byteArray.length);
                    System.arraycopy(buffer, 0, newByteArray, byteArray.length, len);
                } else {
                    System.arraycopy(buffer, 0, newByteArray, 0, len);
                }
                byteArray = newByteArray;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // BitmapFactory returns null for bytes that are not a decodable image, which again makes
        // saveFile return without writing.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * 保存bitmap到本地
     */
    public static void saveFile(Bitmap bm, String fileName, String filedirName, String path) throws IOException {
        // A failed download or decode ends here with no file created.
        if (bm == null) {
            return;
        }
        try {
            // The source folder and then the zoom folder are each made one level deep with mkdir,
            // so their parent, ALBUM_PATH, must already exist.
            File dir = new File(ALBUM_PATH + path);
            if (!dir.exists())
                dir.mkdir();
            File dirfile = new File(dir.getAbsolutePath(), filedirName);
            if (!dirfile.exists())
                dirfile.mkdir();
            File myCaptureFile = new File(dirfile.getAbsolutePath(), fileName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                    myCaptureFile));
            // Stored as JPEG at quality 80 whatever format the tile arrived in; the file name
            // carries no extension.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            // IOExceptions from creating or writing the file are printed here instead of reaching
            // the caller.
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 瓦片坐标XY转四叉树数字串
     */
    public static String TileXYToQuadKey(int x, int y, int level) {
        // Builds the quadkey used as the cached tile's file name: one digit per zoom level, so
        // level z gives z digits.
        StringBuilder tileKey = new StringBuilder();
        // Bits are taken from the highest level down; a set x bit adds 1 and a set y bit adds 2.
        // For x = 3, y = 5, level 3: mask 4 gives 2, mask 2 gives 1, mask 1 gives 3, so "213".
        for (int i = level; i > 0; i--) {
            char digit = '0';
            int mask = 1 << (i - 1);
            if ((x & mask) != 0) {
                digit++;
            }
            if ((y & mask) != 0) {
                digit++;
                digit++;
            }
            tileKey.append(digit);
        }
        return tileKey.toString();
    }

    /**
     * 得到图片输入流
     */
    public static InputStream getImageStream(String path) throws Exception {
        // Opens a GET request for a tile URL and hands back the body stream for getImageBitmap.
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect phase is bounded, at 5 seconds; no read timeout is set here.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        // Any status other than 200 yields null, which getImageBitmap and saveFile pass through
        // without writing.
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();

        }
        return null;
    }

    /**
     * Deletes files under path, descending into subdirectories; returns false when path is missing
     * or is not a directory.
     */
    public static boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        // Names are joined with a separator only when path does not already end with one.
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            // Files are deleted; subdirectories are emptied by recursion but left in place. flag
            // turns true only when a subdirectory is met, so a folder holding only files returns
            // false after they are deleted.
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // The recursive path is built with "/" rather than File.separator, and its result
                // is not used.
                delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
                flag = true;
            }
        }
        return flag;
    }
}
