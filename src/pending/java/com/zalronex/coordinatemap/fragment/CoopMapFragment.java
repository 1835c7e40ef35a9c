/*
 * Lists the logged-in user's collaboration maps in a RecyclerView and opens one in
 * MainMapsActivity when it is tapped. onCreateView builds the toolbar, progress dialog and
 * adapter, then calls getdata, which fetches the maps over Retrofit and RxJava and fills the
 * shared list on the main thread. A tap checks read permission, writes the chosen map's id, type
 * and name into the online-map preferences and sets MainMapsActivity.MAYOLTYPE before starting the
 * activity. onDestroyView uses the stored Disposable to stop a late response.
 */
package com.zalronex.coordinatemap.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalronex.coordinatemap.Activity.MainMapsActivity;
import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.Class.SpfOlMap;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.DataModel.model.Bean.MapUserBean;
import com.zalronex.coordinatemap.DataModel.model.Res.ResGetMapUserById;
import com.zalronex.coordinatemap.Login.activity.LoginActivity;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.widget.CoopMapAdapter;
import com.google.gson.JsonSyntaxException;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * 在线地图下的协作地图
 */
public class CoopMapFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    private ProgressDialog dialog;
    /**
     * Backing data for coopMapAdapter and for click lookups by adapter position. getdata clears
     * and refills it on the main thread and then calls notifyDataSetChanged.
     */
    private List<MapUserBean> list = new ArrayList<>();
    private CoopMapAdapter coopMapAdapter;
    /**
     * Kept from onSubscribe so that onDestroyView can cancel a request that is still in flight.
     */
    private Disposable disposable;


    public CoopMapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CoopMapFragment.
     */
    public static CoopMapFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle so the framework can restore them when it recreates the
        // fragment; onCreate reads them back.
        CoopMapFragment coopMapFragment = new CoopMapFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARAM1, param1);
        bundle.putString(ARG_PARAM2, param2);
        coopMapFragment.setArguments(bundle);
        return coopMapFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @SuppressLint("RestrictedApi")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_online_map, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("协作地图");
        dialog = new ProgressDialog(getContext());
        dialog.setIndeterminate(true);
        dialog.setTitle("加载中..");
        recyclerView = view.findViewById(R.id.ry_map);
        recyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives this list field, the same one that getdata fills and the click
        // handler indexes by adapter position.
        coopMapAdapter = new CoopMapAdapter(getLifecycleActivity(), list, this);
        recyclerView.setAdapter(coopMapAdapter);
        // Loading starts only after the dialog and adapter exist, because getdata shows the dialog
        // and its callbacks notify the adapter.
        getdata();

        coopMapAdapter.setOnItemClickListener(new CoopMapAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view) {

                int position = recyclerView.getChildAdapterPosition(view);
                MapUserBean mapbean = list.get(position);
                // A read permission of 0 blocks opening the map; the user only gets a toast asking
                // them to apply to the creator.
                if (mapbean.getReadPermission() == 0) {
                    Toast.makeText(getLifecycleActivity(), "没有读取权限，请向创建者申请", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(getLifecycleActivity(), MainMapsActivity.class);
                //在线地图标识
                intent.putExtra(MainMapsActivity.OnlineMap, MainMapsActivity.OnlineMap);
                // The map to open is passed to MainMapsActivity through shared preferences, not
                // the intent. commit writes synchronously, so the values are stored before
                // startActivity runs. Every map opened from this list is written with type 2.
                SharedPreferences.Editor editor = data.spfOlMapSet.edit();
                editor.putString(SpfOlMap.MAPID, mapbean.getMapId());
                editor.putInt(SpfOlMap.MAPTYPE, 2);
                editor.putString(SpfOlMap.MAPNAME, mapbean.getMapName());
                editor.commit();

                // Static field on MainMapsActivity, set to 1 before the launch of every map opened
                // from this list.
                MainMapsActivity.MAYOLTYPE = 1;
                startActivity(intent);


            }

            @Override
            public void onItemLongClick(View view) {
            }
        });

        return view;
    }

    /**
     * Shows the dialog and empties the list before the request, so a repeat call replaces the
     * entries instead of adding to them. The request runs on Schedulers.io and its callbacks run
     * on the main thread, which lets them touch the dialog, toast and adapter.
     */
    public void getdata() {
        dialog.show();
        if (list.size() > 0) {
            list.clear();
        }
        HttpControl.getInstance(getContext()).getRetrofit().create(BaseApi.class).RxGetMapUserByUserId(SpUtils.getId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResGetMapUserById>() {


                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResGetMapUserById resAddMapBean) {
                        // The dialog is closed on both success and a server-reported failure. On
                        // failure the server message is shown and the list stays empty.
                        dialog.dismiss();
                        if (resAddMapBean.isSuccess()) {
                            list.addAll(resAddMapBean.getResult());
                            coopMapAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getLifecycleActivity(), resAddMapBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        // Network errors show a message and return. Every other error type ends
                        // the same way: LoginActivity is started and the host activity is finished.
                        if (e instanceof TimeoutException) {
                            Toast.makeText(getLifecycleActivity(), "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (e instanceof SocketTimeoutException) {
                            Toast.makeText(getLifecycleActivity(), "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (e instanceof ConnectException) {
                            Toast.makeText(getLifecycleActivity(), "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (e instanceof JsonSyntaxException) {

                        } else {
                            e.getMessage();
                        }
                        Intent intent = new Intent(getLifecycleActivity(), LoginActivity.class);
                        startActivity(intent);
                        // finish closes the host activity once LoginActivity is started, so
                        // pressing back does not return to this list.
                        getLifecycleActivity().finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void onDestroyView() {
        // Disposing keeps onNext and onError from running after the view is gone, where they would
        // dismiss the dialog, notify the adapter or start LoginActivity. Resetting the field to
        // null makes a second pass skip this block.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // A dialog still showing when the view is destroyed would stay tied to the departing
        // window, so it is closed here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
