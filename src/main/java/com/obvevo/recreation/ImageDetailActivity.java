/*
 * Shows the pictures of one item, identified by the "tid" intent extra, as swipeable pages with a
 * page counter, a description, a comment count and buttons to comment, save and share. getView
 * first reads SisterImageDetailDao rows for tid. With none, it sends an HTTP_SISTERDETAIL_IMG
 * request whose reply reaches requestFinishOK, is stored in the DAO and builds the pages. Either
 * way image_page binds the selected page and downloads its bitmap through ImageDownloader_new, one
 * download at a time under the isLoading flag. Saving runs through the base class's local-load
 * path into loadLocal, and sharing runs through the share popup, AuthUtil and the UMSocialService
 * controller.
 */
package com.obvevo.recreation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvevo.recreation.adapter.MainPagerAdapter;
import com.obvevo.recreation.cminterface.AuthListener;
import com.obvevo.recreation.cminterface.ILoadLocal;
import com.obvevo.recreation.cminterface.ILoginSuccessDo;
import com.obvevo.recreation.cminterface.ShareListener;
import com.obvevo.recreation.db.SisterImageDetailDao;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.entity.SisterImgDetailInfo;
import com.obvevo.recreation.imageloader.ImageDownloader_new;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.SisterImgDetailParser;
import com.obvevo.recreation.scaletest.ScaleView.HackyViewPager;
import com.obvevo.recreation.scaletest.ScaleView.ScaleView;
import com.obvevo.recreation.util.AuthUtil;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.DirectoryUtil;
import com.obvevo.recreation.util.DownlaodImageListener;
import com.obvevo.recreation.util.FileUtils;
import com.obvevo.recreation.util.FlushedInputStream;
import com.obvevo.recreation.util.ImageCache;
import com.obvevo.recreation.util.ImageDownloader;
import com.obvevo.recreation.util.NetUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on CommonProcessCenter for sendRequest, toast, alert, setLocal, startLoadLocal and the
 * request callbacks; implements ILoadLocal so the save work runs in loadLocal.
 */
public class ImageDetailActivity extends CommonProcessCenter implements ILoadLocal {

	public final static int HTTP_TRANSFER = 4;
	
	/**
	 * Request id passed to sendRequest and compared with msg.arg1 in requestFinishOK, to tell the
	 * picture-list reply apart from a save result.
	 */
	public final static int HTTP_SISTERDETAIL_IMG = 110;
	/** 友盟社会化组件标识 */
	public static final String DESCRIPTOR = "jie_men_er";
	
	private int screenWidth;
	private List<View> views;
	private Bitmap mBitmap;
	/**
	 * Static so clearImageDetailData can reach it without an instance; each onCreate replaces it
	 * with a DAO bound to the newest activity.
	 */
	private static SisterImageDetailDao imageDetailDao;
	ImageCache newImageCache;
	private int tid;
	private int total;
	/**
	 * Static and shared: read from the "commentsCount" extra with its current value as the
	 * default, and shown again in onResume.
	 */
	public static int commentsCount=0;
	private ImageDownloader_new imageLoader;
	private String mFileName="";
	private HackyViewPager imagepager;
	private TextView img_total_num, img_page_num,comment_count_view;
	private EditText img_description;
	/**
	 * Page data in pager order; index i matches views.get(i), and both lists are filled together
	 * in getView or in requestFinishOK.
	 */
	private List<SisterImgDetailInfo> sister_img;
	private ImageView back;
	private String description_txt;
	private Button write_comment;
	/**
	 * Index of the page that image_page bound last; save, share and the post-download check in
	 * loadImage all read it.
	 */
	private int position;		//当前图片序号
	private View layout_detail_header, layout_detail_bottom, text_lin;
	
	//动画    
	public static TranslateAnimation animBottomIn = null;  
	/**
	 * The bottom bar's slide animations, rebuilt in onWindowFocusChanged; public and static so
	 * code outside this class can start them.
	 */
	public static TranslateAnimation animBottomOut = null;
	
	/** 分享窗体 */
	protected PopupWindow mSharePopup;
	/** 新浪微博 */
	View layoutSina;
	/** 腾讯微博 */
	View layoutTencentWeibo;
	/** 人人网 */
	View layoutRenRen;
	/** QQ空间 */
	View layoutQQSpace;
	/** 微信 */
	View layoutWeiXin;
	/** 微信朋友圈 */
	View layoutWeiXinCircle;
	private View layoutThirdParty; 
	/** 分享窗体高度（单位：像素） */
	protected int winViewHeight = 0;
	protected boolean isLoading;//图片是不是正在下载
	
    // 友盟社会化分享服务
    UMSocialService controller = null;
	/**
	 * The order matters: the loader, the views list and the DAO must exist before getView, because
	 * getView may call image_page at once when the DAO already holds rows. The share popup and the
	 * controller are made afterwards, which works because they are only used on click.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_detail);
		// tid defaults to 0 when the extra is missing; it keys both the DAO lookup and the list
		// request.
		tid = getIntent().getIntExtra("tid", 0);
		description_txt = getIntent().getStringExtra("description");
		Handler handler = new Handler();
		imageLoader = ImageDownloader_new.getInstance(this, handler);
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();		
		views = new ArrayList<View>();
		imageDetailDao = new SisterImageDetailDao(this);
		newImageCache = new ImageCache();
		getView();
		setLocal(this);

		/** 初始化分享弹出窗体 */
		initSharePopupWindow(R.layout.jm_cms_item_share_right_layout);
        controller = UMServiceFactory.getUMSocialService(DESCRIPTOR, RequestType.SOCIAL); 
        controller.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	
	/**
	 * Binds the views and the comment and back buttons, then picks the data source. DAO rows for
	 * tid build one inflated page per row at once. With no rows, the list is requested if NetUtil
	 * reports a network; otherwise an alert shows and the pager stays empty. The bottom bar starts
	 * GONE and becomes visible only once data exists.
	 */
	@SuppressLint("InlinedApi")
	public void getView() {		
		layout_detail_header = findViewById(R.id.layout_detail_header);
		layout_detail_bottom = findViewById(R.id.layout_detail_bottom);
		layout_detail_bottom.setVisibility(View.GONE);
		img_total_num = (TextView)findViewById(R.id.img_total_num);
		img_description = (EditText)findViewById(R.id.img_description);
		img_page_num = (TextView)findViewById(R.id.img_page_num);
		imagepager = (HackyViewPager) findViewById(R.id.vPager);
		text_lin=findViewById(R.id.text_lin);
		write_comment = (Button)findViewById(R.id.write_comment);
		write_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iComments = new Intent(ImageDetailActivity.this,ImageCommentsActivity.class);
				// tid arrives as an int extra but is passed on to the comments screen as a String.
				iComments.putExtra("tid", tid + "");
				startActivityForResult(iComments, 12220);
			}
		});
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageDetailActivity.this.finish();
			}
		});
		sister_img = imageDetailDao.getAllImageInfo(tid);
		if(!sister_img.isEmpty()) {
			layout_detail_bottom.setVisibility(View.VISIBLE);
			isLoading = false;
			for (int i = 0; i < sister_img.size(); i++) {
				View view = getLayoutInflater().inflate(R.layout.img_detail_list, null);
				views.add(view);
			}
			imagepager.setAdapter(new MainPagerAdapter(views));
			imagepager.setOnPageChangeListener(new MyOnPageChangeListener());
			image_page(0);
			img_total_num.setText(sister_img.size() + "");
		} else {
			if(NetUtil.hasNetwork(this)) {
				getImage_List();
			} else {
				alert("网络连接失败");
			}
		}
		//评论数更新 取得之前添加的评论
		commentsCount = getIntent().getIntExtra("commentsCount", commentsCount);
		comment_count_view = (TextView) findViewById(R.id.comment_count);
		comment_count_view.setText(commentsCount+"");
		
	}
	
	/**
	 * Rebuilds both animations on every focus change, gained or lost, from the bar's current
	 * height. A bar 120 px high slides in from 120 px below to 0, and out the reverse way; a bar
	 * never laid out gives 0 and no movement. Visibility switches at the start of the in-slide and
	 * the end of the out-slide, so the bar stays visible for the whole slide.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int layout_bottom_height = layout_detail_bottom.getHeight();
		animBottomIn = new TranslateAnimation(0, 0, layout_bottom_height, 0);
		animBottomIn.setDuration(300);

		animBottomOut = new TranslateAnimation(0, 0, 0, layout_bottom_height);
		animBottomOut.setDuration(300);	
		
		animBottomIn.setAnimationListener(new AnimationListener(){  
            @Override  
            public void onAnimationStart(Animation animation) {  
            	layout_detail_bottom.setVisibility(View.VISIBLE);  
            }  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
            @Override  
            public void onAnimationEnd(Animation animation) { 
            }  
        });
		
		animBottomOut.setAnimationListener(new AnimationListener(){  
	        @Override  
	        public void onAnimationStart(Animation animation) {
	        } 
	        @Override  
	        public void onAnimationRepeat(Animation animation) {  
	        }  
	        @Override  
	        public void onAnimationEnd(Animation animation) { 
	        	layout_detail_bottom.setVisibility(View.GONE);  
	        }  
	    });  
	}
	
	/**
	 * Keeps the text and the image in step with swipes by binding the page again on each
	 * selection; scroll events are ignored.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			image_page(position);
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * Binds a page. The counter shows position+1, so page 0 shows "1". A non-empty description is
	 * shown read-only; an empty one leaves text_lin as it was. Every call re-registers the back,
	 * share and save listeners, so the save handler always reads the position captured by the
	 * latest call.
	 */
	public void image_page(final int position) {
		this.position = position;
		img_page_num.setText((position+1) + "");
		String text=sister_img.get(position).getDescription();
		if(null!=text&&!text.equals("")){
			 img_description.setText(text);
			 img_description.setFocusable(false);
			 text_lin.setVisibility(View.VISIBLE);
		}else{
			 img_description.setFocusable(false);
		}
		// Each page view inflated from img_detail_list holds its own ScaleView and progress bar,
		// looked up by index in views.
		final ScaleView imageview =  (ScaleView) views.get(position).findViewById(R.id.image);
		final ProgressBar pbar = (ProgressBar)views.get(position).findViewById(R.id.pbar);
		pbar.setVisibility(View.VISIBLE);
		String pic_url = sister_img.get(position).getPic();
		// Only one download runs at a time. inDownloading sets isLoading and afterDownload clears
		// it, so a page selected meanwhile shows its progress bar and starts its download when
		// that download ends.
		if(!isLoading) {
			loadImage(imageview, pic_url, screenWidth, 0, pbar);
		}
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageDetailActivity.this.finish();
			}
		});
		final ImageView img_share = (ImageView) findViewById(R.id.img_share);
		img_share.setOnClickListener(new OnClickListener() {  
			@Override  
			public void onClick(final View v) {
				// Sharing needs a login: when the user is logged out, goLogin runs, and the popup
				// opens from continueDoBeforeLogin after the login succeeds.
				if(CMLoginInfoManager.getIntance().isLogin()){
					/** 分享弹出窗体 */
					showPopupWindow(v);
				}else{
					AccountManager.getInstance(ImageDetailActivity.this).goLogin(new ILoginSuccessDo() {
						@Override
						public void continueDoBeforeLogin() {
							showPopupWindow(v);
						}
					});
				}
			}  
		});
		final ImageView btnSave = (ImageView) findViewById(R.id.img_save);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving takes the bitmap from the loader's cache for the page URL, so a page
				// whose bitmap is not there, such as one still downloading, gets the "loading"
				// toast.
				if(DirectoryUtil.isExistSdcard()){
					String url = sister_img.get(position).getPic();
					mBitmap = imageLoader.getBitmapFromCache(url);
					if(mBitmap!=null){
						// Only the extension is kept: ".../abc.jpg" gives "abc.jpg", then
						// "<millis>.jpg", so repeated saves of the same picture get different file
						// names.
						mFileName = url.substring(url.lastIndexOf('/')+1);
						mFileName = System.currentTimeMillis()+"."+mFileName.substring(mFileName.lastIndexOf('.')+1);
						// Starts the base class's local-load path; loadLocal writes mBitmap under
						// this name, and its result comes back to requestFinishOK.
						ImageDetailActivity.this.startLoadLocal(0);
					} else{
						toast("正在加载，请稍候");
					}
				} else {
					toast(" 请检查SD卡 ");
				}
			}
		});
	}
	
	/**
	 * Starts an asynchronous download of picPath into view; itemWidth is not used here. The
	 * listener drives the progress bar and sets isLoading while bytes arrive. In afterDownload it
	 * shows the bitmap, falls back to the file cache on failure, and starts the current page if
	 * the user has moved on.
	 */
	public void loadImage(final ScaleView view, final String picPath, int itemWidth, int deafultPicType, final ProgressBar pbar) {
		imageLoader.download(picPath, view, false, 0, new DownlaodImageListener(deafultPicType) {

			@Override
			public void beforeDownload() {
			}

			@SuppressWarnings("deprecation")
			@Override
			public void inDownloading(int current, int total) {
				pbar.setVisibility(View.VISIBLE);
				pbar.setMax(total);
				pbar.setProgress(current);
				isLoading = true;
			}

			@Override
			public void afterDownload(Bitmap bitmap, int formType) {
				isLoading = false;
				if (bitmap != null && !bitmap.isRecycled()) {
					mBitmap = bitmap;
					pbar.setVisibility(View.GONE);
					// The page fills its frame before the bitmap is set; setView hands the header
					// and the bottom bar to the ScaleView.
					ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					view.setLayoutParams(lp);
					view.setImageBitmap(mBitmap);
					view.setView(layout_detail_header, layout_detail_bottom,ImageDetailActivity.this);
				} else {
					// 下载失败时尝试从文件缓存读取
					File file = ImageDownloader.fileCache
							.getFromFileCache(picPath);
					Bitmap bmp = null;
					try {
						// A missing cache file is ignored; an OutOfMemoryError while decoding
						// triggers a GC and leaves the view as it was.
						bmp = ImageDownloader
								.readBitMap(new FlushedInputStream(
										new FileInputStream(file)));
					} catch (FileNotFoundException e) {
					} catch (OutOfMemoryError e) {
						System.gc();
						e.printStackTrace();
					}
					if (bmp != null) {
						view.setImageBitmap(bmp);
					}
				}
				// 下载期间翻到的页现在开始下载
				if (views.get(position).findViewById(R.id.image) != view) {
					image_page(position);
				}
			}
		});
	}
	
	private void getImage_List() {
		// Network path only; the reply is handled in requestFinishOK under HTTP_SISTERDETAIL_IMG.
		sendRequest(HTTP_SISTERDETAIL_IMG, getDetailListRequestVo(), false);
	}
	
	/**
	 * 获取图片列表接口请求入参
	 */
	public RequestVo getDetailListRequestVo() {
		// tid is the only parameter, and the signature is computed from the same tid string.
		// SisterImgDetailParser turns the reply into the List<SisterImgDetailInfo> that
		// requestFinishOK casts.
		RequestVo rv = new RequestVo();
		rv.context = this;
		rv.requestUrl = R.string.get_sister_detail_img;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tid", tid + "");
		String signStr = tid+"";
		rv.requestDataMap = params;
		rv.sign = getAllParamSign(signStr, 2);
		SisterImgDetailParser parser = new SisterImgDetailParser();
		rv.jsonParser = parser;
		return rv;
	}
	
	/**
	 * 图片扫描
	 */
	public void allScan() {
		// The media scanner adds the newly saved picture (the file loadLocal wrote).
		MediaScannerConnection.scanFile(this, new String[] { DirectoryUtil.getSaveCmsPicPath() + mFileName }, null, null);
	}
	
	/**
	 * Two kinds of result arrive here. Any arg1 other than HTTP_SISTERDETAIL_IMG is treated as a
	 * save result: its obj is read as a Boolean, the loading dialog closes, and on success the new
	 * file is scanned. The picture-list reply builds the pages.
	 */
	@Override
	public void requestFinishOK(Message msg) {
		if (msg.arg1 != HTTP_SISTERDETAIL_IMG) {
			DialogUtil.closeLoadingDialog();
			boolean result = (Boolean) msg.obj;
			if (result) {
				allScan();
				toast("  保存成功 !  ");
			} else {
				toast("  保存失败 !  ");
			}
		}
		switch(msg.arg1){
		case HTTP_SISTERDETAIL_IMG:
									layout_detail_bottom.setVisibility(View.VISIBLE);
									isLoading = false;
									sister_img = ( List<SisterImgDetailInfo>) msg.obj;
									// Cache trimming: when the DAO already holds more than 200
									// rows across all items, delete() runs before the new rows are
									// added; 201 stored rows trigger it, 200 do not.
									if (imageDetailDao.getAllImageInfo().size() > 200) {
										imageDetailDao.delete();
									}
									// Inflates one page per item and stores each item under tid,
									// so the next visit to this tid loads from the DAO and skips
									// the network.
									for (int i = 0; i < sister_img.size(); i++) {
										View imageview = getLayoutInflater().inflate(R.layout.img_detail_list, null);
										views.add(imageview);
										imageDetailDao.add(sister_img.get(i).getId(), sister_img.get(i).getPic(),
												sister_img.get(i).getDescription(), sister_img.get(i).getComment_count(), tid);
									}
									imagepager.setAdapter(new MainPagerAdapter(views));
									imagepager.setOnPageChangeListener(new MyOnPageChangeListener());
									// An empty reply gives an empty pager and a total of "0" with
									// no page bound, because image_page(0) would index an empty
									// list.
									if (!sister_img.isEmpty()) {
										image_page(0);
									}
									img_total_num.setText(sister_img.size() + "");
									break;
		}
		
	}
	/**
	 * 清除图片详情缓存
	 */
	public static void clearImageDetailData(){
		// Does nothing until an activity has created the DAO; after that it uses the DAO of the
		// latest activity.
		if(imageDetailDao != null){
			imageDetailDao.delete();
		}
	}
	// 回调失败
	@Override
	public void requestFinishError(Message msg) {
		// Both failure callbacks only close the loading dialog; the pages stay as they were.
		DialogUtil.closeLoadingDialog();
	}

	@Override
	public void requestFail(Message msg) {
		DialogUtil.closeLoadingDialog();
	}
	
	
	/**
	 * 初始化分享弹出窗体
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	protected void initSharePopupWindow(int resid) {
		// Builds the share window once, from onCreate; each platform row calls authAccount with
		// its SHARE_MEDIA value.
		View winView = getLayoutInflater().inflate(resid, null);
		winView.findViewById(R.id.lin).getBackground().setAlpha(190);
		layoutSina = winView.findViewById(R.id.layoutSina);
		layoutSina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.SINA);
			}
		});

		layoutTencentWeibo = winView.findViewById(R.id.layoutTencentWeibo);
		layoutTencentWeibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.TENCENT);
			}
		});

		layoutRenRen = winView.findViewById(R.id.layoutRenRen);
		layoutRenRen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.RENREN);
			}
		});

		layoutQQSpace = winView.findViewById(R.id.layoutQQSpace);
		layoutQQSpace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.QZONE);
			}
		});

		layoutWeiXin = winView.findViewById(R.id.layoutWeiXin);
		layoutWeiXin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.WEIXIN);
			}
		});

		layoutWeiXinCircle = winView.findViewById(R.id.layoutWeiXinCircle);
		layoutWeiXinCircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				authAccount(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});
		
		layoutThirdParty = winView.findViewById(R.id.layoutThirdParty);

		mSharePopup = new PopupWindow(winView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Setting a background drawable together with outside-touchable lets a touch outside the
		// window dismiss it.
		mSharePopup.setBackgroundDrawable(new BitmapDrawable());
		mSharePopup.setOutsideTouchable(true);
		// 计算弹出窗体高度
		winViewHeight = layoutThirdParty.getLayoutParams().height;
		// 更新
		mSharePopup.update(); 
		mSharePopup.setTouchable(true);
		mSharePopup.setFocusable(true);
	}

	/**
	 * 显示分享弹出窗体
	 * @param view 当前弹出窗体依赖于改view
	 */
	protected void showPopupWindow(View view) {
		// Opens the window above the anchor by the stored height: an anchor at y 1000 with
		// winViewHeight 300 puts the window's top at y 700. A click while the window shows does
		// nothing.
		if (!mSharePopup.isShowing()) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			mSharePopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]-winViewHeight);
		}
	}
	
	/**
	 * 第三方账号授权
	 * @param shareMedia	需要认证的平台
	 */
	@SuppressLint("ShowToast")
	protected void authAccount(final SHARE_MEDIA shareMedia) { 
		//如果是微信，不需要授权，直接传递相关信息
		if(shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE){
			// WeChat and WeChat Moments skip the OAuth check. The controller is configured with
			// the app id and a content URL that carries tid, with a fixed title for WeChat and the
			// description as the Moments title; then the share starts.
			final String appId = "YOUR_WEIXIN_APP_ID";
			final String contentUrl= "http://api.sharing.example/app/detail/get.json?id="+tid;
			if(shareMedia == SHARE_MEDIA.WEIXIN){
				controller.getConfig().supportWXPlatform(this, appId, contentUrl).setWXTitle("来自示例应用分享");
			}else{
				UMWXHandler handler = controller.getConfig().supportWXCirclePlatform(this, appId, contentUrl);
				handler.setCircleTitle(description_txt);
			}
			shareCms(shareMedia);
			
		}else{ 
			// Other platforms share at once if AuthUtil reports a stored authorization, otherwise
			// after authSuccess; authFail only shows a toast.
			if (AuthUtil.isOauthed(shareMedia, this)) {
				// 已授权
				shareCms(shareMedia);
			} else {
				// 授权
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
	 * 分享cms内容到各大平台
	 * @param shareMedia 分享到的平台
	 */
	@SuppressLint("ShowToast")
	protected void shareCms(final SHARE_MEDIA shareMedia) {
		// The text is the description plus a per-platform suffix. Tencent and Sina get the link
		// and an account mention, other non-WeChat platforms get only the link, and WeChat gets
		// nothing; the current page's picture URL is sent with it.
		String content = description_txt;

		// 添加分享特征码部分
		if (shareMedia.toString().equals("tencent")) {
			content += "http://www.sharing.example/ " + "@sample_account";
		} else if (shareMedia.toString().equals("sina")) {
			content += "http://www.sharing.example/ " + "@示例应用";
		} else if(shareMedia != SHARE_MEDIA.WEIXIN && shareMedia != SHARE_MEDIA.WEIXIN_CIRCLE){
			content += "http://www.sharing.example/";  
		}
		AuthUtil.share(shareMedia, this, new ShareListener() {
			@Override
			public void startShare() {
				// Progress toasts are suppressed for both WeChat platforms.
				if(shareMedia != SHARE_MEDIA.WEIXIN && shareMedia != SHARE_MEDIA.WEIXIN_CIRCLE){
					toast("开始转发");
				}
			}

			@Override
			public void shareSuccess() {
				if(shareMedia != SHARE_MEDIA.WEIXIN && shareMedia != SHARE_MEDIA.WEIXIN_CIRCLE){
					toast("转发成功");
				}
			}

			@Override
			public void shareFail() {
				if(shareMedia != SHARE_MEDIA.WEIXIN && shareMedia != SHARE_MEDIA.WEIXIN_CIRCLE){
					toast("转发失败");
				}
			}
		}, content, sister_img.get(position).getPic());
	}
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // super runs first; then the Sina SSO handler registered in onCreate receives the
		 // callback, but only for request code 64132.
		 super.onActivityResult(requestCode, resultCode, data);
		 // 新浪SSO授权回调
         UMSsoHandler ssoHandler = controller.getConfig().getSinaSsoHandler();
         if(ssoHandler != null && requestCode == 64132){
             ssoHandler.authorizeCallBack(requestCode, resultCode, data);
         }
	}
	@Override
	public Object loadLocal() {
		try {
			if(mBitmap!=null&&!mBitmap.isRecycled()){
				return FileUtils.saveBitmapToFile(DirectoryUtil.getSaveCmsPicPath() + mFileName, mBitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		// Reads commentsCount on every return to this screen, so a change made to the static field
		// while another activity was on top shows here.
		super.onResume();
		total=commentsCount;
		comment_count_view.setText(commentsCount+"");
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Recycles each bitmap that newImageCache holds for the items' URLs, skipping null URLs
		// and bitmaps already recycled.
		super.onDestroy();
		
		if(sister_img != null){
			for(int i = 0; i < sister_img.size(); i++){
				String pic_url = sister_img.get(i).getPic();
				if(pic_url != null){
					Bitmap bitmap = newImageCache.getBitmapFromCache(pic_url);
					if(bitmap != null && !bitmap.isRecycled()){
						bitmap.recycle();
						System.gc();
					}
				}
			}
		}
	
	}
   
}
