/*
 * Shows the users attached to one map and lets the user search for other users. onCreate binds the
 * views, initViews reads the map id and name from the launching intent, connects each RecyclerView
 * to an adapter built over one of the two lists, and creates the API, and then loadMapUsers
 * fetches the map's users. Submitting text in the toolbar SearchView sends a second request that
 * fills the search list. Both requests run on the io scheduler and deliver on the main thread.
 * Each list is changed in place with clear and addAll, followed by notifyDataSetChanged.
 */
package com.zalronex.coordinatemap.Activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mapui.MapUserAdapter;
import app.mapui.UserSearchAdapter;
import tracking.ActivityTracker;

import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Res.ResGetMapUserById;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsGetMapUser;
import com.zalronex.coordinatemap.R;
import com.google.gson.JsonSyntaxException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;


import retrofit2.Retrofit;

public class UserManagerActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private RecyclerView recyclerView, userRecyclerView;
    /**
     * Raw list handed to MapUserAdapter in initViews; filled only from the result of
     * RxGetMapUserById.
     */
    private List mapUsers = new ArrayList<>();
    /**
     * Raw list handed to UserSearchAdapter; it holds the results of the latest search that
     * returned at least one user.
     */
    private List searchResults = new ArrayList<>();
    private MapUserAdapter mapUserAdapter;
    private UserSearchAdapter searchResultAdapter;
    /**
     * Read from the "mapid" and "mapname" extras; getStringExtra yields null when an extra is
     * absent.
     */
    public String mapId, mapName;
    private SearchView searchView;
    private Retrofit retrofit;
    private BaseApi api;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manager);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycle);
        userRecyclerView = findViewById(R.id.recycle_user);

        // initViews must run after the findViewById calls because it uses recyclerView,
        // userRecyclerView and toolbar. It must also run before loadMapUsers, which needs api,
        // mapId and searchResultAdapter.
        initViews();

        loadMapUsers(); // 初次加载

    }

    private void initViews() {
        Intent intent = getIntent();
        mapId = intent.getStringExtra("mapid");
        mapName = intent.getStringExtra("mapname");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mapUserAdapter = new MapUserAdapter(this, mapUsers);
        recyclerView.setAdapter(mapUserAdapter);  //设置适配器

        userRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        userRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchResultAdapter = new UserSearchAdapter(this, searchResults);
        userRecyclerView.setAdapter(searchResultAdapter);  //设置适配器

        // The Retrofit instance is obtained with the application context rather than the activity.
        retrofit = HttpControl.getInstance(getApplicationContext()).getRetrofit();
        api = retrofit.create(BaseApi.class);

        setSupportActionBar(toolbar);
        // getSupportActionBar() returns this toolbar only after setSupportActionBar above, so
        // these calls must follow it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // The query text is sent as typed. Because of observeOn, onNext and onError run on the
        // main thread, where changing the list and showing a Toast are allowed.
        api.RxGetMapUser(query)

                .subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Observer<ResponsGetMapUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponsGetMapUser responsGetMapUserst) {

                        if (responsGetMapUserst.isSuccess()) {
                            // An empty result shows a toast and returns before clear(), so the
                            // previous search results stay on screen.
                            if (responsGetMapUserst.getResult().size() == 0) {
                                Toast.makeText(UserManagerActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The contents are replaced in place, and the whole list is redrawn.
                            searchResults.clear();
                            searchResults.addAll(responsGetMapUserst.getResult());
                            searchResultAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(UserManagerActivity.this, responsGetMapUserst.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg;
                        // Timeouts and connection failures map to a network-error message, and
                        // JsonSyntaxException maps to a JSON-format message. Any other error shows
                        // its own message.
                        if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectException)
                            msg = "网路错误";
                        else if (e instanceof JsonSyntaxException)
                            msg = "Json格式出错了";
                        else msg = e.getMessage();
                        Toast.makeText(UserManagerActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Returning false lets SearchView carry out its default submit action after this request
        // has started.
        return false;
    }

    /**
     * Text changes are ignored; only the path through onQueryTextSubmit(query) sends a request.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Clears both lists before the request. mapUsers is emptied here, but mapUserAdapter only gets
     * notifyDataSetChanged() after a successful response.
     */
    public void loadMapUsers() {
        // 清空数据源
        mapUsers.clear();
        // Because onNext appends with addAll, the clears at the top keep a repeated call from
        // duplicating entries.
        searchResults.clear();
        searchResultAdapter.notifyDataSetChanged();
        api.RxGetMapUserById(mapId)
                .subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Observer<ResGetMapUserById>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResGetMapUserById resGetMapUserById) {
                        // On a failed response, mapUsers stays empty from the clear above, and the
                        // server message is shown.
                        if (resGetMapUserById.isSuccess()) {
                            mapUsers.addAll(resGetMapUserById.getResult());  //更新数据源
                            mapUserAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(UserManagerActivity.this, resGetMapUserById.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg;
                        if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectException)
                            msg = "网路错误";
                        else if (e instanceof JsonSyntaxException)
                            msg = "Json格式出错了";
                        else msg = e.getMessage();
                        Toast.makeText(UserManagerActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单布局
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // 找到搜索框的Menu Item并设置文本提示
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The cast assumes the action_search item in menu_search uses the androidx SearchView as
        // its action view.
        searchView = (SearchView) searchItem.getActionView();
        // The listener is registered only here, so searches work only once the options menu has
        // been created.
        searchView.setOnQueryTextListener(this);
        // Expands the search box at once, so the user can type without tapping the icon first.
        searchView.onActionViewExpanded();
        searchView.setQueryHint("请输入用户名或手机号");
        return true;
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The activity is closed before the superclass handles up navigation.
        finish();
        return super.onSupportNavigateUp();
    }


    @Override
    public void onResume() {
        super.onResume();
        // ActivityTracker is called in matching pairs, here and in onPause.
        ActivityTracker.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);

    }
}
