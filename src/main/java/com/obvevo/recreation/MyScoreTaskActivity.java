/*
 * Shows the logged-in user's point tasks as a paged list and lets the user either claim a finished
 * task's reward or open the screen where an unfinished task can be done. onCreate reads the user,
 * and getView wires the views and sends the first page request. MyOnScrollListener asks for
 * further pages when the list rests on its last row. Every response comes back through
 * requestFinishOK, requestFail or requestFinishError, which switch on msg.arg1. The fields
 * start_index, nomoredata and isLoading carry the paging state between these callbacks.
 * mActionPosition carries the clicked row from GetScoreClickListener to the claim response.
 */
package com.obvevo.recreation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevo.recreation.adapter.ActionAdapter;
import com.obvevo.recreation.cminterface.IBindEvent;
import com.obvevo.recreation.entity.ActionInfo;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.ActionParser;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyScoreTaskActivity extends CommonProcessCenter {
	
	private final String TAG = getClass().getSimpleName();
	

	/**
	 * This is a 1-based offset sent as start_index. It grows by page_size after each page arrives,
	 * so successive requests ask for 1, 11, 21 and so on.
	 */
	private int start_index = 1;
	/**
	 * Besides setting the request size, this is the threshold for the end of the list: a page
	 * shorter than this sets nomoredata.
	 */
	private int page_size = 10;
	
	private View back;
	private TextView tvTitle = null;
	private View title;
	
	private CMUserInfo userInfo;
	private int uid;
	
	private TextView tvDialogTitle; //对话框标题
	private TextView tvActCodeLbl; //code标题
	private TextView tvGetScoreDescr; //领取赚取代币描述
	Dialog dialog_msg;
	private GoFinishTaskClickListener clickFinishTask;
	private View vLoading;
	private View vPage_load;
	private View vNone;
	private View vFail;
	/**
	 * This flag blocks a second scroll-triggered page request while one is pending. It is set
	 * after the scroll request is sent and cleared in every response callback.
	 */
	protected boolean isLoading;
	private ListView listView;
	
	private List<ActionInfo> actInfos;
	/**
	 * Once this is true, scrolling to the bottom only logs and sends nothing. Nothing in this
	 * class resets it.
	 */
	private boolean nomoredata;
	private ActionAdapter actionAdapter;
	private View actionTitle_lin;
	
	/**
	 * This is the index into actInfos of the row whose claim was last sent. The claim response
	 * replaces or removes that row.
	 */
	private int mActionPosition = 0;
	
	/* 网络请求type常量 */
	public static final int HTTP_SCORE_LIST_TYPE		= 10;
	/**
	 * These codes travel as the request type, and requestFinishOK tells responses apart by
	 * comparing msg.arg1 with them.
	 */
	private final int HTTP_SCROE_GET_TYPE 			= 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
		// This assumes CMLoginInfoManager already holds a user. A null user info here would throw
		// before any view is set up.
		uid = userInfo.getUid();
		actInfos = new ArrayList<ActionInfo>();
		getView();
		
	}

	public void getView(){
		tvTitle = (TextView)findViewById(R.id.title_img);
		// The title shows the point balance, not a fixed title. setUserGets rewrites it after a
		// successful claim.
		tvTitle.setText(userInfo.getPoint() + "");
		title = this.findViewById(R.id.title);
		back = this.findViewById(R.id.back);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnScrollListener(new MyOnScrollListener());
		vPage_load = this.findViewById(R.id.loading);
		vLoading = findViewById(R.id.first_loading);
		vNone = findViewById(R.id.ll_fail_no_data);
		vFail = findViewById(R.id.layoutFail); 
		
		// Until the first response, only the full-screen loader is shown. The list and both
		// empty/fail views stay hidden.
		vLoading.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
		
		// The first page is sent without setting isLoading. A scroll during this request can
		// therefore queue a second request for the same start_index.
		getScoreTaskList();
		
	}
	
	class MyOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case SCROLL_STATE_IDLE:
				// 判断滚动到底部
				//不是最后页码,加载数据
				int position = listView.getLastVisiblePosition();
				// For example, with 10 tasks loaded, a resting last visible position of 9 triggers
				// the next page.
				int listviewsize = actInfos.size();
				Log.d(TAG, "position=" + position + "  listviewsize=" + listviewsize);
				// The next page is requested only when the list has settled, the last task is
				// visible, and no page request is in flight.
				if (position == listviewsize - 1 && !isLoading) {
					
					if(nomoredata) {
						Log.d(TAG, "没有更多的数据了");
						
					} else {
					//有网络连接的情况下
						if (NetUtil.hasNetwork(MyScoreTaskActivity.this)) {// 有网络才显示页脚
							// 设置页脚布局可见
							vPage_load.setVisibility(View.VISIBLE);
							// 获取列表信息
							getScoreTaskList(); 
							// The footer loader (vPage_load) is shown only here. It is hidden
							// again in each response callback.
							isLoading = true;
						}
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
	public void requestFinishOK(Message msg) {
		// This runs for both response types, so a claim response also clears the fail, empty and
		// first-load views.
		hideErrorView();
		switch (msg.arg1) {
		case HTTP_SCORE_LIST_TYPE:
			// The payload is expected to be an Object[] holding the task list, an Integer point
			// value and a Double, in that order. Any other shape throws a cast exception.
			Object[] giftObjs = (Object[])msg.obj;
			List<ActionInfo> actionInfos = (List<ActionInfo>)giftObjs[0];
			int mPoint = (Integer)giftObjs[1];
			double mPay = (Double)giftObjs[2];
			isLoading = false;
			vPage_load.setVisibility(View.GONE);
			vLoading.setVisibility(View.GONE);
			// The offset is advanced before the rows are appended. After the first page,
			// start_index goes from 1 to 11, so the next getRequestVo asks from 11.
			start_index += page_size;
			for(ActionInfo info: actionInfos){
				actInfos.add(info);
			}
			// For example, a page of 7 (fewer than 10) ends paging. If the last page is exactly
			// full, the next scroll sends one more request, and an empty list in its reply then
			// sets nomoredata.
			if(actionInfos.size() < page_size){
				nomoredata = true;
			}
			// The adapter is built on the first page only. Later pages just append to actInfos and
			// refresh.
			if(actionAdapter == null){
				actionAdapter = new ActionAdapter(this, actInfos, new GetScoreClickListener());
				listView.setAdapter(actionAdapter);
			} else {
				actionAdapter.notifyDataSetChanged();
			}
			vLoading.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.GONE);
			break;
		case HTTP_SCROE_GET_TYPE:
			
			DialogUtil.closeLoadingDialog();
			
			// The claim response uses the same Object[] layout as the list response. Its Integer
			// is passed to setUserGets as the user's balance.
			Object[] actGetObjs = (Object[])msg.obj;
			List<ActionInfo> tInfos = (List<ActionInfo>)actGetObjs[0];
			
			int tScore = (Integer)actGetObjs[1];
			double tPay = (Double)actGetObjs[2];
			setUserGets(tScore);
			int followTaskCount = 0;
			if(tInfos != null){
				followTaskCount = tInfos.size();
			}
			toast("领取成功");
			// For example, claiming row 3 with a follow-up task puts tInfos.get(0) at index 3, and
			// extra follow-ups are ignored. With none, row 3 is removed and later rows shift up
			// one.
			if(followTaskCount != 0){
				actInfos.remove(mActionPosition);
				actInfos.add(mActionPosition, tInfos.get(0));
			} else {
				actInfos.remove(mActionPosition);
			}
			actionAdapter.notifyDataSetChanged();
		default:
			break;
		}
	}
	
	@Override
	public void requestFail(Message msg) {
		DialogUtil.closeLoadingDialog();
		vLoading.setVisibility(View.GONE);
		if (actionAdapter == null) { // 已显示的任务列表保留
			listView.setVisibility(View.GONE);
			vFail.setVisibility(View.VISIBLE);
			vNone.setVisibility(View.GONE);
		}
		// Clearing the flag lets the next scroll to the bottom retry the same start_index, because
		// start_index only advances on success.
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
		DialogUtil.closeLoadingDialog();
	}
	
	@Override
	public void requestFinishError(Message msg) {
		DialogUtil.closeLoadingDialog();
		//没有数据逻辑特殊处理
		hideLoading();
		vLoading.setVisibility(View.GONE);
		// With no list shown yet, an error response shows the no-data view rather than the fail
		// view used by requestFail.
		if (actionAdapter == null) { // 已显示的任务列表保留
			listView.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.VISIBLE);
		}
		isLoading = false;
		vPage_load.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
	}
	
	private void getScoreTaskList(){
		// A new RequestVo is built on each call, so the current start_index and uid are read at
		// send time.
		sendRequest(HTTP_SCORE_LIST_TYPE, getRequestVo(), false);
	}
	
	public RequestVo getRequestVo() {
		RequestVo rv = new RequestVo();
		rv.context = MyScoreTaskActivity.this;
		rv.requestUrl = R.string.score_task_list_url;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid + "");
		params.put("start_index", start_index + "");
		params.put("page_size", page_size + "");
		// The signature input is uid, start_index and page_size joined with no separator.
		String signStr = uid + "" + start_index + page_size;
		rv.requestDataMap = params;
		// The claim request in getCustomRequestVo uses the same key argument.
		rv.sign = getAllParamSign(signStr, 2);
		rv.jsonParser = new ActionParser();
		return rv;
	}
	
	
	/**
	 * Builds the claim request for one task. Its signature input is uid followed directly by
	 * act_id, so uid 42 and act_id 7 sign "427".
	 */
	private RequestVo getCustomRequestVo(int act_id) {
		RequestVo rv = new RequestVo();
		rv.context = this;
		rv.requestUrl = R.string.score_receive_url;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid + "");
		params.put("act_id", act_id + "");
		String signStr = uid + "" + act_id; 
		
		rv.requestDataMap = params;
		rv.sign = getAllParamSign(signStr, 2);
		rv.jsonParser = new ActionParser();
		return rv;
	}
	
	private void goFinishScoreTask(){
		// GetScoreClickListener sets this action just before showing the dialog, so it is always
		// the row last tapped. A null act_type would throw on equals.
		ActionInfo info = clickFinishTask.getAction();
		String act_type = info.getAct_type();
		if(act_type.equals("BIND_EMAIL")){ //绑定邮箱
			// Every branch but UPLOAD_HEAD closes this screen before opening the settings or the
			// square. Unknown types go to the square.
			finish();
			startActivity(new Intent(this, MoreActivity.class));
		} else if(act_type.equals("BIND_PHONE")){ //绑定手机
			finish();
			startActivity(new Intent(this, MoreActivity.class));
		} else if(act_type.equals("UPLOAD_HEAD")){ //上传头像
			Intent intent = new Intent(MyScoreTaskActivity.this, UserInfoActivity.class);
			startActivity(intent);
		} else if(act_type.equals("EVERY_FORWORD")){ //转发一评论
			finish();
			startActivity(new Intent(this, CMSActivity.class));
		} else if(act_type.equals("EVERY_CMS_COMMNETS")){ //任一新闻
			finish();
			startActivity(new Intent(this, CMSActivity.class));
		} else {
			finish();
			startActivity(new Intent(this, CMSActivity.class));
		} 
	}
	
	/**
	 * This sets the stored point balance and the title to the given score. It does not add to the
	 * old value.
	 */
	private void setUserGets(int score){
		userInfo.setPoint(score);
		tvTitle.setText(score + "");
	}
	
	/**
	 * A single instance is shared by the dialog's OK button for its whole life. setAction
	 * retargets it before each show.
	 */
	class GoFinishTaskClickListener implements View.OnClickListener {

		private ActionInfo action = null;

		@Override
		public void onClick(View v) {
			goFinishScoreTask();
			// The dialog is dismissed after the navigation calls. In most branches the activity is
			// already finishing by then.
			dialog_msg.dismiss();
		}

		public ActionInfo getAction() {
			return action;
		}

		public void setAction(ActionInfo action) {
			this.action = action;
		}
	}
	class GetScoreClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Rows whose view has no tag are ignored. The tag must be an Integer row index into
			// actInfos.
			if(v.getTag() != null){
				mActionPosition = (Integer) v.getTag();
				ActionInfo action = actInfos.get(mActionPosition);
				int act_id = action.getAct_id();
				// A task is claimable once its progress reaches its total. For example, 3 of 3
				// sends a claim, while 2 of 3 opens the go-finish dialog.
				if(action.getAct_schedule() >= action.getAct_schedule_total()){ //可领取
					DialogUtil.showLoadingDialog(MyScoreTaskActivity.this, "请稍候");
					sendRequest(HTTP_SCROE_GET_TYPE, getCustomRequestVo(act_id), false);
					
				} else { //不可领取
					// The dialog and its listener are built on the first unfinished-task tap only.
					// Later taps reuse them and change just the action.
					if (dialog_msg == null) {
						clickFinishTask = new GoFinishTaskClickListener();
						dialog_msg = DialogUtil.getCustomDialog_event(MyScoreTaskActivity.this,
								R.layout.gb_action_game_gift_dialog_layout,
								new IBindEvent() {
									@Override
									public void bindEvent(View view) {
										tvGetScoreDescr = (TextView) view.findViewById(R.id.tvCode);
										// Only the two buttons are used in this dialog. The tvCode
										// text is hidden, and btnCopy serves as the confirm button
										// that runs goFinishScoreTask.
										tvGetScoreDescr.setVisibility(View.GONE);
										View btnOk = view.findViewById(R.id.btnCopy);
										btnOk.setOnClickListener(clickFinishTask);
										View btnCancel = view.findViewById(R.id.btnCancel);
										btnCancel.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog_msg.dismiss();
											}
										});
									}
								});
					}
					clickFinishTask.setAction(action);
					dialog_msg.show();
				}
				
			}
		}
		
	}
	
	/**
	 * Besides the error views, this also hides the first-load view.
	 */
	private void hideErrorView() {
		vFail.setVisibility(View.GONE);
		vLoading.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
	}
	
	private void showLoading() {
		vLoading.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading() {
		vLoading.setVisibility(View.GONE);
	}
}
