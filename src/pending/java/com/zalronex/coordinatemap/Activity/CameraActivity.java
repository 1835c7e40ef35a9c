/*
 * Runs a watermark camera screen: the live preview is overlaid with location, altitude, time,
 * address and description labels, and a shot is reviewed, then saved as a screenshot of the whole
 * camera frame with that overlay. Location callbacks from the myLocation helper fill the labels
 * and set hasFix. The shutter goes through capturePicture to the camera library, whose Listener
 * switches the screen into review mode. Saving is refused until hasFix is set; it writes the
 * image, then createPoint reads the label texts back into a PointData and a linked PictureData
 * under the file record found or created in init. The labels' text is therefore the shared state
 * that the display and the saved record both depend on.
 */
package com.zalronex.coordinatemap.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Views are bound by ButterKnife in onCreate, so none of the annotated fields may be used before
 * ButterKnife.bind has run.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener{
    @BindView(R.id.camera)
   CameraView camera;
    @BindView(R.id.img_photo)
    ImageButton img_photo;
    @BindView(R.id.img_light)
    ImageView img_light;
    @BindView(R.id.img_back)
    ImageView img_back;
    @BindView(R.id.img_return)
    ImageView img_return;
    @BindView(R.id.img_setting)
    ImageView img_setting;
    @BindView(R.id.img_photo_picture)
    ImageView img_photo_picture;
    @BindView(R.id.ll_watermark)
    LinearLayout linearLayout;
    @BindView(R.id.fram_camera)
    RelativeLayout fram_camera;
    @BindView(R.id.img_photo_save)
    ImageButton img_photo_save;
    @BindView(R.id.tv_lat)
    TextView tvLat;
    @BindView(R.id.tv_lng)
    TextView tvLng;
    @BindView(R.id.tv_alter)
    TextView tvAlter;
    @BindView(R.id.tv_address)
    TextView tvAdress;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.img_hp)
    ImageView img_hp;
    @BindView(R.id.group_img)
    Group goupImg;
    @BindView(R.id.btn_close)
    ImageButton btn_close;
    @BindView(R.id.img_roll)
    ImageView img_roll;
    @BindView(R.id.tv_watermark)
    TextView tvWatermark;
    @BindView(R.id.preview_image)
    CircleImageView preview_image;
    SharedPreferences prefs;
    /**
     * Tracks whether the watermark overlay is shown; isShowWaterMarkers flips it together with the
     * overlay's visibility and the toggle label.
     */
    private boolean isShowWaterMarks=true;
    private myLocation location;
    /**
     * Coordinate display style from preferences: "1" means decimal degrees, and any other value
     * means sexagesimal text through ConvertLatlng, both when labels are written and when
     * createPoint parses them back.
     */
    private  String style="1";
    /**
     * Passed to startActivityForResult for the settings screen; onActivityResult declares a
     * parameter of the same name and does not compare against it.
     */
    private  int requestCode=1;
    /**
     * Last WGS84 coordinates as seven-decimal strings, kept so onActivityResult can redraw the
     * labels in a new style without waiting for another fix; they hold "0" until the first fix.
     */
    private String wgsLat="0";
    private String wgsLng="0";
    /**
     * Becomes true after the first location callback and stays true; onSavePic refuses to save
     * before then, so the labels no longer hold placeholder text.
     */
    private boolean hasFix=false;
    /**
     * Record that every point saved from this screen is attached to, looked up or created by name
     * in init.
     */
    private Files waterFile;
    /**
     * Paths saved during this activity instance, in save order; they feed the preview gallery and
     * are not stored anywhere else.
     */
    private ArrayList<String> photos = new ArrayList<>();

    private static final int PERMISSION_REQUEST_CODE = 1024;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is made fullscreen before setContentView, and ButterKnife.bind must come
        // before init because init uses the bound views.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        ButterKnife.bind(this);
        init();
        checkAndRequestPermission();

    }
    /**
     * Binds the camera to this activity's lifecycle, so it opens and closes with it, then writes
     * placeholder label text that setContent replaces on the first fix.
     */
    public void init(){
        camera.setLifecycleOwner(this);
        camera.addCameraListener(new Listener());
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tvLat.setText("纬度:正在获取...");
        tvLng.setText("经度：正在获取....");
        tvAlter.setText("海拔：正在获取....");
        tvDate.setText("时间:"+simpleDateFormat.format(new Date()));
        tvAdress.setText("地址:正在获取");
        tvEdit.setText("描述:点我编辑");
        PreferenceManager.getDefaultSharedPreferences(this);
        // The application context is handed to the helper, so it does not keep this activity
        // alive; its updates come back through onLocationlistener.
        location=new myLocation(getApplicationContext());
        // Looks the record up by name and creates it on the first run, so repeated launches keep
        // adding points to the same record.
        if (data.findOrderByName("水印相机") == null) {
            waterFile =data.createFiles("水印相机");
        }else {
            waterFile=data.findOrderByName("水印相机");
        }
        // Applies the saved preferences last, so a saved description replaces the placeholder
        // description set just above.
        initWarterView();

    }
    /**
     * Reads the watermark preferences, with every switch defaulting to on, and applies text colour
     * and visibility to each label; it runs again after the settings screen returns RESULT_OK.
     */
    private void initWarterView(){
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean latlng = prefs.getBoolean("camera_latlng",true);
        Boolean elevation = prefs.getBoolean("camera_elevation",true);
        Boolean time = prefs.getBoolean("camera_time",true);
        Boolean adress = prefs.getBoolean("camera_adress",true);
        Boolean phone = prefs.getBoolean("camera_phone",true);
        Boolean describe = prefs.getBoolean("camera_describe",true);
        style = prefs.getString("camera_latlng_style","1");
        String mes = prefs.getString("DESCRIBE","");
        // The default -1 is the ARGB value 0xFFFFFFFF, so labels are opaque white until a colour
        // has been saved.
        int color = prefs.getInt("camera_color",-1);
        tvEdit.setTextColor(color);
        tvAdress.setTextColor(color);
        tvLat.setTextColor(color);
        tvLng.setTextColor(color);
        tvDate.setTextColor(color);
        tvAlter.setTextColor(color);
        if(latlng){
            tvLat.setVisibility(View.VISIBLE);
            tvLng.setVisibility(View.VISIBLE);
        }else {
            tvLat.setVisibility(View.GONE);
            tvLng.setVisibility(View.GONE);
        }
        if(elevation){
            tvAlter.setVisibility(View.VISIBLE);
        }else {
            tvAlter.setVisibility(View.GONE);
        }
        if(time){
            tvDate.setVisibility(View.VISIBLE);
        }else {
            tvDate.setVisibility(View.GONE);
        }
        if(adress){
            tvAdress.setVisibility(View.VISIBLE);
        }else {
            tvAdress.setVisibility(View.GONE);
        }
        // The saved description (an empty string by default) goes after the colon, so
        // getStringContent can later recover exactly what the user typed.
        if(describe){
            tvEdit.setVisibility(View.VISIBLE);
            tvEdit.setText("描述:"+mes);
        }else {
            tvEdit.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        if(location!=null){
            location.onstart();
        }

    }
    @Override
    protected void onRestart() {
        super.onRestart();

    }
    /**
     * Buttons not listed in this annotation never reach this handler, so a new button needs both
     * an id here and a case below.
     */
    @OnClick({R.id.img_photo,R.id.img_back,R.id.img_return,R.id.img_setting,R.id.img_hp,R.id.img_photo_save,R.id.btn_close,R.id.preview_image,R.id.img_light,R.id.tv_watermark,R.id.img_roll,R.id.ll_watermark})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_photo:
                capturePicture();
                break;
            case R.id.img_roll:
                rotateview();
                break;
            case R.id.tv_watermark:
                isShowWaterMarkers();
                break;
            case R.id.ll_watermark:
                showInput();
                break;
            case R.id.img_light:
                OnclickLight();
                break;
            case R.id.img_back:
                OnBack();
                break;
            case R.id.img_return:
                finish();
                break;
            case R.id.btn_close:
                showCamera();
                break;
            case R.id.img_photo_save:
                onSavePic();
                break;
            case R.id.preview_image:
                // The gallery opens only after at least one save in this activity instance; before
                // that the tap does nothing.
                if (photos.size() >= 1) {
                    PhotoPreview.builder()
                            .setPhotos(photos)
                            .setShowDeleteButton(false)
                            .start(this);
                }
                break;
            case R.id.img_setting:
                Intent intent = new Intent();
                intent.setClass(this, CameraSettingsActivity.class);
                startActivityForResult(intent, requestCode);
                break;
            case R.id.img_hp:
                Intent intent1=new Intent();
                intent1.setClass(this,CameraLandActivity.class);
                startActivity(intent1);
                // The other camera screen replaces this one instead of stacking on top of it.
                finish();
                break;
        }
    }
    /**
     * Steps the stored review rotation by 90 degrees and wraps back to 0, giving 0, 90, 180, 270,
     * 0; commit writes synchronously, so the next onPictureTaken reads the new angle.
     */
    private void rotateview() {
        float angle = prefs.getFloat("angle",0);
        angle+=90;
        if(angle>=360){
            angle=0;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("angle",angle);
        editor.commit();
        img_photo_picture.setRotation(angle);

    }
    private void isShowWaterMarkers(){
        if(isShowWaterMarks){
            isShowWaterMarks=false;
            tvWatermark.setText("显示水印");
            linearLayout.setVisibility(View.GONE);
        }else {
            isShowWaterMarks=true;
            tvWatermark.setText("关闭水印");
            linearLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns the text after the first colon, e.g. "海拔:05.30" gives "05.30", and a description
     * containing colons keeps them all; with no colon, indexOf gives -1, so the whole text is
     * returned.
     */
    private String getStringContent(TextView textView){
        String s1 = textView.getText().toString().
                substring(textView.getText().toString().
                indexOf(":") +1);
        return  s1;
    }

    /**
     * Sends every location callback from the helper to setContent, which updates the overlay.
     */
    private class myLocation extends BaiduMapLocationUtils {
        private myLocation(Context context) {
            super(context);
        }

        @Override
        protected void onLocationlistener(AMapLocation aMapLocation) {
            setContent(aMapLocation);

        }
    }

    /**
     * Writes the current time, address, WGS84 coordinates and altitude into the labels, then sets
     * hasFix; a null location leaves everything, including hasFix, unchanged.
     */
    private void setContent(AMapLocation aMapLocation) {
        if(aMapLocation==null) return;
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tvDate.setText("时间:"+simpleDateFormat.format(new Date()));
        String address=aMapLocation.getAddress();
        Double latitude=aMapLocation.getLatitude();
        Double longitude=aMapLocation.getLongitude();
        // The raw coordinates are converted to WGS84 before display, so the labels and the saved
        // point hold the converted values, not the provider's.
        LatLng lat = Location3TheConvert.ConverToWGS84(latitude,longitude,2);
        tvAdress.setText("地址:"+address);
        // Seven decimals: a latitude of 30.5 becomes "30.5000000", and the same string is kept in
        // wgsLat for later redraws.
        DecimalFormat decimalFormat=new DecimalFormat("0.0000000");
        wgsLat = decimalFormat.format(lat.latitude);
        wgsLng = decimalFormat.format(lat.longitude);
        if(latitude!=null){
            if(style.equals("1")){
                tvLat.setText("纬度:"+wgsLat);
                tvLng.setText("经度:"+wgsLng);
            }else {
                DecimalFormat df = new DecimalFormat("00.0000000");
                tvLat.setText("纬度:"+ConvertLatlng.convertToSexagesimal(Double.valueOf(wgsLat)));
                tvLng.setText("经度:"+ConvertLatlng.convertToSexagesimal(Double.valueOf(wgsLng)));
            }
        }

        // At least two integer digits and exactly two decimals: an altitude of 5.3 shows as
        // "05.30" and 123.456 as "123.46".
        DecimalFormat decimalFormat1=new DecimalFormat("00.00");
        tvAlter.setText("海拔:"+decimalFormat1.format(aMapLocation.getAltitude()));
        hasFix=true;
    }
    /**
     * Asks for a description in a dialog; confirming updates the label and saves it as DESCRIBE,
     * so it survives restarts and reappears through initWarterView.
     */
    private void showInput(){
        final EditText editText=new EditText(CameraActivity.this);
        AlertDialog.Builder inputDialog=new AlertDialog.Builder(CameraActivity.this);
        inputDialog.setTitle("描述").setView(editText);
        inputDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        tvEdit.setText("描述:"+editText.getText().toString());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("DESCRIBE",editText.getText().toString());
                        editor.commit();
                    }
                }).show();
    }
    @Override
    public void onStop() {
        super.onStop();
        if(location!=null){
            location.onStop();
        }}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(location!=null){
            location.ondestroy();
        }}
    /**
     * Cycles the flash AUTO, OFF, ON, then back to AUTO, with any mode other than AUTO or OFF
     * leading to AUTO, and keeps the icon in step with the mode.
     */
    private void OnclickLight(){
        if(camera.getFlash()==Flash.AUTO){
            camera.setFlash(Flash.OFF);
            img_light.setImageResource(R.mipmap.cameral_lightoff);
        }else if(camera.getFlash()==Flash.OFF){
            camera.setFlash(Flash.ON);
            img_light.setImageResource(R.mipmap.cameral_lighton);
        }
        else {
            camera.setFlash(Flash.AUTO);
            img_light.setImageResource(R.mipmap.camera_light_auto);
        }
    }
    private void OnBack(){
        if(camera.getFacing()==Facing.BACK){
            camera.setFacing(Facing.FRONT);
        }else {
            camera.setFacing(Facing.BACK);
        }
    }
    /**
     * Ignores taps while a capture is running and only captures with the GL_SURFACE preview; the
     * result arrives asynchronously in Listener.onPictureTaken.
     */
    private void capturePicture() {
        if (camera.isTakingPicture()) return;
        if (camera.getPreview() != Preview.GL_SURFACE) {
            message("Picture snapshots are only allowed with the GL_SURFACE preview.", true);
            return;
        }
        camera.takePicture();
    }
    /**
     * Receives camera events; an error is shown as a long toast, and a finished picture moves the
     * screen into review mode.
     */
    private class Listener extends CameraListener {
        @Override
        public void onCameraError(@NonNull CameraException exception) {
            super.onCameraError(exception);
            message("Got CameraException #" + exception.getReason(), true);
        }

        @Override
        public void onPictureTaken(PictureResult result) {
            super.onPictureTaken(result);
            // A picture taken during video recording only reports its size and does not enter
            // review mode.
            if (camera.isTakingVideo()) {
                message("Captured while taking video. Size=" + result.getSize(), false);
                return;
            }
            // The review image view is shown before Glide loads into it, and the stored angle from
            // rotateview is applied so the shot appears as last rotated.
            hileCamera();
            RequestOptions options;
            if(camera.getFacing() == Facing.FRONT){
                options = new RequestOptions().fitCenter().centerCrop();
            }else {
                options = new RequestOptions().fitCenter().centerCrop();
            }
            Glide.with(CameraActivity.this).load(result.getData()).apply(options).into(img_photo_picture);
            float angle = prefs.getFloat("angle",0);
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

        @Override
        public void onCameraOpened(@NonNull CameraOptions options) {
        }
    }
    /**
     * Important messages are shown with LENGTH_LONG and all others with LENGTH_SHORT.
     */
    private void message(String content, boolean important) {
        if (important) {
            Toast.makeText(this, content, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders the given layout through its drawing cache into a bitmap of its current width and
     * height, so the image holds whatever is visible, including the watermark overlay.
     */
    public Bitmap getScreenPhoto(RelativeLayout view) {
        view.setDrawingCacheEnabled(true);  //开启Cache
        view.buildDrawingCache();  //创建Cache
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, view.getWidth(), view.getHeight());
        //关闭缓存
        view.destroyDrawingCache();
        return bitmap;
    }
    /**
     * Switches to review mode: hides the preview, shutter, controls group, thumbnail and watermark
     * toggle, and shows the captured image with save, close and rotate buttons; showCamera
     * reverses each of these.
     */
    private void hileCamera(){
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
    private void showCamera(){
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
     * Blocked until the first fix so placeholder text is never saved, then screenshots the frame,
     * writes it, asks the media scanner to index the file and records the point.
     */
    public void onSavePic() {
        if (!hasFix) {
            message("正在获取位置，请稍后再保存", true);
            return;
        }
        Bitmap bitmap = getScreenPhoto(fram_camera);
        try {
            String path = ImageUtil.saveToFile(bitmap,CameraActivity.this);
            getApplication().sendBroadcast(new Intent
                    (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            // createPoint runs only after the file is written, because the PictureData it stores
            // refers to that path.
            createPoint(path);
            preview_image.setImageBitmap(bitmap);
            photos.add(path);
            // Returning to the live preview happens only on success; on an IOException the trace
            // is printed and the screen stays in review mode.
            showCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the saved record from the label texts rather than from wgsLat/wgsLng, so it matches
     * the watermark; in the sexagesimal style the text is first converted back to decimal with
     * ConvertLatlng.
     */
    private void createPoint(String path){
        PointData pointData=new PointData();
        if(style.equals("1")){
            pointData.setWgslatitude(getStringContent(tvLat));
            pointData.setWgslongitude(getStringContent(tvLng));
        }else {
            String sLat = getStringContent(tvLat);
            String sLng = getStringContent(tvLng);
            pointData.setWgslatitude(ConvertLatlng.convetToDecimalBySexagesima(sLat));
            pointData.setWgslongitude(ConvertLatlng.convetToDecimalBySexagesima(sLng));
        }

        // The point's name is the formatted time text from the date label, e.g. "2000-01-01
        // 12:00:00".
        pointData.setName(getStringContent(tvDate));
        pointData.setAltitude(getStringContent(tvAlter));
        pointData.setDescribe(getStringContent(tvEdit));
        pointData.setAddress(getStringContent(tvAdress));
        // The point is stored under waterFile before the picture is linked to it, so the
        // PictureData refers to a point that already exists.
        data.createPointData(waterFile,pointData);
        PictureData pictureData=new PictureData();
        pictureData.setPath(path);
        data.ctreatePictureDate(pointData,pictureData);
    }
    /**
     * Asks the media scanner to index one path, without a completion callback.
     */
    public void refresh(String path){
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the watermark preferences, whatever its request code; the
        // coordinate labels are then redrawn from the cached WGS84 strings, because initWarterView
        // does not touch their text.
        if(resultCode==RESULT_OK){
            initWarterView();
            if(style.equals("1")){
                tvLat.setText("纬度:"+wgsLat);
                tvLng.setText("经度:"+wgsLng);
            }else {
                DecimalFormat df = new DecimalFormat("00.0000000");
                tvLat.setText("纬度:"+ConvertLatlng.convertToSexagesimal(Double.valueOf(wgsLat)));
                tvLng.setText("经度:"+ConvertLatlng.convertToSexagesimal(Double.valueOf(wgsLng)));
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Page-visit statistics are reported in pairs: pause here, resume in onResume.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    /**
     * Requests only the external storage write permission, and only when it is not yet granted,
     * with PERMISSION_REQUEST_CODE to identify the answer.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (lackedPermission.size() != 0) {

            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * Returns false on the first denied entry; an empty result array gives true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (!hasAllPermissionsGranted(grantResults)) {
                return;
            }
        }
    }
    /**
     * Glide transformation that rotates the whole bitmap by the given angle with filtering, using
     * its own width and height and not outWidth or outHeight.
     */
    public class RotateTransformation extends BitmapTransformation{
        private float rotateRotationAngle = 0f;

        public RotateTransformation(float rotateRotationAngle){
            this.rotateRotationAngle = rotateRotationAngle;
        }


        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

            Matrix matrix = new Matrix();

            matrix.postRotate(rotateRotationAngle);

        /*
         width：表示的是子区域的宽度
		 height：表示的是子区域的高度
		 x: 横坐标x + width 不能大于 原Bitmap的宽度
		 y：纵坐标y + height 不能大于 原Bitmap的高度 否则会报错
         */
            Bitmap bitmap = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
            return bitmap;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }

    }

    public void onTextEdit(View view){
    }
}
