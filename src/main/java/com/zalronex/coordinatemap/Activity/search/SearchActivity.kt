/*
 * An Android Compose activity searches for places, either online through AMap POI search or among
 * locally stored room points, and hands the chosen entries back to its caller as MapInfo
 * parcelables. Screen state lives in Compose mutable states that renderContent passes to
 * showSearchScreen, and the screen's callbacks change that state. Typing is debounced by a Timer
 * whose task hops to the UI thread. searchOnline records submittedQuery and starts an async
 * search, and onPoiSearched accepts only the answer for that query. A picked result ends the
 * activity with RESULT_OK and an "ExtraTip" or "ExtraTipList" extra.
 */
package com.zalronex.coordinatemap.Activity.search

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.amap.api.services.poisearch.VisualSearchResult
import com.zalronex.coordinatemap.Activity.data
import app.circle.model.RoomPoint
import geo.CoordConverter
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.map.util.MapInfo
import app.search.ui.getPoiKey
import app.search.ui.getSearchKey
import app.search.ui.showSearchScreen
import theme.AppTheme
import tracking.ActivityTracker

class SearchActivity : ComponentActivity(), PoiSearchV2.OnPoiSearchListener {
    /**
     * Pending debounce timer. It is cancelled on every query change and in onDestroy, so a queued
     * task cannot start a search after the screen is gone.
     */
    private var searchTimer: Timer? = null
    /**
     * Trimmed text of the online query in flight. While it is null or blank, onPoiSearched
     * discards every answer.
     */
    private var submittedQuery: String? = null
    private var preferences: SharedPreferences? = null

    /**
     * 1 selects online POI search and 2 selects local room-point search. Any other value falls
     * through the when blocks, so no search runs.
     */
    private val searchType = mutableIntStateOf(1)
    private val queryText = mutableStateOf("")
    /**
     * Bias point for online search; the intent's latitude and longitude extras override this
     * default.
     */
    private val location = mutableStateOf(LatLng(39.8, 116.43))
    private val searching = mutableStateOf(false)
    private val poiResults = mutableStateOf<List<PoiItemV2>>(emptyList())
    private val localResults = mutableStateOf<List<RoomPoint>>(emptyList())
    private val errorMessage = mutableStateOf<String?>(null)
    private val cityName = mutableStateOf("北京")
    private val cityCode = mutableStateOf("")
    private val multiSelectMode = mutableStateOf(false)
    /**
     * Keys of the results ticked in multi-select mode, built by getPoiKey or getSearchKey
     * depending on the search type.
     */
    private val selectedTips = mutableStateOf<Set<String>>(emptySet())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        data.get().addActivity(this)
        // Draws edge to edge. setTransparentBars and updateSystemBars then style and hide the
        // bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setTransparentBars()

        preferences = getSharedPreferences("searchShare", MODE_PRIVATE)
        // Restores the last chosen search type, falling back to online (1).
        searchType.intValue = preferences?.getInt("searchtype", 1) ?: 1
        // A missing or blank city extra both fall back to the default city name.
        cityName.value = (intent.getStringExtra("search_city") ?: "北京").takeIf { it.isNotBlank() } ?: "北京"
        cityCode.value = intent.getStringExtra("search_city_code").orEmpty()
        location.value = LatLng(
            intent.getDoubleExtra("latitude", 39.8),
            intent.getDoubleExtra("longitude", 116.43)
        )
        // The navigation bar is hidden here and hidden again in onResume and on regaining focus,
        // so it stays hidden when the user returns to the window.
        updateSystemBars()
        setContent {
            renderScreen()
        }

    }

    override fun onResume() {
        super.onResume()
        updateSystemBars()
        ActivityTracker.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        ActivityTracker.onPause(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            updateSystemBars()
        }
    }

    override fun onDestroy() {
        searchTimer?.cancel()
        super.onDestroy()
    }

    override fun onPoiItemSearched(item: PoiItemV2?, resultCode: Int) = Unit

    @Deprecated("Deprecated in Java")
    override fun onPoiSearched(result: PoiResultV2?, resultCode: Int) {
        // When the result or its query is null, requestedQuery is empty and the answer is accepted
        // as long as any query is pending. For example, if the user submits "ab" and then "abc",
        // the late answer for "ab" no longer matches submittedQuery "abc" and is dropped.
        val requestedQuery = result?.query?.queryString?.trim().orEmpty()
        val activeQuery = submittedQuery
        // Ignore results that belong to an older query
        if (activeQuery.isNullOrBlank() || (!requestedQuery.isBlank() && activeQuery != requestedQuery)) {
            return
        }
        searching.value = false
        // Any code other than 1000 is shown as the raw number in the error text, with an empty
        // list.
        if (resultCode != 1000) {
            errorMessage.value = "$resultCode"
            poiResults.value = emptyList()
            return
        }
        if (result?.query == null) {
            errorMessage.value = "找不到结果"
            poiResults.value = emptyList()
            return
        }
        // A null or empty POI list shows the not-found message instead of an empty screen.
        poiResults.value = result.pois ?: emptyList()
        if (poiResults.value.isEmpty()) {
            errorMessage.value = "找不到结果"
        }
    }

    @Deprecated("")
    override fun onVisualSearched(result: VisualSearchResult?, resultCode: Int) = Unit

    @Composable
    private fun renderScreen() {
        // Back finishes without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        BackHandler {
            finish()
        }
        AppTheme(false) {
            renderContent()
        }
    }

    @Composable
    private fun renderContent() {
        showSearchScreen(
            q = queryText.value,
            loc = location.value,
            type = searchType.intValue,
            searching = searching.value,
            poiResults = poiResults.value,
            localResults = localResults.value,
            errorText = errorMessage.value,
            multiSel = multiSelectMode.value,
            selectedKeys = selectedTips.value,
            onBack = ::finishSearch,
            onQueryChange = ::updateQuery,
            onClearQuery = ::clearQuery,
            onSearch = ::doManualSearch,
            onTypeChange = ::updateSearchType,
            onToggleMultiSel = ::toggleMultiSelect,
            onToggleKey = { toggleTip(it) },
            onPoiResultClick = ::handleOnlineSearchResult,
            onLocalResultClick = ::handleLocalSearchResult,
            onConfirmMultiSel = ::handleMultiSelectConfirm
        )
    }

    private fun finishSearch() {
        finish()
    }

    private fun updateQuery(raw: String) {
        queryText.value = raw
        errorMessage.value = null
        // Each change cancels the previous timer. Typing "a" then "ab" within 500 ms therefore
        // searches only "ab".
        searchTimer?.cancel()
        // A blank query clears both result lists and pending state at once, with no delay.
        if (raw.isBlank()) {
            submittedQuery = null
            poiResults.value = emptyList()
            localResults.value = emptyList()
            searching.value = false
            return
        }
        // Debounce typing: search 500 ms after the last change
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on a background thread, so state changes and the AMap call are
                // moved to the main thread. The search type is read when the task fires, not when
                // it is scheduled.
                runOnUiThread {
                    when (searchType.intValue) {
                        1 -> {
                            // Online search needs at least two non-space characters. A single
                            // character silently waits for more input, while local search runs on
                            // any non-blank text.
                            if (raw.trim().length >= 2) {
                                searchOnline(raw)
                            }
                        }

                        2 -> searchLocal(raw)
                    }
                }
            }
        }, 500L)
        searchTimer = timer
    }

    /**
     * A type change is persisted and reruns the current query at once, without the debounce or the
     * two-character minimum.
     */
    private fun updateSearchType(type: Int) {
        if (searchType.intValue == type) return
        searchType.intValue = type
        preferences?.let { store ->
            store.edit().apply {
                putInt("searchtype", type)
                apply()
            }
        }
        errorMessage.value = null
        if (queryText.value.isBlank()) {
            submittedQuery = null
            poiResults.value = emptyList()
            localResults.value = emptyList()
            searching.value = false
            return
        }
        when (type) {
            1 -> searchOnline(queryText.value)
            2 -> searchLocal(queryText.value)
        }
    }

    private fun clearQuery() {
        updateQuery("")
    }


    private fun searchOnline(query: String) {
        // Only the trimmed text is kept for matching in onPoiSearched, while the query below is
        // built from the untrimmed text.
        submittedQuery = query.trim()
        searching.value = true
        // Both lists are cleared so results of either type are not shown while the answer is
        // pending.
        localResults.value = emptyList()
        poiResults.value = emptyList()
        errorMessage.value = null
        // An empty city with setCityLimit(false) leaves the search unrestricted by city, and the
        // location set below only biases it. Only the first page of 20 is requested.
        val accurateMatch = PoiSearchV2.Query(query, "")
        accurateMatch.setPageSize(20)
        accurateMatch.setPageNum(1)
        accurateMatch.setCityLimit(false)
        accurateMatch.setLocation(LatLonPoint(location.value.latitude, location.value.longitude))
        try {
            val poiSearch = PoiSearchV2(this, accurateMatch)
            poiSearch.setOnPoiSearchListener(this)
            poiSearch.searchPOIAsyn()
        } catch (e: AMapException) {
            submittedQuery = null
            searching.value = false
            errorMessage.value = e.message ?: "搜索失败"
        }
    }

    private fun searchLocal(query: String) {
        // Local search is synchronous. Clearing submittedQuery makes onPoiSearched drop an online
        // answer that is still on its way.
        submittedQuery = null
        searching.value = false
        poiResults.value = emptyList()
        localResults.value = data.searchRoomPointData(query)
        if (localResults.value.isEmpty()) {
            errorMessage.value = "没有找到本地数据"
        }
    }

    /**
     * Runs at once, bypassing the debounce, and reports a too-short online query instead of
     * ignoring it.
     */
    private fun doManualSearch() {
        val keyWord = queryText.value.trim()
        if (keyWord.isEmpty()) {
            return
        }
        if (searchType.intValue == 1 && keyWord.length < 2) {
            errorMessage.value = "请输入至少2个字"
            return
        }
        when (searchType.intValue) {
            1 -> searchOnline(keyWord)
            2 -> searchLocal(keyWord)
        }
    }

    private fun toggleMultiSelect() {
        multiSelectMode.value = !multiSelectMode.value
        // Selections are dropped whenever the mode toggles either way, so leftover keys cannot
        // carry into the next selection.
        selectedTips.value = emptySet()
    }

    private fun toggleTip(key: String) {
        selectedTips.value = if (key in selectedTips.value) {
            selectedTips.value - key
        } else {
            selectedTips.value + key
        }
    }

    private fun handleOnlineSearchResult(item: PoiItemV2) {
        // Converting the POI saves it as a new room point. If that fails the activity stays open
        // and nothing is returned.
        returnSingleTip(item.toPointData() ?: return)
    }

    private fun handleMultiSelectConfirm() {
        val selectedTipList = arrayListOf<MapInfo>()
        // Only the list for the current search type is scanned, so keys selected under the other
        // type are ignored. Results keep their on-screen order, and each selected online POI is
        // saved as a new room point.
        if (searchType.intValue == 1) {
            poiResults.value.forEach { result ->
                if (getPoiKey(result) !in selectedTips.value) return@forEach
                result.toPointData()?.let(selectedTipList::add)
            }
        } else {
            localResults.value.forEach { item ->
                if (getSearchKey(item) !in selectedTips.value) return@forEach
                val pointData = findPointData(item) ?: return@forEach
                fillCoordinates(pointData)
                item.id?.let { data.showPointDataById(it) }
                selectedTipList.add(pointData)
            }
        }
        // If no selected entry could be converted, the activity stays open.
        if (selectedTipList.isEmpty()) return
        returnTipList(selectedTipList)
    }

    private fun handleLocalSearchResult(item: RoomPoint) {
        val pointData = findPointData(item) ?: return
        fillCoordinates(pointData)
        item.id?.let { data.showPointDataById(it) }
        returnSingleTip(pointData)
    }

    // Restores the main coordinates from the converted ones when they are missing
    private fun fillCoordinates(item: MapInfo) {
        val wgsLatitude = item.getLatitude()?.toDoubleOrNull()
        val wgsLongitude = item.getLongitude()?.toDoubleOrNull()
        // Existing main coordinates are kept when both parse as numbers.
        if (wgsLatitude != null && wgsLongitude != null) return

        // Both converted values must parse, otherwise the item is left unchanged.
        val gcjLatitude = item.getConvertedLatitude()?.toDoubleOrNull() ?: return
        val gcjLongitude = item.getConvertedLongitude()?.toDoubleOrNull() ?: return

        val wgs = CoordConverter.toWgs84(gcjLatitude, gcjLongitude, 2)
        // Seven decimals with US symbols keep a dot separator whatever the device locale, so
        // 39.9087 is written as "39.9087000".
        val formatter = DecimalFormat("0.0000000", DecimalFormatSymbols(Locale.US))
        item.setLatitude(formatter.format(wgs.latitude))
        item.setLongitude(formatter.format(wgs.longitude))
    }

    private fun PoiItemV2.toPointData(): MapInfo? {
        val point = latLonPoint ?: return null
        val formatter = DecimalFormat("0.0000000", DecimalFormatSymbols(Locale.US))
        // AMap search answers in GCJ-02, as a tapped map POI does.
        val gcj = LatLng(point.latitude, point.longitude)
        // Both coordinate pairs are stored: the GCJ-02 values as received and the WGS-84
        // conversion.
        val wgs = CoordConverter.toWgs84(point.latitude, point.longitude, 2)
        val roomPoint = RoomPoint()
        roomPoint.address = snippet
        roomPoint.wgsLatitude = formatter.format(wgs.latitude)
        roomPoint.wgsLongitude = formatter.format(wgs.longitude)
        roomPoint.gcjLatitude = formatter.format(gcj.latitude)
        roomPoint.gcjLongitude = formatter.format(gcj.longitude)
        roomPoint.name = title
        roomPoint.show = true
        // Uses the default room file's id, or 0 when there is none. A failed save yields null.
        val roomId = data.getDefaultRoomFile()?.id ?: 0L
        val savedPoint = data.createRoomPointData(roomId, roomPoint) ?: return null
        // The saved point is read back as a MapInfo so the caller gets the stored form.
        return findPointData(savedPoint)
    }

    private fun findPointData(item: RoomPoint): MapInfo? {
        // Without an id there is nothing to look up, so null is returned. The second id falls back
        // from fileId to olFileId and then to 0.
        val roomId = item.id ?: return null
        val pointId = item.fileId ?: item.olFileId ?: 0L
        return data.getPointDataParcelById(roomId, pointId)
    }

    private fun returnSingleTip(item: MapInfo) {
        setResult(
            RESULT_OK, Intent().putExtra(
                "ExtraTip",
                item as Parcelable
            )
        )
        finish()
    }

    private fun returnTipList(items: List<MapInfo>) {
        // putParcelableArrayListExtra needs an ArrayList, so the list is copied into one.
        val list = ArrayList(items)
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra("ExtraTipList", list))
        finish()
    }

    private fun setTransparentBars() {
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).apply {
            // A non-light status bar keeps light icons, while the navigation bar gets dark icons.
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = true
        }
    }

    private fun updateSystemBars() {
        WindowInsetsControllerCompat(window, window.decorView).apply {
            hide(WindowInsetsCompat.Type.navigationBars())
            // The hidden navigation bar reappears only briefly when the user swipes from the
            // screen edge.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
}
