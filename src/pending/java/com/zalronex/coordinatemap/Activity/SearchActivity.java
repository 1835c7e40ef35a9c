/*
 * Searches places either online, through the map library's POI search, or locally in the stored
 * PointData records, and shows matches in one list. The mode (1 online, 2 local) is kept in the
 * searchShare preferences and switched with the radio group, which reruns the search on the text
 * last typed. Each keystroke reruns the search; online results arrive asynchronously in
 * onPoiSearched and replace the list adapter. Picking an online result saves it as a point and
 * returns it to the caller, while picking a local one opens MainMapsActivity to show it.
 */
package com.zalronex.coordinatemap.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.poisearch.PoiResultV2;
import com.amap.api.services.poisearch.PoiSearchV2;
import com.baidu.mobstat.StatService;
import com.zalronex.coordinatemap.Class.InputTipsAdapter;
import com.zalronex.coordinatemap.Class.PointDataParcel;
import com.zalronex.coordinatemap.Class.ToastUtil;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.computing.Location3TheConvert;
import com.zalronex.greendao.PointData;
import com.zalronex.greendao.PointDataDao;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to three sources: the action-bar SearchView, taps on list rows, and completed POI
 * searches.
 */
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,AdapterView.OnItemClickListener,
		PoiSearchV2.OnPoiSearchListener {
	private ListView mInputListView;
	private InputTipsAdapter mIntipAdapter;
	/**
	 * The latest online results; onQueryTextChange also hands them to a new adapter before the
	 * next search returns, so the previous matches stay on screen meanwhile.
	 */
	private ArrayList<PoiItemV2> mCurrentTipList;
	private PoiResultV2 poiResult; // poi返回的结果
	private Toolbar toolbar;
	private LatLng myLocation;
	private String mKeyWords = "";// 要输入的poi搜索关键字
	private ProgressDialog progDialog = null;// 搜索时进度条
	private SearchView searchView;
	/**
	 * The latest text from onQueryTextChange, kept so a mode switch can rerun the search on it; it
	 * stays null until the user types.
	 */
	private String searchText ;
	private PoiSearchV2 poiSearch;
	/**
	 * The most recent online query; onPoiSearched compares each result against it to drop answers
	 * to older queries.
	 */
	private PoiSearchV2.Query query;
	//第几页
	private int currentPage = 1;
	private SharedPreferences sPref;
	private String TYPE = "searchtype";
	/**
	 * 1 means online search and 2 means local; the value is read from and written to preferences
	 * under the TYPE key.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		data.get().addActivity(this);
		initview();

	}

	private void initview(){
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		mInputListView = (ListView) findViewById(R.id.inputtip_list);
		mInputListView.setOnItemClickListener(this);
		Intent intent = getIntent();
		// These fallback coordinates are used when the caller passes no location extras; the
		// location goes to the adapter along with online results.
		Double myLatitude = intent.getDoubleExtra("latitude", 39.80);
		Double myLongitude = intent.getDoubleExtra("longitude", 116.43);
		myLocation = new LatLng(myLatitude,myLongitude);
		setSupportActionBar(toolbar); // 获取toolbar
		getSupportActionBar().setDisplayShowTitleEnabled(false); //去除标题栏
		getSupportActionBar().setHomeButtonEnabled(true); //1、设置左上角图标是否显示 2、设置应用程序图标是否可以点击
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //设置是否显示应用程序图标左边的向上箭头

		sPref = getSharedPreferences("searchShare", MODE_PRIVATE);
		type = sPref.getInt(TYPE,1);
		RadioGroup group = (RadioGroup) findViewById(R.id.radio_search_type);
		RadioButton rb_net = (RadioButton)findViewById(R.id.radio_online);
		RadioButton rb_local = (RadioButton)findViewById(R.id.radio_local);

		// Only the local button is set here, before the listener is attached, so restoring the
		// saved mode does not fire a search.
		if(type == 2){
			rb_local.setChecked(true);
		}

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkID) {

				SharedPreferences.Editor ed = sPref.edit();
				switch (checkID){
					case R.id.radio_local :{
						type = 2;
						ed.putInt(TYPE,2);
						// commit writes synchronously, so the choice is stored before the search
						// runs.
						ed.commit();
						doSearchLocal(searchText);
					}//本地搜索
					break;
					case R.id.radio_online :{
						type = 1;
						ed.putInt(TYPE,1);
						ed.commit();
						doSearchQuery(searchText);

					}//网络搜索
					break;
					default:break;

				}
			}
		});


	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(SearchActivity.this);
		searchView.onActionViewExpanded();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Blank or whitespace-only queries are ignored, and a type other than 1 or 2 matches no
		// case and does nothing.
		if(!IsEmptyOrNullString(query)){
			switch (type){
				case 1 : doSearchQuery(query); break;
				case 2 : doSearchLocal(query);break;
			}
		}
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		searchText = newText;
		if(!IsEmptyOrNullString(newText)){
			switch (type){
				case 1 : {
					// The adapter is rebuilt with the previous online results before the new
					// request goes out; the fresh results replace it in onPoiSearched.
					mIntipAdapter = new InputTipsAdapter(getApplicationContext(),
					mCurrentTipList,myLocation);
					mInputListView.setAdapter(mIntipAdapter);
					mIntipAdapter.notifyDataSetChanged();
					doSearchQuery(newText); } ;
					break;
				case 2 : doSearchLocal(newText); break;
			}
		}
		return false;
	}

	//本地搜索
	private void doSearchLocal(String keywords){
		// Matches rows whose name or describe field contains the keywords anywhere, through SQL
		// LIKE with % on both sides; for example, ell matches Well and Bell.
		PointDataDao pointDataDao = data.getmDaoSession().getPointDataDao();
		List<PointData> serchTipList = pointDataDao.queryBuilder().whereOr(PointDataDao.Properties.Name.like("%" + keywords + "%"),
				PointDataDao.Properties.Describe.like("%" + keywords + "%")).list();
		mIntipAdapter = new InputTipsAdapter(getApplicationContext(), serchTipList);
		mInputListView.setAdapter(mIntipAdapter);
		mIntipAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return super.onSupportNavigateUp();
	}

	protected void doSearchQuery(String keywords) {
		// Each new query restarts at page 1 with 20 items per page, limited to
		// MainMapsActivity.city, and only that first page is requested.
		currentPage = 1;
		// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
		query = new PoiSearchV2.Query(keywords, "", MainMapsActivity.city);
		// 设置每页最多返回多少条poiitem
		query.setPageSize(20);
		// 设置查第一页
		query.setPageNum(currentPage);
		try {
			// If the search object cannot be built, the stack trace is printed, no search starts,
			// and the list keeps its current contents.
			poiSearch = new PoiSearchV2(this, query);
		} catch (AMapException e) {
			e.printStackTrace();
			return;
		}
		poiSearch.setOnPoiSearchListener(this);
		// The search is asynchronous, and its results arrive later in onPoiSearched on this
		// activity.
		poiSearch.searchPOIAsyn();
	}
	/**
	 * 判断是否是空字符
	 */
	public static boolean IsEmptyOrNullString(String s) {
		// True for null, empty or whitespace-only strings; for example, two spaces gives true.
		return (s == null) || (s.trim().length() == 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if(type == 1){
			// Online taps need a loaded result list and a PoiItemV2 row; the chosen place is
			// saved, returned in the ExtraTip extra with RESULT_OK, and this screen closes.
			if (mCurrentTipList != null && parent.getItemAtPosition(position) instanceof PoiItemV2) {
				PointDataParcel data = addSearchMarker(((PoiItemV2) parent.getItemAtPosition(position)));
				Intent resultIntent = new Intent();
				resultIntent.putExtra("ExtraTip",data);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}else if(type == 2){
			// Local taps assume the adapter holds PointData rows; the parcel and fixed extras go
			// to MainMapsActivity, and since finish is not called, this screen stays on the back
			// stack.
			PointData pointData = (PointData)parent.getItemAtPosition(position);
			PointDataParcel data1 = setPointdataParcel(pointData);
			Intent intent = new Intent();
			intent.putExtra(MainMapsActivity.GETPOINTDATAPARCE,data1);
			intent.setClass(this,MainMapsActivity.class);
			intent.putExtra("data","one");
			data.createShowdata(pointData);
			intent.putExtra(MainMapsActivity.DATAMANAGERACTIVITY,"com.zalronex.coordinatemap.Activity.DataManagerActivity");
			startActivity(intent);
		}
	}
	//将选中的搜索结果存入“我的收藏中”
	public PointDataParcel addSearchMarker(PoiItemV2 poi) {
		// Seven decimal places, so 39.9 is stored as 39.9000000.
		DecimalFormat df=new DecimalFormat("0.0000000");
		LatLonPoint latLonPoint = poi.getLatLonPoint();
		LatLng point = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
		PointData pointData = new PointData();
		pointData.setAddress(poi.getSnippet());
		pointData.setGcjlatitude(df.format(point.latitude));
		pointData.setGcjlongitude(df.format(point.longitude));
		// The result of ConverToWGS84 on the same point fills the wgs fields, formatted the same
		// way.
		LatLng wgsLatLng = Location3TheConvert.ConverToWGS84(latLonPoint.getLatitude(),
				latLonPoint.getLongitude(),2);
		pointData.setWgslatitude(df.format(wgsLatLng.latitude));
		pointData.setWgslongitude(df.format(wgsLatLng.longitude));
		pointData.setName(poi.getTitle());
		pointData.setShow(true);
		// The point is stored under the record found by the name 我的收藏 before the parcel is built
		// from it.
		data.createPointData(data.findOrderByName("我的收藏"),pointData);
		PointDataParcel data = setPointdataParcel(pointData);
		return data;
	}

	private PointDataParcel setPointdataParcel(PointData data){
		// Copies the point's fields into a parcel tagged with the fixed activity string
		// datananageractivty; the caller decides where the parcel goes.
		PointDataParcel data1 = new PointDataParcel();
		data1.setActivity("datananageractivty");
		data1.setAddress(data.getAddress());
		data1.setPointname(data.getName());
		data1.setAltitude(data.getAltitude());
		data1.setGcjLatitude(data.getGcjlatitude());
		data1.setGcjLongitude(data.getGcjlongitude());
		data1.setWgsLatitude(data.getWgslatitude());
		data1.setWgsLongitude(data.getWgslongitude());
		data1.setDescribe(data.getDescribe());
		data1.setPointdataid(data.getId());
		data1.setFileid(data.getFileId());
		return data1;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}


	@Override
	public void onPoiSearched(PoiResultV2 result, int rCode) {

		// A success code with a non-null result for the current query replaces the list; a result
		// for an older query is dropped silently, a null result shows a not-found toast, and any
		// other code is shown as its number.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (!result.getQuery().equals(query)) {
					return;
				}
				poiResult = result;
				mCurrentTipList = poiResult.getPois();// 取得第一页的poiitem数据

				mIntipAdapter = new InputTipsAdapter(getApplicationContext(),
						mCurrentTipList,myLocation);
				mInputListView.setAdapter(mIntipAdapter);
				mIntipAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(SearchActivity.this,
						"找不到结果");
			}
		} else {
			ToastUtil.show(SearchActivity.this, String.valueOf(rCode));
		}

	}

	@Override
	public void onPoiItemSearched(PoiItemV2 poiItem, int i) {

	}
}
