/*
 * Converts lengths between dp or sp units and pixels. Each call reads the display metrics of the
 * context returned by data.getContext(). The dp methods use density, and the sp methods use
 * scaledDensity, which also follows the user's font size setting.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;

import com.zalronex.coordinatemap.Activity.data;

public class SizeUtils {
    //将dp转为像素值
    public static int dp2px(float dpVlaue){
        Context context= data.getContext();
                //获得像素密度
        float density=context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel. For
        // example, at density 2.0, 10.3dp gives 20.6 + 0.5 = 21.1, which becomes 21 px.
        return (int)(dpVlaue*density+0.5f);
    }
    public static int px2dip(float pxVlaue){
        Context context= data.getContext();
        //获得像素密度
        float density=context.getResources().getDisplayMetrics().density;
        return (int)(pxVlaue/density+0.5f);
    }
    //将sp转为像素值
    public static int sp2px(float spVlaue){
        Context context= data.getContext();
        //获得像素密度
        float density=context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(spVlaue*density+0.5f);
    }
    public static int px2sp( float pxVlaue){
        Context context= data.getContext();
        //获得像素密度
        float density=context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(pxVlaue/density+0.5f);
    }
}
