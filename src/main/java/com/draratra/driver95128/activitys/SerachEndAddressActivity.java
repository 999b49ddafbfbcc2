/*
 * Searches places by keyword with the AMap POI search and returns the tapped place to the caller.
 * Pressing the keyboard's search action hides the keyboard and runs doSearchQuery with the typed
 * text. Results replace the contents of poiItems, the same list the adapter was built with.
 * Tapping a row sends that PoiItem back under result code 348 and removes the activity.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.SearchAdapter;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.KeyboardUtil;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地址
 */

public class SerachEndAddressActivity extends BaseActivity {

  private TextView title_left;
  private AutoCompleteTextView searchText;
  private RecyclerView recy_serach;
  private SearchAdapter searchAdapter;
  /**
   * Category filter passed to every query, with categories separated by "|".
   */
  private String POI_TYPE_WORD =
      "商务住宅|标志性建筑物|特色商业街|步行街|会展中心|博物馆|文化宫|热点地名|学校|地铁|公交站|风景名胜|交通设施服务|政府机构";
  /**
   * Shared with searchAdapter, so it is only cleared and refilled, never replaced.
   */
  private List<PoiItem> poiItems = new ArrayList<>();
  /**
   * The most recent query; the search listener compares results against it to drop replies to
   * earlier searches.
   */
  private PoiSearch.Query query;
  private String tag = "serach";

  @Override protected void initView() {
    setStatusBarTextColor(false);
    setContentView(R.layout.activity_serach_end_address);
    title_left = (TextView) findViewById(R.id.title_left);
    searchText = (AutoCompleteTextView) findViewById(R.id.searchText);
    recy_serach = (RecyclerView) findViewById(R.id.recy_serach);
    initRecy();
  }

  private void initRecy() {
    recy_serach.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
    searchAdapter = new SearchAdapter(this, poiItems);
    recy_serach.setAdapter(searchAdapter);
  }

  @Override protected void initClick() {
    //返回
    title_left.setOnClickListener(onclick);
    searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed; other editor actions return false and keep their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          KeyboardUtil.hideKeyboard(SerachEndAddressActivity.this);
          String newText = searchText.getText().toString();
          if (newText != null && !TextUtils.isEmpty(newText)) {
            doSearchQuery(newText);
          }
          return true;
        }
        return false;
      }
    });
    searchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
      @Override public void onItemClick(View view, int position) {
        PoiItem poiItem = poiItems.get(position);
        Intent intent = new Intent();
        intent.putExtra("poiItem", poiItem);
        // The caller reads the selected place from the "poiItem" extra when the result code is
        // 348.
        setResult(348, intent);
        MyActivityManager.getInstance().removeActivity(SerachEndAddressActivity.this);
      }

      @Override public void onItemLongClick(View view, int position) {
      }
    });
  }

  /**
   * 通过关键字搜索
   */

  protected void doSearchQuery(String newText) {
    Log.e(tag, "keywords=" + newText);
    MyUtils.showProgress(this, null);
    Log.e(tag, "cityName=" + MyApplication.getInstance().cityName);
    // A null city name from MyApplication is turned into an empty string before it is passed as
    // the search area.
    query = new PoiSearch.Query(newText, POI_TYPE_WORD,
        MyApplication.getInstance().cityName == null ? "" : MyApplication.getInstance().cityName);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
    query.setPageSize(30);// 设置每页最多返回多少条poiitem
    query.setPageNum(1);//设置查询页码
    // A new PoiSearch is built for each query, and searchPOIAsyn delivers the result to
    // poiSearchListener.
    PoiSearch poiSearch = new PoiSearch(this, query);
    poiSearch.setOnPoiSearchListener(poiSearchListener);

    poiSearch.searchPOIAsyn();
  }

  private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {
    @Override public void onPoiSearched(PoiResult result, int rCode) {
      MyUtils.dismissProgress();
      // 1000 is the success code that this listener accepts; any other code shows a failure toast.
      if (rCode == 1000) {
        if (result != null && result.getQuery() != null) {   // 搜索poi的结果
          // A result for an older query is ignored, and the list keeps its current rows.
          if (result.getQuery().equals(query)) {   // 是否是同一条
            Log.e(tag, "取得搜索到的poiitems有多少页");
            poiItems.clear();
            poiItems.addAll(result.getPois());
            searchAdapter.notifyDataSetChanged();
            if (poiItems != null && poiItems.size() > 0) {
              Log.e("search", "result=" + result.getPois().size());
            } else {
              MyUtils.showToast("没有搜索到相关数据");
            }
          }
        } else {
          MyUtils.showToast("没有搜索到相关数据");
        }
      } else {
        MyUtils.showToast("搜索失败");
      }
    }

    @Override public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
  };

  private View.OnClickListener onclick = new MyClickListener() {
    @Override protected void onclick(View v) {
      switch (v.getId()) {
        case R.id.title_left:
          MyActivityManager.getInstance().removeActivity(SerachEndAddressActivity.this);
          break;
      }
    }
  };
}
