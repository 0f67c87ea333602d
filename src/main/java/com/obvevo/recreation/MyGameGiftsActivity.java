/*
 * Lists the logged-in user's own gifts (request type "my") one page of page_size at a time.
 * onCreate reads the user's uid and points, and getView wires the views and sends the first
 * request. Later pages are requested by MyOnScrollListener when scrolling stops on the last row.
 * Two flags gate those requests: isLoading is set when a page is requested and cleared by each of
 * the three callbacks, and nomoredata is set once a reply is shorter than page_size. Each success
 * appends to gifts, which backs the adapter, so notifyDataSetChanged shows the new rows.
 */
package com.obvevo.recreation;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevo.recreation.adapter.GameGiftBagAdapter;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.GameGiftInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.GameGiftParser;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyGameGiftsActivity extends CommonProcessCenter {
	private ListView listView;
	private View vPage_load;
	private View vLoading;
	private View vNone;
	private View vFail;
	private final int HTTP_GAME_LIST_TYPE = 1;
	private View back;
	protected boolean isLoading;
	private List<GameGiftInfo> gifts;
	private int start_index = 1;
	private int page_size = 10;
	private GameGiftBagAdapter gameAdapter;
	private final String TAG = getClass().getSimpleName();
	private View title;

	private CMUserInfo userInfo;
	private int uid;

	private TextView tvTitle;
	/**
	 * Once true it stays true for the activity's life, so no further pages are requested.
	 */
	private boolean nomoredata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		// getUid is called on this result directly, so a logged-in user with non-null info is
		// expected. The uid and the points shown come from this single snapshot.
		userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
		uid = userInfo.getUid();
		gifts = new ArrayList<GameGiftInfo>();

		getView();
	}

	private void getView() {

		tvTitle = (TextView) findViewById(R.id.title_img);
		tvTitle.setText(userInfo.getPoint() + "");
		title = findViewById(R.id.title);

		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyGameGiftsActivity.this.finish();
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

		getGameGiftBagList();
	}

	@Override
	public void requestFinishOK(Message msg) {
		Object[] giftObjs = (Object[]) msg.obj;
		final List<GameGiftInfo> newGifts = (List<GameGiftInfo>) giftObjs[0];
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);

		// Advances the page cursor. For example, 1 becomes 11, which getRequestVo sends next.
		start_index += page_size;
		for (GameGiftInfo info : newGifts) {
			gifts.add(info);
		}
		// a short page means the server has nothing further to return
		if (newGifts.size() < page_size)
			nomoredata = true;

		// The adapter wraps gifts itself, so rows appended to gifts later appear after
		// notifyDataSetChanged.
		if (gameAdapter == null) {
			gameAdapter = new GameGiftBagAdapter(this, gifts);
			listView.setAdapter(gameAdapter);
		} else {
			gameAdapter.notifyDataSetChanged();
		}
		vLoading.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
	}

	/**
	 * Before the first page, network failure shows the retry layout vFail and a server error the
	 * empty-data layout vNone; a list already shown stays.
	 */
	@Override
	public void requestFail(Message msg) {
		DialogUtil.closeLoadingDialog();
		vLoading.setVisibility(View.GONE);
		if (gameAdapter == null) { // 已显示的列表保留
			listView.setVisibility(View.GONE);
			vFail.setVisibility(View.VISIBLE);
			vNone.setVisibility(View.GONE);
		}
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
		DialogUtil.closeLoadingDialog();
	}

	@Override
	public void requestFinishError(Message msg) {
		// On a server error, vNone replaces the list only if no page has been shown yet.
		DialogUtil.closeLoadingDialog();
		vLoading.setVisibility(View.GONE);
		if (gameAdapter == null) { // 已显示的列表保留
			listView.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.VISIBLE);
		}
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
	}

	private void getGameGiftBagList() {
		sendRequest(HTTP_GAME_LIST_TYPE, getRequestVo(), false);
	}

	/**
	 * Builds a request for one page of this user's gifts: uid, start index, page_size and type
	 * "my", plus a signature over those values.
	 */
	public RequestVo getRequestVo() {
		RequestVo rv = new RequestVo();
		rv.context = this;
		rv.requestUrl = R.string.exchange_list_url;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid + "");
		int tIndex;
		// Both branches send start_index unchanged, so tIndex always equals it.
		if (start_index == 1) {
			tIndex = 1;
			params.put("start_index", start_index + "");
		} else {
			tIndex = start_index;
			params.put("start_index", tIndex + "");
		}
		params.put("page_size", page_size + "");
		params.put("type", "my");
		// the signature covers the parameter values in request order
		String signStr = uid + "" + tIndex + page_size+"my";

		rv.requestDataMap = params;
		rv.sign = getAllParamSign(signStr, 2);
		rv.jsonParser = new GameGiftParser();
		return rv;
	}

	/**
	 * Requests the next page when scrolling settles on the last loaded row. onScroll does nothing.
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// With 10 gifts loaded, the last visible position must be 9 for a load to start.
				int position = listView.getLastVisiblePosition();
				int listviewsize = gifts.size();
				Log.d(TAG, "position=" + position + "  listviewsize="
						+ listviewsize);
				// Loads only when the last visible position is gifts.size() - 1, the last gift
				// index. No request may be in flight, no short page may have been seen yet,
				// and a network must be available.
				if (position == listviewsize - 1 && !isLoading
						&& !nomoredata
						&& (NetUtil.hasNetwork(MyGameGiftsActivity.this))) {
					vPage_load.setVisibility(View.VISIBLE);
					getGameGiftBagList();
					// Set after sending, so further idle events cannot request the same page until
					// a callback clears the flag.
					isLoading = true;
				} else {
					// Scroll states other than idle fall through the switch and do nothing.
					return;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	class GameGiftClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			v.getTag(R.id.ivGiftIcon);
		}
	}
}
