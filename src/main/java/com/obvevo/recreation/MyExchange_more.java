/*
 * Shows a grid of exchangeable gifts fetched from the exchange list URL through the inherited
 * sendRequest, whose outcome arrives in requestFinishOK, requestFail or requestFinishError.
 * onCreate shows the first-loading view, wires the back button and item taps, shows the user's
 * points when logged in, and sends one request. A successful reply is appended to gifts,
 * start_index advances by page_size, and the grid replaces the loading view. Tapping a gift opens
 * ExchangeGiftDetailActivity with that gift's fields, passing through AccountManager's login first
 * when no user is logged in.
 */
package com.obvevo.recreation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.recreation.adapter.MyExchangeAdapter;
import com.obvevo.recreation.cminterface.ILoginSuccessDo;
import com.obvevo.recreation.entity.GameGiftInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.GameGiftParser;
import com.obvevo.recreation.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyExchange_more extends CommonProcessCenter {

	private GridView gridview;
	private View vPage_load;
	private View vLoading;
	private View vNone;
	private View vFail;
	private final int HTTP_GAME_LIST_TYPE = 1;
	private ImageView back;
	protected boolean isLoading;
	/**
	 * Accumulates every page received. Item positions in the click listener index into this list.
	 */
	private List<GameGiftInfo> gifts;
	/**
	 * Is 1 until the first successful reply and then grows by page_size on each success.
	 * getRequestVo derives the index it sends from this value.
	 */
	private int start_index = 1;
	private int page_size = 10;
	private MyExchangeAdapter myExchangeAdapter;

	private View title_center;
	private TextView user_score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_exchange_layout);
		gifts = new ArrayList<GameGiftInfo>();
		gridview = (GridView) findViewById(R.id.gridview);

		vPage_load = findViewById(R.id.loading);
		vLoading = findViewById(R.id.first_loading);
		vNone = findViewById(R.id.ll_fail_no_data);
		vFail = findViewById(R.id.layoutFail);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyExchange_more.this.finish();
			}
		});

		vLoading.setVisibility(View.VISIBLE);
		gridview.setVisibility(View.GONE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				// position indexes the accumulated gifts list, not the current page. gift is final
				// so the login callback below can capture it.
				final GameGiftInfo gift = gifts.get(position);
				if (CMLoginInfoManager.getIntance().isLogin()) {
					Intent intent = new Intent(MyExchange_more.this,
							ExchangeGiftDetailActivity.class);
					intent.putExtra("gift_id", gift.getGift_id());
					intent.putExtra("gift_price", gift.getGift_price());
					intent.putExtra("gift_title", gift.getGift_title());
					intent.putExtra("gift_description",
							gift.getGift_description());
					intent.putExtra("gift_image", gift.getGift_image());
					startActivity(intent);
				} else {
					// AccountManager is handed a callback that builds the same detail intent as
					// the logged-in branch, using the captured gift.
					AccountManager.getInstance(MyExchange_more.this).goLogin(
							new ILoginSuccessDo() {

								@Override
								public void continueDoBeforeLogin() {
									Intent intent = new Intent(
											MyExchange_more.this,
											ExchangeGiftDetailActivity.class);
									intent.putExtra("gift_id",
											gift.getGift_id());
									intent.putExtra("gift_price",
											gift.getGift_price());
									intent.putExtra("gift_title",
											gift.getGift_title());
									intent.putExtra("gift_description",
											gift.getGift_description());
									intent.putExtra("gift_image",
											gift.getGift_image());
									startActivity(intent);
								}
							});
				}
			}
		});

		title_center = findViewById(R.id.title_center);
		user_score = (TextView) findViewById(R.id.user_score);
		// Points are read once, at creation. They are concatenated into a String because setText
		// with an int would be read as a string resource id.
		if (CMLoginInfoManager.getIntance().isLogin()) {
			title_center.setVisibility(View.VISIBLE);
			user_score.setText(""
					+ CMLoginInfoManager.getIntance().getCMUserInfo()
							.getPoint());
		} else
			title_center.setVisibility(View.GONE);

		getGameGiftBagList();
	}

	private void getGameGiftBagList() {
		sendRequest(HTTP_GAME_LIST_TYPE, getRequestVo(), false);
	}

	/**
	 * Builds one page request: the start index, page_size, a signature over both values, and the
	 * parser for the reply.
	 */
	public RequestVo getRequestVo() {
		RequestVo rv = new RequestVo();
		rv.context = this;
		rv.requestUrl = R.string.exchange_list_url;
		HashMap<String, String> params = new HashMap<String, String>();
		int tIndex;
		// First request: start_index 1 sends "1" and signs "110". After one success start_index is
		// 11, so the else branch sends 11 + 10 = 21 and signs "2110".
		if (start_index == 1) {
			tIndex = 1;
			params.put("start_index", start_index + "");
		} else {
			tIndex = start_index + page_size;
			params.put("start_index", tIndex + "");
		}
		params.put("page_size", page_size + "");
		// the signature covers the parameter values in request order
		String signStr = tIndex + "" + page_size;

		rv.requestDataMap = params;
		rv.sign = getAllParamSign(signStr, 2);
		// requestFinishOK reads the parsed result from msg.obj as an Object[] whose element 0 is
		// the gift list.
		rv.jsonParser = new GameGiftParser();
		return rv;
	}

	@Override
	public void requestFinishOK(Message msg) {
		DialogUtil.closeLoadingDialog();
		Object[] giftObjs = (Object[]) msg.obj;
		// Element 0 must be a List of GameGiftInfo, or the loop below fails when it reads it.
		final List<GameGiftInfo> newGifts = (List<GameGiftInfo>) giftObjs[0];
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		// Moves the page cursor forward before the next getRequestVo call. For example, 1 becomes
		// 11.
		start_index += page_size;
		for (GameGiftInfo info : newGifts) {
			gifts.add(info);
		}
		// The adapter is created from the first reply's page. Later successes only call
		// notifyDataSetChanged on it.
		if (myExchangeAdapter == null) {
			myExchangeAdapter = new MyExchangeAdapter(this, newGifts);
			gridview.setAdapter(myExchangeAdapter);
		} else {
			myExchangeAdapter.notifyDataSetChanged();
		}
		vLoading.setVisibility(View.GONE);
		gridview.setVisibility(View.VISIBLE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
	}

	@Override
	public void requestFail(Message msg) {
		DialogUtil.closeLoadingDialog();
		vLoading.setVisibility(View.GONE);
		gridview.setVisibility(View.GONE);
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
	}

	@Override
	public void requestFinishError(Message msg) {
		DialogUtil.closeLoadingDialog();
		vLoading.setVisibility(View.GONE);
		gridview.setVisibility(View.GONE);
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
	}
}
