/*
 * Draws the stored points, polylines and polygons on an AMap map over a chosen base layer and lets
 * the user pick a rectangle, either by two taps or from the bounds of the data. It then estimates
 * the output size and exports that rectangle as one stitched image. Pressing start runs startPic,
 * which moves the camera to the first grid cell via initPictrueData and schedules sharephoto. Each
 * screenshot callback stores the frame, and scrollAndCapture moves the camera one screen before
 * scheduling the next shot, until size reaches total. CombineImage then merges bitmapList into a
 * widthSize by heightSize picture, which is written through MediaStore and offered to a share
 * chooser. The view's pixel size (width, height) must be known before any grid arithmetic, because
 * it is the divisor.
 */
package com.zalronex.coordinatemap.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonHoleOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.zalronex.coordinatemap.Class.AssetCopyer;
import com.zalronex.coordinatemap.Class.CombineImage;
import com.zalronex.coordinatemap.Class.MapBitmap;
import com.zalronex.coordinatemap.Class.MapsType;
import com.zalronex.coordinatemap.Class.PointDataParcel;
import com.zalronex.coordinatemap.Class.StringToPoint;
import com.zalronex.coordinatemap.Class.ToastUtil;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.MapSource.DnsUtils;
import com.zalronex.coordinatemap.MapSource.GoogleMapUtil;
import com.zalronex.coordinatemap.MapSource.TiandituSorce;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.computing.DataItem;
import com.zalronex.coordinatemap.computing.Location3TheConvert;
import com.zalronex.coordinatemap.widget.TextMarker;
import com.zalronex.greendao.PointData;
import com.zalronex.greendao.SqlPolygon;
import com.zalronex.greendao.SqlPolyline;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for map taps, which build the export rectangle, and for camera changes, which refresh
 * the zoom label and size estimate.
 */
public class PicktureActivity extends AppCompatActivity implements AMap.OnMapClickListener, AMap.OnCameraChangeListener {
    @BindView(R.id.map)
    MapView mMapView;
    /**
     * Request code for the layer picker started from the layer button; onActivityResult only acts
     * on a result carrying this code.
     */
    private int REQUEST = 1000;
    private AMap aMap;
    private CustomMapStyleOptions customMapStyleOptions;
    private TileOverlay tileOverlay, tiandituOverlay;
    /**
     * Maptype is the layer code given to setMaptype and used for the size estimate; mapcoordinate
     * selects the coordinate conversion that Location3TheConvert and StringToPoint apply to stored
     * data.
     */
    private int Maptype, mapstyle, mapcoordinate;
    LatLngBounds.Builder builder;
    List<MyItem> items;
    /**
     * widthSize and heightSize are the grid's column and row counts, measured in map-view screens;
     * width and height are the map view's pixel size, set in onWindowFocusChanged.
     */
    int widthSize = 0;
    int heightSize = 0;
    int width;
    int height;
    /**
     * Counts the frames captured so far in the current export; startPic resets it to 0 and the
     * capture loop stops once it equals total.
     */
    private int size = 0;//一共截取图片张数
    private int total=0;
    /**
     * Corners of the rectangle being drawn by taps; both null means the next tap starts a new
     * rectangle.
     */
    private LatLng latLngfirst = null;
    private LatLng latLngsecond = null;
    String zoom;
    private Marker marker;
    private BitmapDescriptor Bigcircle;
    /**
     * The current export rectangle, set either by showdata from the data bounds or by onMapClick
     * from two taps; startPic requires it to be non-null.
     */
    private Polygon amapPolygon;
    private SharedPreferences spfmaps;
    private boolean isCaptureInProgress = false;
    /**
     * Frames of the current export in capture order (row by row), combined at the end; they stay
     * in the list until startPic clears it.
     */
    List<Bitmap> bitmapList;
    /**
     * Estimated output size in megabytes, computed by setContent and compared against the limits
     * in onClick.
     */
    float mapsize=0;
    private MapBitmap mapBitmap;
    public ClusterManager<MyItem> mClusterManager;
    SharedPreferences prefs;
    @BindView(R.id.textsize)
    TextView textView;
    LatLngBounds mLatLngBounds;
    /**
     * Captured once in initView and used to convert between geographic positions and screen pixels
     * for the grid.
     */
    private Projection projection;//经纬度转换

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickture);
        ButterKnife.bind(this);
        // The map view gets its lifecycle call before initView asks it for the map.
        mMapView.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
    }

    private void initView() {
        mapBitmap = new MapBitmap(this);
        // The dialog has to exist before showdata runs at the end of initView, because showdata
        // shows it immediately.
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        spfmaps = getSharedPreferences("spfmaps", MODE_PRIVATE);
        //初始化
        aMap = mMapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        // A negative bottom margin pushes the map logo below the visible area.
        uiSettings.setLogoBottomMargin(-100);//隐藏logo
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        AMapOptions aMapOptions = new AMapOptions();
        aMapOptions.tiltGesturesEnabled(false);
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);
        customMapStyleOptions = new CustomMapStyleOptions();
        // Style data read from assets; setMaptype only applies it for layer codes above 1.
        customMapStyleOptions.setStyleData(AssetCopyer.getbyte(this, "style.data"));
        customMapStyleOptions.setStyleExtraData(AssetCopyer.getbyte(this, "style_extra.data"));
        //获取地图类型
        int savedStyle = spfmaps.getInt("mapstyle", 0);
        // Defaults used on first run: layer 0 and coordinate mode 2.
        mapcoordinate = spfmaps.getInt("coordiname", 2);
        Maptype = savedStyle;
        setMaptype(Maptype);
        //标记
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setImageResource(R.drawable.bigcircle);
        // The view is turned into a marker icon once and reused for every first-corner marker
        // placed in onMapClick.
        Bigcircle = BitmapDescriptorFactory.fromView(imageView);
        projection = aMap.getProjection();
        DisplayMetrics dm = new DisplayMetrics();
        bitmapList = new ArrayList<>();
        // The cluster manager draws the point markers, using MyItem.getBitmapDescriptor for each
        // icon.
        mClusterManager = new ClusterManager<>(this, aMap);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mClusterManager.setCluster(false);
        // true makes showdata fit the camera to the data once it has been drawn.
        showdata(true);
    }


    //开始截屏
    private void scrollAndCapture(final boolean isScroll) {
        // The grid is traversed row by row: scroll right one screen, and after the last column
        // jump back to the first column and go down one screen. With widthSize 3 and heightSize 2
        // (total 6), size 1 and 2 scroll right, size 3 (3 % 3 == 0) scrolls by (-2*width, height),
        // size 4 and 5 scroll right, and size 6 equals total, so this method isn't called again.
        if (isScroll) {
            //当前地图的中心不是划分格子的最后一个格子
            //滚动逻辑：先向右滚动，到行尾后向下滚动并回到行首。

            if (size % widthSize == 0 && size > 0) {
                //向下滚动，再向左滚动。
                aMap.moveCamera(CameraUpdateFactory.scrollBy(-width * (widthSize - 1), height));
            } else {
                //向右滚动
                aMap.moveCamera(CameraUpdateFactory.scrollBy(width, 0));
            }
        } else {//从0开始
            // A retry after an unfinished render: the camera stays put and the tiles reload, so
            // the same cell is captured again.
            aMap.reloadMap();//重新加载地图瓦片
        }

        // Each call creates a new Timer whose single task takes the screenshot one second later,
        // which gives the tiles time to draw at the new camera position.
        TimerTask task = new TimerTask() {
            public void run() {
                sharephoto();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 1000);
    }

    private void sharephoto() {
        // Only the two-argument callback is used; its status tells whether the map had finished
        // rendering when the shot was taken.
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int tag) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
                // A null bitmap returns without scheduling another capture, so the sequence stops
                // at that point.
                if (bitmap == null) return;
                try {
                    final StringBuffer buffer = new StringBuffer();
                    //纵向滚动直到达到边缘
                    if (tag != 0) {
                        final Bitmap copy = Bitmap.createBitmap(bitmap);
                        bitmapList.add(copy);
                        // size is raised before the comparison, so once the last cell is stored,
                        // size == total and the stitching branch runs instead of another scroll.
                        size++;
                        if (size < total) {
                            scrollAndCapture(true);
                        } else {
                            // Below API 29 the image is written to a file path under DCIM/Camera;
                            // from API 29 on it goes through a MediaStore insert with a relative
                            // path.
                            if (Build.VERSION.SDK_INT < 29) {
                                String rootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
                                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss");
                                final String fileName = dateformat.format(new Date()) + ".jpg";
                                final File imageFile = new File(rootDir, fileName);
                                // The stream is opened on the callback's thread, so a
                                // FileNotFoundException here is reported by the catch at the end
                                // of this method.
                                final FileOutputStream out = new FileOutputStream(imageFile);

                                // A one-element array lets the io-thread code store the inserted
                                // URI where the main-thread consumer can read it.
                                final Uri[] imageUri = {null};
                                // Combining, compressing and MediaStore registration run on the io
                                // scheduler; the consumer runs on the main thread, where it can
                                // dismiss the dialog and start the chooser.
                                Observable.create(new ObservableOnSubscribe<String>() {
                                    @Override
                                    public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                                        // Lays the stored frames out as widthSize columns by
                                        // heightSize rows, matching the order in which
                                        // scrollAndCapture visited the cells.
                                        Bitmap finallbitmap = CombineImage.combineImage(bitmapList, widthSize, heightSize);
                                        // For PNG the quality argument has no effect, because the
                                        // format is lossless.
                                        finallbitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        buffer.append("地图渲染完成");
                                        // The combined bitmap is recycled right after compressing;
                                        // the individual frames stay in bitmapList.
                                        finallbitmap.recycle();
                                        final ContentValues values = new ContentValues();
                                        // Registers the file written at that absolute path in
                                        // MediaStore, and the URI returned by the insert is what
                                        // gets shared.
                                        values.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
                                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                                        ContentResolver contentResolver = getContentResolver();
                                        imageUri[0] = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                        // Asks the media scanner to index the new image so gallery
                                        // apps can list it.
                                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        intent.setData(imageUri[0]);
                                        PicktureActivity.this.sendBroadcast(intent);
                                        try {
                                            out.flush();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            out.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // Only a successful pass emits; the consumer then runs
                                        // once.
                                        emitter.onNext("true");
                                    }
                                }).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<String>() {
                                            // Dismisses the progress dialog, shows the message
                                            // collected in buffer, and offers the image URI to any
                                            // app that accepts ACTION_SEND.
                                            @Override
                                            public void accept(String s) throws Exception {
                                                dialog.dismiss();
                                                ToastUtil.show(getApplicationContext(), buffer.toString());
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_SEND);
                                                intent.putExtra(Intent.EXTRA_STREAM, imageUri[0]);
                                                intent.setType("*/*");
                                                startActivity(Intent.createChooser(intent, "分享到"));
                                            }
                                        });
                            } else {
                                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss");
                                final String fileName = dateformat.format(new Date()) + ".jpg";
                                // On API 29 and up MediaStore chooses the file location from
                                // DISPLAY_NAME and RELATIVE_PATH, so no file path is built.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                                final ContentResolver contentResolver = getContentResolver();
                                //insertUri
                                final Uri insertUriAndroidQ = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                // insert returns null when MediaStore refuses the entry; the
                                // export ends here with a failure toast.
                                if (insertUriAndroidQ == null) {                //错误处理
                                    dialog.dismiss();
                                    ToastUtil.show(PicktureActivity.this, "图片保存失败");
                                    return;
                                }
                                // openOutputStream can throw FileNotFoundException, which is
                                // handled by the catch below.
                                final OutputStream os = contentResolver.openOutputStream(insertUriAndroidQ);
                                // Same combine-and-compress pipeline as the pre-29 branch, writing
                                // to the MediaStore stream instead of a file.
                                Observable.create(new ObservableOnSubscribe<String>() {
                                    @Override
                                    public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                                        Bitmap finallbitmap = CombineImage.combineImage(bitmapList, widthSize, heightSize);
                                        finallbitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                                        buffer.append("地图渲染完成");
                                        finallbitmap.recycle();
                                        try {
                                            os.flush();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            os.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        emitter.onNext("true");
                                    }
                                }).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<String>() {
                                            // Shares the MediaStore URI from the insert above.
                                            @Override
                                            public void accept(String s) throws Exception {
                                                dialog.dismiss();
                                                ToastUtil.show(getApplicationContext(), buffer.toString());
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_SEND);
                                                intent.putExtra(Intent.EXTRA_STREAM, insertUriAndroidQ);
                                                intent.setType("*/*");
                                                startActivity(Intent.createChooser(intent, "分享到"));
                                            }
                                        });
                            }
                        }
                    } else {
                        // Reached for status 0: the frame is discarded and size is not
                        // incremented.
                        scrollAndCapture(false);
                    }
                } catch (FileNotFoundException e) {
                    // Any file-opening failure in either branch ends the export with the dialog
                    // dismissed and a failure toast.
                    e.printStackTrace();
                    dialog.dismiss();
                    ToastUtil.show(PicktureActivity.this, "图片保存失败");
                }
            }
        });
    }

    /**
     * Three buttons: the layer picker, help, and start export.
     */
    @OnClick({R.id.imgbtn_help, R.id.fab_start, R.id.imgbtn_layer})
    public void onClick(View view) {
        switch (view.getId()) {
            // The chosen layer comes back through onActivityResult.
            case R.id.imgbtn_layer:
                Intent intent = new Intent();
                intent.setClass(PicktureActivity.this, MapsActivity.class);
                startActivityForResult(intent, REQUEST);
                break;
            case R.id.imgbtn_help:
                help();
                break;
            // The export path first checks membership, then compares the size estimate against the
            // layer's limit before startPic.
            case R.id.fab_start:
                // When SpUtils.getVip() returns 0, two upgrade dialogs are built and shown and no
                // export starts; any other value goes on to the size check.
                if (SpUtils.getVip() == 0) {
                    AlertDialog.Builder alertbbb = new AlertDialog.Builder(PicktureActivity.this);
                    alertbbb.setTitle("帮助");
                    alertbbb.setMessage("GOOGLE卫星图仅支持会员导出，请选择其它地图");
                    alertbbb.setPositiveButton("升级会员", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(PicktureActivity.this, VipSetActivity.class);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertbbb.show();
                }
                if (SpUtils.getVip() == 0) {
                    AlertDialog.Builder alertbbb = new AlertDialog.Builder(PicktureActivity.this);
                    alertbbb.setTitle("帮助");
                    alertbbb.setMessage("该功能仅支持会员用户");
                    alertbbb.setPositiveButton("升级会员", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(PicktureActivity.this, VipSetActivity.class);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertbbb.show();
                } else {

                    // Layer 1 allows an estimate up to 100 MB, every other layer up to 30 MB;
                    // above the limit a warning lets the user continue or cancel.
                    if (Maptype == 1) {
                        if (mapsize > 100) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PicktureActivity.this);
                            alertDialog.setTitle("警告");
                            alertDialog.setMessage("矢量图最大30M，卫星图最大100M，超过该数据由于手机硬件问题会导致图片无法生成");
                            alertDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startPic();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.show();
                        } else {
                            startPic();
                        }
                    } else {
                        if (mapsize > 30) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PicktureActivity.this);
                            alertDialog.setTitle("警告");
                            alertDialog.setMessage("矢量图最大30M，卫星图最大100M，超过该数据由于手机硬件问题会导致图片无法生成");
                            alertDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startPic();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.show();
                        } else {
                            startPic();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Begins an export of the rectangle in amapPolygon; without one it only shows a toast.
     */
    private void startPic(){

        if (amapPolygon == null) {
            Toast.makeText(this, "请先选着边界", Toast.LENGTH_SHORT).show();
        } else {
            if (amapPolygon != null) {
                // The red rectangle is taken off the map so it doesn't appear in the captured
                // frames.
                amapPolygon.remove();
            }

            // Resets the frame counter and drops frames from a previous export before the new grid
            // is captured.
            size=0;
            bitmapList.clear();
            // The dialog stays up until the share step or a failure path dismisses it.
            dialog.setMessage("耗时较长，请耐心等待");
            dialog.show();
            // Recomputes widthSize, heightSize and total for the rectangle and moves the camera so
            // the first frame covers the first grid cell.
            initPictrueData(amapPolygon.getPoints());
            // The first shot is taken after 300 ms; later shots are scheduled by scrollAndCapture
            // with a one-second delay.
            TimerTask task = new TimerTask() {
                public void run() {
                    sharephoto();
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 300);
        }
    }

    public void help() {
        AlertDialog.Builder alertbbb = new AlertDialog.Builder(PicktureActivity.this);
        alertbbb.setTitle("帮助");
        alertbbb.setMessage(R.string.pic_help);
        alertbbb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertbbb.show();
    }

    @Override
    protected void onDestroy() {
        // The map view gets its destroy call, then the marker icon and the cached marker bitmaps
        // are released.
        super.onDestroy();
        mMapView.onDestroy();
        Bigcircle.recycle();
        mapBitmap.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the layer picker changes the layer; showdata below runs
        // for every returned result.
        if (resultCode == RESULT_OK && requestCode == REQUEST) {
            // Maps the picker's code to a layer code and coordinate mode: codes 3 and 4 use
            // coordinate mode 0, the others mode 2.
            int mapstylecode = data.getExtras().getInt(MapsType.MAPNAME);
            switch (mapstylecode) {
                // Only code 0 writes the choice to preferences, so only that choice is what
                // initView restores on the next start.
                case 0:
                    SharedPreferences.Editor mapsedtior = spfmaps.edit();
                    mapstyle = 0;
                    mapcoordinate = 2;
                    mapsedtior.putInt("mapstyle", mapstyle);
                    mapsedtior.putInt("coordiname", mapcoordinate);
                    mapsedtior.commit();
                    break;
                case 1:
                    mapstyle = 1;
                    mapcoordinate = 2;
                    break;
                case 2:
                    mapstyle = 2;
                    mapcoordinate = 2;
                    break;
                case 3:
                    mapstyle = 3;
                    mapcoordinate = 0;
                    break;
                case 4:
                    mapstyle = 4;
                    mapcoordinate = 0;
                    break;
                case 5:
                    mapstyle = 5;
                    mapcoordinate = 2;
                    break;
                default:
                    break;
            }
            // An unknown code leaves mapstyle at its previous value (0 before any choice), and
            // Maptype takes that value.
            Maptype = mapstyle;
        }
        // Redraws the data on the new layer without moving the camera (showall is false).
        showdata(false);
    }

    //设置地图图层
    @SuppressLint("HandlerLeak")
    public void setMaptype(final int maptype) {
        // Old overlays are removed and their tile caches cleared, so tiles from the previous
        // source aren't drawn under the new one.
        if (tileOverlay != null) {
            tileOverlay.remove();//先移除图层，再开始切换
            tileOverlay.clearTileCache();
            tileOverlay.setVisible(false);
        }

        if (tiandituOverlay != null) {
            tiandituOverlay.remove();//先移除图层，再开始切换
            tiandituOverlay.clearTileCache();
            tiandituOverlay.setVisible(false);
        }
        // Codes above 1 switch to the normal map with the custom style from assets enabled,
        // underneath the tile overlays added below.
        if (maptype > 1) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);//默认地图
            customMapStyleOptions.setEnable(true);
            aMap.setCustomMapStyle(customMapStyleOptions);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 0 is the normal map and 1 is satellite; 2 and 5 add one tile overlay; 3 and 4
                // add a label overlay and an imagery overlay; 6 adds the overlay from
                // GoogleMapUtil.
                switch (maptype) {
                    case 0:
                        aMap.setMapType(AMap.MAP_TYPE_NORMAL);//默认地图
                        break;
                    case 1:
                        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//默认卫星
                        break;
                    // For codes 3 and 4 the label overlay is added first and kept in
                    // tiandituOverlay, so the removal code above can drop both overlays
                    // separately.
                    case 3:
                        tiandituOverlay = aMap.addTileOverlay(TiandituSorce.getTianDituText());
                        tileOverlay = aMap.addTileOverlay(TiandituSorce.getTianDituSatellite());
                        break;
                    case 4:
                        tiandituOverlay = aMap.addTileOverlay(TiandituSorce.getxtext());
                        tileOverlay = aMap.addTileOverlay(TiandituSorce.getxtSatellite());
                        break;
                    case 5:
                        tileOverlay = aMap.addTileOverlay(TiandituSorce.getMapBoxSatellite());
                        break;
                    case 2:
                        tileOverlay = aMap.addTileOverlay(TiandituSorce.getTxDitu());
                        break;
                    case 6:
                        // For code 6 DnsUtils.isconect is called once on a new thread with the
                        // first template and once on the Handler's thread with the second, before
                        // the overlay is added.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DnsUtils.isconect("http://t2.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY");
                            }
                        }).start();
                        DnsUtils.isconect("http://mt2.google.com/vt/lyrs=y,traffic&x=%d&y=%d&z=%d&s=Galil&scale=2");
                        tileOverlay = aMap.addTileOverlay(GoogleMapUtil.getGooleMapsatelliteOverlayOptions());
                        break;
                    default:
                        break;
                }
            }
        }, 300);
        // Maptype is updated at once, before the delayed switch runs, so setContent and onClick
        // already see the new code.
        Maptype = maptype;
    }

    /**
     * Progress dialog shared by data loading and export; created in initView.
     */
    private ProgressDialog dialog;

    //先去查找分包范围，绘制多边形
    public void showdata(final boolean showall) {
        // Shows the dialog, clears all drawings from the map (including the export rectangle) and
        // reapplies the current layer.
        dialog.show();
        aMap.clear();//清空
        setMaptype(Maptype);

        // items is reused between calls; it and the cluster manager are both emptied so points
        // aren't added twice on a redraw.
        if (items==null){
            items=new ArrayList<>();
        }else {
            items.clear();
        }
        mClusterManager.clearItems();
        // A new bounds builder each run, so the default rectangle covers only the data drawn now.
        builder = null;
        builder = new LatLngBounds.Builder();
        // The three lists are read on the calling thread; conversion and drawing run in the
        // io-scheduled block below.
        final List<PointData> pointdatas = data.getShowPoints();
        final List<SqlPolyline> polylines = data.getShowPolylines();
        final List<SqlPolygon> polygons = data.getShowPolygons();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                // Set when any of the three lists is non-empty; it decides whether the bounds are
                // built and the default rectangle is drawn.
                Boolean ispoint=false;
                if (pointdatas.size()>0){
                    DataItem dataItem;
                    for (PointData pointData : pointdatas) {
                        dataItem=new DataItem();
                        final String pointname = pointData.getName();
                        try {
                            // A point whose conversion throws NumberFormatException or
                            // NullPointerException is skipped and doesn't affect the bounds.
                            LatLng latLng = Location3TheConvert.getlatlng(pointData,mapcoordinate);
                            if (pointData != null) {
                                long fileid = 0;
                                // Uses the file id when present, otherwise the OlfileId value.
                                if (pointData.getFileId() != null) {
                                    fileid = pointData.getFileId();
                                } else {
                                    fileid = pointData.getOlfileId();
                                }
                                PointDataParcel pointdataparcel = setPointdataParcel(fileid, pointData);
                                dataItem.setName(pointname);
                                dataItem.setLatLng(latLng);
                                dataItem.setPointDataParcel(pointdataparcel);
                                dataItem.setPointDataParcel(pointdataparcel);
                                items.add(new MyItem(latLng, dataItem));
                                builder.include(latLng);
                            }
                        } catch (NumberFormatException e) {
                        } catch (NullPointerException ff) {
                        }
                    }
                    ispoint=true;
                }
                // Every polyline point enters the bounds, but a line is drawn only with at least
                // two points; the width is at least 2 and the colour defaults to blue.
                if (polylines.size()>0){
                    for (SqlPolyline sqlPolyline : polylines) {
                        List<LatLng> latLngs = StringToPoint.getGdPoints(sqlPolyline.getPoints(),mapcoordinate);
                        int width, color;
                        if (sqlPolyline.getWidth() != null) {
                            width = sqlPolyline.getWidth();
                            // Widths of 0 or 1 are raised to 2, the smallest stroke drawn.
                            if (width < 2) {
                                width = 2;
                            }
                        } else {
                            width = 2;
                        }
                        if (sqlPolyline.getColor() != null) {
                            color = sqlPolyline.getColor();
                        } else {
                            color = Color.BLUE;
                        }
                        for (LatLng latLng : latLngs) {
                            builder.include(latLng);
                        }
                        if (latLngs.size() >= 2) {
                            PolylineOptions mapPolyline = new PolylineOptions().width(width).color(color).addAll(latLngs);
                            Polyline polyline = aMap.addPolyline(mapPolyline);
                            polyline.setZIndex(1);
                        }
                    }
                    ispoint=true;
                }
                // For each polygon the first ring is the outline and extends the bounds; later
                // rings become holes and don't change the bounds.
                if (polygons.size() > 0) {
                    LatLng latLng;
                    for (SqlPolygon sqlPolygon : polygons) {
                        List<List<LatLng>> points = StringToPoint.getPolyGonPoints(sqlPolygon.getPoints(), mapcoordinate);
                        List<LatLng> latLngs = points.get(0);
                        for (int j = 0; j < latLngs.size(); j++) {
                            latLng = latLngs.get(j);
                            builder.include(latLng);
                        }
                        int color, width;
                        if (sqlPolygon.getColor() != null) {
                            color = sqlPolygon.getColor();
                        } else {
                            color = Color.BLUE;
                        }
                        if (sqlPolygon.getWidth() != null) {
                            width = sqlPolygon.getWidth();
                            if (sqlPolygon.getWidth() < 2) {
                                width = 2;
                            }
                        } else {
                            width = 2;
                        }
                        // Fill defaults to the app's area colour unless the polygon stores its own
                        // inner colour.
                        int areacolor = getResources().getColor(R.color.area_fill_color);
                        if (sqlPolygon.getInnercolor() != null) {
                            areacolor = sqlPolygon.getInnercolor();
                        }
                        PolygonOptions polygonOptions = new PolygonOptions().addAll(latLngs).strokeWidth(width).strokeColor(color).fillColor(areacolor);
                        if (points.size() > 1) {
                            for (int i = 1; i < points.size(); i++) {
                                PolygonHoleOptions holeOptions = new PolygonHoleOptions();
                                holeOptions.addAll(points.get(i));
                                polygonOptions.addHoles(holeOptions);
                            }
                        }
                        Polygon polygon = aMap.addPolygon(polygonOptions);
                        polygon.setZIndex(1);
                    }
                    ispoint=true;
                }
                // The result string tells the main thread whether there is anything to frame.
                if (ispoint){
                    emitter.onNext("true");
                }else {
                    emitter.onNext("false");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // With data present, the bounds become the default export rectangle
                        // (zIndex 1, below tap-drawn ones at 10) and the points go to the cluster
                        // manager.
                        if (s.equals("true")){
                            mLatLngBounds = builder.build();
                            amapPolygon = aMap.addPolygon(new PolygonOptions().addAll(createRectangle(mLatLngBounds.northeast,mLatLngBounds.southwest )).fillColor(getResources().getColor(R.color.area_fill_color)).strokeColor(Color.RED).strokeWidth(5));
                            amapPolygon.setZIndex(1);
                            mClusterManager.addItems(items);
                            // Only the first load fits the camera to the data with 10 px padding;
                            // redraws after a layer change keep the current view.
                            if (showall) {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBounds, 10));
                            }
                        }
                        // Runs for both results, so the dialog is dismissed and markers are
                        // re-clustered even with no data.
                        dialog.dismiss();
                        mClusterManager.cluster();
                    }
                });
    }

    /**
     * Builds the parcel attached to each marker item from the point's stored fields, with the
     * given file id.
     */
    public PointDataParcel setPointdataParcel(long fileid, PointData pointData) {
        PointDataParcel pointdataparcel = new PointDataParcel();
        pointdataparcel.setActivity("datananageractivty");
        pointdataparcel.setAddress(pointData.getAddress());
        pointdataparcel.setPointname(pointData.getName());
        pointdataparcel.setAltitude(pointData.getAltitude());
        pointdataparcel.setGcjLatitude(pointData.getGcjlatitude());
        pointdataparcel.setGcjLongitude(pointData.getGcjlongitude());
        pointdataparcel.setWgsLatitude(pointData.getWgslatitude());
        pointdataparcel.setWgsLongitude(pointData.getWgslongitude());
        pointdataparcel.setDescribe(pointData.getDescribe());
        pointdataparcel.setPointdataid(pointData.getId());
        pointdataparcel.setFileid(fileid);
        return pointdataparcel;
    }
    @Override
    public void onMapClick(LatLng latLng) {
        // Two-tap state machine: the first tap removes the old rectangle and marks a corner, the
        // second builds the rectangle from both corners.
        if (latLngfirst == null) {
            if (amapPolygon!=null){
                amapPolygon.remove();
            }
            // The first corner is shown with the big-circle marker centred on the tapped position.
            latLngfirst = new LatLng(latLng.latitude, latLng.longitude);
            MarkerOptions markerOptions = new MarkerOptions().icon(Bigcircle).position(latLngfirst).anchor(0.5f, 0.5f);
            marker = aMap.addMarker(markerOptions);
        } else if (latLngsecond == null) {
            if (marker != null) {
                marker.remove();
            }
            latLngsecond = new LatLng(latLng.latitude, latLng.longitude);
            amapPolygon = aMap.addPolygon(new PolygonOptions()
                    .addAll(createRectangle(latLngfirst, latLngsecond))
                    .fillColor(getResources().getColor(R.color.area_fill_color))
                    .strokeColor(Color.RED)
                    .strokeWidth(5));
            // Tap-drawn rectangles sit above data shapes, which use zIndex 1.
            amapPolygon.setZIndex(10);
            // Both corners are cleared so the third tap begins a new rectangle.
            latLngfirst = null;
            latLngsecond = null;
            // Refreshes the grid size and megabyte estimate for the new rectangle.
            setContent();
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The zoom is kept to one decimal for the label, e.g. 15.26 becomes "15.3".
        DecimalFormat df = new DecimalFormat("0.0");
        zoom = df.format(cameraPosition.zoom);
        // The rectangle's pixel size changes with zoom, so the estimate is recalculated after
        // every camera move.
        setContent();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Size is read only when the window has focus, once the view is laid out; setContent and
        // initPictrueData divide by these values, so they must be non-zero first.
        if (hasFocus) {
            width = mMapView.getWidth();
            height = mMapView.getHeight();
        }
    }

    /**
     * Shows the zoom and, if a rectangle exists, the number of screens needed to cover it and the
     * resulting megabyte estimate.
     */
    private void setContent() {
        String content = "当前地图" + zoom + "级";
        if (amapPolygon != null && amapPolygon.getPoints() != null) {
            List<LatLng> list = amapPolygon.getPoints();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng lat : list) {
                builder.include(lat);
            }
            LatLngBounds mLatLngBoundsb = builder.build();
            LatLng neLatlng = mLatLngBoundsb.northeast;
            LatLng swLatlng = mLatLngBoundsb.southwest;
            LatLng nwLatlng = new LatLng(neLatlng.latitude, swLatlng.longitude);
            Point nwPoint = projection.toScreenLocation(nwLatlng);
            Point swPoint = projection.toScreenLocation(swLatlng);
            Point nePoint = projection.toScreenLocation(neLatlng);
            // Pixel extent comes from the screen positions of the north-west, south-west and
            // north-east corners at the current zoom.
            int pictureWidth = nePoint.x - nwPoint.x;
            int pictureHeight = swPoint.y - nwPoint.y;
            // Integer division plus one always rounds up, adding a column or row even on an exact
            // multiple. Example: 2500 px wide on a 1080 px view gives 2 + 1 = 3 columns; 1800 px
            // high on a 1920 px view gives 0 + 1 = 1 row, so total is 3.
            widthSize = (pictureWidth / width) + 1;
            heightSize = (pictureHeight / height) + 1;
            total = widthSize * heightSize;
            // Per-frame megabyte estimate: 3 for satellite (code 1), 0.6 for codes 0, 2, 3 and 4;
            // other codes keep the previous estimate. With total 3 that gives 9 MB or 1.8 MB.
            switch (Maptype) {
                case 1:
                    mapsize = total * 3;
                    break;
                case 0:
                    mapsize = (float) (total * 0.6);
                    break;
                case 2:
                    mapsize = (float) (total * 0.6);
                    break;
                case 3:
                    mapsize = (float) (total * 0.6);
                    break;
                case 4:
                    mapsize = (float) (total * 0.6);
                    break;
                default:
                    break;
            }
            content = "当前地图层" + zoom + "级\n预计照片大小" + (float) mapsize + "M";
        }
        textView.setText(content);
    }

    /**
     * 以两个对角点作为矩形的对角线，创建矩形
     *
     * @param latLng1 第一个角点
     * @param latLng2 第二个角点
     * @return 由两个角点得到的四个点表示的矩形
     */

    private List<LatLng> createRectangle(LatLng latLng1, LatLng latLng2) {
        // Takes the centre and half-differences of the two corners and returns the four corners in
        // order. Example: (30,120) and (31,121) give centre (30.5,120.5) and differences -1,
        // producing (31,121), (31,120), (30,120), (30,121), whatever the tap order.
        LatLng center = new LatLng((latLng1.latitude + latLng2.latitude) / 2,
                (latLng1.longitude + latLng2.longitude) / 2);
        double diffLat = latLng1.latitude - latLng2.latitude;
        double diffLng = latLng1.longitude - latLng2.longitude;
        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(new LatLng(center.latitude - diffLat / 2, center.longitude - diffLng / 2));
        latLngs.add(new LatLng(center.latitude - diffLat / 2, center.longitude + diffLng / 2));
        latLngs.add(new LatLng(center.latitude + diffLat / 2, center.longitude + diffLng / 2));
        latLngs.add(new LatLng(center.latitude + diffLat / 2, center.longitude - diffLng / 2));
        return latLngs;
    }

    //自定义所偏移的距离
    private void initPictrueData(List<LatLng> list) {
        // Computes the grid the same way setContent does and then places the camera so the
        // rectangle sits centred inside the grid.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng lat : list) {
            builder.include(lat);
        }
        LatLngBounds mLatLngBoundsb = builder.build();
        LatLng neLatlng = mLatLngBoundsb.northeast;
        LatLng swLatlng = mLatLngBoundsb.southwest;
        LatLng nwLatlng = new LatLng(neLatlng.latitude, swLatlng.longitude);
        Point nwPoint = projection.toScreenLocation(nwLatlng);
        Point swPoint = projection.toScreenLocation(swLatlng);
        Point nePoint = projection.toScreenLocation(neLatlng);
        int pictureWidth = nePoint.x - nwPoint.x;
        int pictureHeight = swPoint.y - nwPoint.y;
        widthSize = (pictureWidth / width) + 1;
        heightSize = (pictureHeight / height) + 1;
        total = widthSize * heightSize;

        // Spare pixels in the last column, split evenly on both sides. Example: width 1080 and
        // pictureWidth 2500 leave 2500 % 1080 = 340, so 740 spare and an offset of 370; three
        // screens (3240 px) cover the rectangle with 370 px on each side.
        int kxdmoveXdis = width - (pictureWidth % width);
        int koffsetX = kxdmoveXdis / 2;
        int kxdmoveYdis = height - (pictureHeight % height);
        int koffsetY = kxdmoveYdis / 2;

        // A screen whose left and top edges sat exactly on the north-west corner would be centred
        // half a view further in; subtracting the offsets shifts that first frame up and left by
        // the padding.
        int zxx = nwPoint.x + width / 2;
        int zxy = nwPoint.y + height / 2;
        int newscreenx = zxx - koffsetX;
        int newscreeny = zxy - koffsetY;

        LatLng newlatlng = projection.fromScreenLocation(new Point(newscreenx, newscreeny));
        // moveCamera applies at once, so the first screenshot scheduled by startPic sees the first
        // cell.
        aMap.moveCamera(CameraUpdateFactory.newLatLng(newlatlng));
    }

    /**
     * Cluster item pairing a map position with the DataItem that describes the point; its icon
     * depends on the current preferences.
     */
    public class MyItem implements ClusterItem {
        private LatLng mPosition;
        private DataItem dataItem;

        public MyItem(LatLng latLng, DataItem dataItem) {
            mPosition = latLng;
            this.dataItem = dataItem;
        }

        /**
         * Keeps the item's position and its DataItem's position in step.
         */
        public void setPosition(LatLng latLng) {
            mPosition = latLng;
            dataItem.setLatLng(latLng);
        }

        @Override
        public DataItem getDataItem() {
            return dataItem;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            // Preferences are read on every call, so a changed name or marker-size setting shows
            // up at the next re-cluster.
            Boolean isNameShow = prefs.getBoolean("pre_isshow_name", true);
            String markersize = prefs.getString("pre_markersize", "1");
            Boolean Isbigie = false;
            // Marker size "1" selects the small icon; any other value selects the big one.
            if (markersize.equals("1")) {
                Isbigie = false;
            } else {
                Isbigie = true;
            }
            // The point is looked up again by the id stored in the parcel to pick its icon
            // resource and marker id.
            PointData pointData = data.findPointDataDaoById(dataItem.getPointDataParcel().getPointdataid());
            int Resource = com.zalronex.coordinatemap.Class.Marker.getResource(pointData, Isbigie);
            int markerId = com.zalronex.coordinatemap.Class.Marker.getMarkerId(pointData);

            // With names on, the icon is rendered from a TextMarker view showing the name;
            // otherwise MapBitmap supplies the bitmap for the marker id.
            if (isNameShow) {
                TextMarker textMarker = new TextMarker(PicktureActivity.this.getApplicationContext());
                textMarker.setText(dataItem.getName());
                textMarker.setImge(Resource);
                return BitmapDescriptorFactory.fromView(textMarker);
            } else {
                return mapBitmap.getBitMap(markerId);
            }
        }
    }
}
