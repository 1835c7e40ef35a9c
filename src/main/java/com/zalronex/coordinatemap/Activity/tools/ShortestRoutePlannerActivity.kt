/*
 * Opens the map home screen inherited from MainMapsComposeActivity with two intent flags set, then
 * hides the system bars once the parent has set up the window.
 */
package com.zalronex.coordinatemap.Activity.tools

import android.os.Bundle

import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity

/**
 * 最短路径规划快捷入口，直接复用地图首页 Compose 页面。
 */
class ShortestRoutePlannerActivity : MainMapsComposeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // 标记以最短路径规划模式启动。
        intent?.putExtra("extra_start_shortest_route_planner", true)
        // 标记为独立入口。
        intent?.putExtra("extra_shortest_route_standalone", true)
        // The extras go on the intent before super.onCreate, so they are already present when the
        // parent's onCreate runs.
        super.onCreate(savedInstanceState)

        // 隐藏系统栏，滑动时临时显示。
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    private companion object
}
