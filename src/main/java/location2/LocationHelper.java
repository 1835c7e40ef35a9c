/*
 * Drives an AMap location client for an activity: it checks fine-location permission, starts or
 * restarts the client, and turns each fix into raw coordinates plus two forms converted by
 * CoordTransform (gcj02ToWgs84 and gcj02ToBd09), all passed to a LocationHost. Fixes arrive in the
 * anonymous listener, which stores them through setLocation, updates the LocationMarker, and moves
 * the camera on the first usable fix or while mode is 2. mode toggles between 1 and 2 through
 * locate and resetMode. destroy releases the client, so the next request builds a new one.
 */
package location2;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.map.util.ContentSlot;
import app.mapui.LocationMarker;
import rationale.RationaleMessage;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import geo.CoordTransform;
import geo.CoordTransform.Point2;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import permission.PermissionCallback;
import permission.PermissionRequest;

import scheduler.Schedulers2;

public final class LocationHelper {

   @NotNull
   private final AppCompatActivity context;
   @NotNull
   private final LocationHelper.LocationHost listener;
   /**
    * Null until startLocating builds it and again after destroy. requestLocation uses null to
    * choose between creating the client and restarting it.
    */
   @Nullable
   private AMapLocationClient locationClient;
   private AMapLocationClientOption clientOption;
   @NotNull
   private Point2 projectedPoint = new Point2(0.0, 0.0);
   @Nullable
   private LatLng defaultLatLng;
   @Nullable
   private LatLng currentLatLng;
   /**
    * Cleared by the first fix with a nonzero latitude, so the camera is centred this way only once
    * per helper.
    */
   private boolean firstFix = true;
   @Nullable
   private AMapLocation lastLocation;
   /**
    * 1 means not locating and 2 means locating, with the camera following each fix. Only locate
    * and resetMode change it.
    */
   private int mode;
   @NotNull
   private final LocationMarker mapHelper;
   @NotNull
   private final AMapLocationListener locationListener = new AMapLocationListener() {
      @Override
      public void onLocationChanged(@Nullable AMapLocation aMapLocation) {
         // Null fixes are dropped, and so is every fix that arrives while the host is not
         // following. Nothing below runs in either case.
         if (aMapLocation != null && LocationHelper.this.listener.isFollowing()) {
            LocationHelper.this.setLocation(aMapLocation);
            // A latitude of exactly 0 counts as no usable fix, so the marker and camera stay put.
            if (aMapLocation.getLatitude() != 0.0) {
               LocationHelper.this.mapHelper.updateLocation(LocationHelper.this.lastLocation, LocationHelper.this.listener.getMode());
               if (LocationHelper.this.mode == 2) {
                  LatLng target = LocationHelper.this.getLatLng(LocationHelper.this.listener.getMode());
                  if (target != null) {
                     LocationHelper.this.listener.moveCamera(target);
                  }
               }
            }

            // The first valid fix always centres the map once
            if (LocationHelper.this.firstFix && LocationHelper.this.currentLatLng != null && LocationHelper.this.currentLatLng.latitude != 0.0) {
               LocationHelper.this.firstFix = false;
               LocationHelper.this.mapHelper.updateLocation(LocationHelper.this.lastLocation, LocationHelper.this.listener.getMode());
               LatLng latLng = LocationHelper.this.getLatLng(LocationHelper.this.listener.getMode());
               if (latLng != null) {
                  LocationHelper.this.listener.moveCamera(latLng);
               }
            }

            if (LocationHelper.this.currentLatLng != null) {
               LocationHelper.this.listener.showLocation();
            }

            LocationHelper.this.listener.onLocationRefreshed();
         }

      }
   };

   /**
    * Starts in mode 1 with no location client. The client is built lazily by startLocating.
    */
   public LocationHelper(@NotNull AppCompatActivity context, @NotNull AMap aMap, @NotNull LocationHelper.LocationHost locationHost) {
      this.context = context;
      this.listener = locationHost;
      this.mapHelper = new LocationMarker(context, aMap);
      this.mode = 1;
   }

   /**
    * Builds the client on first use. After that it restarts the client with stop then start, but
    * only when isRefreshDue allows it.
    */
   private void requestLocation(boolean isThrottled, long lastLocationTime) {
      if (this.locationClient == null) {
         this.startLocating(isThrottled, lastLocationTime);
      } else if (this.isRefreshDue(isThrottled, lastLocationTime)) {
         AMapLocationClient client = this.locationClient;
         if (client != null) {
            client.stopLocation();
         }

         client = this.locationClient;
         if (client != null) {
            client.startLocation();
         }
      }

   }

   // A throttled request is only repeated after half of the configured interval has passed
   private boolean isRefreshDue(boolean isThrottled, long lastLocationTime) {
      // Example: with locateInterval 60000, a throttled call 25000 ms after lastLocationTime is
      // skipped and one after 30000 ms goes ahead.
      return !isThrottled || (double)(System.currentTimeMillis() - lastLocationTime) >= (double)ContentSlot.locateInterval * 0.5;
   }

   /**
    * Checks only fine location. When it is missing, a dialog offers requestPermissionAndStart, and
    * the cancel button does nothing, so no location request is made.
    */
   public final void checkPermissionAndLocate(boolean isThrottled, long lastLocationTime) {
      List<String> needRequestPermissions = new ArrayList<>();
      // 0 is PackageManager.PERMISSION_GRANTED.
      boolean locationPermission = this.context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0;
      if (!locationPermission) {
         needRequestPermissions.add("android.permission.ACCESS_FINE_LOCATION");
      }

      if (!needRequestPermissions.isEmpty()) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
         builder.setTitle("提示");
         builder.setMessage("我们需要获取GPS使用权限,该权限会在后台获取位置信息，用于实时在地图上显示当前位置,是否立即授权");
         builder.setPositiveButton("立刻授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@Nullable DialogInterface dialog, int which) {
               LocationHelper.this.requestPermissionAndStart(isThrottled, lastLocationTime);
            }
         });
         builder.setNegativeButton("取消授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@Nullable DialogInterface dialog, int which) {
            }
         });
         AlertDialog dlg = builder.create();
         dlg.show();
      } else {
         this.requestLocation(isThrottled, lastLocationTime);
      }

   }

   /**
    * Only clears the marker overlay and does not touch the location client.
    */
   public final void onResume() {
      this.mapHelper.removeOverlay();
   }

   /**
    * Nulling both fields makes the next requestLocation or permission grant build a fresh client
    * through startLocating.
    */
   public final void destroy() {
      AMapLocationClient client = this.locationClient;
      if (client != null) {
         client.onDestroy();
      }

      this.locationClient = null;
      this.clientOption = null;
   }

   // Mode 2 uses the raw coordinates, every other mode the converted ones
   @Nullable
   public final LatLng getLatLng(int mode) {
      return mode == 2 ? this.currentLatLng : this.defaultLatLng;
   }

   /**
    * Prefers the client's last known location and falls back to the fix stored by setLocation, so
    * it can return null before any fix.
    */
   @Nullable
   public final AMapLocation getLocation() {
      AMapLocation location;
      if (this.locationClient != null) {
         AMapLocation clientLocation = this.locationClient.getLastKnownLocation();
         if (clientLocation != null) {
            location = clientLocation;
            return location;
         }
      }

      location = this.lastLocation;
      return location;
   }

   /**
    * Runs the permission check first, then acts on the stored fix. Without a usable fix it shows a
    * short toast (duration 0 is Toast.LENGTH_SHORT). Otherwise it toggles mode, telling the host
    * and centring the camera when switching to 2.
    */
   public final void locate(boolean isThrottled, long lastLocationTime) {
      this.checkPermissionAndLocate(isThrottled, lastLocationTime);
      // After a null setLocation, currentLatLng is (0,0) rather than null, so that case is caught
      // by the null lastLocation.
      if (this.currentLatLng == null || this.lastLocation == null || this.lastLocation.getErrorCode() != 0) {
         Toast.makeText(this.context, "gps未开或没有网络", 0).show();
      } else if (this.mode == 1) {
         this.mode = 2;
         this.listener.setLocating(true);
         LatLng latLng = this.getLatLng(this.listener.getMode());
         if (latLng != null) {
            this.listener.moveCamera(latLng);
         }
      } else {
         this.resetMode();
      }

   }

   /**
    * Registers privacy consent with the SDK before constructing the client. Any exception during
    * setup is printed and swallowed.
    */
   public final void startLocating(boolean isThrottled, long lastLocationTime) {
      AMapLocationClient.updatePrivacyShow(this.context, true, true);
      AMapLocationClient.updatePrivacyAgree(this.context, true);

      try {
         this.locationClient = new AMapLocationClient(this.context.getApplicationContext());
         this.clientOption = new AMapLocationClientOption();
         AMapLocationClient client = this.locationClient;
         client.setLocationListener(this.locationListener);
         AMapLocationClientOption option = this.clientOption;
         option.setLocationCacheEnable(true);
         option.setNeedAddress(true);
         // A recent throttled request only needs a single fix, otherwise keep updating
         if (!isThrottled || (double)(System.currentTimeMillis() - lastLocationTime) > (double)ContentSlot.locateInterval * 0.5) {
            // Gives continuous updates every 2000 ms. The boundary here uses > where isRefreshDue
            // uses >=, so exactly half the interval gets a single fix.
            option.setInterval(2000L);
         } else {
            option.setOnceLocation(true);
         }

         client.setLocationOption(option);
         client.startLocation();
         // Seeds state from the cached last known location and reports it to the host at once. If
         // the cache is empty, the host receives (0,0) coordinates.
         this.setLocation(client.getLastKnownLocation());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Tears the client down and builds a new one, using the same half-interval throttle as
    * isRefreshDue. It does nothing when retry is false.
    */
   public final void retryLocating(boolean retry, boolean isThrottled, long lastLocationTime) {
      if (retry && (!isThrottled || (double)(System.currentTimeMillis() - lastLocationTime) >= (double)ContentSlot.locateInterval * 0.5)) {
         this.destroy();
         this.startLocating(isThrottled, lastLocationTime);
      }

   }

   public final void refreshMap() {
      this.mapHelper.updateLocation(this.lastLocation, this.listener.getMode());
   }

   /**
    * Requests the permissions from Schedulers2.fineLocation, coarseLocation and backgroundLocation
    * together. Only when none is denied does it restart an existing client or start a new one.
    */
   public final void requestPermissionAndStart(boolean isThrottled, long lastLocationTime) {
      PermissionRequest.with(this.context).permission(Schedulers2.fineLocation()).permission(Schedulers2.coarseLocation()).permission(Schedulers2.backgroundLocation()).description(new RationaleMessage("我们需要获取GPS使用权限,该权限会在后台获取位置信息，用于实时在地图上显示当前位置,是否立即授权")).request(new PermissionCallback() {
         @Override
         public void onResult(@NotNull List granted, @NotNull List denied) {
            if (denied.isEmpty()) {
               if (LocationHelper.this.locationClient != null) {
                  LocationHelper.this.locationClient.stopLocation();
                  LocationHelper.this.locationClient.startLocation();
               } else {
                  LocationHelper.this.startLocating(isThrottled, lastLocationTime);
               }

            }
         }
      });
   }

   /**
    * Notifies the host only when the mode actually changes, so repeated calls make no further
    * callbacks.
    */
   public final void resetMode() {
      if (this.mode != 1) {
         this.mode = 1;
         this.listener.setLocating(false);
      }

   }

   /**
    * Unlike requestLocation, it never creates a client and does nothing before startLocating.
    */
   public final void refresh(boolean isThrottled, long lastLocationTime) {
      if (this.locationClient != null && this.isRefreshDue(isThrottled, lastLocationTime)) {
         AMapLocationClient client = this.locationClient;
         client.stopLocation();
         client.startLocation();
      }

   }

   /**
    * Stops updates but keeps the client, so refresh or requestLocation can restart it.
    */
   public final void stop() {
      AMapLocationClient client = this.locationClient;
      if (client != null) {
         client.stopLocation();
      }

   }

   /**
    * Stores the fix and derives three coordinate forms from its latitude and longitude. A null
    * location sets all three to (0,0) instead of null, and every call, null or not, reports to the
    * host.
    */
   public final void setLocation(@Nullable AMapLocation location) {
      this.lastLocation = location;
      if (location != null) {
         Point2 tmpPoint = CoordTransform.gcj02ToWgs84(new Point2(location.getLatitude(), location.getLongitude()));
         this.defaultLatLng = new LatLng(tmpPoint.lat, tmpPoint.lng);
         tmpPoint = CoordTransform.gcj02ToBd09(new Point2(location.getLatitude(), location.getLongitude()));
         this.projectedPoint = tmpPoint;
         this.currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
      } else {
         this.defaultLatLng = new LatLng(0.0, 0.0);
         this.projectedPoint = new Point2(0.0, 0.0);
         this.currentLatLng = new LatLng(0.0, 0.0);
      }

      this.listener.onLocationResult(this.lastLocation, this.currentLatLng, this.defaultLatLng, this.projectedPoint);
   }

   /**
    * isFollowing gates all fix handling. getMode selects between raw coordinates (2) and converted
    * ones in getLatLng.
    */
   public interface LocationHost {

      void onLocationResult(@Nullable AMapLocation location, @Nullable LatLng latLng, @Nullable LatLng convertedLatLng, @NotNull Point2 point);

      void moveCamera(@NotNull LatLng latLng);

      void setLocating(boolean locating);

      void showLocation();

      boolean isFollowing();

      int getMode();

      void onLocationRefreshed();
   }
}
