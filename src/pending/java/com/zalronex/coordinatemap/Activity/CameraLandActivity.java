/*
 * Runs a landscape watermark camera: a live preview sits under an overlay of time, coordinates,
 * altitude, address and description, and the overlay can be saved as a photo with a location
 * record. Location fixes arrive through the inner myLocation subclass and are written into the
 * overlay by setContent, which also keeps the WGS84 strings in wgsLat and wgsLng. A shutter press
 * takes a picture, and Listener swaps the preview for the still image. Saving captures the whole
 * fram_camera layout as a bitmap, stores it with ImageUtil and records a PointData with its
 * PictureData in the "水印相机" folder. Preferences shared by these steps control which lines show,
 * their colour, the coordinate style and the image rotation.
 */
package com.zalronex.coordinatemap.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.zalronex.coordinatemap.Class.ImageUtil;
import com.zalronex.coordinatemap.PhotoPicker.PhotoPreview;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.computing.ConvertLatlng;
import com.zalronex.coordinatemap.computing.Location3TheConvert;
import com.zalronex.coordinatemap.location.BaiduMapLocationUtils;
import com.zalronex.greendao.Files;
import com.zalronex.greendao.PictureData;
import com.zalronex.greendao.PointData;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Preview;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 水印相机,图片调用系统相册保存
 */
public class CameraLandActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.camera)
    CameraView camera;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_lat)
    TextView tvLat;
    @BindView(R.id.tv_lng)
    TextView tvLng;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_address)
    TextView tvAdress;
    @BindView(R.id.tv_alter)
    TextView tvAlter;
    @BindView(R.id.ll_watermark)
    LinearLayout linearLayout;
    @BindView(R.id.img_hp)
    ImageView img_hp;
    @BindView(R.id.img_setting)
    ImageView img_setting;
    @BindView(R.id.img_light)
    ImageView img_light;
    @BindView(R.id.img_back)
    ImageView img_back;
    @BindView(R.id.img_photo)
    ImageButton img_photo;
    @BindView(R.id.group_img)
    Group goupImg;
    @BindView(R.id.preview_image)
    CircleImageView preview_image;
    @BindView(R.id.img_photo_picture)
    ImageView img_photo_picture;
    @BindView(R.id.img_photo_save)
    ImageButton img_photo_save;
    @BindView(R.id.img_roll)
    ImageView img_roll;
    @BindView(R.id.btn_close)
    ImageButton btn_close;
    @BindView(R.id.tv_watermark)
    TextView tvWatermark;
    @BindView(R.id.fram_camera)
    RelativeLayout fram_camera;
    /**
     * Created in init; onStart, onStop and onDestroy forward to it, so it must exist before
     * onStart runs.
     */
    private myLocation location;
    /**
     * Tracks whether the overlay is showing; isShowWaterMarkers flips it together with the toggle
     * label.
     */
    private boolean isShowWaterMarks = true;
    /**
     * "1" shows decimal degrees; any other value shows the sexagesimal form made by ConvertLatlng.
     */
    private String style = "1";
    /**
     * Folder record that createPoint attaches each saved point to; it is set once in init.
     */
    private Files waterFile;
    /**
     * Assigned in initWarterView during onCreate. rotateview, showInput and onPictureTaken read or
     * write it, so they depend on that step having run.
     */
    SharedPreferences prefs;
    /**
     * Passed when the settings screen is opened; onActivityResult only checks resultCode, not this
     * value.
     */
    private int requestCode = 1;
    /**
     * Starts as "0" so onActivityResult can parse and display it before the first location fix
     * arrives.
     */
    private String wgsLat = "0";
    private String wgsLng = "0";


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cameral_horizontal);
        ButterKnife.bind(this);
        init();

    }



    /**
     * Order matters here: the camera listener is registered first, placeholder texts are set, and
     * then the location helper and folder are created. initWarterView runs last so the saved
     * description replaces the "点我编辑" placeholder.
     */
    public void init() {
        //初始化相机配置
        camera.setLifecycleOwner(this);
        camera.addCameraListener(new Listener());
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //自定义水印信息
        tvLat.setText("纬度:正在获取...");
        tvLng.setText("经度：正在获取....");
        tvAlter.setText("海拔:正在获取....");
        tvDate.setText("时间:" + simple.format(new Date()));
        tvAdress.setText("地址:正在获取");
        tvEdit.setText("描述:点我编辑");
        // Shows the most recent saved image as the gallery thumbnail when one exists.
        if (ImageUtil.getLastImage() != null) {
            preview_image.setImageBitmap(ImageUtil.getLastImage());
        }
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
        //初始定位
        location = new myLocation(getApplicationContext());
        //创建文件夹
        if (data.findOrderByName("水印相机") == null) {
            waterFile = data.createFiles("水印相机");
        } else {
            waterFile = data.findOrderByName("水印相机");
        }
        //更新配置
        initWarterView();


    }

    /**
     * A missing key falls back to showing the line, and a missing colour falls back to opaque
     * white 0xFFFFFFFF. Only visibility, colour, style and the description text change here; the
     * coordinate texts are redrawn by the caller or by the next fix.
     */
    private void initWarterView() {
        //加载配置信息，如果没有则默认全部显示
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
        prefs = setting;
        Boolean isLatLng = setting.getBoolean("camera_latlng", true);
        Boolean isElevation = setting.getBoolean("camera_elevation", true);
        Boolean isTime = setting.getBoolean("camera_time", true);
        Boolean isAddress = setting.getBoolean("camera_adress", true);
        Boolean isShowPhone = setting.getBoolean("camera_phone", true);
        Boolean isDescribe = setting.getBoolean("camera_describe", true);
        String mDescribes = setting.getString("DESCRIBE", "");
        style = setting.getString("camera_latlng_style", "1");
        int color = setting.getInt("camera_color", 0xFFFFFFFF);
        tvEdit.setTextColor(color);
        tvAdress.setTextColor(color);
        tvLat.setTextColor(color);
        tvLng.setTextColor(color);
        tvDate.setTextColor(color);
        tvAlter.setTextColor(color);
        if (isLatLng) {
            tvLat.setVisibility(View.VISIBLE);
            tvLng.setVisibility(View.VISIBLE);
        } else {
            tvLat.setVisibility(View.GONE);
            tvLng.setVisibility(View.GONE);
        }
        if (isElevation) {
            tvAlter.setVisibility(View.VISIBLE);
        } else {
            tvAlter.setVisibility(View.GONE);
        }
        if (isTime) {
            tvDate.setVisibility(View.VISIBLE);
        } else {
            tvDate.setVisibility(View.GONE);
        }
        if (isAddress) {
            tvAdress.setVisibility(View.VISIBLE);
        } else {
            tvAdress.setVisibility(View.GONE);
        }

        if (isDescribe) {
            tvEdit.setVisibility(View.VISIBLE);
            tvEdit.setText("描述:" + mDescribes);
        } else {
            tvEdit.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the absolute path of each entry in ImageUtil.ALBUM_PATH in listFiles order. The list
     * is empty when the directory is absent or cannot be listed, because listFiles then returns
     * null.
     */
    public ArrayList<String> getImagePhot() {
        ArrayList<String> arrpath = new ArrayList<>();
        File path = new File(ImageUtil.ALBUM_PATH);
        File[] files = path.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                arrpath.add(files[i].getAbsolutePath());
            }
        }

        return arrpath;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (location != null) {
            location.onstart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    @OnClick({R.id.img_back, R.id.img_hp, R.id.img_light, R.id.img_photo, R.id.tv_watermark,
            R.id.img_roll, R.id.img_setting, R.id.ll_watermark,R.id.preview_image,R.id.btn_close,R.id.img_photo_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                OnBack();
                break;
            case R.id.img_light:
                OnclickLight();
                break;
            case R.id.tv_watermark:
                isShowWaterMarkers();
                break;
            case R.id.img_setting:
                Intent setting = new Intent();
                setting.setClass(CameraLandActivity.this, CameraSettingsActivity.class);
                startActivityForResult(setting, requestCode);
                break;
            case R.id.img_photo:
                capturePicture();
                break;
            case R.id.img_photo_save:
                onSavePic();
                break;
            case R.id.btn_close:
                showCamera();
                break;
            case R.id.preview_image:
                // Lists the album twice, once for the photos and once for the count, and opens the
                // preview at the last entry.
                PhotoPreview.builder().setPhotos(getImagePhot())
                        .setCurrentItem(getImagePhot().size() - 1)
                        .setShowDeleteButton(false)
                        .start(CameraLandActivity.this);
                break;
            // Switches to the portrait camera screen and finishes this one, so Back does not
            // return here.
            case R.id.img_hp:
                //竖屏
                Intent intent = new Intent();
                intent.setClass(CameraLandActivity.this,CameraActivity.class);
                CameraLandActivity.this.startActivity(intent);
                CameraLandActivity.this.finish();
                break;
            case R.id.img_roll:
                rotateview();
                break;
            case R.id.ll_watermark:
                 showInput();
                break;


        }

    }
    private float newangle;


    /**
     * Adds 90 degrees to the stored angle and wraps at a full turn, so 270 becomes 360 and is then
     * reset to 0. commit writes the angle synchronously, and onPictureTaken applies it to later
     * photos.
     */
    private void rotateview(){
        newangle=prefs.getFloat("angle", 0.0f);
        newangle+=90;
        newangle=(newangle>=360)?0:newangle;
        SharedPreferences.Editor mView = prefs.edit();
        mView.putFloat("angle", newangle);
        mView.commit();
        img_photo_picture.setRotation(newangle);
    }

    /**
     * 按指定角度旋转图片的Glide变换
     */
    public class RotateTransformation extends BitmapTransformation {

        /**
         * Angle in degrees handed to Matrix.postRotate.
         */
        private float rotateRotationAngle ;

        public RotateTransformation(float rotateRotationAngle) {
            this.rotateRotationAngle = rotateRotationAngle;
        }

        /**
         * Rotates the whole source bitmap around its origin with filtering. The pool and the
         * requested output size are not used, so a 90-degree turn of a 400x300 bitmap gives
         * 300x400.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateRotationAngle);
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);

        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }
    }


    /**
     * Hides or shows the whole watermark layout, so a capture made while it is hidden has no
     * overlay.
     */
    private void isShowWaterMarkers() {
        if (isShowWaterMarks) {
            isShowWaterMarks = false;
            tvWatermark.setText("显示水印");
            linearLayout.setVisibility(View.GONE);
        } else {
            isShowWaterMarks = true;
            tvWatermark.setText("关闭水印");

            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the text after the first colon, for example "纬度:30.1234567" gives "30.1234567".
     * Without a colon, indexOf gives -1 and substring(0) returns the whole text.
     */
    private String getStringContent(TextView tv) {
        String textView = tv.getText().toString();
        String result = textView.substring(textView.indexOf(":") + 1);
        return result;
    }

    /**
     * Called for each fix. A null fix leaves the overlay unchanged. Otherwise the time is
     * refreshed and the coordinates are converted to WGS84. They are then formatted to seven
     * decimals and stored in wgsLat and wgsLng, so later style changes can redraw them without a
     * new fix.
     */
    private void setContent(AMapLocation array) {
        if (array == null)
            return;
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tvDate.setText("时间:" + simple.format(new Date()));

        String address = array.getAddress();
        Double iniLat = array.getLatitude();
        Double iniLng = array.getLongitude();
        //WGS84转化
        LatLng wgs84=Location3TheConvert.ConverToWGS84(iniLat,iniLng,2);

        tvAdress.setText("地址:" + address);

        DecimalFormat lnt = new DecimalFormat("0.0000000");
        wgsLat = lnt.format(wgs84.latitude);
        wgsLng = lnt.format(wgs84.longitude);
        if (iniLat != null) {
            if (style.equals("1")) {
                tvLat.setText("纬度:" + wgsLat);
                tvLng.setText("经度:" + wgsLng);
            } else {
                // In sexagesimal mode the seven-decimal strings are parsed back to double before
                // conversion.
                DecimalFormat lnt2 = new DecimalFormat("00.0000000");

                tvLat.setText("纬度:" + ConvertLatlng.convertToSexagesimal(Double.valueOf(wgsLat)));
                tvLng.setText("经度:" + ConvertLatlng.convertToSexagesimal(Double.valueOf(wgsLng)));
            }

        }
        // The pattern pads to two integer digits and two decimals, so 5.3 metres shows as "05.30".
        DecimalFormat altf = new DecimalFormat("00.00");
        tvAlter.setText("海拔:" + altf.format(array.getAltitude()));
    }

    /**
     * Updates the description line and saves it under DESCRIBE, which initWarterView reads back on
     * the next start or after the settings screen returns.
     */
    private void showInput() {
        final EditText editText = new EditText(this);
        AlertDialog.Builder inputDialog =
                new AlertDialog.Builder(this);
        inputDialog.setTitle("描述").setView(editText);
        inputDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvEdit.setText("描述:" + editText.getText().toString());
                        SharedPreferences.Editor mView = prefs.edit();
                        mView.putString("DESCRIBE", editText.getText().toString());
                        mView.commit();
                    }
                }).show();
    }

        /**
         * Forwards the lifecycle to the location helper so updates stop while the screen is not
         * visible.
         */
        @Override
        public void onStop() {
            super.onStop();
            if (location != null) {
                location.onStop();
            }

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (location != null) {
                location.ondestroy();
            }

        }

        /**
         * Adapter that routes each location callback into setContent on this activity.
         */
        private class myLocation extends BaiduMapLocationUtils {


            private myLocation(Context context) {
                super(context);

            }

            @Override
            protected void onLocationlistener(AMapLocation amapLocation) {
                setContent(amapLocation);
            }
        }

        /**
         * Cycles the flash AUTO → OFF → ON → AUTO and updates the icon to match. Any mode other
         * than AUTO or OFF goes to AUTO.
         */
        private void OnclickLight () {
            if (camera.getFlash() == Flash.AUTO) {
                camera.setFlash(Flash.OFF);
                img_light.setImageResource(R.mipmap.cameral_lightoff);
            } else if (camera.getFlash() == Flash.OFF) {
                camera.setFlash(Flash.ON);
                img_light.setImageResource(R.mipmap.cameral_lighton);
            } else {
                camera.setFlash(Flash.AUTO);
                img_light.setImageResource(R.mipmap.camera_light_auto);
            }
        }

        /**
         * Swaps between the front and back cameras.
         */
        private void OnBack () {

            if (camera.getFacing() == Facing.BACK) {
                camera.setFacing(Facing.FRONT);
            } else {
                camera.setFacing(Facing.BACK);
            }
        }

        /**
         * Ignores presses while a capture is in progress. Captures only when the preview is
         * GL_SURFACE; otherwise a long toast explains why.
         */
        private void capturePicture () {
            if (camera.isTakingPicture()) return;
            if (camera.getPreview() != Preview.GL_SURFACE) {
                message("Picture snapshots are only allowed with the GL_SURFACE preview.", true);
                return;
            }
            camera.takePicture();

        }

        /**
         * Receives camera events; onPictureTaken drives the switch from preview to review mode.
         */
        private class Listener extends CameraListener {
            @Override
            public void onCameraOpened(CameraOptions options) {

            }

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                super.onCameraError(exception);
                message("Got CameraException #" + exception.getReason(), true);
            }

            /**
             * 拍照的逻辑操作，获取照片
             *
             * @param result
             */
            @Override
            public void onPictureTaken(PictureResult result) {

                super.onPictureTaken(result);
                // A frame captured during video recording is only reported in a toast and does not
                // enter review mode.
                if (camera.isTakingVideo()) {
                    message("Captured while taking video. Size=" + result.getSize(), false);
                    return;
                }

                // Enters review mode before the image loads, so the still replaces the live
                // preview in the same layout area.
                hileCamera();
                RequestOptions mRequestOptions;
                if (camera.getFacing() == Facing.FRONT) {
                    mRequestOptions=new RequestOptions().fitCenter().centerCrop();
                } else {
                    mRequestOptions = new RequestOptions().fitCenter().centerCrop();
                }
                // Glide decodes the captured JPEG bytes asynchronously into the review image view.
                Glide.with(CameraLandActivity.this).load(result.getData()).apply(mRequestOptions).into(img_photo_picture);
                //对所有照片进行旋转操作
                float angle=prefs.getFloat("angle",0.0f);
                img_photo_picture.setRotation(angle);

            }


            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
                super.onVideoTaken(result);

            }

            @Override
            public void onVideoRecordingStart() {
                super.onVideoRecordingStart();

            }

            @Override
            public void onVideoRecordingEnd() {
                super.onVideoRecordingEnd();
                message("Video taken. Processing...", false);
            }

        }

        /**
         * Important messages use the long toast duration and others the short one.
         */
        private void message (String content,boolean important){
            if (important) {
                Toast.makeText(this, content, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Draws the layout into its drawing cache and copies the cache into a new bitmap of the
         * layout's width and height. The copy is made before destroyDrawingCache, so the returned
         * bitmap stays valid after the cache is released.
         */
        public Bitmap getScreenPhoto (RelativeLayout relativeLayout){
            //开启cache功能
            relativeLayout.setDrawingCacheEnabled(true);
            //创建bitmap
            relativeLayout.buildDrawingCache();
            //获取bitmap
            Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache(), 0, 0, relativeLayout.getWidth(), relativeLayout.getHeight());
            //关闭
            relativeLayout.destroyDrawingCache();
            return bitmap;
        }



        /**
         * Review mode shows the still, save, close and rotate controls and hides the camera,
         * shutter, thumbnail, group and watermark toggle; showCamera reverses each of these
         * changes.
         */
        private void hileCamera () {
            img_photo.setVisibility(View.GONE);
            img_photo_save.setVisibility(View.VISIBLE);
            camera.setVisibility(View.GONE);
            img_photo_picture.setVisibility(View.VISIBLE);
            goupImg.setVisibility(View.GONE);
            preview_image.setVisibility(View.GONE);
            btn_close.setVisibility(View.VISIBLE);
            img_roll.setVisibility(View.VISIBLE);
            tvWatermark.setVisibility(View.GONE);

        }

        private void showCamera () {
            img_photo.setVisibility(View.VISIBLE);
            img_photo_save.setVisibility(View.GONE);
            camera.setVisibility(View.VISIBLE);
            img_photo_picture.setVisibility(View.GONE);
            goupImg.setVisibility(View.VISIBLE);
            btn_close.setVisibility(View.GONE);
            preview_image.setVisibility(View.VISIBLE);
            img_roll.setVisibility(View.GONE);
            tvWatermark.setVisibility(View.VISIBLE);
        }

        /**
         * 保存图片到系统相册并创建Point
         */
        public void onSavePic () {
            // Steps run in order: capture the layout, write the file, ask the media scanner to
            // index it, record the point, update the thumbnail, then return to the camera. On
            // IOException only the stack trace is printed; the screen stays in review mode and no
            // point is recorded.
            Bitmap screen = getScreenPhoto(fram_camera);
            try {
                String path = ImageUtil.saveToFile(screen, this);
                getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                createPoint(path);
                preview_image.setImageBitmap(screen);

                showCamera();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        /**
         * Reads every value back from the overlay text, so the stored point matches what the photo
         * shows. In sexagesimal mode the displayed coordinates are converted back to decimal. The
         * point is created before the picture so the picture can link to it.
         */
        private void createPoint (String path){
            PointData pointData = new PointData();
            if (style.equals("1")) {
                pointData.setWgslatitude(getStringContent(tvLat));
                pointData.setWgslongitude(getStringContent(tvLng));
            } else {
                String sexLat = getStringContent(tvLat);
                String sexlng = getStringContent(tvLng);
                pointData.setWgslatitude(ConvertLatlng.convetToDecimalBySexagesima(sexLat));
                pointData.setWgslongitude(ConvertLatlng.convetToDecimalBySexagesima(sexlng));
            }
            pointData.setName(getStringContent(tvDate));
            pointData.setAltitude(getStringContent(tvAlter));
            pointData.setDescribe(getStringContent(tvEdit));
            pointData.setAddress(getStringContent(tvAdress));
            data.createPointData(waterFile, pointData);
            PictureData pictureData = new PictureData();
            pictureData.setPath(path);
            data.ctreatePictureDate(pointData, pictureData);
        }


        /**
         * Asks the media scanner to index one file path, with no MIME type and no completion
         * callback.
         */
        public void refresh (String path){
            MediaScannerConnection.scanFile(CameraLandActivity.this,
                    new String[]{path},
                    null,
                    null);
        }



    /**
     * Any return with RESULT_OK reloads the settings and redraws the stored WGS84 strings in the
     * current style, so a style change shows before the next fix. Before any fix this displays 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            initWarterView();
            if (style.equals("1")) {
                tvLat.setText("纬度:" + wgsLat);
                tvLng.setText("经度:" + wgsLng);
            } else {
                DecimalFormat lnt2 = new DecimalFormat("00.0000000");
                tvLat.setText("纬度:" + ConvertLatlng.convertToSexagesimal(Double.valueOf(wgsLat)));
                tvLng.setText("经度:" + ConvertLatlng.convertToSexagesimal(Double.valueOf(wgsLng)));
            }

        }

    }
    /**
     * Pauses the statistics session that onResume started.
     */
    @Override
    protected void onPause() {
        super.onPause();

        //百度统计
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //百度统计
        StatService.onResume(this);

    }

    public void onTextEdit(View view) {

    }
}
