/*
 * Lists the lottery draws a user can enter, page by page, and lets the user spend points on one.
 * onCreate reads the user info and uid, then getView wires the views and asks for the first page.
 * Replies come back through requestFinishOK, requestFail or requestFinishError, and
 * requestFinishOK routes them by msg.arg1. A list reply appends to lotterise and advances
 * start_index, from which the scroll listener asks for the next page. A draw reply stores the
 * returned point total and shows a result dialog.
 */
package com.obvevo.recreation;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevo.recreation.adapter.DrawLotteryAdapter;
import com.obvevo.recreation.cminterface.IBindEvent;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.DrawLotteryInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.DrawLotteryParser;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖特权
 */
public class MyDrawLotteryActivity extends CommonProcessCenter {
	private ListView listView;
	private View vPage_load, vLoading, vNone, vFail;

	/**
	 * It moves forward only after a page arrives, so a failed page is asked for again with the
	 * same offset.
	 */
	private int start_index = 1;// 当前页数
	private int page_size = 10;// 分页条数
	protected boolean isLoading; // 标记是否在加载中
	private boolean nomoredata; // 是否还有下页内容

	private List<DrawLotteryInfo> lotterise;
	private int uid;
	private CMUserInfo userInfo;
	private final String TAG = getClass().getSimpleName();

	private final int HTTP_GAME_LIST_TYPE = 1;
	private View title;
	private View back;
	private TextView tvTitle;

	private DrawLotteryAdapter drawAdapter = null;
	/**
	 * 列表数据
	 */
	public static final int HTTP_LOTTERY_LIST_TYPE = 12;
	/**
	 * Request code for a draw; this and HTTP_LOTTERY_LIST_TYPE are the two codes requestFinishOK
	 * handles.
	 */
	private final int HTTP_BTN_LOTTERY_DRAW_TYPE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		lotterise = new ArrayList<DrawLotteryInfo>();
		userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
		uid = userInfo.getUid();
		getView();
	}

	

	private void getView() {
		tvTitle = (TextView) findViewById(R.id.title_img);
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
		// Starts with only the first-load view showing; a reply or a failure handler swaps it for
		// the list, the fail view or the no-data view.
		vLoading.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);

		getDrawLotteryList();
	}

	// userInfo里get value
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The title shows the user's points and is rewritten on each focus change, e.g. when the
		// draw dialog is dismissed, so a total changed by a draw reaches the screen.
		if (tvTitle != null)
			tvTitle.setText(userInfo.getPoint() + "");
	}

	/**
	 * 表示请求成功,处理请求获取的数据,此方法已运行在UI线程当中
	 * 
	 * @param msg
	 */
	@Override
	public void requestFinishOK(Message msg) {
		// Clears the fail, no-data and first-load views before either reply type is handled.
		hideErrorView();
		switch (msg.arg1) {
		case HTTP_LOTTERY_LIST_TYPE:// 抽奖列表
			Object[] drawObjs = (Object[]) msg.obj;
			List<DrawLotteryInfo> newList = (List<DrawLotteryInfo>) drawObjs[0];
			isLoading = false;
			vPage_load.setVisibility(View.GONE);
			vLoading.setVisibility(View.GONE);
			// The first reply moves start_index from 1 to 11, which the next
			// getDrawLotteryRequestVo call sends.
			start_index = start_index + page_size;

			for (DrawLotteryInfo info : newList) {
				lotterise.add(info);
			}
			// A page shorter than page_size, an empty one included, stops the scroll listener from
			// asking again.
			if (newList.size() < page_size) {
				nomoredata = true;
			}

			// The adapter is built once; later pages are appended to lotterise and only notify it.
			if (drawAdapter == null) {
				drawAdapter = new DrawLotteryAdapter(this, lotterise,
						new DrawLotteryClickListener());
				listView.setAdapter(drawAdapter);
			} else {
				drawAdapter.notifyDataSetChanged();
			}
			vLoading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.GONE);

			break;
		// A draw reply is JSON text whose result member is read as a string and parsed again; on a
		// JSONException the trace is printed and no dialog is shown, though the loading dialog is
		// already closed.
		case HTTP_BTN_LOTTERY_DRAW_TYPE:// 执行抽奖
			DialogUtil.closeLoadingDialog();
			String jsonStr = (String) msg.obj;

			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONObject jsonResult = new JSONObject(
						jsonObj.getString("result"));
				int userPoint = jsonResult.getInt("user_point");
				double userMoney = jsonResult.getDouble("user_money");
				// Stores the returned user_point in userInfo, which the title reads on the next
				// focus change.
				setUserGets(userPoint, userMoney);
				// The dialog is built once and reused; both of its buttons only dismiss it, and
				// each draw rewrites the description before showing it.
				if (dialog_draw == null) {
					dialog_draw = DialogUtil.getCustomDialog_event(this,
							R.layout.gb_action_game_gift_dialog_layout,
							new IBindEvent() {

								@Override
								public void bindEvent(View view) {
									tvGetScoreDescr = (TextView) view
											.findViewById(R.id.tvCode);
									View btnCopy = view
											.findViewById(R.id.btnCopy);
									View btnCancel = view
											.findViewById(R.id.btnCancel);

									btnCopy.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													dialog_draw.dismiss();

												}
											});
									btnCancel.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											dialog_draw.dismiss();
										}
									});
								}

							});
				}

				tvGetScoreDescr.setText(jsonResult.getString("description"));
				dialog_draw.show();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void requestFail(Message msg) {
		// Before the first page, a failed request shows the fail view, while requestFinishError
		// shows the no-data view; a list already shown stays. Both reset isLoading so that
		// scrolling can trigger another request.
		DialogUtil.closeLoadingDialog();
		vLoading.setVisibility(View.GONE);
		if (drawAdapter == null) {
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
		DialogUtil.closeLoadingDialog();
		hideLoading();
		vLoading.setVisibility(View.GONE);
		if (drawAdapter == null) {
			listView.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.VISIBLE);
		}
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);

	}

	/**
	 * 获取抽奖列表数据
	 */
	private void getDrawLotteryList() {

		// Builds a fresh request each time, so the current start_index is always sent.
		sendRequest(HTTP_LOTTERY_LIST_TYPE, getDrawLotteryRequestVo(), false);
	}

	/**
	 * 获取抽奖列表数据的request
	 * 
	 * @return
	 */
	public RequestVo getDrawLotteryRequestVo() {

		RequestVo rv = new RequestVo();
		rv.context = this;
		rv.requestUrl = R.string.lottery_list_url;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid + "");
		params.put("start_index", start_index + "");
		params.put("page_size", page_size + "");

		// The list sign input is uid, start_index and page_size joined with no separator.
		String signStr = uid + "" + start_index + page_size;
		rv.requestDataMap = params;
		rv.sign = getAllParamSign(signStr, 2);
		rv.jsonParser = new DrawLotteryParser();
		return rv;
	}

	private void hideErrorView() {
		vFail.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
	}

	/**
	 * 去抽奖
	 * 
	 * @param info
	 * @return
	 */
	public RequestVo getPerformDrawRequestVo(DrawLotteryInfo info) {
		RequestVo rv = new RequestVo();
		rv.context = this;
		rv.requestUrl = R.string.draw_do_url;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid + "");

		params.put("draw_id", info.getDraw_id() + "");// int:抽奖id

		// The empty string forces text joining: uid 25 and draw_id 7 give "257", whereas 25 + 7
		// would be added to 32.
		String signStr = uid + "" + info.getDraw_id();
		rv.requestDataMap = params;
		rv.sign = getAllParamSign(signStr, 2);
		// requestFinishOK reads this reply as a String and parses the JSON itself.
		rv.jsonParser = TextParser.getInstance();
		return rv;
	}

	// ----------------------抽奖game余额弹出框------------------
	Dialog dialog_draw;
	private TextView tvGetScoreDescr;

	private void hideLoading() {
		vLoading.setVisibility(View.GONE);
	}

	private void setUserGets(int score, double rmb) {
		userInfo.setPoint(score);

	}

	/**
	 * The tapped view's tag holds its index in lotterise; an untagged view is ignored.
	 */
	class DrawLotteryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getTag() == null) {
				return;
			}
			int position = (Integer) v.getTag();
			final DrawLotteryInfo info = lotterise.get(position);

			// A draw goes out only when user info exists and the draw costs at most 1000 points;
			// then enough points send it behind a loading dialog, too few show a toast, and a cost
			// above 1000 does nothing.
			if (userInfo != null && 1000 >= info.getCast_score()) {
				if (userInfo.getPoint() >= info.getCast_score()) {

					// 执行抽奖
					DialogUtil.showLoadingDialog(MyDrawLotteryActivity.this,
							"请稍候");
					sendRequest(HTTP_BTN_LOTTERY_DRAW_TYPE,
							getPerformDrawRequestVo(info), false);

				} else {

					toast("您的姐闷儿币不足");
				}

			}

		}

	}

	/**
	 * 继续加载 listView 监听器
	 * 
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 停止滚动
				// The last data row is at lotterise.size() - 1, e.g. position 9 with 10 entries.
				int position = listView.getLastVisiblePosition();
				int listviewsize = lotterise.size();
				Log.d(TAG, "position=" + position + "  listviewsize="
						+ listviewsize);
				// The next page is requested only when the last entry is visible, no request is
				// pending, and the last page has not been seen.
				if (position == listviewsize - 1 && !isLoading && !nomoredata) {
					if (NetUtil.hasNetwork(MyDrawLotteryActivity.this)) { // 有网络
						vPage_load.setVisibility(View.VISIBLE);
						getDrawLotteryList();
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
