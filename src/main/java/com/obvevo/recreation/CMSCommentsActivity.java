/*
 * Shows the comments on one item whose id arrives as the cmsid extra, fetched a page at a time,
 * and lets the user open a commenter's profile, reply, ding a comment or delete their own. All
 * three requests go through sendRequest with a request code (HTTP_LIST, HTTP_DING, HTTP_REMOVE),
 * and the CommonProcessCenter callbacks route each outcome by msg.arg1. Paging state in
 * start_index, tempStartIndex, isLoading and nomoredata is shared between the scroll listener, the
 * list request and its callbacks. Dings are stored through CmsCommentDingDao and mirrored in
 * dingMap, which is reloaded when a login or logout broadcast arrives.
 */
package com.obvevo.recreation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;

import com.obvevo.recreation.adapter.CommontsAdapter;
import com.obvevo.recreation.customview.YScrollListView;
import com.obvevo.recreation.db.CmsCommentDingDao;
import com.obvevo.recreation.entity.CmsCommentInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.CmsCommentParser;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.util.Constant;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CMSCommentsActivity extends CommonProcessCenter implements
		OnClickListener {

	/**
	 * Each RequestVo is built on first use and then reused; its parameter map is refilled before
	 * every send.
	 */
	private RequestVo mListRequestVo = null;
	private RequestVo mDingRequestVo = null;
	private RequestVo mRemoveRequestVo = null;

	private String cmsId = "";
	/**
	 * start_index is the 1-based offset of the last page loaded; tempStartIndex is the offset
	 * being requested. It is copied to start_index on success and back from it on failure. With
	 * page_size 10 the offsets step 1, 11, 21.
	 */
	private int start_index = 1;
	private int tempStartIndex = 1;
	private int page_size = 10;
	
	/**
	 * "0" makes the next write a plain comment; otherwise it holds the id of the comment being
	 * replied to, and mReplyNick holds its author's nickname.
	 */
	private String mQuoteId = "0";
	private String mReplyNick = "";
	
	public static final int HTTP_LIST = 12000;
	private final int HTTP_DING = 12003;
	public static final int HTTP_REMOVE = 12004;

	private YScrollListView lvComments = null;
	private List<CmsCommentInfo> listData = null;
	private CommontsAdapter adapter = null;
	private int total = 0;

	private View vFirstLoad = null;
	private View vPageLoad = null;
	/**
	 * Set on every row button click, and copied to dingInfo when a ding is sent.
	 */
	private CmsCommentInfo curInfo = null;
	private CmsCommentInfo dingInfo = null;
	private View layoutBottom = null;
	private View footerView;
	private View progress;
	private View nomoredate_text;

	/**
	 * isLoading blocks a second page request while one is pending. nomoredata is set once a page
	 * comes back shorter than page_size, and is cleared only when a new write reloads from the
	 * start.
	 */
	private boolean isLoading = false;
	private boolean nomoredata = false;
	
	private PopupWindow mWindow = null;
	/**
	 * Id and list position of the user's own comment picked for deletion. They are set when its
	 * row is tapped and read by the popup's remove button.
	 */
	private String curRemoveCId = "";
	private int curRemovePosition = 0;
	
	private View windowContentView = null;
	
	private View layoutEmpty = null;
	private View layoutNodeData = null;
	private View layoutFail = null;
	
	private CmsCommentDingDao ccdDao;
	
	private AccountStateReciver receiver;
	
	/**
	 * Maps a comment id to the user id that dinged it, or -1 for a guest; the same map object is
	 * handed to the adapter.
	 */
	private HashMap<Integer,Integer> dingMap = new HashMap<Integer, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jm_cms_comments_list_layout);
		listData = new ArrayList<CmsCommentInfo>();
		cmsId = getIntent().getStringExtra("cmsid");
		ccdDao = new CmsCommentDingDao(this);
		// The receiver reloads dingMap on login or logout and stays registered until onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvevo.recreation.login.success");
		filter.addAction("com.obvevo.recreation.login.logout");
		receiver = new AccountStateReciver();
		registerReceiver(receiver, filter);
		initWindow();
		initView();
		bindEvent();
		// Only the first-loading view shows until the first list response or failure picks the
		// layout.
		lvComments.setVisibility(View.GONE);
		layoutNodeData.setVisibility(View.GONE);
		layoutFail.setVisibility(View.GONE);
		vFirstLoad.setVisibility(View.VISIBLE);
		getData();
		// Guests' dings are stored under uid -1, so they are loaded with that key.
		if(CMLoginInfoManager.getIntance().isLogin()){
			dingMap = ccdDao.getDingsByUid(CMLoginInfoManager.getIntance().getUserId());
		}else {
			dingMap = ccdDao.getDingsByUid(-1);
		}
		
	}

	private void initView() {
		// The footer holds both the paging spinner and the no-more-data text. It stays the last
		// row, which the scroll listener relies on.
		footerView = getLayoutInflater().inflate(R.layout.loading_merge, null);
		progress = footerView.findViewById(R.id.progress);
		nomoredate_text = footerView.findViewById(R.id.nomoredate_text);
		lvComments = (YScrollListView) findViewById(R.id.main_list);
		lvComments.addFooterView(footerView);
		vFirstLoad = findViewById(R.id.first_loading);
		vPageLoad = footerView.findViewById(R.id.loading);
		layoutBottom = findViewById(R.id.layoutBottom);
		layoutNodeData = findViewById(R.id.layoutNoData);
		layoutFail = findViewById(R.id.layoutFail);
		layoutEmpty = findViewById(R.id.layoutEmpty);
	}

	private void bindEvent() {
		layoutEmpty.setOnClickListener(this);
		layoutBottom.setOnClickListener(this);
		lvComments.setOnScrollListener(new LoadMoreScrollListener());
		lvComments.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View srcView,
					int position, long id) {
				// 登录用户点自己的评论时弹出删除窗口
				int index = position - lvComments.getHeaderViewsCount();
				// index < listData.size() rejects a tap on the footer row.
				if (CMLoginInfoManager.getIntance().isLogin() && index < listData.size()
						&& listData.get(index).getUid() == CMLoginInfoManager.getIntance().getUserId()) {
					curRemoveCId = listData.get(index).getCom_id() + "";
					curRemovePosition = index;
					mWindow.showAsDropDown(srcView);
				}
			}
		});
	}

	private void initWindow() {
		windowContentView = getLayoutInflater().inflate(
				R.layout.jm_cms_comments_remove_layout, null);
		// Fixed popup size of 160 by 150 pixels. A background drawable lets outside touches
		// dismiss it.
		mWindow = new PopupWindow(windowContentView, 160,150);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setOutsideTouchable(true);
		mWindow.update();
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		View btnRemvoe = windowContentView.findViewById(R.id.layoutRemove);
		btnRemvoe.setOnClickListener(this);
	}


	private void getData() {
		if (mListRequestVo == null) {
			mListRequestVo = new RequestVo();
			mListRequestVo.context = CMSCommentsActivity.this;
			mListRequestVo.requestUrl = R.string.cms_commentlist_url;
			mListRequestVo.requestDataMap = new HashMap<String, String>();
		}

		mListRequestVo.requestDataMap.put("cms_id", cmsId);
		mListRequestVo.requestDataMap.put("start_index", tempStartIndex + "");
		mListRequestVo.requestDataMap.put("page_size", page_size + "");
		
		// The sign is made from the parameter values concatenated in order; for example, cmsId
		// "7", index 11 and size 10 give "71110".
		String signStr = cmsId+tempStartIndex+page_size;
		mListRequestVo.sign = getAllParamSign(signStr,2);

		mListRequestVo.jsonParser = new CmsCommentParser();

		sendRequest(HTTP_LIST, mListRequestVo, false);
	}

	/**
	 * Called after the count has already been raised locally. For a guest (uid -1) no session id
	 * is sent. The sign string is uid then comment id, so a guest dinging comment 42 gives "-142".
	 */
	private void userDingComment(int commentId,int uid) {
		String cId = commentId+"";
		String sUid = uid+"";
		if (mDingRequestVo == null) {
			mDingRequestVo = new RequestVo();
			mDingRequestVo.context = CMSCommentsActivity.this;
			mDingRequestVo.requestUrl = R.string.cms_commnet_ding_url;
			mDingRequestVo.requestDataMap = new HashMap<String, String>();
		}
		mDingRequestVo.requestDataMap.put("uid", sUid);
		mDingRequestVo.requestDataMap.put("cid", cId);
		if (uid != -1) {
			mDingRequestVo.requestDataMap.put("seid",
					CMLoginInfoManager.getIntance().getCMUserInfo()
							.getSessionId());
		}

		String signStr = sUid + cId;
		mDingRequestVo.sign = getAllParamSign(signStr, 2);

		mDingRequestVo.jsonParser = TextParser.getInstance();

		// Pins the target item so the response updates it even if another row is tapped before it
		// arrives.
		dingInfo = curInfo;
		sendRequest(HTTP_DING, mDingRequestVo, false);
	}

	/**
	 * Deletes curRemoveCId; the sign is built from the comment id alone.
	 */
	private void userRemoveComment() {
		if (mRemoveRequestVo == null) {
			mRemoveRequestVo = new RequestVo();
			mRemoveRequestVo.context = CMSCommentsActivity.this;
			mRemoveRequestVo.requestUrl = R.string.cms_remove_comments_url;
			mRemoveRequestVo.requestDataMap = new HashMap<String, String>();
		}
		
		mRemoveRequestVo.requestDataMap.put("com_id", curRemoveCId+"");
		mRemoveRequestVo.jsonParser = TextParser.getInstance();
		mRemoveRequestVo.sign = getAllParamSign(curRemoveCId,2);
		sendRequest(HTTP_REMOVE, mRemoveRequestVo, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void requestFinishOK(Message msg) {
		switch (msg.arg1) {
		case HTTP_LIST:
			// The offset is committed only now, so a failed page leaves start_index on the last
			// good page.
			start_index = tempStartIndex;
			layoutNodeData.setVisibility(View.GONE);
			layoutFail.setVisibility(View.GONE);
			vFirstLoad.setVisibility(View.GONE);
			lvComments.setVisibility(View.VISIBLE);
			hideLoadingView();
			isLoading = false;
			// Offset 1 means a fresh first page, so the old rows are dropped before the new ones
			// are added.
			if (start_index == 1) {
				listData.clear();
			}
			// The parser returns an array holding the Integer total and the List of comments.
			Object[] objs = (Object[]) msg.obj;
			total = (Integer) objs[0];
			List<CmsCommentInfo> newList = (List<CmsCommentInfo>) objs[1];
			// A short page ends paging. The no-more text is shown here only for an empty page
			// after at least one full page. For example, with page_size 10 and 23 comments, the
			// third page has 3 items and sets nomoredata, and the text appears at the next idle
			// scroll instead.
			if (newList.size() < page_size) {
				nomoredata = true;
				if (newList.size() == 0 && listData.size() >= page_size) {
					vPageLoad.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					nomoredate_text.setVisibility(View.VISIBLE);
				}
			}
			listData.addAll(newList);
			// The adapter holds listData itself, so after the first response only a refresh is
			// needed.
			if(adapter == null){
				adapter = new CommontsAdapter(this,0, listData, new ItemClickListener(),dingMap);
				lvComments.setAdapter(adapter);
			}else {
				adapter.notifyDataSetChanged();
			}
			break;
		case HTTP_DING:
			// The server's returned count replaces the count already raised locally when the ding
			// was tapped. dingInfo is the item whose ding was sent last.
			int goodCount = StringUtil.getResultCount((String) msg.obj);
			dingInfo.setGood(goodCount);
			adapter.notifyDataSetChanged();
			break;
		case HTTP_REMOVE:
			// The row and the total were already removed in onClick; the response only closes the
			// dialog.
			DialogUtil.closeLoadingDialog();
			break;
		}
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent(this, CMSActivity.class);
		intent.putExtra("total", total);
		setResult(HTTP_LIST, intent);
		super.finish();
	}

	@Override
	public void requestFail(Message msg) {
		// Ding failures change nothing on screen; the local count and the stored ding stay as they
		// were set at tap time.
		if (msg.arg1 == HTTP_DING) {
			return;
		} 
		super.requestFail(msg);
		// Rolls the requested offset back so the next idle scroll at the bottom retries the same
		// page.
		tempStartIndex = start_index;
		isLoading = false;
		// 已有评论时翻页失败，列表和总数保留
		if (listData.isEmpty()) {
			layoutNodeData.setVisibility(View.GONE);
			layoutFail.setVisibility(View.VISIBLE);
			vFirstLoad.setVisibility(View.GONE);
			lvComments.setVisibility(View.GONE);
			total = 0;
		}
		hideLoadingView();
		showFailSidebarMessage();
	}

	@Override
	public void requestFinishError(Message msg) {
		if (msg.arg1 == HTTP_DING) {
			return;
		} 
		// This shows the no-data layout, where requestFail and requestException show the fail
		// layout. All three roll back the page index, and reset total only when no comment is
		// shown.
		tempStartIndex = start_index;
		isLoading = false;
		if (listData.isEmpty()) {
			layoutNodeData.setVisibility(View.VISIBLE);
			layoutFail.setVisibility(View.GONE);
			vFirstLoad.setVisibility(View.GONE);
			lvComments.setVisibility(View.GONE);
			total = 0;
		}
		hideLoadingView();
	}

	@Override
	public void requestException(Message msg) {
		if (msg.arg1 == HTTP_DING) {
			return;
		} 
		super.requestException(msg);
		tempStartIndex = start_index;
		isLoading = false;
		if (listData.isEmpty()) {
			layoutNodeData.setVisibility(View.GONE);
			layoutFail.setVisibility(View.VISIBLE);
			vFirstLoad.setVisibility(View.GONE);
			lvComments.setVisibility(View.GONE);
			total = 0;
		}
		hideLoadingView();
	}
	
	/**
	 * Clears the first-load view, the footer spinner row and any loading dialog after a list
	 * response or failure.
	 */
	private void hideLoadingView(){
		vFirstLoad.setVisibility(View.GONE);
		vPageLoad.setVisibility(View.GONE);
		DialogUtil.closeLoadingDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The write screen always returns HTTP_SUBMIT. Clearing the quote makes the next write a
		// plain comment rather than a reply.
		if(resultCode == CMSCommentWriteActivity.HTTP_SUBMIT){
			mQuoteId = "0";
			mReplyNick = "";
			// A nonzero code reloads from the first page so the new comment appears. nomoredata is
			// cleared because the list may now be longer.
			int code = data.getIntExtra("code", 0);
			if(code != 0){
				DialogUtil.showLoadingDialog(this, "请稍候……");
				nomoredata = false;
				start_index = 1;
				tempStartIndex = 1;
				getData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutBottom:
			// Resets the quote id so the bottom bar opens the writer for a plain comment.
			mQuoteId = "0";
			goCommentWriteActivity();
			break;
		case R.id.layoutEmpty:
			finish();
			break;
		case R.id.layoutRemove:
			if(mWindow.isShowing()){
				mWindow.dismiss();
			}
			// The row and the total are removed right away, before the server replies, and the
			// adapter redraws.
			DialogUtil.showLoadingDialog(this, "请稍候……");
			userRemoveComment();
			listData.remove(curRemovePosition);
			total--;
			adapter.notifyDataSetChanged();
			break;
		}
	}
	

	private void goCommentWriteActivity(){
		startActivityForResult(getGoWriteCommentIntent(), 12001);
	}
	
	private Intent getGoWriteCommentIntent(){
		Intent intent = new Intent(this, CMSCommentWriteActivity.class);
		intent.putExtra("cmsId", cmsId);
		intent.putExtra("quoteId", mQuoteId);
		intent.putExtra("reply", mReplyNick);
		return intent;
	}

	class LoadMoreScrollListener implements OnScrollListener {

		// 翻页
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// Fling and touch scroll hide the footer and set the shared Constant.isScroll flag.
			case OnScrollListener.SCROLL_STATE_FLING:
				vPageLoad.setVisibility(View.GONE);
				Constant.isScroll = true;
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				vPageLoad.setVisibility(View.GONE);
				Constant.isScroll = true;
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				// With no header rows, the footer's position equals listData.size() when it is the
				// last visible row. A page is requested only if none is pending, more may exist
				// and the network is up; for example, start_index 11 asks for offset 21.
				int position = lvComments.getLastVisiblePosition();
				int total = listData.size();
				if (position == total) {
					if (isLoading) {
						vPageLoad.setVisibility(View.VISIBLE);
					} else if (nomoredata) { // 没有更多数据时候显示的UI
						vPageLoad.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						nomoredate_text.setVisibility(View.VISIBLE);
					} else if (NetUtil.hasNetwork(CMSCommentsActivity.this)) {
						isLoading = true;
						vPageLoad.setVisibility(View.VISIBLE);
						tempStartIndex = start_index + page_size;
						getData();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	class ItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is read as the row position; views without a tag are ignored.
			if (v.getTag() == null) {
				return;
			}
			int position = (Integer) v.getTag();
			curInfo = listData.get(position);
			switch (v.getId()) {
			case R.id.layoutUser:
				Intent jIntent = new Intent(CMSCommentsActivity.this,
						UserInfoActivity.class);
				jIntent.putExtra("target_id", curInfo.getUid());
				startActivity(jIntent);
				break;
			case R.id.layoutRef:
				// Guests are sent to login instead of replying, and a logged-in user cannot reply
				// to their own comment.
				if(CMLoginInfoManager.getIntance().isLogin()){
					if(CMLoginInfoManager.getIntance().getUserId() == curInfo.getUid()){
						toast("不能回复自己的评论");
					}else {
						mQuoteId = curInfo.getCom_id()+"";
						mReplyNick = curInfo.getNickname();
						goCommentWriteActivity();
					}
				}else {
					AccountManager.getInstance(CMSCommentsActivity.this).goLogin(null);
				}
				break;
				
			case R.id.layoutDing:
				// The ding is saved to the database and to dingMap, the count is raised locally,
				// and then the request is sent; the response later overwrites the count. Guests
				// use uid -1.
				if(CMLoginInfoManager.getIntance().isLogin()){
					ccdDao.add(curInfo.getCom_id(), CMLoginInfoManager.getIntance().getUserId());
					dingMap.put(curInfo.getCom_id(), CMLoginInfoManager.getIntance().getUserId());
					curInfo.setGood(curInfo.getGood()+1);
					adapter.notifyDataSetChanged(dingMap);
					userDingComment(curInfo.getCom_id(), CMLoginInfoManager.getIntance().getUserId());
				} else {
					ccdDao.add(curInfo.getCom_id(), -1);
					dingMap.put(curInfo.getCom_id(), -1);
					curInfo.setGood(curInfo.getGood()+1);
					adapter.notifyDataSetChanged(dingMap);
					userDingComment(curInfo.getCom_id(), -1);
				}
				
				break;
			}

		}

	}

	class AccountStateReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Swaps in the stored dings for the new account state and pushes the map to the
			// adapter if the adapter exists yet.
			if(intent.getAction().equals("com.obvevo.recreation.login.success")){
				dingMap = ccdDao.getDingsByUid(CMLoginInfoManager.getIntance().getUserId());
			}else if(intent.getAction().equals("com.obvevo.recreation.login.logout")){
				dingMap = ccdDao.getDingsByUid(-1);
			}
			if(adapter != null){
				adapter.notifyDataSetChanged(dingMap);
			}
		}
	}
}
