/*
 * Shows a dialog offering two external map apps for reaching a point held in a MapInfo. The target
 * is resolved once to a GCJ-02 LatLng. Each entry's click listener then either launches its app
 * with a URI built from the coordinates and the point's name, or shows a toast when that app's
 * package is not installed. The shown dialog is kept in a field so that dismiss can close it from
 * outside.
 */
package app.coordinate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.R;

import geo.CoordConverter;

import java.net.URISyntaxException;

import app.map.util.MapInfo;

public final class MapAppPicker {
    private final Context context;
    /**
     * Last dialog shown by showMapChooser; null before the first call and after dismiss.
     */
    private AlertDialog dialog;

    public MapAppPicker(Context context){
        this.context=context;
    }
    /**
     * The second argument is a package name. getPackageInfo throws NameNotFoundException when no
     * package of that name exists, and that case maps to false.
     */
    public static boolean isAppInstalled(Context context, String uri){
        PackageManager pm = context.getPackageManager();
        boolean installed =false;
        try{
            pm.getPackageInfo(uri,0);
            installed =true;
        }catch(PackageManager.NameNotFoundException e){
            installed =false;
        }
        return installed;
    }

    /**
     * PointConverter stores GCJ latitude/longitude in contact/tag and WGS latitude/longitude in
     * mapName/mapType. When tag is null, the WGS pair is parsed and converted to GCJ-02; otherwise
     * contact and tag are used as they are. Non-numeric strings make either parse throw
     * NumberFormatException.
     */
    private LatLng resolveLatLng(MapInfo data) {
        if (data.getTag() == null) {
            LatLng converted = CoordConverter.toGcj02(
                    Double.parseDouble(data.getMapName()),
                    Double.parseDouble(data.getMapType()),
                    0
            );
            return new LatLng(converted.latitude, converted.longitude);
        }
        return new LatLng(
                Double.valueOf(data.getContact()),
                Double.valueOf(data.getTag())
        );
    }

    public void showMapChooser(MapInfo data) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.popmap, null);
        ImageView gaodeUnavailable =
                view.findViewById(R.id.img_gaode);
        ImageView baiduUnavailable =
                view.findViewById(R.id.img_baidu);
        LinearLayout gaodeLayout =
                view.findViewById(R.id.ll_gaode);
        LinearLayout baiduLayout =
                view.findViewById(R.id.ll_baidu);

        // Resolved before the dialog is shown, so a parse failure throws before any dialog
        // appears.
        LatLng latLng = resolveLatLng(data);
        String name = data.getImagePath();
        String title = data.getTitle();

        // The listeners capture this local reference, so they dismiss the dialog they belong to
        // even after the field has been replaced or cleared.
        AlertDialog mDialog =new
                AlertDialog.Builder(context)
                .setView(view)
                .show();
        dialog = mDialog;

        // The gaode entry builds a route plan to the point, using the MapInfo image path as the
        // destination name.
        if (isAppInstalled(context, "com.autonavi.minimap")) {//高德地图
            gaodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = null;
                    try {
                        intent = Intent.getIntent("amapuri://route/plan/?sid=&dlat="
                                +latLng.latitude
                                +"&dlon="
                                +latLng.longitude
                                +"&dname="
                                +name
                                +"&dev=0");
                        context.startActivity(intent);
                        // Dismissal only follows a successful launch; if the URI cannot be parsed,
                        // the dialog stays open.
                        mDialog.dismiss();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // When the app is missing, the unavailable icon is swapped in and a click only shows a
            // toast and closes the dialog.
            gaodeUnavailable.setImageResource(R.mipmap.gaode_unavailable);
            gaodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context,
                            "未安装高德地图", Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                }
            });
        }

        // The baidu entry opens a marker at the point. coord_type=gcj02 matches the GCJ-02 LatLng
        // from resolveLatLng, and name and title fill the marker's title and content.
        if (isAppInstalled(context,"com.baidu.BaiduMap")) {//百度地图
            baiduLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View view) {
                    Intent i = new Intent();
                    i.setData(Uri.parse("baidumap://map/marker?location="
                            +latLng.latitude
                            +","
                            +latLng.longitude
                            +"&src=com.example.CoordinateMap&title="
                            +name
                            +"&content="
                            +title
                            +"&traffic=on&coord_type=gcj02"));
                    context.startActivity(i);
                    mDialog.dismiss();
                }
            });
        } else {
            baiduUnavailable.setImageResource(R.mipmap.baidu_unavailable);
            baiduLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context,
                            "未安装百度地图", Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                }
            });
        }
    }

    /** Closes the map chooser if it is open. */
    public void dismiss() {
        // Clearing the field turns a repeated call into a no-op.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
