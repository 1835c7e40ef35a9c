/*
 * Lets a user be looked up by name or phone and then given a VIP grade for one year. Submitting a
 * query in the action-bar SearchView calls RxGetMapUser, and the first match is stored in userInfo
 * and shown in the card. Tapping tv_add builds a ViPUserBean from that stored userInfo, the grade
 * typed into editVip and an expiry one year ahead, then sends it with RxAddVipUser. Both requests
 * run on the IO scheduler and report on the main thread through toasts. Until a search succeeds,
 * the add uses the empty UserInfo created in initView.
 */
package com.zalronex.coordinatemap.Activity.vip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo;
import com.zalronex.coordinatemap.DataModel.model.Bean.ViPUserBean;
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsGetMapUser;
import com.zalronex.coordinatemap.R;
import com.google.gson.JsonSyntaxException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeoutException;

import retrofit2.Retrofit;

/**
 * Registers itself as the SearchView's query listener in onCreateOptionsMenu; only submitted text
 * starts a request, and typing alone does nothing.
 */
public class SetVipActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.rl_user) CardView cd_name;
    @BindView(R.id.tv_name) TextView tv_name;
    @BindView(R.id.tv_phone) TextView tv_phone;
    @BindView(R.id.tv_add) TextView tv_add;
    @BindView(R.id.edit_vip) EditText editVip;
    /**
     * The Retrofit instance comes from the shared HttpControl instance, and baseApi, created from
     * it in initView, serves both requests.
     */
    private Retrofit retrofit;
    private BaseApi baseApi;
    private String mapid ;
    private String mapname;
    private List<MapUserBean> list = new ArrayList<>();
    private SearchView searchView;
    private ProgressDialog dialog;
    /**
     * Holds the user picked by the last successful search; each search replaces it with the first
     * result, and the add button reads it.
     */
    private UserInfo userInfo;
    /**
     * One bean is reused for every add; each click overwrites the fields it sets before sending.
     */
    private ViPUserBean vipUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_vip);
        // Binding must follow setContentView because the binder looks the annotated views up in
        // the inflated layout, and initView already uses them.
        ButterKnife.bind(this);
        initView();
    }

    private void initView(){
        retrofit = HttpControl.getInstance(getApplicationContext()).getRetrofit();
        baseApi = retrofit.create(BaseApi.class);
        //toolbar
        setSupportActionBar(toolbar); // 获取toolbar
        getSupportActionBar().setDisplayShowTitleEnabled(false); //去除标题栏
        getSupportActionBar().setHomeButtonEnabled(true); //1、设置左上角图标是否显示 2、设置应用程序图标是否可以点击
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //设置是否显示应用程序图标左边的向上箭头

        Intent intent = getIntent();
        // Both extras stay null if the launching intent did not supply them.
        mapid = intent.getStringExtra("mapid");
        mapname = intent.getStringExtra("mapname");

        // Starting with empty beans means the click handler never sees null references, even
        // before any user has been searched.
        vipUser = new ViPUserBean();
        userInfo = new UserInfo();
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                vipUser.setUserId(userInfo.getId());
                vipUser.setUserName(userInfo.getUsername());
                vipUser.setUserPhone(userInfo.getPhone());
                // The expiry is the current day moved forward one calendar year, formatted as
                // yyyy-MM-dd in the default time zone.
                GregorianCalendar calendar   =   new   GregorianCalendar();
                calendar.setTime(new Date());
                calendar.add(Calendar.YEAR,   1);
                Date date1 =calendar.getTime();
                String overTime = dateFormat.format(date1);
                vipUser.setOverTime(overTime);
                // The grade text is parsed as a whole number, so the field must hold digits such
                // as 3; empty or non-numeric text makes Integer.valueOf throw
                // NumberFormatException.
                vipUser.setVipGrade(Integer.valueOf(editVip.getText().toString()));
                // The request runs on the IO scheduler and its callbacks come back on the main
                // thread, which the toasts need.
                baseApi.RxAddVipUser(vipUser)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseRespons>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(BaseRespons respons) {
                                // Shows whatever message the server put in the response; success
                                // and failure are not told apart here.
                                Toast.makeText(SetVipActivity.this,respons.getMessage(),Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onError(Throwable e) {
                                String message;
                                // Timeouts and refused connections share one fixed network
                                // message, Gson parse failures get a JSON message, and anything
                                // else shows the exception's own text.
                                if (e instanceof  TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectException){
                                    message = "网路错误";
                                }else if (e instanceof JsonSyntaxException){
                                    message = "Json格式出错了";
                                }else {
                                    message = e.getMessage();
                                }
                                Toast.makeText(SetVipActivity.this,message,Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Up always starts MainMapsComposeActivity anew rather than returning to the previous screen.
        Intent intent = new Intent();
        intent.setClass(this,MainMapsComposeActivity.class);
        startActivity(intent);
        finish();

        return super.onSupportNavigateUp();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search item's action view is the SearchView this activity listens to; expanding it
        // at once leaves the query field open without an extra tap, and the hint asks for a user
        // name or phone number.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.onActionViewExpanded();
        searchView.setQueryHint("请输入用户名或手机号");
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        baseApi.RxGetMapUser(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponsGetMapUser>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponsGetMapUser responsGetMapUser) {
                        // On success an empty list gets a user-does-not-exist toast; otherwise
                        // only the first entry is used and any further matches are ignored.
                        if (responsGetMapUser.isSuccess()){
                            List<UserInfo> list = responsGetMapUser.getResult();
                            if (list.size() == 0){
                                Toast.makeText(SetVipActivity.this,"用户不存在",Toast.LENGTH_SHORT).show();
                            }else {
                                // The add button later reads this field, so a second search
                                // changes who gets the VIP grade.
                                userInfo = list.get(0);
                                //显示用户信息
                                cd_name.setVisibility(View.VISIBLE);
                                tv_name.setText(userInfo.getUsername());
                                // A null phone leaves tv_phone showing whatever text it held
                                // before.
                                if (userInfo.getPhone() != null){
                                    tv_phone.setText(getUserPhone(userInfo.getPhone()));
                                }
                            }
                        }else {
                            Toast.makeText(SetVipActivity.this,responsGetMapUser.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message;
                        if (e instanceof  TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectException){
                            message = "网路错误";
                        }else if (e instanceof JsonSyntaxException){
                            message = "Json格式出错了";
                        }else {
                            message = e.getMessage();
                        }
                        Toast.makeText(SetVipActivity.this,message,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Returning false leaves the SearchView to run its default submit handling.
        return false;
    }

    //手机号脱敏
    private String getUserPhone(String phone) {
        // Masks the middle four digits of an 11-character number, so 12345678901 becomes
        // 123****8901; other lengths, or 11 characters that are not all digits, come back
        // unchanged, and an empty string returns empty.
        if (phone.isEmpty()) {
            return "";
        }
        if (phone.length() == 11) {
            phone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        return phone;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false with no request means typing never triggers a lookup.
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the statistics service records when this screen is
        // visible.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
