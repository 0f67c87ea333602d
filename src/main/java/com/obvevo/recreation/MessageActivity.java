/*
 * Shows the signed-in user's messages in a pull-to-refresh list inside a sliding-menu layout. Once
 * login is confirmed, getMessage builds the menu and views. LoadLocalMessagesTask then reads
 * cached messages from the local database and falls back to a network request when none are
 * stored. Network results come back through sendRequest into requestFinishOK, keyed by msg.arg1,
 * and are merged into listData, which the adapter shares. Pull-down refresh, scrolling to the
 * footer and long-press deletion all drive the same paging fields and isLoading/nomoredata flags,
 * and the failure callbacks restore them so a failed page can be asked for again.
 */
package com.obvevo.recreation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevo.recreation.SlidingMenuUtil.MenuHorizontalScrollView;
import com.obvevo.recreation.SlidingMenuUtil.SizeCallBackForMenu;
import com.obvevo.recreation.adapter.MenuListAdapter;
import com.obvevo.recreation.adapter.MessageAdapter;
import com.obvevo.recreation.cminterface.ILoginSuccessDo;
import com.obvevo.recreation.customview.PullListView_message;
import com.obvevo.recreation.db.MessageDao;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.MessageInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.MessageParser;
import com.obvevo.recreation.util.Constant;
import com.obvevo.recreation.util.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends CommonProcessCenter {
	/**
	 * Set in onCreate and cleared in onDestroy, so it refers to the live instance and is null when
	 * none exists.
	 */
	public static Activity messageContext;
	private MessageDao dao = null;
	/**
	 * Request codes passed to sendRequest and read back from msg.arg1, so each callback can tell a
	 * page load (MAIN) from a delete (REMOVE_TYPE); REMOVE_TYPE is also sent as the "type"
	 * parameter of the delete request.
	 */
	private static final int MAIN = 0;
	private static final int REMOVE_TYPE = 2;
	private ImageView back;
	/**
	 * deleteIndex and msg_id are set on long press and read again only when the delete response
	 * arrives.
	 */
	private int deleteIndex = 0;
	private int msg_id;

	private final String TAG = "MessageActivity_new";

	// 模块相关参数
	private String msgType = "1";

	/**
	 * 1-based start of the requested page; each load-more adds page_size (1, 11, 21, ...) and
	 * refresh sets it back to 1.
	 */
	private int start_index = 1;
	private int refresh = 0; // 0 为加载， 1刷新
	private int page_size = 10; // 每页大小

	// 声明组件的变量
	private PullListView_message msg_list;

	private List<MessageInfo> listData; // 消息数据列表
	private LinearLayout pbarFoot;
	private TextView tvFootText;

	private View footer;

	private View vPage_load, vLoading, vFail, vNone;

	private MessageAdapter adapter;
	/**
	 * Stays true until data has been shown once; while true, loading and error states use the
	 * full-screen views instead of the footer.
	 */
	private boolean isFirst = true;

	// 侧滑菜单
	private MenuHorizontalScrollView scrollView;
	private View gb_msg_layout;
	private View menuBtn;
	private ListView menuList;

	private final int REFRESH = 1;

	CMUserInfo store;
	private String uid;
	private String seid;
	/**
	 * Id of the first message after sorting, sent as "msgid"; refresh resets it to 0.
	 */
	private int max_id = 0;
	/**
	 * isLoading stops a second load-more while one is pending; nomoredata stops load-more after a
	 * short page.
	 */
	public boolean isLoading = false;
	public boolean nomoredata = false;

	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The menu button toggles the sliding menu through the scroll view.
			scrollView.clickMenuBtn();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		messageContext = this;

		// When logged in, success is broadcast and the screen is built at once; otherwise the
		// screen is built only from the login callback.
		if (CMLoginInfoManager.getIntance().isLogin()) {
			Intent intent = new Intent("com.obvevo.recreation.login.success");
			sendBroadcast(intent);

			getMessage();
		} else {
			AccountManager.getInstance(this).goLogin(new ILoginSuccessDo() {

				@Override
				public void continueDoBeforeLogin() {
					getMessage();
				}
			});
		}

	}

	/**
	 * Must run after login, because it reads uid and session id from the current login's
	 * CMUserInfo, which every request below uses.
	 */
	private void getMessage() {

		LayoutInflater inflater = LayoutInflater.from(this);
		scrollView = (MenuHorizontalScrollView) findViewById(R.id.scrollView);
		menuListAdapter = new MenuListAdapter(this, 4);
		menuList = (ListView) findViewById(R.id.menuList);
		menuList.setAdapter(menuListAdapter);

		gb_msg_layout = inflater.inflate(R.layout.gb_msg_layout, null);
		menuBtn = gb_msg_layout.findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(onClickListener);
		View leftView = new View(this);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		View[] children;
		children = new View[] { leftView, gb_msg_layout };

		scrollView
				.initViews(children, new SizeCallBackForMenu(menuBtn), menuList);
		scrollView.setMenuBtn(menuBtn);

		// 获取数据
		store = CMLoginInfoManager.getIntance().getCMUserInfo();
		uid = store.getUid() + "";
		seid = store.getSessionId();
		listData = new ArrayList<MessageInfo>();

		// 获取数据库
		dao = new MessageDao(this);
		// initView has to come first, since the visibility calls below use the views it looks up.
		initView();
		// 从数据库中获取数据
		vLoading.setVisibility(View.VISIBLE);
		msg_list.setVisibility(View.GONE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
		// 开启从数据库获取数据的线程
		MessageActivity.LoadLocalMessagesTask task = new LoadLocalMessagesTask();
		task.execute();

	}

	private void initView() {

		vPage_load = findViewById(R.id.loading);
		vLoading = findViewById(R.id.first_loading);
		vNone = findViewById(R.id.ll_fail_no_data);
		vFail = findViewById(R.id.layoutFail);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();
			}
		});

		msg_list = (PullListView_message) findViewById(R.id.msglist);

		// Scrolling to the footer loads the next page, and pulling down calls refresh().
		msg_list.setOnScrollListener(new LoadMoreScrollListener());
		msg_list.setonRefreshListener(new PullListView_message.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});

		msg_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Row positions in this list run one ahead of listData indices, so row 3 maps to
				// listData[2]. deleteIndex and msg_id stay set until the delete request answers.
				deleteIndex = arg2 - 1;
				// The footer row after the last message holds no message to delete.
				if (deleteIndex >= listData.size()) {
					return false;
				}
				msg_id = listData.get(deleteIndex).getId();
				removeDialog();
				return false;
			}
		});

		// Footer row after the last message; it shows a spinner while a page loads and text once
		// the end or an error is reached.
		footer = getLayoutInflater().inflate(R.layout.gb_list_footer_layout,
				null);
		// 添加无内容提示栏
		msg_list.addFooterView(footer);
		tvFootText = (TextView) footer.findViewById(R.id.tvMore);
		pbarFoot = (LinearLayout) footer.findViewById(R.id.footbar);
	}

	/**
	 * Restarts paging from the first page with max_id 0; with refresh set to REFRESH,
	 * requestFinishOK replaces listData instead of appending.
	 */
	private void refresh() {
		refresh = REFRESH;
		start_index = 1;
		max_id = 0;
		getNetMessage();
	}

	/**
	 * Only before the first data is the full-screen loading view shown; later loads show progress
	 * in the footer or pull header.
	 */
	private void getNetMessage() {
		if (isFirst) {
			vLoading.setVisibility(View.VISIBLE);
			msg_list.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.GONE);
		}
		sendRequest(MAIN, getRequestVo(), false);
	}

	@SuppressWarnings("rawtypes")
	public RequestVo getRequestVo() {
		RequestVo rv = new RequestVo();
		rv.context = this;
		rv.requestUrl = R.string.message_all_url;
		HashMap<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("uid", uid);
		requestDataMap.put("type", msgType);
		requestDataMap.put("start_index", start_index + "");
		requestDataMap.put("page_size", page_size + "");
		requestDataMap.put("refresh", refresh + "");
		requestDataMap.put("msgid", max_id + "");
		requestDataMap.put("seid", seid);
		// Example: uid "42", max_id 0, type "1", start 1, size 10, refresh 0 give "42011100"; seid
		// is sent but not part of the signed string.
		String signStr = (uid + "") + max_id + msgType + start_index
				+ page_size + refresh;
		rv.requestDataMap = requestDataMap;
		rv.sign = getAllParamSign(signStr, 2);
		rv.jsonParser = new MessageParser();
		return rv;
	}

	@Override
	public void requestFinishOK(Message msg) {

		switch (msg.arg1) {
		case MAIN:
			// A null result leaves listData as it is and only rebinds when it already holds
			// messages.
			if (msg.obj != null) {
				isLoading = false;
				List<MessageInfo> newList = (List<MessageInfo>) msg.obj;
				msg_list.onRefreshComplete();
				// 如果是刷新，则是对ListView中的数据进行改变
				if (refresh == REFRESH) {
					nomoredata = false;
					listData.clear();
					if (newList.size() == page_size) {
						putMessagesToCache(newList, true);
					} else {
						putMessagesToCache(newList, false);
					}
				} else {
					// A page shorter than page_size means the server has nothing after it, so
					// later load-more is stopped.
					if (newList.size() < page_size) {
						nomoredata = true;
						pbarFoot.setVisibility(ViewStub.GONE);
						tvFootText.setText("已经到底啦");
					} else {
						pbarFoot.setVisibility(ViewStub.GONE);
						tvFootText.setText("");
					}
				}
				// New items are appended and the whole list is sorted in reverse of MessageInfo's
				// natural order, so cached and fetched pages form one ordering.
				for (MessageInfo messageInfo : newList) {
					listData.add(messageInfo);
				}

				Log.d(TAG, "message count is: " + listData.size());
				Collections.sort(listData, Collections.reverseOrder());
				isFirst = false;

				if (adapter == null) {
					adapter = new MessageAdapter(this, 0, listData);
					msg_list.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// max_id comes from the first item after sorting and is stored with seid in the
				// "max_msg_id" preferences; an empty page leaves both unchanged.
				if (!newList.isEmpty()) {
					max_id = listData.get(0).getId();
					getSharedPreferences("max_msg_id", 0).edit().putString("msg_max_id", max_id + "")
							.putString("seid", seid).commit();
				}
			} else if (listData != null && listData.size() != 0) {
				adapter = new MessageAdapter(this, 0, listData);
				msg_list.setAdapter(adapter);
			}
			vLoading.setVisibility(View.GONE);
			msg_list.setVisibility(View.VISIBLE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.GONE);

			break;
		case REMOVE_TYPE:
			DialogUtil.closeLoadingDialog();
			// The row is removed from the database by msg_id and from the list at the deleteIndex
			// saved by the long press.
			dao.delete(msg_id);
			listData.remove(listData.get(deleteIndex));
			adapter.notifyDataSetChanged();

			break;
		}

	}

	@Override
	public void requestFail(Message msg) {
		DialogUtil.closeLoadingDialog();
		msg_list.onRefreshComplete();
		if (isFirst) {
			vLoading.setVisibility(View.GONE);
			msg_list.setVisibility(View.GONE);
			vFail.setVisibility(View.VISIBLE);
			vNone.setVisibility(View.GONE);
			isLoading = false;
			vPage_load.setVisibility(View.GONE);
			vLoading.setVisibility(View.GONE);
		}
		// Applied on each failure path so a failed load-more can be requested again.
		retryFailedPage(msg);
		tvFootText.setText("");
		pbarFoot.setVisibility(ViewStub.GONE);

		alert("请检查网络!");

	}

	@Override
	public void requestFinishError(Message msg) {
		DialogUtil.closeLoadingDialog();
		msg_list.onRefreshComplete();
		if (isFirst) {
			vLoading.setVisibility(View.GONE);
			msg_list.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.VISIBLE);
			vPage_load.setVisibility(View.GONE);
			isLoading = false;
		}
		retryFailedPage(msg);
		// refresh 0 means a load-more failed, so the footer reads no more content; after a refresh
		// the footer is cleared.
		if (refresh == 0) {
			tvFootText.setText("没有更多内容");
			pbarFoot.setVisibility(ViewStub.GONE);
		} else {
			tvFootText.setText("");
			pbarFoot.setVisibility(ViewStub.GONE);
		}

	}

	@Override
	public void requestException(Message msg) {
		super.requestException(msg);
		msg_list.onRefreshComplete();
		if (isFirst) {
			vLoading.setVisibility(View.GONE);
			msg_list.setVisibility(View.GONE);
			vFail.setVisibility(View.VISIBLE);
			vNone.setVisibility(View.GONE);
			vPage_load.setVisibility(View.GONE);
			isLoading = false;
		}
		retryFailedPage(msg);
		if (refresh == 0) {
			tvFootText.setText("没有更多内容");
			pbarFoot.setVisibility(ViewStub.GONE);
		} else {
			tvFootText.setText("");
			pbarFoot.setVisibility(ViewStub.GONE);
		}

	}

	/** A failed load-more is asked for again, from the same start, on the next scroll. */
	private void retryFailedPage(Message msg) {
		// Example: a load-more moved start_index from 1 to 11 and failed; it goes back to 1, and
		// the next scroll adds 10 to ask for 11 again. Deletes and refreshes are left unchanged.
		if (msg.arg1 == MAIN && isLoading && refresh == 0) {
			start_index = start_index - page_size;
			isLoading = false;
		}
	}

	/**
	 * Only the positive button sends the delete, after showing a loading dialog that the response
	 * or failure callbacks close; cancel just dismisses.
	 */
	public void removeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MessageActivity.this);
		builder.setTitle("删除消息");
		builder.setMessage("您确认删除此消息?");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				DialogUtil.showLoadingDialog(MessageActivity.this,
						"请稍候……");
				DeleteMessage();
			}
		});

		builder.setNegativeButton("取消", null);

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * 删除选中的消息
	 */
	private void DeleteMessage() {

		sendRequest(REMOVE_TYPE, getDeleteRequestVo(), false);
	}

	@SuppressWarnings("rawtypes")
	public RequestVo getDeleteRequestVo() {
		RequestVo vo = new RequestVo();

		vo.context = this;
		vo.requestUrl = R.string.message_operate_url;
		HashMap<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("uid", uid);
		requestDataMap.put("type", REMOVE_TYPE + "");
		requestDataMap.put("msg_id", msg_id + "");
		requestDataMap.put("seid", seid);
		// Example: uid "42", type 2 and msg_id 7 give the signed string "4227".
		String signStr = (uid + "") + REMOVE_TYPE + msg_id;
		vo.requestDataMap = requestDataMap;
		vo.sign = getAllParamSign(signStr, 2);
		vo.jsonParser = new MessageParser();
		return vo;
	}

	/**
	 * 用来刷新缓存和数据库的方法
	 */
	public void putMessagesToCache(List<MessageInfo> t_msgs, boolean isClear) {
		// With isClear the table is emptied first, so afterwards it holds only t_msgs.
		if (isClear) {
			dao.delete_all();
		}
		putCache(t_msgs);
	}

	/**
	 * 将信息保存到数据库中
	 */
	private void putCache(List<MessageInfo> t_msgs) {
		for (int i = 0; i < t_msgs.size(); i++) {
			MessageInfo model = t_msgs.get(i);
			// uid was built from a number in getMessage, so parseInt receives digits.
			dao.add(model.getId(), model.getTitle(), model.getContentType(),
					model.getContent(), 0, model.getCreateTime(),
					model.getIsRead(), Integer.parseInt(uid));

		}
	}

	private void bindFooterClickListner() {
		// 点击加载更多
		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ignored while a page is loading or after the last page has arrived.
				if (nomoredata || isLoading) {
					return;
				}
				tvFootText.setText("");
				pbarFoot.setVisibility(ViewStub.VISIBLE);
				refresh = 0;
				start_index = start_index + page_size;
				getNetMessage();

			}
		});

	}

	// 从数据库获取数据的异步进程
	class LoadLocalMessagesTask extends AsyncTask<Void, Void, List<MessageInfo>> {

		// 在后台线程中读取数据库
		@Override
		protected List<MessageInfo> doInBackground(Void... arg0) {
			// Runs off the main thread and assigns listData itself, so the list given to
			// onPostExecute, and later to the adapter, is the same object that requestFinishOK
			// changes.
			listData = dao.getAllMsg(uid);
			return listData;
		}

		// doInBackground结束之后访问
		@Override
		protected void onPostExecute(List<MessageInfo> result) {
			// An empty cache falls through to a network load; cached messages are shown only when
			// no adapter exists yet.
			if (result.size() != 0) {
				if (adapter == null) {
					Collections.sort(result, Collections.reverseOrder());
					adapter = new MessageAdapter(MessageActivity.this, 0,
							result);
					msg_list.setAdapter(adapter);
					isFirst = false;
					vLoading.setVisibility(View.GONE);
					msg_list.setVisibility(View.VISIBLE);
					vFail.setVisibility(View.GONE);
					vNone.setVisibility(View.GONE);
				}
			} else {
				getNetMessage();
			}

		}
	}

	class LoadMoreScrollListener implements OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			// 当不滚动时
			case OnScrollListener.SCROLL_STATE_IDLE:
				// 刷新适配器
				adapter.notifyDataSetChanged();
				Constant.isScroll = false;
				Log.d(TAG, "scroll is happen");

				// 加载最后一次看到的位置
				int position = msg_list.getLastVisiblePosition() - 1;
				int total = listData.size();

				Log.d(TAG, "position: " + position + "  total: " + total);
				if (position == total && !isLoading) {
					// 当前不是最底端
					if (!nomoredata) {
						isLoading = true;
						tvFootText.setText("");
						pbarFoot.setVisibility(ViewStub.VISIBLE);
						refresh = 0;
						start_index = start_index + page_size;
						getNetMessage();
					} else {
						Log.d(TAG, "no more data");
					}

				}

				break;
			case OnScrollListener.SCROLL_STATE_FLING:

				Constant.isScroll = true;
				// 手指离开屏幕时，开始滑动，但仍有较大的速度向前滚动类似于惯性
				// 设置滑动为true
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				Constant.isScroll = true;
				// 手指与屏幕有接触滚动
				// 设置滑动为true
				break;

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference keeps it from holding on to a destroyed activity.
		messageContext = null;

	}

	@Override
	public void onBackPressed() {
		// When MenuHorizontalScrollView.menuOut is set, back leaves through CMSActivity.outApp;
		// otherwise it makes the same clickMenuBtn call as the menu button.
		if (MenuHorizontalScrollView.menuOut) {
			CMSActivity.outApp(this);
		} else {
			scrollView.clickMenuBtn();
		}
	}

}
