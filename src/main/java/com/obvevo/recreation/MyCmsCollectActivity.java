/*
 * Loads the logged-in user's collected CMS entries into a paged list that sits as the content pane
 * of a sliding menu. onCreate builds the menu, then either loads at once or leaves loading to a
 * login callback. getCollectCms wires the views and starts a local load whose page arrives in
 * requestFinishOK under LOCAL_CMS_LIST. An empty cache falls through to getData, whose reply
 * arrives under HTTP_CMS_LIST and is appended to listData. Scrolling to the footer advances
 * start_index and asks for the next page until a short page sets nomoredata.
 */
package com.obvevo.recreation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevo.recreation.SlidingMenuUtil.MenuHorizontalScrollView;
import com.obvevo.recreation.SlidingMenuUtil.SizeCallBackForMenu;
import com.obvevo.recreation.adapter.CmsAdapter;
import com.obvevo.recreation.adapter.MenuListAdapter;
import com.obvevo.recreation.cminterface.ILoadLocal;
import com.obvevo.recreation.cminterface.ILoginSuccessDo;
import com.obvevo.recreation.entity.CmsInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.CmsParser;
import com.obvevo.recreation.util.Constant;
import com.obvevo.recreation.util.NetUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the user's collected CMS entries inside a sliding-menu scroll view. It loads a cached page
 * first (LOCAL_CMS_LIST) and falls back to the network (HTTP_CMS_LIST) when the cache is empty.
 */
public class MyCmsCollectActivity extends CMSBaseActivity implements
		View.OnClickListener {

	/**
	 * Menu toggle inside the inflated content layout; its click handler slides the menu through
	 * scrollView.clickMenuBtn, and it is also handed to the scroll view for sizing.
	 */
	private View menuBtn;
	
	private View jm_cms_my_collect_layout;
	private ImageView back;
	private View footerView;
	private View ll_fail_no_data;
	private View nomoredate_text;
	private View progress;
	private View vPage_load;
	private TextView tvTitle = null;
	private View vLoading = null;
	/**
	 * User id read at load time; it keys the cache queries and collectMap entries and is sent as
	 * the uid parameter, and it stays 0 until getCollectCms runs.
	 */
	private int  Uid =0;
	/**
	 * Set to this activity in onCreate and cleared in onDestroy, so it is null whenever no
	 * instance is alive.
	 */
	public static Activity collectContext;
	
	// ----------scorllview-----------------
	private MenuHorizontalScrollView scrollView;
	private ListView menuList;

	/**
	 * One-based offset of the next page; the cache query subtracts one, so the first local page
	 * starts at row 0.
	 */
	protected int start_index = 1;
	/**
	 * Rows per page; a reply shorter than this marks the end of the list.
	 */
	protected int page_size = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		
		scrollView = (MenuHorizontalScrollView) findViewById(R.id.scrollView);
		menuListAdapter = new MenuListAdapter(this,3);
		
		menuList = (ListView) findViewById(R.id.menuList);
		menuList.setAdapter(menuListAdapter);
		
		jm_cms_my_collect_layout = inflater.inflate(
				R.layout.jm_cms_my_collect_layout, null);
		menuBtn = jm_cms_my_collect_layout.findViewById(R.id.menuBtn);
		
		menuBtn.setOnClickListener(onClickListener);
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		View[] children = new View[] { leftView, jm_cms_my_collect_layout };
		scrollView.initViews(children, new SizeCallBackForMenu(menuBtn), menuList);
		scrollView.setMenuBtn(menuBtn);
		collectContext = this;

		
		// Both branches reach getCollectCms, at once when a session exists or from the goLogin
		// callback, so views are wired and Uid read only once a user is logged in.
		if (CMLoginInfoManager.getIntance().isLogin()) {
			Intent intent = new Intent(
					"com.obvevo.recreation.login.success");
			sendBroadcast(intent);
			// 已登录
			getCollectCms();
		} else {
			AccountManager.getInstance(MyCmsCollectActivity.this).goLogin(
					new ILoginSuccessDo() {
						@Override
						public void continueDoBeforeLogin() {
							getCollectCms();
						}
					});
		}
	
		
	}
	
	/**
	 * Called once per login path; initView adds a new footer to the list on every call.
	 */
	private void getCollectCms(){
		isUpdateUiWhenRemoveCollect = true;
		initView();
		bindEvent();
		Uid = CMLoginInfoManager.getIntance().getUserId();
		// Besides returning the first cached page, the loader fills actionMap and collectMap for
		// this user, so both maps are ready when requestFinishOK builds the adapter.
		setLocal(new ILoadLocal() {
			@Override
			public Object loadLocal() {
				
				actionMap = daoAction.getAllAction(Uid);
				collectMap = daoCache.getMyCmsCollect(Uid);
				
				return daoCache.getCmsCache(Uid,start_index-1,page_size);
			}
		});
		// LOCAL_CMS_LIST must match the local-cache case in requestFinishOK.
		startLoadLocal(LOCAL_CMS_LIST);
	
	}

	private void initView() {
		pullList = (ListView) jm_cms_my_collect_layout.findViewById(R.id.main_list);
		vLoading = jm_cms_my_collect_layout.findViewById(R.id.first_loading);
	
		ll_fail_no_data = jm_cms_my_collect_layout.findViewById(R.id.ll_fail_no_data);
		back = (ImageView) jm_cms_my_collect_layout.findViewById(R.id.back);
		
		// The footer holds both the page spinner and the no-more-data text, and it adds one row
		// after the data rows, which the scroll listener relies on.
		footerView = getLayoutInflater().inflate(
				R.layout.loading_merge, null);
		progress = footerView.findViewById(R.id.progress);
		nomoredate_text = footerView.findViewById(R.id.nomoredate_text);
		vPage_load = footerView.findViewById(R.id.loading);
		pullList.addFooterView(footerView);
		vLoading.setVisibility(View.VISIBLE);
		pullList.setVisibility(View.GONE);
		ll_fail_no_data.setVisibility(View.GONE);
	}

	private void bindEvent() {
		back.setOnClickListener(this);
		pullList.setOnScrollListener(new LoadMoreScrollListener());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
		
	}

	/**
	 * With 10 rows the data sits at positions 0 to 9 and the footer at 10, so a last visible
	 * position equal to listData.size() means the footer is on screen.
	 */
	class LoadMoreScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 停止滚动
				
				adapter.notifyDataSetChanged();
				int position = pullList.getLastVisiblePosition();
				int total = listData.size();
				if (position == total && !isLoading) {
					if (nomoredata) {
						vPage_load.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						nomoredate_text.setVisibility(View.VISIBLE);
					}else
					if (NetUtil.hasNetwork(MyCmsCollectActivity.this)) { // 有网络
						// start_index advances before the request, e.g. from 1 to 11 for the
						// second page, and isLoading blocks further requests until requestFinishOK
						// clears it.
						start_index =start_index+ page_size;
						isLoading = true;
						vPage_load.setVisibility(View.VISIBLE);
						getData();
					
					}
				}
					
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 拖动
				Constant.isScroll = true;
				
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滚动
				Constant.isScroll = true;
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	}
	/**
	 * Dispatches on msg.arg1: HTTP_CMS_LIST carries an Object[] whose first element is the page
	 * list, while LOCAL_CMS_LIST carries the cached list itself.
	 */
	@Override
	public void requestFinishOK(Message msg) {
		switch (msg.arg1) {
		case HTTP_CMS_LIST:// 网络数据
		{vLoading.setVisibility(View.GONE);
		ll_fail_no_data.setVisibility(View.GONE);
		pullList.setVisibility(View.VISIBLE);
		vPage_load.setVisibility(View.GONE);
			Object objs[] = (Object[]) msg.obj;
			@SuppressWarnings("unchecked")
			List<CmsInfo> newList = (List<CmsInfo>) objs[0];
			// The no-more text appears only when the page is empty and at least one full page is
			// already listed, so a short first page shows no footer text.
			if (newList.size()< page_size) {
				nomoredata = true;
			
				if (newList.size()==0&&listData.size() >= page_size) {
					vPage_load.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					nomoredate_text.setVisibility(View.VISIBLE);
				}
			} 
			
			isLoading = false;
			// 放入全部数据中
			CmsInfo ci ;
			// Each new entry is appended to listData, passed to daoCache.addCmsInfo for this user
			// and recorded in collectMap under its cms id.
			for (int i = 0; i < newList.size(); i++) {
				ci = newList.get(i);
				listData.add(ci);
				//收藏在线改变listview和收藏列表
				daoCache.addCmsInfo(ci,Uid);
				collectMap.put(ci.getCms_id(), Uid);
			}
			Collections.sort(newList, Collections.reverseOrder());
			// The adapter is built once, with gbCountMap, on the first network page when no cached
			// page created it; later pages only notify it.
			if (adapter == null) {
				adapter = new CmsAdapter(this, 0, listData,
						itemClickListener,actionMap, collectMap);
				adapter.setGbCountMap(gbCountMap);
				pullList.setAdapter(adapter);
			} else {
				
				adapter.notifyDataSetChanged();
			}
		}	break;
		case LOCAL_CMS_LIST:// 本地缓存
		{
			listData = (List<CmsInfo>) msg.obj;
			// The cached list replaces listData; an empty one starts the network request with
			// start_index still 1, and a non-empty one is shown right away.
			if (listData.size() == 0) {
				// 进入联网界面
					getData();
				
			}else{
				vLoading.setVisibility(View.GONE);
				ll_fail_no_data.setVisibility(View.GONE);
				pullList.setVisibility(View.VISIBLE);		
				adapter = new CmsAdapter(this, 0, listData,
						itemClickListener,actionMap, collectMap);
				pullList.setAdapter(adapter);
			}
				}
			break;

		default:
			break;
		}
	}
	@Override
	public void requestFail(Message msg) {
		vLoading.setVisibility(View.GONE);
		vPage_load.setVisibility(View.GONE);
		ll_fail_no_data.setVisibility(View.GONE);
		super.requestFail(msg);
	}

	@Override
	public void requestFinishError(Message msg) {
		vLoading.setVisibility(View.GONE);
		vPage_load.setVisibility(View.GONE);
		// With rows already listed, an error shows the no-more footer; with none, the no-data view
		// appears instead.
		if (listData.size() > 0) {
			vPage_load.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			nomoredate_text.setVisibility(View.VISIBLE);
		} else {
			ll_fail_no_data.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void requestException(Message msg) {
		vLoading.setVisibility(View.GONE);
		vPage_load.setVisibility(View.GONE);
		ll_fail_no_data.setVisibility(View.GONE);
		super.requestException(msg);
	}
	 /**
	  * Builds the request object once and refreshes uid, start_index, page_size and seid on every
	  * call, so each page reuses the same parameter map.
	  */
	 private void getData() {
		 if (cmsListReqVo == null) {
				cmsListReqVo = new RequestVo();
				cmsListReqVo.context = this;
				cmsListReqVo.requestUrl = R.string.cms_collect_url;
				cmsListReqVo.requestDataMap = new HashMap<String, String>();
			}
			cmsListReqVo.requestDataMap.put("uid", Uid + "");
			cmsListReqVo.requestDataMap.put("start_index", start_index + "");
			cmsListReqVo.requestDataMap.put("page_size", page_size
					+ "");
			cmsListReqVo.requestDataMap.put("seid", CMLoginInfoManager
					.getIntance().getCMUserInfo().getSessionId());

			cmsListReqVo.jsonParser = new CmsParser();
			StringBuilder sb = new StringBuilder();
			// Sign input is the three values joined with no separator, e.g. Uid 25, start_index 11
			// and page_size 10 give "251110".
			sb.append(Uid).append(start_index).append(page_size);
			cmsListReqVo.sign = getAllParamSign(sb.toString(), 2);
			sendRequest(HTTP_CMS_LIST, cmsListReqVo, false);
		}
	 public View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.clickMenuBtn();
			}
		};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		collectContext = null;
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
	}
	
	/**
	 * With the menu out, back goes to CMSActivity.outApp; otherwise the press toggles the menu
	 * through clickMenuBtn instead of leaving.
	 */
	@Override
	public void onBackPressed() {
		if (MenuHorizontalScrollView.menuOut) {
		CMSActivity.outApp(this);
		}else
			scrollView.clickMenuBtn();
	}
	

}
