/*
 * Tracks, on one background handler thread, which views of the current activity are shown, which
 * child items of scrolling containers stay visible and for how long, and how long a page was dwelt
 * on, then hands the batched records to TrackUploader. Each public entry point takes its timestamp
 * on the calling thread and posts the work to the handler, so the exposure map, the click map and
 * the page fields change only inside those posted tasks, in posting order. Listener registration
 * and WebView size reads hop to the UI thread through runOnUiThread and post back when view access
 * is done. scanPage walks the view tree, attaches one shared scroll listener and records
 * exposures; scroll events are debounced into updateClickTimes, which records child items per
 * parent view. handlePageSwitch closes open records, uploads exposures and clicks, clears both
 * maps, detaches the listeners and, after a detected back navigation, reports a dwell record built
 * from the page state captured by trackView.
 */
package app.viewtrack;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class FeedViewCrawler {
    /**
     * Application context taken in onPageEnter and used for uploads and dip-to-pixel conversion;
     * it stays null until onPageEnter has run once.
     */
    private Context context;
    /**
     * Weak reference to the activity last passed to onPageEnter; onBackKey and the scroll listener
     * read this field, not a reference of their own.
     */
    WeakReference activityRef;
    /**
     * Synchronized because the UI thread adds to and clears it (addScrollListener,
     * removeScrollListeners) while the handler thread prunes it. It holds weak references to every
     * view that currently carries the shared scroll listener, and it doubles as the set of
     * containers whose children updateClickTimes records.
     */
    List viewRefs = Collections.synchronizedList(new ArrayList<WeakReference>());
    /**
     * Set true by the pause task and false by the resume task; a scan task that finds it true runs
     * one click pass through scanActivity and then clears it, so that pass happens at most once
     * per pause.
     */
    boolean isForeground = true;
    /**
     * Eager singleton; building it starts the handler thread, so the thread exists as soon as the
     * class is first used.
     */
    private static final FeedViewCrawler instance = new FeedViewCrawler();
    /**
     * Volatile so that isIgnored and isTrackingDisabled, which run on different threads, read the
     * latest mode.
     */
    private volatile TrackMode trackMode = TrackMode.TRACK_ALL;
    /**
     * Timestamp of the last onPageEnter call; it marks the start of the dwell interval and of the
     * 50 ms delay before pendingViews is captured.
     */
    private long activityStartTime;
    private long lastTime;
    /**
     * Time of the last successful capturePageInfo; isBackNavigation measures from here, and any
     * value of 0 makes that test fail.
     */
    private long prevPageTime;
    /**
     * Activity name stored by handlePageSwitch; onPageEnter compares the next activity with it.
     */
    private String currentActivity;
    /**
     * Activity name recorded by capturePageInfo; it is cleared to an empty string by
     * resetPageState.
     */
    private String lastActivity;
    private String pageTitle;
    private String pageKey;
    private boolean pageFlag;
    /**
     * Key built by buildPageKey for the page view; it is carried into the dwell record.
     */
    private String pageSignature;
    /**
     * Set by onPageEnter when isBackNavigation succeeds; while true, scanPage captures
     * pendingViews, capturePageInfo keeps the page state, and the next handlePageSwitch reports
     * dwell time.
     */
    private boolean backNavigated;
    /**
     * Weak references ordered by area, largest first, with the content root last; reportPageView
     * measures the first one still alive.
     */
    private List pendingViews = new ArrayList();
    /**
     * Ensures pendingViews is captured only once per back navigation; handlePageSwitch resets it
     * after reporting.
     */
    private boolean listCaptured;
    /**
     * Maps a WeakReference to a view onto an ArrayList of its ExposureRecords. WeakReference keeps
     * identity equality, so lookups go through findExposureEntry and never through get().
     */
    HashMap exposureMap = new HashMap();
    /**
     * Maps a WeakReference to a parent view onto a HashMap from a record key to an ArrayList of
     * ActionRecords for that key.
     */
    private HashMap clickMap = new HashMap();
    /**
     * Created once, so removeOnScrollChangedListener can be handed the very object that was added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    Handler handler;
    /**
     * Last debounced task, kept so the next scroll event can cancel it before it runs.
     */
    private Runnable pendingScan = null;
    /**
     * Written on the UI thread and read by measureViewSize, with both sides holding lock.
     */
    private float contentHeight = 0;
    private float contentScale = 0;
    private Object lock = new Object();

    /**
     * The thread is started before getLooper is called, because getLooper returns null for a
     * thread that has not started. The thread is never quit, so it lives as long as the singleton.
     */
    private FeedViewCrawler() {
        HandlerThread thread = new HandlerThread("feedViewCrawlerThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Adds the action to the parent view's records or extends a matching record that is still
     * open. A record matches when isSameRecord agrees and either its enter time is not below its
     * end time (still open) or its end time equals the action's end time. For example, a child
     * first seen at 1000 has start=enter=end=1000. A scan at 1400 closes it (end=1400), and the
     * same child seen in that scan matches on end==1400, reopening it with enter=end=1400 and
     * dwell 400.
     */
    private void recordClick(HashMap map, View view, ActionRecord action) {
        if (view == null) {
            return;
        }
        long enterTime = action.getEnterTime();
        long endTime = action.getEndTime();
        String title = action.getTitle();
        String elementKey = action.getElementKey();
        // Children without a title or parent key are dropped here, so they are never uploaded.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(elementKey)) {
            return;
        }
        LinkedHashMap entry = findClickEntry(map, view);
        HashMap records = null;
        WeakReference viewRef = null;
        // The helper returns at most one pair, so reading only the first entry is enough.
        if (entry != null && entry.size() > 0) {
            Iterator iterator = entry.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry item = (Map.Entry) iterator.next();
                viewRef = (WeakReference) item.getKey();
                records = (HashMap) item.getValue();
            }
        }
        ActionRecord match = null;
        if (records != null) {
            for (Map.Entry<String, ArrayList> recordEntry : (Set<Map.Entry<String, ArrayList>>) records.entrySet()) {
                ArrayList list = recordEntry.getValue();
                if (list == null || list.size() == 0) {
                    continue;
                }
                for (ActionRecord record : (ArrayList<ActionRecord>) list) {
                    long recordEnter = record.getEnterTime();
                    long recordEnd = record.getEndTime();
                    if (!isSameRecord(record, action)) {
                        continue;
                    }
                    if ((recordEnter >= recordEnd) || recordEnd == action.getEndTime()) {
                        match = record;
                        break;
                    }
                }
            }
        }
        if (match == null) {
            // The key is built from the same fields isSameRecord compares, so every record in one
            // list describes the same child.
            String key = buildClickKey(action);
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (records == null) {
                records = new HashMap();
                ArrayList list = new ArrayList();
                list.add(action);
                records.put(key, list);
                // The existing reference is reused when there is one, because a new WeakReference
                // would be a separate map key even though it points at the same view.
                viewRef = viewRef == null ? new WeakReference(view) : viewRef;
                map.put(viewRef, records);
            } else {
                ArrayList list = (ArrayList) records.get(key);
                if (list == null) {
                    list = new ArrayList();
                    list.add(action);
                    records.put(key, list);
                } else {
                    list.add(action);
                }
            }
        } else {
            // Resetting both enter and end to the new action's time reopens the record, and the
            // dwell time is recomputed from its fixed start. Continuing the example, a match at
            // 1800 for a record that started at 1000 gives dwell 800.
            match.setEndTime(endTime);
            match.setEnterTime(enterTime);
            long dwell = match.getEndTime() - match.getStartTime();
            match.setDwellTimes(String.valueOf(dwell));
        }
    }

    /**
     * Closes every record that is still open at the page-switch time so the upload that follows
     * carries final times. Exposure records whose start equals their end get their start moved to
     * the timestamp. Click records with enter equal to end get end set to the timestamp and dwell
     * recomputed: enter=end=1500 with start 1000 at timestamp 4000 becomes end 4000 and dwell
     * 3000. Each map has its own catch-all, so a failure in one pass still lets the other pass and
     * the uploads run.
     */
    private void updateRecordTimes(HashMap exposureMap, HashMap clickMap, long timestamp) {
        try {
            Iterator iterator = exposureMap.entrySet().iterator();
            while (iterator.hasNext()) {
                ArrayList list = null;
                try {
                    list = (ArrayList) ((Map.Entry) iterator.next()).getValue();
                } catch (Exception e) {
                    list = null;
                }
                if (list == null || list.size() == 0) {
                    continue;
                }
                for (ExposureRecord record : (ArrayList<ExposureRecord>) list) {
                    if (record.getEndTime() == record.getStartTime()) {
                        record.setStartTime(timestamp);
                    }
                }
            }
        } catch (Throwable throwable) {
        }
        try {
            Iterator iterator = clickMap.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap map = null;
                try {
                    map = (HashMap) ((Map.Entry) iterator.next()).getValue();
                } catch (Exception e) {
                    map = null;
                }
                if (map == null || map.size() == 0) {
                    continue;
                }
                Iterator itemIterator = map.entrySet().iterator();
                while (itemIterator.hasNext()) {
                    Map.Entry entry1 = (Map.Entry) itemIterator.next();
                    ArrayList list = (ArrayList) entry1.getValue();
                    if (list == null || list.size() == 0) {
                        continue;
                    }
                    for (ActionRecord record : (ArrayList<ActionRecord>) list) {
                        if (record.getEnterTime() == record.getEndTime()) {
                            record.setEndTime(timestamp);
                            long dwell = record.getEndTime() - record.getStartTime();
                            record.setDwellTimes(String.valueOf(dwell));
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Dead references are collected first and removed in one removeAll call, so the index loop
     * never sees the list shift under it. A reference counts as dead when it is null, when its
     * view has been collected, or when the view's observer is no longer alive.
     */
    final void pruneDeadViews(List viewRefs) {
        if (viewRefs == null || viewRefs.size() == 0) {
            return;
        }
        ArrayList deadRefs = new ArrayList();
        for (int i = 0; i < viewRefs.size(); i++) {
            WeakReference ref = null;
            try {
                ref = (WeakReference) viewRefs.get(i);
            } catch (Exception e) {
                ref = null;
            }
            if (ref == null) {
                deadRefs.add(ref);
                continue;
            }
            View view = (View) ref.get();
            if (view == null) {
                deadRefs.add(ref);
                continue;
            }
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer == null || !observer.isAlive()) {
                deadRefs.add(ref);
            }
        }
        viewRefs.removeAll(deadRefs);
    }

    /**
     * Runs on the UI thread from handlePageSwitch. It detaches the shared listener from every
     * still-alive view and then empties the list, so the next page's scan starts registering from
     * scratch.
     */
    private void removeScrollListeners(List viewRefs, ViewTreeObserver.OnScrollChangedListener listener) {
        if (viewRefs == null || viewRefs.size() <= 0) {
            return;
        }
        for (int i = 0, len = viewRefs.size(); i < len; i++) {
            WeakReference ref = null;
            try {
                ref = (WeakReference) viewRefs.get(i);
            } catch (Exception e) {
                ref = null;
            }
            if (ref == null) {
                continue;
            }
            View view = (View) ref.get();
            removeScrollListener(view, listener);
        }
        viewRefs.clear();
    }

    /**
     * Requires strictly more than 50 ms: start 1000 and end 1040 gives false, and end 1060 gives
     * true.
     */
    private boolean exceedsMinDuration(long start, long end) {
        long duration = end - start;
        return duration > 0 && duration > 50;
    }

    /**
     * TRACK_ALL ignores nothing; TRACK_SINGLE keeps only views that ViewUtils.isSingleTarget
     * accepts; every other mode, TRACK_NONE included, ignores all views.
     */
    private boolean isIgnored(View view) {
        if (trackMode == TrackMode.TRACK_ALL) {
            return false;
        }
        if (trackMode == TrackMode.TRACK_SINGLE && ViewUtils.isSingleTarget(view)) {
            return false;
        }
        return true;
    }

    /**
     * The reference check makes two nulls equal; otherwise both strings must be non-empty and
     * equal, so null against an empty string is false.
     */
    private boolean isSameText(String first, String second) {
        if (first == second) {
            return true;
        }
        if (!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second) && first.equals(second)) {
            return true;
        }
        return false;
    }

    // True when the user came back to the previous page within five seconds.
    private boolean isBackNavigation(String current, String previous, String resumed, long startTime, long endTime, Activity activity) {
        // previous is the page recorded by capturePageInfo and resumed is the activity stored by
        // the last handlePageSwitch; a back navigation needs a different current page whose
        // previous page is the one that was just resumed.
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(previous) || TextUtils.isEmpty(resumed) || current.equals(previous) || !previous.equals(resumed)) {
            return false;
        }
        // Measured from prevPageTime to the new activityStartTime: 10000 to 13000 gives 3000,
        // which is true. After resetPageState, prevPageTime is 0, so the duration is the whole
        // wall-clock value and the test fails.
        long duration = endTime - startTime;
        return duration > 0 && duration < 5000;
    }

    /**
     * Compares by identity against the live referent of each entry, so a cleared reference never
     * matches a real view.
     */
    private boolean containsView(List viewRefs, View target) {
        if (viewRefs == null || viewRefs.size() <= 0) {
            return false;
        }
        for (int i = 0, len = viewRefs.size(); i < len; i++) {
            WeakReference ref = null;
            try {
                ref = (WeakReference) viewRefs.get(i);
            } catch (Exception e) {
                ref = null;
            }
            if (ref == null) {
                continue;
            }
            View view = (View) ref.get();
            if (target == view) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equality over the seven fields that identify an item (view id, page, path, title, position,
     * element key and leaf flag); times, count and content are left out, so repeated sightings of
     * one child compare equal.
     */
    private boolean isSameRecord(ActionRecord record, ActionRecord other) {
        String otherViewId = other.getViewId();
        String otherPageName = other.getPageName();
        JSONArray otherPath = other.getPath();
        String otherTitle = other.getTitle();
        String otherPosition = other.getPosition();
        String otherElementKey = other.getElementKey();
        boolean otherLeaf = other.isLeaf();
        String viewId = record.getViewId();
        String pageName = record.getPageName();
        JSONArray path = record.getPath();
        String title = record.getTitle();
        String position = record.getPosition();
        String elementKey = record.getElementKey();
        boolean leaf = record.isLeaf();
        return isSameText(viewId, otherViewId) && isSameText(pageName, otherPageName) && isSameArray(path, otherPath) && isSameText(title, otherTitle) && isSameText(position, otherPosition) && isSameText(elementKey, otherElementKey) && leaf == otherLeaf;
    }

    /**
     * Arrays are compared through their JSON text, so the same elements in the same order are
     * equal even when they are different objects.
     */
    private boolean isSameArray(JSONArray first, JSONArray second) {
        if (first == null && second == null) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        String firstText = first.toString();
        String secondText = second.toString();
        return isSameText(firstText, secondText);
    }

    /**
     * Linear scan by view identity. The single-entry map returns the stored WeakReference key
     * together with its records, so the caller can keep using the same key.
     */
    private LinkedHashMap findClickEntry(HashMap map, View view) {
        for (Map.Entry<WeakReference, HashMap> entry : (Set<Map.Entry<WeakReference, HashMap>>) map.entrySet()) {
            WeakReference ref = entry.getKey();
            if (ref == null) {
                continue;
            }
            View targetView = (View) ref.get();
            if (targetView != null && targetView == view) {
                LinkedHashMap result = new LinkedHashMap();
                result.put(ref, entry.getValue());
                return result;
            }
        }
        return null;
    }

    /**
     * Runs in the resume task. A change of activity since the last captured page zeroes
     * prevPageTime, which disables back detection for the pair. A pending back navigation is
     * reported as dwell time from activityStartTime to this timestamp. Open records are closed
     * before uploading so they carry end times, and both maps are cleared only after their upload
     * lists have been built. Listener removal is sent to the UI thread.
     */
    private void handlePageSwitch(Activity activity, long timestamp) {
        this.lastTime = timestamp;
        this.currentActivity = ViewUtils.getActivityName(activity);
        if (!TextUtils.isEmpty(lastActivity) && !lastActivity.equals(currentActivity)) {
            prevPageTime = 0;
        }
        if (backNavigated) {
            reportPageView(activity, activityStartTime, timestamp, pendingViews);
            pendingViews.clear();
            listCaptured = false;
        }
        updateRecordTimes(exposureMap, clickMap, timestamp);
        flushExposures(exposureMap);
        clearExposureMap(exposureMap);
        reportClicks(clickMap);
        clearClickMap(clickMap);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeScrollListeners(viewRefs, getScrollListener());
                }
            });
        }
    }

    /**
     * Every exposure is created with all three times equal to the scan timestamp;
     * addExposureRecord then merges it into the view's list.
     */
    final void recordExposure(View view, Activity activity, long timestamp) {
        if (view == null || !ViewUtils.isVisible(view)) {
            return;
        }
        String key = ViewUtils.getViewKey(view, ViewUtils.getActivityName(activity));
        boolean leaf = ViewUtils.isLeafView(view);
        ExposureRecord record = new ExposureRecord(key, timestamp, timestamp, timestamp, leaf);
        addExposureRecord(exposureMap, view, record);
    }

    private void flushExposures(HashMap map) {
        reportExposures(map);
    }

    /**
     * Closes each click record that is still open (enter equals end) at the scan time, with no
     * catch-all, before updateClickTimes records the children visible now; a child that is still
     * visible reopens its record through the end-time match in recordClick.
     */
    private void updateClickDurations(HashMap clickMap, long timestamp) {
        if (clickMap == null || clickMap.size() == 0) {
            return;
        }
        Iterator iterator = clickMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            HashMap map = (HashMap) entry.getValue();
            if (map == null) {
                continue;
            }
            Iterator innerIterator = map.entrySet().iterator();
            while (innerIterator.hasNext()) {
                Map.Entry innerEntry = (Map.Entry) innerIterator.next();
                ArrayList list = (ArrayList) innerEntry.getValue();
                if (list == null || list.size() == 0) {
                    continue;
                }
                for (ActionRecord record : (ArrayList<ActionRecord>) list) {
                    if (record.getEnterTime() == record.getEndTime()) {
                        record.setEndTime(timestamp);
                        long dwell = record.getEndTime() - record.getStartTime();
                        record.setDwellTimes(String.valueOf(dwell));
                    }
                }
            }
        }
    }

    private String buildClickKey(ActionRecord record) {
        // Builds the same kind of key as buildPageKey, from the record's identifying fields.
        return ActionRecord.buildKey(record.getViewId(), record.getPageName(), record.getPath(), record.getTitle(), record.getPosition(), record.getElementKey(), record.isLeaf());
    }

    // Returns weak references to the views, largest area first.
    private ArrayList sortViewsByArea(HashMap map) {
        // Entries are sorted by the boxed area in descending order; Collections.sort is stable, so
        // views of equal area keep the map's iteration order.
        ArrayList list = new ArrayList(map.entrySet());
        class AreaComparator implements Comparator {
            @Override
            public int compare(Object a, Object b) {
                Map.Entry entry1 = (Map.Entry) a;
                Map.Entry entry2 = (Map.Entry) b;
                return ((Integer) entry2.getValue()).compareTo((Integer) entry1.getValue());
            }
        }
        Collections.sort(list, new AreaComparator());
        ArrayList result = new ArrayList(list.size());
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            WeakReference ref = new WeakReference(entry.getKey());
            result.add(ref);
        }
        return result;
    }

    /**
     * Same identity lookup as findClickEntry, returning the stored key and its exposure list.
     */
    private LinkedHashMap findExposureEntry(HashMap exposureMap, View view) {
        for (Iterator iterator = exposureMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            WeakReference ref = (WeakReference) entry.getKey();
            if (ref == null) {
                continue;
            }
            View targetView = (View) ref.get();
            if (targetView != null && targetView == view) {
                ArrayList list = (ArrayList) entry.getValue();
                LinkedHashMap result = new LinkedHashMap(1);
                result.put(ref, list);
                return result;
            }
        }
        return null;
    }

    /**
     * Empty title and key make reportPageView return early, and a prevPageTime of 0 makes
     * isBackNavigation fail.
     */
    private void resetPageState() {
        prevPageTime = 0;
        lastActivity = "";
        pageTitle = "";
        pageKey = "";
        pageFlag = false;
        pageSignature = "";
    }

    /**
     * Folds all records for one child key into the earliest one and returns it; the other records
     * are not returned. After sorting by start, records whose timestamp parses below the
     * configured minimum are skipped, while unparseable timestamps are kept because the exception
     * is swallowed. Timestamps are joined with "|" into the dwell field and offsets from the first
     * start into the offsets field: starts 1000, 1400 and 2500 give offsets "0|400|1500", and with
     * each count at 1 the total count is 3.
     */
    private ActionRecord mergeClicks(ArrayList records) {
        if (records == null || records.size() == 0) {
            return null;
        }
        class StartTimeComparator implements Comparator {
            @Override
            public int compare(Object o1, Object o2) {
                ActionRecord record1 = (ActionRecord) o1;
                ActionRecord record2 = (ActionRecord) o2;
                long diff = record1.getStartTime() - record2.getStartTime();
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
        Collections.sort(records, new StartTimeComparator());
        StringBuilder timesBuilder = new StringBuilder();
        StringBuilder offsetsBuilder = new StringBuilder();
        ActionRecord base = null;
        int count = 0;
        long baseTime = 0;
        for (Iterator iterator = records.iterator(); iterator.hasNext(); ) {
            ActionRecord record = (ActionRecord) iterator.next();
            long startTime = record.getStartTime();
            String timestamp = record.getTimestamp();
            try {
                long ts = Long.valueOf(timestamp);
                if (ts < TrackConfig.getInstance().getMinTimestamp()) {
                    continue;
                }
            } catch (Exception e) {
            }
            // The first record that passes the filter becomes the base; its start is the reference
            // point for every offset.
            if (baseTime == 0) {
                base = record;
                baseTime = startTime;
            }
            long offset = startTime - baseTime;
            if (offset < 0) {
                offset = 0;
            }
            if (TextUtils.isEmpty(timesBuilder.toString())) {
                timesBuilder.append("" + timestamp);
            } else {
                timesBuilder.append("" + "|" + timestamp);
            }
            if (TextUtils.isEmpty(offsetsBuilder.toString())) {
                offsetsBuilder.append("" + offset);
            } else {
                offsetsBuilder.append("" + "|" + offset);
            }
            count += record.getCount();
        }
        if (base != null) {
            base.setDwellTimes(timesBuilder.toString());
            base.setOffsets(offsetsBuilder.toString());
            base.setCount(count);
        }
        return base;
    }

    /**
     * Collects in one pass the exposure candidates, the scroll containers to listen on, and the
     * areas used to rank dwell targets. During a back navigation, once more than 50 ms have passed
     * since activityStartTime, it freezes the area ranking into pendingViews with the content root
     * appended as the last fallback.
     */
    private void scanPage(Activity activity, long timestamp) {
        HashMap areaMap = new HashMap();
        ArrayList visibleViews = new ArrayList();
        ArrayList trackedViews = new ArrayList();
        View contentRoot = ViewUtils.getContentRoot(activity);
        collectViews(activity, contentRoot, areaMap, visibleViews, trackedViews);
        if (backNavigated && !listCaptured && exceedsMinDuration(activityStartTime, timestamp)) {
            List views = sortViewsByArea(areaMap);
            views.add(new WeakReference(contentRoot));
            pendingViews = views;
            listCaptured = true;
        }
        if (activity != null) {
            // Listeners must be added on the UI thread. The follow-up task is posted from inside
            // that runnable, so pruning and recording on the handler run only after every listener
            // has been added.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Iterator iterator = trackedViews.iterator(); iterator.hasNext(); ) {
                        View view = (View) iterator.next();
                        addScrollListener(view, getScrollListener(), viewRefs);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pruneDeadViews(viewRefs);
                            if (isForeground) {
                                scanActivity(activityRef, timestamp);
                                isForeground = false;
                            }
                            // Moves the start of records that were equal before this scan, then
                            // records the views visible now; recordExposure matches a record that
                            // has just been moved when its start equals this timestamp.
                            updateExposureTimes(exposureMap, timestamp);
                            Iterator iterator = visibleViews.iterator();
                            while (iterator.hasNext()) {
                                View view = (View) iterator.next();
                                recordExposure(view, activity, timestamp);
                            }
                        }
                    });
                }
            });
        }
    }

    public static FeedViewCrawler getInstance() {
        return instance;
    }

    /**
     * Inner lists are cleared as well as the map. The upload list built in reportExposures is a
     * separate ArrayList, so clearing the inner lists does not empty it.
     */
    private void clearExposureMap(HashMap map) {
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ArrayList list = (ArrayList) entry.getValue();
            if (list != null) {
                list.clear();
            }
        }
        map.clear();
    }

    /**
     * Called from the pause task. backNavigated is recomputed only when ViewUtils reports a page
     * change against the activity stored by handlePageSwitch; otherwise it keeps its previous
     * value.
     */
    private void onPageEnter(Activity activity, long timestamp) {
        this.context = activity.getApplicationContext();
        this.activityRef = new WeakReference(activity);
        this.activityStartTime = timestamp;
        String activityName = ViewUtils.getActivityName(activity);
        if (ViewUtils.isPageChanged(activityName, currentActivity)) {
            backNavigated = false;
            boolean isBack = isBackNavigation(activityName, lastActivity, currentActivity, prevPageTime, activityStartTime, activity);
            if (isBack) {
                backNavigated = true;
                return;
            }
        }
    }

    /**
     * Lazily created on the first call, which in the shown code comes from the UI thread. The
     * listener fires on the UI thread and debounces through scheduleDelayedScan using the current
     * activityRef field.
     */
    final ViewTreeObserver.OnScrollChangedListener getScrollListener() {
        if (scrollListener == null) {
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    scheduleDelayedScan(activityRef);
                }
            };
        }
        return scrollListener;
    }

    /**
     * An empty list gets the content root so there is always a candidate, and the first reference
     * still alive is measured (the largest view when pendingViews is passed). Without a captured
     * title and key nothing is reported. Total size is raised to at least the visible size, and a
     * zero total width or height cancels the report. Duration is enterTime minus pageStart, so
     * 10000 to 13500 gives 3500. A WebView target makes measureViewSize block this handler thread
     * for up to five seconds.
     */
    private void reportPageView(Activity activity, long pageStart, long enterTime, List views) {
        if (views == null) {
            return;
        }
        if (views.size() == 0) {
            View contentRoot = ViewUtils.getContentRoot(activity);
            WeakReference ref = new WeakReference(contentRoot);
            views.add(ref);
        }
        View target = null;
        for (Iterator iterator = views.iterator(); iterator.hasNext(); ) {
            WeakReference ref = (WeakReference) iterator.next();
            if (ref == null) {
                continue;
            }
            target = (View) ref.get();
            if (target == null) {
                continue;
            } else {
                break;
            }
        }
        if (TextUtils.isEmpty(pageTitle)) {
            return;
        }
        String key = pageKey;
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String activityName = ViewUtils.getActivityName(activity);
        String pageClass = ViewUtils.getPageClass(activity);
        ArrayList totalSize = measureViewSize(activity, target);
        int totalWidth = DensityUtils.dipToPx(context, ((Integer) totalSize.get(0)).intValue());
        int totalHeight = DensityUtils.dipToPx(context, ((Integer) totalSize.get(1)).intValue());
        ArrayList visibleSize = ViewUtils.getVisibleSize(activity, target);
        int visibleWidth = DensityUtils.dipToPx(context, ((Integer) visibleSize.get(0)).intValue());
        int visibleHeight = DensityUtils.dipToPx(context, ((Integer) visibleSize.get(1)).intValue());
        if (visibleWidth > totalWidth) {
            totalWidth = visibleWidth;
        }
        if (visibleHeight > totalHeight) {
            totalHeight = visibleHeight;
        }
        if (totalWidth == 0 || totalHeight == 0) {
            return;
        }
        long duration = enterTime - pageStart;
        DwellRecord record = new DwellRecord(activityName, pageClass, pageTitle, duration, pageStart, visibleWidth, visibleHeight, totalWidth, totalHeight, key, pageFlag, pageSignature);
        reportDwell(context, record);
    }

    /**
     * Depth-first walk in which an excluded view cuts off its whole subtree. Only trackable views
     * become listener targets; a trackable view must also be visible and not ignored to count as
     * an exposure. Areas are kept for trackable views, WebViews and ScrollViews when width times
     * height is non-zero, so a 0-by-N view is never ranked.
     */
    private void collectViews(Activity activity, View root, HashMap areaMap, ArrayList visibleViews, ArrayList trackedViews) {
        if (root == null || ViewUtils.isExcluded(activity, root)) {
            return;
        }
        boolean tracked = ViewUtils.isTrackable(root);
        boolean visible = tracked && !isIgnored(root) && ViewUtils.isVisible(root);
        if (visible) {
            visibleViews.add(root);
        }
        if (tracked) {
            trackedViews.add(root);
        }
        if (tracked || (root instanceof WebView) || (root instanceof ScrollView)) {
            int area = root.getWidth() * root.getHeight();
            if (area != 0) {
                areaMap.put(root, Integer.valueOf(area));
            }
        }
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child;
            try {
                // Each child is wrapped separately, so an exception in one subtree is printed and
                // its siblings are still visited.
                child = group.getChildAt(i);
                collectViews(activity, child, areaMap, visibleViews, trackedViews);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Closes open click records first, then records every visible direct child of each registered
     * container that is itself visible, not ignored, and a ViewGroup. Only direct children are
     * recorded, not deeper descendants.
     */
    private void updateClickTimes(Activity activity, long timestamp) {
        updateClickDurations(clickMap, timestamp);
        if (viewRefs == null || viewRefs.size() <= 0) {
            return;
        }
        for (int i = 0; i < viewRefs.size(); i++) {
            WeakReference ref = null;
            try {
                ref = (WeakReference) viewRefs.get(i);
            } catch (Exception e) {
                ref = null;
            }
            if (ref == null) {
                continue;
            }
            View target = (View) ref.get();
            if (target != null && ViewUtils.isVisible(target) && !isIgnored(target) && (target instanceof ViewGroup)) {
                ViewGroup group = (ViewGroup) target;
                for (int j = 0; j < group.getChildCount(); j++) {
                    View child = group.getChildAt(j);
                    if (child != null && ViewUtils.isVisible(child)) {
                        recordChildClick(target, child, activity, timestamp);
                    }
                }
            }
        }
    }

    // WebView content size has to be read on the UI thread; waiters are notified once it is stored.
    private void fetchWebContentSize(Activity activity, WebView webView) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This block can run only while measureViewSize is inside lock.wait, which
                // releases the monitor; notifyAll then wakes it before the five-second limit.
                synchronized (lock) {
                    contentHeight = webView.getContentHeight();
                    contentScale = webView.getScale();
                    lock.notifyAll();
                }
            }
        });
    }

    /**
     * Flattens every record list in exposureMap into a new list, orders it by creation time, and
     * uploads it.
     */
    private void reportExposures(HashMap map) {
        ArrayList records = new ArrayList();
        Iterator iterator = exposureMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ArrayList list = (ArrayList) entry.getValue();
            if (list == null || list.size() == 0) {
                continue;
            }
            records.addAll(list);
        }
        class CreateTimeComparator implements Comparator {
            @Override
            public int compare(Object o1, Object o2) {
                ExposureRecord record1 = (ExposureRecord) o1;
                ExposureRecord record2 = (ExposureRecord) o2;
                long diff = record1.getCreateTime() - record2.getCreateTime();
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
        Collections.sort(records, new CreateTimeComparator());
        TrackUploader.getInstance().uploadExposures(context, records);
    }

    private void reportDwell(Context context, DwellRecord record) {
        if (record == null) {
            return;
        }
        TrackUploader.getInstance().uploadDwell(context, record);
    }

    private void reportClicks(HashMap clickMap) {
        reportClickRecords(clickMap);
    }

    /**
     * Runs in the task posted by trackView. When no page view is found or the page view is
     * ignored, page state is cleared, except during a pending back navigation, where the previous
     * page's title and key must survive for the dwell report. On success it stores the time,
     * activity, title from the root's "title" property (empty otherwise), key, leaf flag and
     * signature.
     */
    private void capturePageInfo(View view, Activity activity, long timestamp) {
        View root = ViewUtils.findPageRoot(view, activity);
        View pageView = ViewUtils.findPageView(root);
        if (pageView == null) {
            if (!backNavigated) {
                resetPageState();
            }
            return;
        }
        if (isIgnored(pageView)) {
            if (!backNavigated) {
                resetPageState();
            }
            return;
        }
        prevPageTime = timestamp;
        lastActivity = ViewUtils.getActivityName(activity);
        pageTitle = "";
        Map properties = ViewUtils.getViewProperties(root);
        if (properties != null && properties.size() > 0 && !TextUtils.isEmpty((CharSequence) properties.get("title"))) {
            pageTitle = (String) properties.get("title");
        }
        pageKey = ViewUtils.getViewKey(pageView, lastActivity);
        pageFlag = ViewUtils.isLeafView(pageView);
        pageSignature = buildPageKey(activity, root, pageView);
    }

    /**
     * Clears all three levels (lists, per-key maps, outer map) after reportClickRecords has copied
     * the merged records out.
     */
    private void clearClickMap(HashMap map) {
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            HashMap recordMap = (HashMap) entry.getValue();
            if (recordMap == null) {
                continue;
            }
            Iterator recordIterator = recordMap.entrySet().iterator();
            while (recordIterator.hasNext()) {
                Map.Entry recordEntry = (Map.Entry) recordIterator.next();
                ArrayList list = (ArrayList) recordEntry.getValue();
                list.clear();
            }
            recordMap.clear();
        }
        map.clear();
    }

    /**
     * Children beyond the configured maximum depth are skipped. Identity fields come from the
     * child, while the element key and leaf flag come from the parent, so all children of one
     * container share those two. Every time field receives the same scan timestamp, the count is
     * 1, and the dwell starts as "0" with empty offsets. The content is passed to
     * TrackUploader.cacheContent before the record is merged.
     */
    private void recordChildClick(View parent, View child, Activity activity, long timestamp) {
        if (parent == null || child == null) {
            return;
        }
        if (!ViewUtils.isInScope(child, TrackConfig.getInstance().getMaxDepth())) {
            return;
        }
        String title = "";
        String content = "";
        Map properties = ViewUtils.getViewProperties(child);
        if (properties != null && properties.size() > 0) {
            if (!TextUtils.isEmpty((CharSequence) properties.get("title"))) {
                title = (String) properties.get("title");
            }
            if (!TextUtils.isEmpty((CharSequence) properties.get("content"))) {
                content = (String) properties.get("content");
            }
        }
        String viewId = ViewUtils.getViewId(child);
        String pageName = ViewUtils.getActivityName(activity);
        boolean leaf = ViewUtils.isLeafView(parent);
        String elementKey = ViewUtils.getViewKey(parent, ViewUtils.getActivityName(activity));
        JSONArray path = ViewUtils.getViewPath(activity, child);
        String position = ViewUtils.getPositionKey(child, ViewUtils.getViewIndex(parent));
        String dwell = String.valueOf(0L);
        String offsets = "";
        JSONArray list = new JSONArray();
        int count = 1;
        ActionRecord record = new ActionRecord(viewId, pageName, path, title, content, position, elementKey, leaf, count, timestamp, timestamp, timestamp, dwell, offsets, list);
        TrackUploader.getInstance().cacheContent(content);
        recordClick(clickMap, parent, record);
    }

    /**
     * An observer that is no longer alive throws IllegalStateException on use, hence the isAlive
     * check before removal.
     */
    private void removeScrollListener(View view, ViewTreeObserver.OnScrollChangedListener listener) {
        if (view == null) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer == null) {
            return;
        }
        if (!observer.isAlive()) {
            return;
        }
        if (listener == null) {
            return;
        }
        observer.removeOnScrollChangedListener(listener);
    }

    /**
     * Runs on the UI thread. The identity check means each view carries the shared listener at
     * most once; the reference is stored only after addOnScrollChangedListener succeeds, so the
     * list mirrors the views that are actually registered.
     */
    final void addScrollListener(View view, ViewTreeObserver.OnScrollChangedListener listener, List viewRefs) {
        if (view == null) {
            return;
        }
        if (containsView(viewRefs, view)) {
            return;
        }
        if (isIgnored(view)) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer == null) {
            return;
        }
        if (!observer.isAlive()) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (viewRefs == null) {
            return;
        }
        try {
            observer.addOnScrollChangedListener(listener);
            WeakReference ref = new WeakReference(view);
            viewRefs.add(ref);
        } catch (Exception e) {
        }
    }

    /**
     * Each parent view yields one merged record per child key; all of them are then ordered by
     * start time and uploaded as one batch.
     */
    private void reportClickRecords(HashMap clickMap) {
        ArrayList clicks = new ArrayList();
        Iterator iterator = clickMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            HashMap map = (HashMap) entry.getValue();
            ArrayList list = mergeRecordsForView(map);
            clicks.addAll(list);
        }
        class StartTimeComparator implements Comparator {
            @Override
            public int compare(Object o1, Object o2) {
                ActionRecord record1 = (ActionRecord) o1;
                ActionRecord record2 = (ActionRecord) o2;
                long diff = record1.getStartTime() - record2.getStartTime();
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
        Collections.sort(clicks, new StartTimeComparator());
        TrackUploader.getInstance().uploadActions(context, clicks);
    }

    /**
     * Lists that are empty, or whose records are all below the minimum timestamp, produce null and
     * are left out.
     */
    private ArrayList mergeRecordsForView(HashMap map) {
        ArrayList result = new ArrayList();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ArrayList list = (ArrayList) entry.getValue();
            ActionRecord merged = mergeClicks(list);
            if (merged != null) {
                result.add(merged);
            }
        }
        return result;
    }

    /**
     * Does nothing once the activity has been collected, so a late task never touches a destroyed
     * page.
     */
    final void scanActivity(WeakReference activityRef, long timestamp) {
        if (activityRef == null) {
            return;
        }
        Activity activity = (Activity) activityRef.get();
        if (activity == null) {
            return;
        }
        updateClickTimes(activity, timestamp);
    }

    /**
     * Only records whose start equals their end are moved. A view recorded at 1000 gets start 1400
     * at a 1400 scan, and a fresh sighting at 1400 then matches it on start, resetting both start
     * and end to 1400. If the view is not seen, start stays 1400 and end stays 1000, so later
     * scans leave it alone.
     */
    final void updateExposureTimes(HashMap map, long timestamp) {
        if (map == null || map.size() == 0) {
            return;
        }
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ArrayList list = (ArrayList) entry.getValue();
            if (list == null || list.size() == 0) {
                continue;
            }
            for (ExposureRecord record : (ArrayList<ExposureRecord>) list) {
                if (record.getEndTime() == record.getStartTime()) {
                    record.setStartTime(timestamp);
                }
            }
        }
    }

    /**
     * A record matches an entry with the same key and leaf flag whose end is not below its start,
     * or whose start equals the new start. A match gets the new start and end; otherwise the
     * record is appended, reusing the stored WeakReference key when one exists. Records with an
     * empty key are dropped.
     */
    private void addExposureRecord(HashMap map, View view, ExposureRecord record) {
        String key = record.getKey();
        long startTime = record.getStartTime();
        long endTime = record.getEndTime();
        boolean leaf = record.isLeaf();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        LinkedHashMap entry = findExposureEntry(map, view);
        ArrayList list = null;
        WeakReference ref = null;
        if (entry != null && entry.size() > 0) {
            Iterator iterator = entry.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry item = (Map.Entry) iterator.next();
                ref = (WeakReference) item.getKey();
                list = (ArrayList) item.getValue();
            }
        }
        ExposureRecord match = null;
        if (list != null) {
            for (ExposureRecord item : (ArrayList<ExposureRecord>) list) {
                String itemKey = item.getKey();
                long itemStart = item.getStartTime();
                long itemEnd = item.getEndTime();
                boolean itemLeaf = item.isLeaf();
                if (!key.equals(itemKey) || leaf != itemLeaf) {
                    continue;
                }
                if (itemEnd >= itemStart || itemStart == startTime) {
                    match = item;
                    break;
                }
            }
        }
        if (match == null) {
            if (list == null) {
                list = new ArrayList();
            }
            list.add(record);
            ref = ref == null ? new WeakReference(view) : ref;
            map.put(ref, list);
        } else {
            match.setStartTime(startTime);
            match.setEndTime(endTime);
        }
    }

    /**
     * The timestamp is taken here rather than in the task, so a queue delay does not shift the
     * page-switch time.
     */
    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            return;
        }
        final WeakReference activityRef = new WeakReference(activity);
        final long timestamp = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                isForeground = false;
                Activity current = (Activity) activityRef.get();
                if (current == null) {
                    return;
                }
                handlePageSwitch(current, timestamp);
            }
        });
    }

    /**
     * Uses the same key builder as click records: identity fields from the page root combined with
     * the target's key, leaf flag and index.
     */
    public String buildPageKey(Activity activity, View pageRoot, View target) {
        String title = "";
        Map properties = ViewUtils.getViewProperties(pageRoot);
        if (properties != null && properties.size() > 0 && !TextUtils.isEmpty((CharSequence) properties.get("title"))) {
            title = (String) properties.get("title");
        }
        String viewId = ViewUtils.getViewId(pageRoot);
        String pageName = ViewUtils.getActivityName(activity);
        boolean leaf = ViewUtils.isLeafView(target);
        String elementKey = ViewUtils.getViewKey(target, ViewUtils.getActivityName(activity));
        JSONArray path = ViewUtils.getViewPath(activity, pageRoot);
        String position = ViewUtils.getPositionKey(pageRoot, ViewUtils.getViewIndex(target));
        return ActionRecord.buildKey(viewId, pageName, path, title, position, elementKey, leaf);
    }

    /**
     * Returns [width, height] of the scrollable content when the type is known, otherwise the
     * view's own size. A 1080x1920 ScrollView whose child is 1080x5000 gives [1080, 5000].
     * ListView and GridView supply only a height, WebView only a height (content height times
     * scale), and the width falls back to getWidth. Negative values become 0, and a null view or
     * activity gives [0, 0].
     */
    public ArrayList measureViewSize(Activity activity, View target) {
        ArrayList result = new ArrayList();
        if (target == null || activity == null) {
            result.add(Integer.valueOf(0));
            result.add(Integer.valueOf(0));
            return result;
        }
        int width = target.getWidth();
        int height = target.getHeight();
        int viewWidth = 0;
        int viewHeight = 0;
        if (target instanceof WebView) {
            WebView web = (WebView) target;
            // Wait up to five seconds for the UI thread to report the content size.
            synchronized (lock) {
                fetchWebContentSize(activity, web);
                try {
                    lock.wait(5000);
                } catch (Exception e) {
                }
                // After a timeout, the product uses whatever values the fields last held, or 0 if
                // none were ever stored.
                viewHeight = (int) (contentHeight * contentScale);
            }
        } else if (target instanceof ScrollView) {
            ScrollView scroll = (ScrollView) target;
            if (scroll.getChildCount() > 0) {
                viewWidth = scroll.getChildAt(0).getWidth();
                viewHeight = scroll.getChildAt(0).getHeight();
            }
        } else if (target instanceof ListView) {
            ListView list = (ListView) target;
            viewHeight = ViewUtils.getListScrollHeight(list);
        } else if (target instanceof GridView) {
            GridView grid = (GridView) target;
            viewHeight = ViewUtils.getGridScrollHeight(grid);
        } else if (ViewUtils.isRecyclerView(target)) {
            try {
                RecyclerView recycler = (RecyclerView) target;
                viewWidth = recycler.computeHorizontalScrollRange();
                viewHeight = recycler.computeVerticalScrollRange();
            } catch (Exception e) {
            }
        }
        int totalWidth = viewWidth != 0 ? viewWidth : width;
        int totalHeight = viewHeight != 0 ? viewHeight : height;
        totalWidth = totalWidth > 0 ? totalWidth : 0;
        totalHeight = totalHeight > 0 ? totalHeight : 0;
        result.add(Integer.valueOf(totalWidth));
        result.add(Integer.valueOf(totalHeight));
        return result;
    }

    /**
     * True only for TRACK_NONE; TRACK_SINGLE still counts as enabled.
     */
    public boolean isTrackingDisabled() {
        return trackMode == TrackMode.TRACK_NONE;
    }

    public void scheduleScan(Activity activity) {
        if (activity == null) {
            return;
        }
        final WeakReference activityRef = new WeakReference(activity);
        final long timestamp = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity current = (Activity) activityRef.get();
                if (current == null) {
                    return;
                }
                scanPage(current, timestamp);
            }
        });
    }

    /**
     * The task marks the app as backgrounded for the next scan and runs onPageEnter with this
     * timestamp.
     */
    public void onActivityPaused(Activity activity) {
        if (activity == null) {
            return;
        }
        final WeakReference activityRef = new WeakReference(activity);
        final long timestamp = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                isForeground = true;
                Activity current = (Activity) activityRef.get();
                if (current == null) {
                    return;
                }
                onPageEnter(current, timestamp);
            }
        });
    }

    /**
     * Reacts only to the release of the back key. If the last captured page belongs to the current
     * activity, its state is cleared, so a later isBackNavigation or dwell report cannot use it.
     */
    public void onBackKey(KeyEvent event) {
        if (event == null) {
            return;
        }
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activityRef == null) {
                    return;
                }
                Activity activity = (Activity) activityRef.get();
                if (activity == null) {
                    return;
                }
                String activityName = ViewUtils.getActivityName(activity);
                if (!TextUtils.isEmpty(lastActivity) && lastActivity.equals(activityName)) {
                    resetPageState();
                }
            }
        });
    }

    public void trackView(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        final WeakReference activityRef = new WeakReference(activity);
        final WeakReference viewRef = new WeakReference(view);
        final long timestamp = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity current = (Activity) activityRef.get();
                if (current == null) {
                    return;
                }
                View target = (View) viewRef.get();
                if (target == null) {
                    return;
                }
                capturePageInfo(view, current, timestamp);
            }
        });
    }

    /**
     * Parsing on the handler thread orders the config change with scans posted before and after
     * it.
     */
    public void updateConfig(final String configJson) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TrackConfig.getInstance().parseConfig(configJson);
            }
        });
    }

    // Debounces scroll events: only the last one within 350 ms triggers a scan.
    public void scheduleDelayedScan(final WeakReference activityRef) {
        if (activityRef == null) {
            return;
        }
        // The timestamp is the time of the scroll event, not of the delayed run: events at 0, 200
        // and 300 ms leave one task that runs at about 650 ms and uses the 300 ms time.
        final long timestamp = System.currentTimeMillis();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Activity current = (Activity) activityRef.get();
                if (current == null) {
                    return;
                }
                updateClickTimes(current, timestamp);
            }
        };
        if (pendingScan != null) {
            // Cancels the previous task if it has not run yet; a task that has already run is
            // unaffected.
            handler.removeCallbacks(pendingScan);
        }
        pendingScan = task;
        handler.postDelayed(task, 350);
    }
}
