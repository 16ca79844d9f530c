/*
 * Lets the user pick an address from map-driven POI searches and hands the chosen PoiItem back to
 * the caller as the activity result. Typed text is queued to a background HandlerThread that runs
 * a keyword search, and each finished camera move runs a nearby search around the new map centre.
 * Both kinds of search share the query field and report to onPoiSearched, which shows only the
 * result of whichever query was built last. The camera starts at a passed-in address or the last
 * GPS fix, and tapping a list row returns that POI.
 */
package com.talbetia.xmxc.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.sjz.framework.utils.ToastUtil;
import com.talbetia.xmxc.teacher.R;
import com.talbetia.xmxc.teacher.adapter.AddressSearchResultAdapter;
import com.talbetia.xmxc.teacher.bean.RecOrderAddressSet;
import com.talbetia.xmxc.teacher.event.GpsEvent;
import com.talbetia.xmxc.teacher.service.GpsService;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_address_map)
public class RecOrderAddressActivity extends BaseActivity implements AMap.OnCameraChangeListener,
		TextWatcher, PoiSearch.OnPoiSearchListener {

	private static final String tag = RecOrderAddressActivity.class.getSimpleName();

	/**
	 * Started in init and quit in onDestroy; its looper backs poiSearchHandler, so keyword
	 * searches are started off the main thread.
	 */
	private HandlerThread poiSearchHandlerThread = new HandlerThread("AddressMapActivity_poi_search");

	@ViewInject(R.id.mv_add_address_map)
	private MapView mapView;
	private AMap aMap;

	@ViewInject(R.id.et_add_address_tv_address_search)
	private EditText tv_address_search;
	@ViewInject(R.id.lv_add_address_list)
	private ListView lv_add_address_list;// 地址搜索列表
	private AddressSearchResultAdapter addressSearchResultAdapter;// 地址搜索结果列表适配器
	/**
	 * Backing list for the adapter and for row clicks; each accepted search result replaces it, so
	 * positions in onListViewItemClick refer to the list last shown.
	 */
	private List<PoiItem> poiItems;// poi数据
	private PoiSearch poiSearch;
	/**
	 * The most recently built query, shared by keyword and nearby searches; onPoiSearched drops
	 * any result whose query does not equal it.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiResult poiResult; // poi返回的结果
	private String addressKeyword; // 输入的poi搜索关键字
	/**
	 * Updated on every camera move and seeded from the last GPS fix in onCreate; nearby searches
	 * are skipped while it is null.
	 */
	private LatLonPoint currentCenterPoint; // 地图中心点坐标
	/**
	 * Address passed in under the "address" extra; its coordinates, when both are positive, decide
	 * where the map first points.
	 */
	private RecOrderAddressSet oldAddress;
	
	private Handler poiSearchHandler;

	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed, so a keyword made only of spaces counts as empty and starts no keyword search.
		addressKeyword = s.toString().trim();
		// 搜索关键字
		poiSearchHandler.sendEmptyMessage(0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * 通过关键字查询
	 */
	protected void doSearchQueryByKeyword() {
		// An empty keyword leaves query and the list untouched, so clearing the box keeps the last
		// results shown.
		if (!TextUtils.isEmpty(addressKeyword)) {
			// Restricted to a fixed city with an empty type filter; 20 rows of the first page
			// (page 0) are requested.
			query = new PoiSearch.Query(addressKeyword, "", "西安市");
			query.setPageSize(20);// 设置每页最多返回多少条poiitem
			query.setPageNum(0);// 设置查第一页
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * 通过经纬度查询
	 */
	protected void doSearchQueryByLnt() {
		aMap.setOnMapClickListener(null);
		// Any typed keyword also narrows the nearby search, so typed text and map position
		// combine.
		String keyword = TextUtils.isEmpty(addressKeyword) ? "" : addressKeyword;
		query = new PoiSearch.Query(keyword, "", "西安市");
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);

		// query has already been replaced at this point even when no search starts, so a
		// still-pending result from an earlier search no longer matches it and is dropped.
		if (currentCenterPoint != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			// Searches within 1000 metres of the map centre; the true flag asks for the results to
			// be sorted by distance.
			poiSearch.setBound(new PoiSearch.SearchBound(currentCenterPoint, 1000, true));//设置周边搜索的中心点以及区域
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	private void init() {
		// The thread must be running before getLooper is read, since getLooper returns null for a
		// thread that was never started.
		poiSearchHandlerThread.start();
		// 关键字搜索在后台线程中执行
		poiSearchHandler = new Handler(poiSearchHandlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				doSearchQueryByKeyword();
			}
		};
		// Registered only after poiSearchHandler exists, because afterTextChanged sends to it.
		tv_address_search.addTextChangedListener(this);
		poiItems = new ArrayList<PoiItem>();
		// Later lists reach the adapter through setList, since onPoiSearched replaces poiItems
		// with new list objects.
		addressSearchResultAdapter = new AddressSearchResultAdapter(this, poiItems);
		lv_add_address_list.setAdapter(addressSearchResultAdapter);
	}

	/**
	 * 初始化AMap对象
	 */
	private void initAmap() {
		// Guarded so the map is fetched and set up only once even if this is called again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {// 改变地图
		// Only records the centre; searching waits for onCameraChangeFinish, so dragging starts no
		// search until the move ends.
		currentCenterPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
		Log.d(tag, "onCameraChange--" + currentCenterPoint.toString());
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		currentCenterPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
		// Each finished camera move starts a nearby search around the new centre.
		doSearchQueryByLnt();
		Log.d(tag, "onCameraChangeFinish--" + currentCenterPoint.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView.onCreate(savedInstanceState);
		setTitleWithLeftView("地图信息", R.drawable.top_back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			oldAddress = (RecOrderAddressSet) intent.getSerializableExtra("address");
		}
		
		// initAmap runs before init and registers the camera listener before the camera is moved
		// below.
		initAmap();
		init();
		// Coordinates count as set only when both are positive; for example, a saved 0,0 falls
		// through to the last GPS fix.
		if(oldAddress != null && oldAddress.getGpsLat() > 0 && oldAddress.getGpsLon() > 0){
			LatLng ll = new LatLng(oldAddress.getGpsLat(), oldAddress.getGpsLon());
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		} else {
			GpsEvent event = GpsService.lastFix;
			if(event != null){
				aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
				// Set directly so a nearby search has a centre even before any camera callback
				// arrives.
				currentCenterPoint = new LatLonPoint(event.getLat(), event.getLon());	
				LatLng ll = new LatLng(event.getLat(), event.getLon());
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pending keyword messages are removed before the thread quits, so no queued search runs
		// after the activity is destroyed.
		poiSearchHandler.removeCallbacksAndMessages(null);
		poiSearchHandlerThread.quit();
		super.onDestroy();
		mapView.onDestroy();
	}

	@OnItemClick(R.id.lv_add_address_list)
	public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads from poiItems, which is the list last passed to the adapter.
		PoiItem selectedPoi = poiItems.get(position);
		Intent intent = new Intent();
		// The whole parcelable POI goes under "addressPoi", which RecOrderAddressShowActivity
		// reads for its coordinates, title and snippet; the other extras repeat single fields.
		intent.putExtra("addressPoi", selectedPoi);
		intent.putExtra("addressPoiId", selectedPoi.getPoiId());
		intent.putExtra("addressPoiTitle", selectedPoi.getTitle());
		intent.putExtra("addressPoiSnippt", selectedPoi.getSnippet());

		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// rCode 0 means success; 27 and 32 show the network and map-key error strings, and any
		// other code is appended to the generic error text.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Results of a superseded query are ignored, so a slow older search cannot
				// overwrite a newer list.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					if (poiItems != null && poiItems.size() > 0) {
						addressSearchResultAdapter.setList(poiItems);
						addressSearchResultAdapter.notifyDataSetChanged();
					} else {
						// An empty or missing page still clears the list, so rows from the
						// previous search are not left clickable.
						ToastUtil.show(this, R.string.no_result);
						if (poiItems == null) {
							poiItems = new ArrayList<PoiItem>();
						} else {
							poiItems.clear();
						}
						addressSearchResultAdapter.setList(poiItems);
						addressSearchResultAdapter.notifyDataSetChanged();
					}
				}
			} else {
				Toast.makeText(this, "poi search --- 2", Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			ToastUtil.show(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(this, R.string.error_amap_key);
		} else {
			ToastUtil.show(this, getString(R.string.error_other) + rCode);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

		// Registering the camera listener here ties every finished camera move to
		// doSearchQueryByLnt.
		aMap.setOnCameraChangeListener(this);
	}

}
