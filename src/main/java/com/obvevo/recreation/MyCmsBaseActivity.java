/*
 * Base activity for a scrolling list of content items that handles each button on a row: like,
 * dislike, collect, share, comments, media detail and APK download. A click is routed through one
 * shared listener to find the row and item. The action then updates the in-memory item, writes the
 * new counts to the local DAOs, refreshes the adapter and reports the action to the server through
 * submitUserAction. Sharing opens a popup of four platforms and authorizes the account first if
 * needed. onCreate must run before any click, because it builds the DAOs, the popup, the social
 * controller and the shared animation.
 */
package com.obvevo.recreation;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvevo.recreation.adapter.MyCmsAdapter;
import com.obvevo.recreation.cminterface.AuthListener;
import com.obvevo.recreation.cminterface.ILoadImageFinishPerform;
import com.obvevo.recreation.cminterface.ILoginSuccessDo;
import com.obvevo.recreation.cminterface.ShareListener;
import com.obvevo.recreation.db.CmsActionDao;
import com.obvevo.recreation.db.CmsGbCountDao;
import com.obvevo.recreation.db.MyCmsDao;
import com.obvevo.recreation.entity.MyCmsStatusInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.receiver.ProgressReceiver;
import com.obvevo.recreation.util.AuthUtil;
import com.obvevo.recreation.util.DirectoryUtil;
import com.obvevo.recreation.util.FileUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCmsBaseActivity extends CommonProcessCenter {
	/**
	 * Static and shared by every instance; while true, download progress broadcasts do not refresh
	 * the adapter.
	 */
	public static boolean isScroll = false;
	/**
	 * Static map from cms id to the collect count left after the user removed a collection; the
	 * entry is dropped again when the item is re-collected.
	 */
	public static HashMap<Integer, Integer> userRemoveCmsMap = new HashMap<Integer, Integer>();
	
	/**
	 * Action codes sent as the "type" parameter and reused as the request id passed to
	 * sendRequest; ding and cai are also the values stored in actionMap and daoAction.
	 */
	public static final int HTTP_DING = 1;
	public static final int HTTP_CAI = 2;
	public static final int HTTP_COLLECT = 3;
	public static final int HTTP_TRANSFER = 4;
	
	protected static final int HTTP_CMS_LIST = 11000;
	protected static final int LOCAL_CMS_LIST = 11001;
	/**
	 * Key passed to UMServiceFactory to obtain the social service.
	 */
	public static final String DESCRIPTOR = "jie_men_er";  
	protected PopupWindow mSharePopup;
	UMSocialService controller = null;
    View layoutSina,layoutTencentWeibo,layoutQQSpace,layoutRenRen;
	
	/**
	 * Holder of the row matched by the last click; the collect, ding and cai cases read its views.
	 */
	protected MyCmsAdapter.ViewHolder vh = null;
	protected List<MyCmsStatusInfo> listData = new ArrayList<MyCmsStatusInfo>();
	/**
	 * Item of the most recent click; downLoadApk and the share callbacks read it rather than
	 * taking a parameter.
	 */
	protected MyCmsStatusInfo currInfo = null;
	
	/**
	 * actionMap maps cms id to the last ding or cai code; collectMap maps cms id to the uid that
	 * collected it.
	 */
	protected HashMap<Integer, Integer> actionMap = new HashMap<Integer, Integer>();
	protected HashMap<Integer, Integer> collectMap = new HashMap<Integer, Integer>();
	
	/**
	 * Maps cms id to {good count, bad count}, kept in step with gbCountDao.
	 */
	protected HashMap<Integer, Integer[]> gbCountMap = new HashMap<Integer, Integer[]>();

	protected CmsActionDao daoAction = null;
	protected MyCmsAdapter adapter = null;
	protected RequestVo cmsListReqVo = null;
	protected MyCmsDao daoCache = null;
	protected RequestVo cmsActionReqVo = null;
	protected ListViewItemClickListener itemClickListener = new ListViewItemClickListener();
	protected ListView pullList;
	protected boolean isUpdateUiWhenRemoveCollect = false;
	protected boolean isLoading = false;
	protected boolean nomoredata = false;
	protected int mTotal = 0;
	protected int mNewly = 0;
	protected CmsGbCountDao gbCountDao = null;
	
	protected ProgressReceiver downloadReceiver = null;
	
	/**
	 * Upward offset used by showPopupWindow so the popup sits above its anchor.
	 */
	protected int winViewHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		daoCache = new MyCmsDao(this);
		daoAction = new CmsActionDao(this);
		gbCountDao = new CmsGbCountDao(this);
		initSharePopupWindow(R.layout.jm_cms_item_share_layout);
		// The Sina SSO handler is registered here so onActivityResult can hand the SSO result back
		// to it.
		controller = UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL);
		controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		
		// One animation and one listener are shared by the ding and cai buttons, so the listener
		// clears whichever TextView was set last.
		animScale = AnimationUtils.loadAnimation(this, R.anim.ding_scale);
		animationListener = new CmsAnimationListener();
		animScale.setAnimationListener(animationListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is only created on the first download, so it may never have been
		// registered.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
	}
		
	private void downLoadApk(){
		if (DirectoryUtil.isExistSdcard()) {
			String apkUrl = currInfo.getRedirect_url();
			if(apkUrl != null){
				// The file name is the text after the last '/', e.g. ".../x/foo.apk" gives
				// "foo.apk", and the local file becomes download dir + "foo.apk" + "1.0" + ".apk".
				String apkName = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
				String versionName = "1.0";
				File file = new File(DirectoryUtil.getDownloadApkDir()
						+ apkName + versionName
						+".apk");
				
				// An installable file already on disk is installed directly; otherwise a download
				// is queued.
				if (FileUtils.apkFileIsCanInstall(this, file, apkName)) {
					FileUtils.goInstallApk(file.getAbsolutePath(),
							this);
				}else{
					// The progress receiver is registered once per activity, reused for later
					// downloads and unregistered in onDestroy.
					if (downloadReceiver == null) {
						downloadReceiver = new ProgressReceiver(this);
						IntentFilter filter = new IntentFilter(
								ProgressReceiver.PROGRESS_ACTION);
						this.registerReceiver(downloadReceiver, filter);
						downloadReceiver
								.setRecevicerProcess(new ProgressReceiver.IRecevicerProcess() {

									@Override
									public void recevieDo(Intent intent) {
										if (!isScroll) {
											if(adapter != null){
												adapter.notifyDataSetChanged();
											}
										}
									}
								});
					}
					// When the download service is not bound, nothing is queued and no message is
					// shown.
					if (CMSActivity.iService != null) {
						CMSActivity.iService.callAddDownloadTask(apkName, currInfo
								.getRedirect_url(), currInfo.getTitle(), versionName,0);
						
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else {
			// Shown when no SD card is present, since the APK is saved there.
			alert("请检查SD卡!");
		}
	}
	
	/**
	 * One RequestVo and its map are built on first use and reused, so each call overwrites the
	 * same keys before sending. For collect, action_type is "-1" when the click just removed a
	 * collection and "0" when it added one; every other action sends "2".
	 */
	public void submitUserAction(int acitonType,int cmsId,int uid){
		if(cmsActionReqVo == null){
			cmsActionReqVo = new RequestVo();
			cmsActionReqVo.context = this;
			cmsActionReqVo.requestUrl = R.string.cms_action_url;
			cmsActionReqVo.requestDataMap = new HashMap<String,String>();
			cmsActionReqVo.jsonParser = TextParser.getInstance();
		}
		
		cmsActionReqVo.requestDataMap.put("cms_id",String.valueOf(cmsId));
		cmsActionReqVo.requestDataMap.put("type",String.valueOf(acitonType));
		cmsActionReqVo.requestDataMap.put("uid",String.valueOf(uid));
		String isCollect = "";
		if(acitonType == HTTP_COLLECT){
			if(isHaveCollected){
				isCollect = "-1";
			}else{
				isCollect = "0";
			}
		}else{
			isCollect = "2";
		}
		cmsActionReqVo.requestDataMap.put("action_type",isCollect);
		
		// The parts are joined without separators, e.g. cms 12, type 3, uid 7 and "0" give
		// "12370".
		String signStr = new StringBuilder().append(cmsId).append(acitonType).append(uid).append(isCollect).toString();
		cmsActionReqVo.sign = getAllParamSign(signStr, 2);
		// The action code doubles as the request id for the response.
		sendRequest(acitonType, cmsActionReqVo, false);
	}
	

	/**
	 * Inflates the share layout and wires each of the four platform rows to authAccount with its
	 * platform.
	 */
	protected void initSharePopupWindow(int resid){
		View winView = getLayoutInflater().inflate(
				resid,
				null);
		layoutSina = winView.findViewById(R.id.layoutSina);
		layoutSina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.SINA);
			}
		});
		layoutTencentWeibo = winView.findViewById(R.id.layoutTencentWeibo);
		layoutTencentWeibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.TENCENT);
			}
		});
		layoutRenRen = winView.findViewById(R.id.layoutRenRen);
		layoutRenRen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.RENREN);
			}
		});
		layoutQQSpace = winView.findViewById(R.id.layoutQQSpace);
		layoutQQSpace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.QZONE);
			}
		});
		mSharePopup = new PopupWindow(winView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable is set so touches outside the popup dismiss it.
		mSharePopup.setBackgroundDrawable(new BitmapDrawable());
		mSharePopup.setOutsideTouchable(true);
		
		View ll = winView.findViewById(R.id.layoutThirdParty);
		 
		LayoutParams lp = ll.getLayoutParams();
		// 弹出窗口显示在锚点上方的偏移高度
		winViewHeight = lp.height;
		
		mSharePopup.update();
		mSharePopup.setTouchable(true);
		mSharePopup.setFocusable(true);
	}
	
	/**
	 * Places the popup's top-left at the anchor's screen x and at its y minus winViewHeight, e.g.
	 * y 800 with height 120 gives 680. Does nothing if the popup is already showing.
	 */
	protected void showPopupWindow(View view) {
		if (!mSharePopup.isShowing()) {
			int[] location = new int[2];

			view.getLocationOnScreen(location);

			mSharePopup.showAtLocation(view, Gravity.NO_GRAVITY,
					location[0], location[1] - winViewHeight);
		}
	}
	
	/**
	 * Shares at once when the platform is already authorized; otherwise it shares only after
	 * authorization succeeds, and a failure just shows a toast.
	 */
	protected void authAccount(final SHARE_MEDIA shareMedia){
		if(AuthUtil.isOauthed(shareMedia, this)){
			shareCms(shareMedia);
		}else{
			AuthUtil.auth(shareMedia, this, new AuthListener() {
				
				@Override
				public void authSuccess() {
					toast("授权成功");
					shareCms(shareMedia);
				}
				
				@Override
				public void authFail() {
					toast("授权失败");
				}
			});
		}
	}

	protected void shareCms(final SHARE_MEDIA shareMedia){
		AuthUtil.share(shareMedia, this, new ShareListener() {
			
			@Override
			public void startShare() {
				toast("开始转发");
			}
			
			// Reads currInfo when the callback fires, so the count goes to the item clicked last.
			// It adds one share, stores it in the cache, refreshes the list and reports
			// HTTP_TRANSFER for the logged-in user.
			@Override
			public void shareSuccess() {
				toast("转发成功");
				int curCmsId = currInfo.getCms_id();
				currInfo.setTransmit_count(currInfo
						.getTransmit_count() + 1);
				
				daoCache.update(curCmsId, "transfer_count", String
						.valueOf(currInfo.getTransmit_count()));
				adapter.notifyDataSetChanged();
				submitUserAction(HTTP_TRANSFER, curCmsId, CMLoginInfoManager
						.getIntance().getUserId());
				
			}
			
			@Override
			public void shareFail() {
				toast("转发失败");
			}
		},currInfo
		.getContent_text(),currInfo
		.getMedia_url());
	}
	/**按钮动画*/
	Animation animScale = null;
	CmsAnimationListener animationListener;
	/**
	 * 判断是否已收藏 默认是false
	 */
	private boolean isHaveCollected = false;
	
	
	/**
	 * Clears the "+1" text when the animation ends; setTextView must be called before the
	 * animation starts.
	 */
	class CmsAnimationListener implements Animation.AnimationListener{
		TextView tView = null;
		public void setTextView(TextView tv){
			tView = tv;
		}
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			tView.setText("");
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**新浪SSO授权回调 */
		UMSsoHandler ssoHandler = controller.getConfig().getSinaSsoHandler();
		// Only results with this request code go to the Sina SSO handler; other codes are left to
		// the superclass.
		if(ssoHandler != null && requestCode == 64132) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * One listener shared by every row button. It finds the row position from the view tag, sets
	 * currInfo, checks login where required and then dispatches on the view id.
	 */
	public class ListViewItemClickListener implements View.OnClickListener{
		
		private Runnable runnable;
		
		public void addAction(Runnable run){
			runnable = run;
		}
		
		@Override
		public void onClick(final View v) {
			// The optional extra action runs on every click before any handling.
			if(runnable != null){
				runnable.run();
			}
			
			int position = 0;
			// The image's tag supplies the position through the performer, and vh is not updated
			// on this path.
			if(v.getId() == R.id.ivPicContent ){
				ILoadImageFinishPerform performer = (ILoadImageFinishPerform)v.getTag();
				position = performer.getInt();
			}else{
				position = (Integer)v.getTag();
				
				// Scans the visible rows for the holder at this position; if none matches, vh is
				// left as the last child's holder.
				for(int i = 0;i < pullList.getChildCount();i++){
					View temView = pullList.getChildAt(i);
					vh = (MyCmsAdapter.ViewHolder)temView.getTag();
					if(vh!=null && vh.position==position){
						break;
					}
				}
			}
			currInfo = listData.get(position);
			
			int curUid = 0;
			// Views outside this list need a login, e.g. tvCollect. A guest is sent to login with
			// no follow-up action, and the click is dropped.
			if(v.getId() != R.id.ivPlay && v.getId() != R.id.ivPicContent 
				&& v.getId() != R.id.tvComments && v.getId() != R.id.btnDownload
				&& v.getId() != R.id.layoutUserArea && v.getId() != R.id.tvTransmit
				&& v.getId() != R.id.caiLayout && v.getId() != R.id.dingLayout){
				if(CMLoginInfoManager.getIntance().isLogin()){
					curUid = CMLoginInfoManager.getIntance().getUserId();
				}else{
					AccountManager.getInstance(MyCmsBaseActivity.this).goLogin(null);
					return;
				}
			}
			int curCmsId = currInfo.getCms_id();
			switch (v.getId()) {
			case R.id.layoutUserArea:
				System.out.println("查看用户详细信息！！！！");
				break;
			case R.id.ivPicContent:
				if(currInfo != null ){
					Intent intentPng = new Intent(MyCmsBaseActivity.this,CMSDetailActivity.class);
					intentPng.putExtra("mtype", currInfo.getMtype());
					intentPng.putExtra("type", currInfo.getType());
					String imgUrl = currInfo.getMedia_url();
					intentPng.putExtra("m_url", imgUrl);
					
					intentPng.putExtra("width", currInfo.getMedia_width());
					intentPng.putExtra("height", currInfo.getMedia_heigh());
					startActivity(intentPng);
				}
				break;
			case R.id.ivPlay:
				Intent intentGif = new Intent(MyCmsBaseActivity.this,CMSDetailActivity.class);
				intentGif.putExtra("mtype", currInfo.getMtype());
				intentGif.putExtra("type", currInfo.getType());
				intentGif.putExtra("m_url", currInfo.getMedia_url());
				intentGif.putExtra("width", currInfo.getMedia_width());
				intentGif.putExtra("height", currInfo.getMedia_heigh());
				startActivity(intentGif);
				break;
			case R.id.tvTransmit:
				if (CMLoginInfoManager.getIntance().isLogin()) {
					showPopupWindow(v);
				} else {
					AccountManager.getInstance(MyCmsBaseActivity.this)
							.goLogin(new ILoginSuccessDo() {

								@Override
								public void continueDoBeforeLogin() {
									showPopupWindow(v);
								}
							});
				}
				break;
			case R.id.tvComments:
				Intent iComments = new Intent(MyCmsBaseActivity.this,CMSCommentsActivity.class);
				iComments.putExtra("cmsid", String.valueOf(curCmsId));
				startActivityForResult(iComments, 12000);
				break;
			case R.id.tvCollect:
				 // The collect button is disabled here and not enabled again in this class.
				 vh.tvCollect.setEnabled(false);
				// Toggles on whether the cache holds this item for this uid. Adding counts +1 and
				// clears the removal record; removing counts -1, records the new count and drops
				// the row when isUpdateUiWhenRemoveCollect is set.
				if(daoCache.getCmsById(curCmsId, curUid) == null){
					isHaveCollected = false;
					collectMap.put(curCmsId, curUid);
					daoCache.addCmsStatusInfo(currInfo, curUid);
					currInfo.setCollect_count(currInfo
							.getCollect_count() + 1);
					userRemoveCmsMap.remove(curCmsId);
				}else{
					isHaveCollected = true;
					collectMap.remove(curCmsId);
					daoCache.delete(curCmsId, curUid);
					currInfo.setCollect_count(currInfo
							.getCollect_count() - 1);
					userRemoveCmsMap.put(curCmsId, currInfo.getCollect_count());
					
					if(isUpdateUiWhenRemoveCollect){
						listData.remove(position);
					}
				}
				// Both branches store the new count before the refresh and the server request.
				daoCache.update(curCmsId, "collect_count", String
						.valueOf(currInfo.getCollect_count()));
				adapter.notifyDataSetChanged();
				submitUserAction(HTTP_COLLECT, curCmsId, curUid);
				break;
			case R.id.dingLayout:
				
				// Ding works without a login and reports uid -1 in that case.
				if(CMLoginInfoManager.getIntance().isLogin()){
					curUid = CMLoginInfoManager.getIntance().getUserId();
				}else{
					curUid = -1;
				}
				
				vh.tvAdd1.setText("+1");
				animationListener.setTextView(vh.tvAdd1);
				vh.tvAdd1.startAnimation(animScale);

				// The count rises on every click, since actionMap is not checked here. The new
				// count goes to memory, daoAction, the cache, gbCountMap and gbCountDao before the
				// request.
				currInfo.setGood_count(currInfo
						.getGood_count() + 1);
				actionMap.put(curCmsId,
						HTTP_DING);
				daoAction.add(curCmsId,
						HTTP_DING, curUid);
				daoCache.update(curCmsId, "good_count", String
						.valueOf(currInfo.getGood_count()));
				gbCountMap.put(curCmsId,new Integer[]{
						currInfo.getGood_count(),
						currInfo.getBad_count()});
				gbCountDao.add(curCmsId,
						currInfo.getGood_count(), currInfo.getBad_count());
				adapter.notifyDataSetChanged();
				submitUserAction(HTTP_DING, curCmsId, curUid);
				
				
				break;
			// Mirrors the ding case but raises and stores bad_count.
			case R.id.caiLayout:
				if(CMLoginInfoManager.getIntance().isLogin()){
					curUid = CMLoginInfoManager.getIntance().getUserId();
				}else{
					curUid = -1;
				}
				vh.tvSub1.setText("+1");
				animationListener.setTextView(vh.tvSub1);
				vh.tvSub1.startAnimation(animScale);

				currInfo.setBad_count(currInfo
						.getBad_count() + 1);
				actionMap.put(curCmsId,
						HTTP_CAI);
				daoAction.add(curCmsId,
						HTTP_CAI, curUid);
				daoCache.update(curCmsId, "bad_count", String
						.valueOf(currInfo.getBad_count()));
				gbCountMap.put(curCmsId,new Integer[]{
						currInfo.getGood_count(),
						currInfo.getBad_count()});
				gbCountDao.add(curCmsId,
						currInfo.getGood_count(), currInfo.getBad_count());
				adapter.notifyDataSetChanged();
				submitUserAction(HTTP_CAI, curCmsId, curUid);
				
				break;
			
			case R.id.btnDownload:
				downLoadApk();
				break;
			}
		}
		
	}
}
