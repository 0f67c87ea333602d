/*
 * Lists the signed-in user's game prizes page by page. onCreate reads the user's uid, getView sets
 * up the views and requests the first page, and each reply appends to prizeInfo and moves
 * start_index on by page_size. MyOnScrollListener asks for the next page when scrolling stops on
 * the last row, guarded by isLoading and nomoredata. A reply shorter than page_size ends paging,
 * and failures replace the list with a fail or no-data view only while nothing has been shown yet.
 */
package com.obvevo.recreation;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevo.recreation.adapter.GetPrizeAdapter;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.GamePrizeInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.GamePrizeParser;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPrizeActivity extends CommonProcessCenter{

	private ListView listView;
	private View title;
	private View back;
	private View vPage_load;
	private View vLoading;
	private View vNone;
	private View vFail;
	private GetPrizeAdapter getPrizeAdapter;
	protected boolean isLoading;
	private boolean nomoredata;
	/**
	 * A 1-based offset sent to the server that grows by page_size after each reply: 1, 11, 21 for
	 * a page_size of 10.
	 */
	private int start_index = 1;
	private int page_size = 10;
	private final String TAG = getClass().getSimpleName();
	private List<GamePrizeInfo> prizeInfo;
	private final int HTTP_GAMEPRIZE_LIST_TYPE = 1119;
	private CMUserInfo userInfo;
	private int uid;
	private String seid;
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
			// This screen needs a signed-in user; userInfo and uid are read once here and reused
			// for every page request.
			userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
			uid = userInfo.getUid();
			prizeInfo = new ArrayList<GamePrizeInfo>();
		getView();
	}
	
	private void getView() {
		tvTitle = (TextView) findViewById(R.id.title_img);
		// The header shows the point balance as it was when the screen opened.
		tvTitle.setText(userInfo.getPoint()+"");
		title = findViewById(R.id.title);
		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnScrollListener(new MyOnScrollListener());
		
		vPage_load = findViewById(R.id.loading);
		vLoading = findViewById(R.id.first_loading);
		vNone = findViewById(R.id.ll_fail_no_data);
		vFail = findViewById(R.id.layoutFail);
		vLoading.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
		
		getPrizeList();
		
	}

	private void getPrizeList() {
		sendRequest(HTTP_GAMEPRIZE_LIST_TYPE, getRequestVo(),false);
	}
	
	public RequestVo getRequestVo() {
		RequestVo requestVo = new RequestVo();
		requestVo.context = this;
		requestVo.requestUrl = R.string.game_prize_url;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid+"");
		map.put("page_size", page_size+"");
		int pageStart = 1;
		if(start_index == 1){
			pageStart =1;
		}else{
			pageStart = start_index;
		}
		map.put("start_index",pageStart+"") ;
		// The sign input joins uid, pageStart and page_size as decimal text, e.g. uid 7, pageStart
		// 11 and page_size 10 give "71110".
		String param = ""+uid +pageStart + page_size;
		requestVo.requestDataMap = map;
		requestVo.sign = getAllParamSign(param, 2);
		requestVo.jsonParser = new GamePrizeParser();
		return requestVo;
	}
	
	/**
	 * Only one request type is sent, so msg.arg1 is not checked; element 0 of the Object[] reply
	 * is the page's prize list.
	 */
	@Override
	public void requestFinishOK(Message msg) {
		//这里msg是Message对象，其obj属性就是返回的值
		Object[] objects = (Object[])msg.obj;
		List<GamePrizeInfo> newPrizes = (List<GamePrizeInfo>)objects[0];
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
		// Example: after the first page start_index goes from 1 to 11, which the next getRequestVo
		// sends as start_index.
		start_index += page_size;
		for (GamePrizeInfo glInfo : newPrizes) {
			prizeInfo.add(glInfo);
		}
		// Example: 7 items with page_size 10 sets nomoredata and stops further loads; an exactly
		// full last page needs one more, shorter reply before paging stops.
		if (newPrizes.size() < page_size) {
			nomoredata = true;
		}
		
		//第一次加载的时候创建adapter
		if (getPrizeAdapter == null) {
			// The adapter is given prizeInfo, which later replies append to before calling
			// notifyDataSetChanged.
			getPrizeAdapter = new GetPrizeAdapter(this, prizeInfo);
			listView.setAdapter(getPrizeAdapter);
		} else {
			//不是第一次加载现有的listview会重新绘制
			getPrizeAdapter.notifyDataSetChanged();
		}
		
		//设置布局的时候每次都设置一遍
		vLoading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
		
	}
	
	@Override
	public void requestFail(Message msg) {
		// A failure keeps any list already on screen and shows the fail view only before the first
		// page; clearing isLoading lets the next scroll retry.
		DialogUtil.closeLoadingDialog();
		vLoading.setVisibility(View.GONE);
		if (getPrizeAdapter == null) { // 已显示的列表保留
			listView.setVisibility(View.GONE);
			vFail.setVisibility(View.VISIBLE);
			vNone.setVisibility(View.GONE);
		}
		
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
	}
	
	@Override
	public void requestFinishError(Message msg) {
		// Same as requestFail, except that an empty first page shows the no-data view instead of
		// the fail view.
		DialogUtil.closeLoadingDialog();
		vLoading.setVisibility(View.GONE);
		if (getPrizeAdapter == null) { // 已显示的列表保留
			listView.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.VISIBLE);
		}
		
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
	}
	
	class MyOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Example: with 10 prizes loaded, stopping with row 9 as the last visible row
				// requests the next page. isLoading is set only when a request is sent, and
				// nothing is sent without a network.
				int position = listView.getLastVisiblePosition();
				int listviewsize = prizeInfo.size();
				Log.d(TAG, "position="+position+"  listviewsize="+listviewsize);
				if (position == listviewsize - 1 && !isLoading && !nomoredata) {
					if (NetUtil.hasNetwork(GetPrizeActivity.this)) {
						vPage_load.setVisibility(View.VISIBLE);
						getPrizeList();
						isLoading = true;
					}
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
	}
}
