/*
 * Base screen for a scrolling list of content items (`CmsInfo`), handling per-row taps: like and
 * dislike with a "+1" animation, favourite toggling, comments, detail views, APK download and
 * sharing to social platforms. On each tap, `ListViewItemClickListener` resolves the tapped row
 * and sets `position`, `currInfo` and `vh`, which the download, share and action methods then
 * read. Every counter change updates the in-memory item, the local DAOs and the adapter, and is
 * then posted to the server through `submitUserAction`. Sharing goes from `showPopupWindow` to
 * `authAccount` to `shareCms`, and a successful share sends a transfer action.
 */
package com.obvevo.recreation;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvevo.recreation.adapter.CmsAdapter;
import com.obvevo.recreation.cminterface.AuthListener;
import com.obvevo.recreation.cminterface.ILoadImageFinishPerform;
import com.obvevo.recreation.cminterface.ShareListener;
import com.obvevo.recreation.db.CmsActionDao;
import com.obvevo.recreation.db.CmsGbCountDao;
import com.obvevo.recreation.db.MyCmsDao;
import com.obvevo.recreation.entity.CmsInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.receiver.ProgressReceiver;
import com.obvevo.recreation.util.AuthUtil;
import com.obvevo.recreation.util.ClickUtil;
import com.obvevo.recreation.util.DirectoryUtil;
import com.obvevo.recreation.util.FileUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CMSBaseActivity extends CommonProcessCenter {
	/**
	 * Same literal as the service key passed to `UMServiceFactory.getUMSocialService` in
	 * `onCreate`.
	 */
	public static final String DESCRIPTOR = "jie_men_er";
	/**
	 * The four HTTP_ codes double as the server's "type" parameter and as the request code given
	 * to `sendRequest`.
	 */
	public static final int HTTP_DING = 1;
	public static final int HTTP_CAI = 2;
	public static final int HTTP_COLLECT = 3;
	public static final int HTTP_TRANSFER = 4;

	protected static final int HTTP_CMS_LIST = 11000;
	protected static final int LOCAL_CMS_LIST = 11001;
	/**
	 * Static, so it is shared by every instance: maps a content id to its favourite count after
	 * the user removed it, and the entry is dropped again when the item is re-collected.
	 */
	public static HashMap<Integer, Integer> userRemoveCmsMap = new HashMap<Integer, Integer>();

	/**
	 * Static flag read by the download progress receiver, which skips `notifyDataSetChanged` while
	 * it is true.
	 */
	public static boolean isScroll = false;
	UMSocialService controller = null;
	protected PopupWindow mSharePopup;

	protected CmsAdapter.ViewHolder vh = null;
	protected List<CmsInfo> listData = new ArrayList<CmsInfo>();
	protected CmsInfo currInfo = null;
	// 存储定，踩相关的数据
	protected HashMap<Integer, Integer> actionMap = new HashMap<Integer, Integer>();
	/**
	 * Key is the content id; the value is the uid that collected it, and a present key means
	 * "collected".
	 */
	protected HashMap<Integer, Integer> collectMap = new HashMap<Integer, Integer>();// 存储收藏,此处是map的对象是一个uid
	/**
	 * Content id mapped to a two-element array of {good count, bad count}, kept in step with
	 * `gbCountDao`.
	 */
	protected HashMap<Integer, Integer[]> gbCountMap = new HashMap<Integer, Integer[]>();
	protected MyCmsDao daoCache = null;
	protected CmsActionDao daoAction = null;
	protected CmsAdapter adapter = null;
	protected RequestVo cmsListReqVo = null;
	protected RequestVo cmsActionReqVo = null;
	// 判断当前操作删除收藏还是收藏－－当isHaveCollected此值为"true"时删除收藏
	private boolean isHaveCollected = false;
	protected ListViewItemClickListener itemClickListener = new ListViewItemClickListener();// 列表图片，地点listview项点击事件监听逻辑
	protected boolean isUpdateUiWhenRemoveCollect = false;
	protected boolean isLoading = false;
	protected boolean nomoredata = false;
	protected int mTotal = 0;
	protected int mNewly = 0;
	protected CmsGbCountDao gbCountDao = null;
	protected ProgressReceiver downloadReceiver = null;
	protected int winViewHeight = 0;

	protected ListView pullList;
	/**
	 * Row index of the last tapped item, set by the click listener and read by `authAccount` to
	 * build the WeChat content URL.
	 */
	private int position = 0;
	CmsAnimationListener animationListener;
	Animation animScale = null;
	View tvQQSpace;
	View tvSina;
	View tvRenRen;
	View tvWeiXin;
	View tvTencent;
	View tvWeiXinCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DAOs and the share popup are built here because the click listener and the share
		// callbacks use them without null checks.
		daoCache = new MyCmsDao(this);
		daoAction = new CmsActionDao(this);
		gbCountDao = new CmsGbCountDao(this);
		initSharePopupWindow(R.layout.jm_cms_item_share_layout);
		controller = UMServiceFactory.getUMSocialService("jie_men_er",
				RequestType.SOCIAL);
		// One shared scale animation serves every row, and its listener is re-pointed at the
		// tapped `TextView` before each start.
		animScale = AnimationUtils.loadAnimation(this, R.anim.ding_scale);
		animationListener = new CmsAnimationListener();
		animScale.setAnimationListener(animationListener);
	}

	/**
	 * 下载apk逻辑
	 */
	private void downLoadApk() {
		// Works on `currInfo`, so it must run after the click listener has set it.
		if (DirectoryUtil.isExistSdcard()) {
			String apkUrl = currInfo.getRedirect_url();
			if (apkUrl != null) {
				// Takes the text after the last '/'; for ".../game.apk" `apkName` is "game.apk"
				// and the file checked is the download dir plus "game.apk1.0.apk".
				String apkName = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
				File file = new File(DirectoryUtil.getDownloadApkDir()
						+ apkName + "1.0" + ".apk");
				// If a matching file on disk can be installed, it is handed to the installer and
				// no download is queued.
				if (FileUtils.apkFileIsCanInstall(this, file, apkName)) {
					FileUtils.goInstallApk(file.getAbsolutePath(), this);
				} else {
					// The progress receiver is created and registered lazily, only once per
					// activity, and each progress broadcast refreshes the list so rows can redraw.
					if (downloadReceiver == null) {
						downloadReceiver = new ProgressReceiver(this);
						IntentFilter filter = new IntentFilter(
								ProgressReceiver.PROGRESS_ACTION);
						registerReceiver(downloadReceiver, filter);
						downloadReceiver
								.setRecevicerProcess(new ProgressReceiver.IRecevicerProcess() {
									@Override
									public void recevieDo(Intent intent) {
										if (!isScroll && adapter != null) {
											adapter.notifyDataSetChanged();
										}
									}
								});
					}

					// When the download service is null, nothing is queued; the version string
					// "1.0" matches the one used to build the file name above.
					if (CMSActivity.iService != null) {
						CMSActivity.iService.callAddDownloadTask(apkName,
								currInfo.getRedirect_url(), currInfo.getTitle(),
								"1.0", 0);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else {
			alert("请检查SD卡!");
		}
	}

	/**
	 * 请求后台 提交用户操作(顶、踩、收藏、转发)
	 * 
	 * @param acitonType
	 *            1:顶 2：踩 3:收藏 4:转发
	 * @param cmsId
	 *            资讯id
	 * @param uid
	 *            用户id
	 */
	public void submitUserAction(int acitonType, int cmsId, int uid) {
		// The request object is created once and reused, and later calls overwrite its map
		// entries.
		if (cmsActionReqVo == null) {
			cmsActionReqVo = new RequestVo();
			cmsActionReqVo.context = this;
			cmsActionReqVo.requestUrl = R.string.cms_action_url;
			cmsActionReqVo.requestDataMap = new HashMap<String, String>();
			cmsActionReqVo.jsonParser = TextParser.getInstance();
		}
		cmsActionReqVo.requestDataMap.put("cms_id", cmsId + "");
		cmsActionReqVo.requestDataMap.put("type", acitonType + "");
		cmsActionReqVo.requestDataMap.put("uid", uid + "");

		// `action_type` is "2" for every non-favourite action; for favourites it is "-1" when
		// removing and "0" when adding, so `isHaveCollected` must be set before this call.
		String isCollect = "2";
		if (acitonType == HTTP_COLLECT) {
			isCollect = isHaveCollected ? "-1" : "0";
		}
		cmsActionReqVo.requestDataMap.put("action_type", isCollect);

		// The signature input is the plain concatenation of the values: cms 15, type 3, uid 7, "0"
		// gives "15370".
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(cmsId).append(acitonType).append(uid)
				.append(isCollect);
		cmsActionReqVo.sign = getAllParamSign(strBuilder.toString(), 2);
		sendRequest(acitonType, cmsActionReqVo, false);
	}

	/**
	 * 初始化转发的popupwindow
	 */
	protected void initSharePopupWindow(int resid) {
		View winView = this.getLayoutInflater().inflate(resid, null);
		// Alpha 190 out of 255 leaves the panel background partly see-through.
		winView.findViewById(R.id.lin).getBackground().setAlpha(190);// 设置背景具有透明效果

		tvSina = winView.findViewById(R.id.tvSina);
		tvSina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.SINA);
			}
		});

		tvTencent = winView.findViewById(R.id.tvTencent);
		tvTencent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.TENCENT);
			}
		});

		tvRenRen = winView.findViewById(R.id.tvRenRen);
		tvRenRen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.RENREN);
			}
		});

		tvQQSpace = winView.findViewById(R.id.tvQQSpace);
		tvQQSpace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.QZONE);
			}
		});

		tvWeiXin = winView.findViewById(R.id.tvWx);
		tvWeiXin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.WEIXIN);
			}
		});

		tvWeiXinCircle = winView.findViewById(R.id.tvWxCircle);
		tvWeiXinCircle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});
		// The empty `BitmapDrawable` background together with `setOutsideTouchable(true)` lets a
		// touch outside the popup dismiss it.
		mSharePopup = new PopupWindow(winView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mSharePopup.setBackgroundDrawable(new BitmapDrawable());
		mSharePopup.setOutsideTouchable(true);
		// The height comes from the layout params, not from a measurement, because the inflated
		// view has not been laid out yet; `showPopupWindow` uses it as the upward offset.
		winViewHeight = winView.findViewById(R.id.layoutThirdParty)
				.getLayoutParams().height;
		mSharePopup.update();
		mSharePopup.setTouchable(true);
		mSharePopup.setFocusable(true);
	}

	/**
	 * 显示popupwindow
	 * 
	 * @param view
	 *            控件
	 */
	protected void showPopupWindow(View view) {
		// A tap while the popup is already showing does nothing.
		if (!mSharePopup.isShowing()) {
			int[] location = new int[2];
			// 获取按钮坐标
			view.getLocationOnScreen(location);

			// 在按钮上方显示
			mSharePopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
					location[1] - winViewHeight);
		}
	}

	/**
	 * 向第三方请求授权
	 * 
	 * @param shareMedia
	 *            传送第三方平台的名称 如SHARE_MEDIA.RENREN等
	 * */
	protected void authAccount(SHARE_MEDIA shareMedia) {
		// WeChat targets skip OAuth: the platform is configured with an app id and a detail URL
		// for the item at `position`, and sharing then starts at once.
		if (shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
			String appId = "YOUR_WEIXIN_APP_ID";
			String contentUrl = "http://api.app.example/detail/get.json?id="
					+ listData.get(position).getCms_id();
			if (shareMedia == SHARE_MEDIA.WEIXIN) {
				controller
						.getConfig()
						.supportWXPlatform(this, appId, contentUrl)
						.setWXTitle("来自示例应用分享");
			} else {
				UMWXHandler circleHandler = controller.getConfig()
						.supportWXCirclePlatform(this, appId, contentUrl);
				// The Moments title is the item's text, while plain WeChat uses a fixed title.
				circleHandler.setCircleTitle(currInfo.getContent_text());
			}
			shareCms(shareMedia);
		} else {
			// Other platforms share directly once authorised; otherwise they share from the auth
			// success callback, and a failed auth only shows a toast.
			if (AuthUtil.isOauthed(shareMedia, this)) {
				shareCms(shareMedia);
			} else {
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
	}

	/**
	 * 分享资讯到第三方平台
	 */
	protected void shareCms(SHARE_MEDIA shareMedia) {
		String descStr = currInfo.getContent_text();
		// Compares the enum's `toString()` with "tencent" and "sina" to choose the link suffix;
		// WeChat targets get no suffix and every other platform gets the bare site link.
		if (shareMedia.toString().equals("tencent")) {
			descStr += "http://www.app.example/ @exampleapp";
		} else if (shareMedia.toString().equals("sina")) {
			descStr += "http://www.app.example/ @示例应用";
		} else {
			if (shareMedia == SHARE_MEDIA.WEIXIN
					|| shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
			} else {
				descStr += "http://www.app.example/";
			}
		}
		AuthUtil.share(shareMedia, this, new ShareListener() {

			@Override
			public void startShare() {
				// Each WeChat callback below is silent, so WeChat shares show no toasts and never
				// change the transfer count.
				if (shareMedia == SHARE_MEDIA.WEIXIN
						|| shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
				} else {
					toast("开始转发");
				}
			}

			@Override
			public void shareSuccess() {
				if (shareMedia == SHARE_MEDIA.WEIXIN
						|| shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
				} else {
					// 如果转发成功，需要去更新cache表里面的转发数
					currInfo.setTransmit_count(currInfo.getTransmit_count() + 1);
					daoCache.update(currInfo.getCms_id(), "transfer_count",
							currInfo.getTransmit_count() + "");
					adapter.notifyDataSetChanged();
					submitUserAction(HTTP_TRANSFER, currInfo.getCms_id(),
							CMLoginInfoManager.getIntance().getUserId());
				}
			}

			@Override
			public void shareFail() {
				if (shareMedia == SHARE_MEDIA.WEIXIN
						|| shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
				} else {
					toast("转发失败");
				}
			}
		}, descStr, currInfo.getMedia_url());
	}

	/**
	 * 列表顶，踩动画效果结束监听器
	 */
	class CmsAnimationListener implements Animation.AnimationListener {
		/**
		 * Set by `setTextView` before the animation starts, and cleared of its "+1" text when the
		 * animation ends.
		 */
		TextView tView = null;

		public void setTextView(TextView tv) {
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

	/**
	 * 列表图片，地址点击事件监听
	 */
	public class ListViewItemClickListener implements View.OnClickListener {
		/**
		 * Optional hook that runs first on every click, before the row is resolved.
		 */
		private Runnable runnable;

		public void addAction(Runnable run) {
			runnable = run;
		}

		@Override
		public void onClick(View v) {
			if (runnable != null) {
				runnable.run();
			}
			// Non-image views carry the row index as an `Integer` tag; the loop looks for the
			// visible row whose holder has that index, and if none matches, `vh` is left at the
			// last child's holder.
			if (v.getId() != R.id.ivPicContent) {
				position = (Integer) v.getTag();
				for (int i = 0; i < pullList.getChildCount(); i++) {
					View temView = pullList.getChildAt(i);
					vh = (CmsAdapter.ViewHolder) temView.getTag();
					if (vh != null && vh.position == position)
						break;
				}
			}else {
				// The image's tag is an `ILoadImageFinishPerform` that supplies the row index
				// instead.
				ILoadImageFinishPerform performer = (ILoadImageFinishPerform) v.getTag();
				position = performer.getInt();
			}

			currInfo = listData.get(position);
			// 浏览、下载、顶踩等点击不需要登录，其余操作需要登录
			int curUid = 0;
			// Only views outside this list, such as the favourite and share buttons, need a login;
			// without one the user is sent to login and the click ends, so `curUid` stays 0 for
			// the views in this list.
			if (v.getId() != R.id.ivPlay && v.getId() != R.id.ivPicContent
					&& v.getId() != R.id.tvComments
					&& v.getId() != R.id.btnDownload
					&& v.getId() != R.id.layoutUserArea
					&& v.getId() != R.id.tvNickName
					&& v.getId() != R.id.caiLayout && v.getId() != R.id.dingLayout) {

				if (CMLoginInfoManager.getIntance().isLogin()) {
					curUid = CMLoginInfoManager.getIntance().getUserId();
				} else {
					AccountManager.getInstance(CMSBaseActivity.this).goLogin(null);
					return;
				}

			}
			final int curCmsId = currInfo.getCms_id();

			switch (v.getId()) {
			case R.id.btnDownload:
				downLoadApk();
				break;
			case R.id.layoutUserArea:
			case R.id.tvNickName:
				
				// A uid of 0 means there is no user page to open.
				if (currInfo.getUid() != 0) {
					Intent iUserIntent = new Intent(CMSBaseActivity.this,
							UserInfoActivity.class);
					iUserIntent.putExtra("target_id", currInfo.getUid());
					iUserIntent.putExtra("user_type", currInfo.getUser_type());
					startActivity(iUserIntent);
				}
				break;
			// 进入详情界面(视频或图片)
			case R.id.ivPicContent:
				// Repeated taps within `ClickUtil`'s double-click window are ignored.
				if(ClickUtil.isFastDoubleClick()){
					return;
				}
				if (currInfo == null) {
					return;
				}
				// Type 1 opens the media detail screen, type 2 starts the APK download, and any
				// other type does nothing.
				if (currInfo.getType() == 1) {
					Intent intent = new Intent(CMSBaseActivity.this,
							CMSDetailActivity.class);
					intent.putExtra("type", currInfo.getType());
					intent.putExtra("mtype", currInfo.getMtype());
					intent.putExtra("m_url", currInfo.getMedia_url());
					intent.putExtra("width", currInfo.getMedia_width());
					intent.putExtra("height", currInfo.getMedia_heigh());
					startActivity(intent);
					MobclickAgent.onEvent(CMSBaseActivity.this, "square_click");
				}else if(currInfo.getType() == 2){
					downLoadApk();
				}
				break;
			case R.id.ivPlay:
				Intent intentGif = new Intent(CMSBaseActivity.this,
						CMSDetailActivity.class);
				intentGif.putExtra("type", currInfo.getType());
				intentGif.putExtra("mtype", currInfo.getMtype());
				intentGif.putExtra("m_url", currInfo.getMedia_url());
				intentGif.putExtra("width", currInfo.getMedia_width());
				intentGif.putExtra("height", currInfo.getMedia_heigh());
				startActivity(intentGif);
				MobclickAgent.onEvent(CMSBaseActivity.this, "square_click");
				break;
			// 处理定，踩动画逻辑
			case R.id.dingLayout:
				// Like and dislike are allowed without login, and the action is then recorded and
				// sent with uid -1.
				if (CMLoginInfoManager.getIntance().isLogin()) {
					curUid = CMLoginInfoManager.getIntance().getUserId();
				} else {
					curUid = -1;
				}

				vh.tvAdd1.setText("+1");
				animationListener.setTextView(vh.tvAdd1);
				vh.tvAdd1.startAnimation(animScale);
				// The new count goes to the item, the action map, the action table, the cache
				// table and the good/bad map and DAO before the refresh and the server call, so
				// all of them hold the same pair.
				currInfo.setGood_count(currInfo.getGood_count() + 1);
				actionMap.put(curCmsId, HTTP_DING);
				daoAction.add(curCmsId, HTTP_DING, curUid);
				daoCache.update(curCmsId, "good_count",
						currInfo.getGood_count() + "");
				gbCountMap.put(curCmsId, new Integer[] {
						currInfo.getGood_count(), currInfo.getBad_count() });
				gbCountDao.add(curCmsId, currInfo.getGood_count(),
						currInfo.getBad_count());
				adapter.notifyDataSetChanged();

				submitUserAction(HTTP_DING, curCmsId, curUid);
				break;
			case R.id.caiLayout:
				if (CMLoginInfoManager.getIntance().isLogin()) {
					curUid = CMLoginInfoManager.getIntance().getUserId();
				} else {
					curUid = -1;
				}
				// Mirrors the like branch, but uses the bad count and `HTTP_CAI`.
				vh.tvSub1.setText("+1");
				animationListener.setTextView(vh.tvSub1);
				vh.tvSub1.startAnimation(animScale);
				currInfo.setBad_count(currInfo.getBad_count() + 1);
				actionMap.put(curCmsId, HTTP_CAI);
				daoAction.add(curCmsId, HTTP_CAI, curUid);
				daoCache.update(curCmsId, "bad_count",
						currInfo.getBad_count() + "");
				gbCountMap.put(curCmsId, new Integer[] {
						currInfo.getGood_count(), currInfo.getBad_count() });
				gbCountDao.add(curCmsId, currInfo.getGood_count(),
						currInfo.getBad_count());
				adapter.notifyDataSetChanged();

				submitUserAction(HTTP_CAI, curCmsId, curUid);
				break;
			case R.id.tvComments:
				v.requestFocus();
				v.setPressed(true);
				Intent iComments = new Intent(CMSBaseActivity.this,
						CMSCommentsActivity.class);
				iComments.putExtra("cmsid", curCmsId + "");
				// Request code 12000 identifies the comments screen's result.
				startActivityForResult(iComments, 12000);
				break;

			// 对收藏操作，需要提交行为代码并把cache表进行更新
			case R.id.tvCollect:
				// The button is disabled as soon as it is tapped.
				vh.tvCollect.setEnabled(false);
				// A missing map entry means "not yet collected": adding saves the item locally and
				// raises the count by one, while removing deletes it, lowers the count and records
				// the new count in `userRemoveCmsMap`.
				if (collectMap.get(curCmsId) == null) {
					isHaveCollected = false;
					collectMap.put(curCmsId, curUid);
					daoCache.addCmsInfo(currInfo, curUid);
					currInfo.setCollect_count(currInfo.getCollect_count() + 1);
					userRemoveCmsMap.remove(curCmsId);
				} else {
					isHaveCollected = true;
					collectMap.remove(curCmsId);
					daoCache.delete(curCmsId, curUid);
					currInfo.setCollect_count(currInfo.getCollect_count() - 1);
					userRemoveCmsMap.put(curCmsId, currInfo.getCollect_count());
					// When set, the removed favourite also disappears from the list.
					if (isUpdateUiWhenRemoveCollect)
						listData.remove(position);
				}

				daoCache.update(curCmsId, "collect_count",
						currInfo.getCollect_count() + "");
				adapter.notifyDataSetChanged();
				// The login check above guarantees a real user id here, and `isHaveCollected` has
				// just been set so the request carries the right `action_type`.
				submitUserAction(HTTP_COLLECT, curCmsId,
						CMLoginInfoManager.getIntance().getUserId());
				break;

			case R.id.tvTransmit:
				// Shows the share popup anchored above the tapped button; `currInfo` and
				// `position` are already set for `authAccount` and `shareCms`.
				showPopupWindow(v);
				break;
			}
		}
	}
}
