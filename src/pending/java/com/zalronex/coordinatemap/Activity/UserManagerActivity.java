/*
 * Shows two lists for one map: the users already attached to the map named by the "mapid" intent
 * extra, loaded once when the screen opens, and user search results, loaded each time a query is
 * submitted in the toolbar search box. Both requests go through one Retrofit BaseApi, run on the
 * io scheduler and come back on the main thread. There they fill the backing lists and notify the
 * adapters that were built over those lists. Request failures and server error messages are shown
 * as short toasts, and page statistics are reported on resume and pause.
 */
package com.zalronex.coordinatemap.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo;
import com.zalronex.coordinatemap.DataModel.model.Res.ResGetMapUserById;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsGetMapUser;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.widget.MapUserAdapter;
import com.zalronex.coordinatemap.widget.UserAdapter;
import com.google.gson.JsonSyntaxException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import retrofit2.Retrofit;

public class UserManagerActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Created in onCreateOptionsMenu, so it stays null until the options menu has been built.
     */
    private SearchView searchView;

    @BindView(R.id.recycle)
    RecyclerView recyclerView;
    @BindView(R.id.recycle_user)
    RecyclerView recycleUser;
    private Retrofit retrofit;
    private BaseApi baseApi;
    /**
     * Read from the launching intent in initView and sent unchanged to RxGetMapUserById; it is
     * null if the extra was not supplied.
     */
    public String mapid;
    public String mapname;
    /**
     * Handed to MapUserAdapter in initView; every change to it is followed by notifyDataSetChanged
     * on that adapter.
     */
    private List<MapUserBean> list = new ArrayList<>();
    private MapUserAdapter mapAdapter;
    private UserAdapter userAdpter;
    /**
     * Holds the current search results shown by userAdpter; each non-empty search replaces its
     * contents.
     */
    private List<UserInfo> userBeans=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manager);
        // Must run before initView, because initView uses the toolbar and both RecyclerView fields
        // that the binding fills.
        ButterKnife.bind(this);
        initView();
        // Runs after initView because it needs baseApi and both adapters, which are created there.
        initData();
    }

    private void initView() {
        Intent intent = getIntent();
        this.mapid = intent.getStringExtra("mapid");
        this.mapname = intent.getStringExtra("mapname");
        //初始化地图用户
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mapAdapter = new MapUserAdapter(this, list);
        recyclerView.setAdapter(mapAdapter);
        //初始化搜索用户
        recycleUser.setLayoutManager(new LinearLayoutManager(this));
        recycleUser.setItemAnimator(new DefaultItemAnimator());
        userAdpter=new UserAdapter(this, userBeans);
        recycleUser.setAdapter(userAdpter);
        //Retrofit
        retrofit = HttpControl.getInstance(getApplicationContext()).getRetrofit();
        baseApi = retrofit.create(BaseApi.class);
        //ToolBar
        setSupportActionBar(toolbar);
        // The title is hidden and the home button is shown as an up arrow, whose tap reaches
        // onSupportNavigateUp.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void initData() {
        // Emptying both lists first keeps a repeated call from adding the same map users twice.
        list.clear();
        userBeans.clear();
        userAdpter.notifyDataSetChanged();
        Observable<ResGetMapUserById> observable = baseApi.RxGetMapUserById(mapid);
        // The request runs off the main thread, and results are observed on the main thread
        // because toasts and adapter updates must happen there.
        observable.subscribeOn(Schedulers.io())//调度到内部的io线程
                .observeOn(AndroidSchedulers.mainThread())//处理事件主线程
                .subscribe(new Observer<ResGetMapUserById>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResGetMapUserById response) {
                        // On success the returned users are appended to the map-user list;
                        // otherwise the server's message is shown.
                        if (response.isSuccess()){
                            UserManagerActivity.this.list.addAll(response.getResult());
                            mapAdapter.notifyDataSetChanged();
                        }else {
                            Toast.makeText(UserManagerActivity.this,response.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are grouped by type: timeouts and refused connections show a
                        // network-error text, JSON parse failures show a format-error text, and
                        // anything else shows the exception's own message.
                        String eStr=null;
                        if (e instanceof TimeoutException||e instanceof SocketTimeoutException||e instanceof ConnectException){
                            eStr="网路错误";
                        }else if (e instanceof JsonSyntaxException){
                            eStr="Json格式出错了";
                        }else {
                            eStr=e.getMessage();
                        }
                        Toast.makeText(UserManagerActivity.this,eStr,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);
        //一直显示搜索框
        searchView.onActionViewExpanded();
        searchView.setQueryHint("请输入用户名或手机号");
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The submitted text is sent as-is, so it can be either a user name or a phone number, as
        // the hint says.
        Observable<ResponsGetMapUser> observable = baseApi.RxGetMapUser(query);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponsGetMapUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponsGetMapUser response) {
                        if (response.isSuccess()) {
                            // An empty result only shows a "user does not exist" toast and leaves
                            // the previous results on screen.
                            if (response.getResult().size()==0){
                                Toast.makeText(UserManagerActivity.this,"用户不存在",Toast.LENGTH_SHORT).show();
                            }else {
                                // The results replace the earlier ones rather than being added to
                                // them.
                                userBeans.clear();
                                userBeans.addAll(response.getResult());
                                userAdpter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(UserManagerActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String eStr=null;
                        if (e instanceof TimeoutException||e instanceof SocketTimeoutException||e instanceof ConnectException){
                            eStr="网路错误";
                        }else if (e instanceof JsonSyntaxException){
                            eStr="Json格式出错了";
                        }else {
                            eStr=e.getMessage();
                        }
                        Toast.makeText(UserManagerActivity.this,eStr,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Returning false tells SearchView the submit was not fully handled, so it still runs its
        // default action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does nothing; a search starts only when the query is submitted.
        return false;
    }

    /**
     * Masks the middle four digits of an 11-character number, for example "13812345678" becomes
     * "138****5678". If those 11 characters are not all digits, the pattern does not match and the
     * text is returned unchanged. Other lengths are returned as they are.
     */
    private String getUserPhone(String oldPhone){
        if (oldPhone.isEmpty()){
            return "";
        }else if(oldPhone.length()==11){
            return oldPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }else {
            return oldPhone;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        //统计分析
        StatService.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        //统计分析
        StatService.onPause(this);
    }
}
