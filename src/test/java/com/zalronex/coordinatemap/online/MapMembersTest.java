package com.zalronex.coordinatemap.online;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.zalronex.coordinatemap.Activity.user.UserManagerActivity;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StandInServer;

import static com.zalronex.coordinatemap.online.OnlineServer.api;
import static com.zalronex.coordinatemap.online.OnlineServer.waitFor;
import static org.junit.Assert.assertEquals;

/** The owner of an online map finds a user, adds the user as member and grants the write permission. */
@RunWith(RobolectricTestRunner.class)
public class MapMembersTest {
    private UserManagerActivity activity;
    private String mapId;

    @Before
    public void setUp() throws Exception {
        OnlineServer.start();
        // Only the owner's id is kept, for createMap; the helper account is found later by
        // searching for its name.
        String owner = OnlineServer.signUp("owner", "13800000001");
        OnlineServer.signUp("helper", "13800000002");
        // Logged in before the activity is built, so the stored token is already set when the
        // screen starts.
        OnlineServer.logIn("owner");
        mapId = StandInServer.createMap(owner, "测绘一区", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserManagerActivity.class)
                .putExtra("mapid", mapId).putExtra("mapname", "测绘一区");
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        activity = Robolectric.buildActivity(UserManagerActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void ownerAddsFoundUserAndGrantsWrite() {
        search("helper");
        clickInRow(R.id.recycle_user, R.id.tv_add);
        RecyclerView members = activity.findViewById(R.id.recycle);
        // Adding is a server round trip, and the member list shows the helper only after the
        // answer is handled on the main looper.
        waitFor(() -> members.getAdapter().getItemCount() == 1);

        View row = row(R.id.recycle);
        ((MaterialCheckBox) row.findViewById(R.id.check_edit)).setChecked(true);
        row.findViewById(R.id.tv_edit_per).performClick();
        // The success toast is the only visible sign that the edit request has completed.
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // Read back from the server rather than from the screen, so the checks cover what was
        // actually stored, including a read permission of 1.
        List<MapUserBean> stored = api().RxGetMapUserById(mapId).blockingFirst().getResult();
        assertEquals("helper", stored.get(0).getUserName());
        assertEquals(1, stored.get(0).getReadPermission().intValue());
        assertEquals(1, stored.get(0).getWritePermission().intValue());
    }

    @Test
    public void addingAMemberTwiceShowsTheServersRefusal() {
        search("helper");
        clickInRow(R.id.recycle_user, R.id.tv_add);
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycle)).getAdapter().getItemCount() == 1);
        // The same user is searched for and added a second time, which the server is expected to
        // refuse.
        search("helper");
        clickInRow(R.id.recycle_user, R.id.tv_add);
        waitFor(() -> "该用户已是地图成员".equals(ShadowToast.getTextOfLatestToast()));
        // A size of 1 shows that the refused duplicate was not stored.
        assertEquals(1, api().RxGetMapUserById(mapId).blockingFirst().getResult().size());
    }

    private void search(String query) {
        SearchView searchView = findSearchView(activity.getWindow().getDecorView());
        searchView.setQuery(query, true);
        // The search is considered done when the result list has a row; a user who is never found
        // makes waitFor time out after about ten seconds.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycle_user)).getAdapter().getItemCount() > 0);
    }

    private void clickInRow(int list, int button) {
        row(list).findViewById(button).performClick();
    }

    /**
     * Measures the list at 1080 pixels wide and at most 1920 high, then lays it out by hand, so
     * that it binds its rows and getChildAt(0) returns the first one.
     */
    private View row(int list) {
        RecyclerView recycler = activity.findViewById(list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        return recycler.getChildAt(0);
    }

    /**
     * Searches the view tree depth first and returns the first SearchView found, or null if there
     * is none, in which case search() fails on the null.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
