/*
 * Wraps an AMapLocationClient that starts reporting positions as soon as a subclass is
 * constructed, and passes each fix to the subclass through onLocationlistener. The constructor
 * records privacy consent, creates the client, attaches myListener and starts updates every 2000
 * ms with address lookup and caching on. onStop, onstart and ondestroy then pause, restart and
 * release that one client.
 */
package com.zalronex.coordinatemap.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public abstract class BaiduMapLocationUtils {
    private BaiduMapLocationUtils mLocationUtils;
    private AMapLocationClient mLocationClient;
    /**
     * Forwards every fix from the client to the subclass, once per update, until stopLocation or
     * onDestroy is called.
     */
    AMapLocationListener myListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            onLocationlistener(aMapLocation);
        }

    };

    public BaiduMapLocationUtils(Context context){
        init(context);
    }

    private void init(Context context) {
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
// 初始化定位
        try {
            mLocationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置定位回调监听
        mLocationClient.setLocationListener(myListener);
        //声明mLocationOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationCacheEnable(true);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置定位间隔，单位毫秒
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }
    protected abstract void onLocationlistener(AMapLocation aMapLocation);
    public void onStop() {
        mLocationClient.stopLocation();//停止定位
    }
    public void ondestroy() {
        //销毁定位客户端
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * Stops the client before starting it, so a running client is restarted rather than started a
     * second time; after ondestroy the client is null and nothing happens.
     */
    public void onstart() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            //启动定位
            mLocationClient.startLocation();
        }
    }

}
