/*
 * Shows a user's profile header (avatar, cover, nickname, age, star sign, sex icon, points) above
 * a paged list of that user's posts. onCreate works out target_id, builds the views and requests
 * the first page. The idle-scroll listener asks for later pages by moving start_index forward by
 * page_size, and the failure handlers move it back. Replies reach requestFinishOK or a failure
 * handler, keyed by msg.arg1. On one's own profile, taps open dialogs or EditUserInfoActivity;
 * picked images come back through onActivityResult or onResume, are shown at once and uploaded,
 * with the static tag and bitmaps recording which image and what was chosen.
 */
package com.obvevo.recreation;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevo.recreation.adapter.MyCmsAdapter;
import com.obvevo.recreation.cminterface.IBindEvent;
import com.obvevo.recreation.customview.PullDownView;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.MyCmsStatusInfo;
import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.MyCmsParser;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.threads.IPostFinish;
import com.obvevo.recreation.util.BitmapUtil;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.Constant;
import com.obvevo.recreation.util.DataValidate;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.DownlaodImageListener;
import com.obvevo.recreation.util.EditTextFocusListener;
import com.obvevo.recreation.util.EditTextWatcher;
import com.obvevo.recreation.util.FileUtils;
import com.obvevo.recreation.util.HeadImageDownloader;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.StringUtil;
import com.obvevo.recreation.util.UpdatePhotoUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PullDownView.RefreshListener so the pull-down view calls onRefresh. The list data,
 * adapter, request helpers and action and cache maps used below come from MyCmsBaseActivity.
 */
public class UserInfoActivity extends MyCmsBaseActivity implements PullDownView.RefreshListener {

	/**
	 * dia_txt points at the title of whichever edit dialog was bound last; the other views are
	 * header views found in getView.
	 */
	private TextView xing_zuo, age, edit_nick, leftpoint_text, dia_txt;

	private ImageView image_bg, photo, sex_img;

	private View user_presentation, nick_lin, photo_lin, back;

	private View vPage_load, vLoading, vFail, progress, nomoredate_text;

	private PullDownView mRefreshableView;

	/**
	 * d_imageBg and d_photo are built once and shown again on later taps; d_nick is rebuilt on
	 * every nickname edit.
	 */
	private Dialog d_imageBg, d_photo, d_nick;

	/**
	 * Decimal form of my_id, sent as uid in the nickname request; it stays empty when nobody is
	 * logged in.
	 */
	private String uid = "";

	/**
	 * refresh() sets this to the id of the first loaded post, or zero when the list is empty. The
	 * scroll listener sets it to the id of the last post before it loads the next page.
	 */
	private int cmsId = 0;

	/**
	 * Static switch read by onActivityResult: 0 means the picked image is a new avatar and 1 a new
	 * cover. updtePhoto and updteImageBg set it before they open their dialogs. Because it is
	 * static, every instance of this activity shares it.
	 */
	public static int tag = 0;

	/**
	 * The last avatar and cover the user picked, kept statically so that a later visit to one's
	 * own profile shows them instead of downloading head or cover again.
	 */
	public static Bitmap photo_bitmap, background_bitmap;

	private View headerView, footerView;

	private View title_lay;

	private int screenWidth;

	private int screenHeight;

	/**
	 * Point total from the last list reply. uploadPhoto adds a reward to it for display but does
	 * not store the sum back here.
	 */
	private int left_point;

	private String head;

	/**
	 * Placeholder bitmap for setImage, shared by every download: cover views get system_image_1
	 * and the avatar gets none.
	 */
	private Bitmap bmpPhoto;

	private CMUserInfo info;

	private View vNone;

	/**
	 * Holds GET_DATA_REFRESH or GET_DATA_NEXT_PAGE for the list request in flight; retryFailedPage
	 * rolls back only next-page loads.
	 */
	private int refresh = 1;

	private final int GET_DATA_REFRESH = 1, GET_DATA_NEXT_PAGE = 0;

	/**
	 * Request code for the post list. It comes back in msg.arg1, so requestFinishOK and
	 * retryFailedPage can tell this reply from the nickname update.
	 */
	private final int HTTP_MYCMS_LIST = 11101;

	private final int PAGE_SIZE = 10;

	private RequestVo pullListReqVo = null;

	/**
	 * True while a list page is in flight; the scroll listener starts no new page while it is set.
	 */
	private boolean isLoading = false;

	/**
	 * Set when a page returns fewer than page_size items. The scroll listener then shows the
	 * no-more-data footer instead of sending a request. refresh() clears it.
	 */
	private boolean nomoredata = false;

	/**
	 * Age text taken from the intent, replaced by the computed age whenever a birthday is shown.
	 */
	private String myAge;

	/**
	 * 1-based offset of the page being requested, advanced and rolled back by page_size (10).
	 * Pages therefore start at 1, 11, 21 and so on.
	 */
	private int start_index = 1, page_size = 10;

	public static final int CITY_REQUEST_CODE = 10001;

	/**
	 * Serves as the request code when EditUserInfoActivity is opened and as the result code
	 * onActivityResult checks for edited profile data.
	 */
	public static final int EDIT_USER_INFO = 68;

	/**
	 * Request codes for profile updates. UPDATE_NICK marks the nickname request, so
	 * requestFinishOK applies the new name when the request succeeds.
	 */
	public static final int UPDATE_NICK = 700;

	public static final int UPDATE_PHOTO = 701;

	public static final int UPDATE_SEX = 702;

	public static final int UPDATE_CITY = 703;

	public static final int UPDATE_BIRTHDAY = 704;

	public static final int UPDATE_QQ = 705;

	public static final int UPDATE_PHONE_SEND = 706;

	public static final int UPDATE_PHONE_UPDATE = 710;

	public static final int UPDATE_PHONE_CHECK = 709;

	public static final int UPDATE_EMAIL_SEND = 711;

	public static final int UPDATE_EMAIL_CHECK = 712;

	public static final int UPDATE_EMAIL_UPDATE = 713;

	public static final int SUBMIT_FRIND_ID = 714;

	public ImageView ivEditUserInfo = null;

	protected HeadImageDownloader headimageLoader;

	/**
	 * Uid whose profile is shown; -1 until onCreate resolves it. Own-profile features compare it
	 * with my_id.
	 */
	private int target_id = -1;

	/**
	 * Uid of the logged-in user, or 0 when nobody is logged in. If no target_id was given in that
	 * case, target_id stays -1 and never equals my_id, so the edit actions stay off.
	 */
	private int my_id = 0;

	/**
	 * Read from the intent and sent unchanged as user_type in every list request.
	 */
	private int user_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The ids are worked out before the views are built because getView's listeners and the
		// first getCmsData both depend on target_id and my_id.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.userinfo_cms_list);
		headimageLoader = HeadImageDownloader.getInstance(this);
		info = CMLoginInfoManager.getIntance().getCMUserInfo();
		myAge = getIntent().getStringExtra("myAge");
		// 获取屏幕宽度高度
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		if (info != null) {
			my_id = info.getUid();
			uid = my_id + "";
		}
		user_type = getIntent().getIntExtra("user_type", 0);
		target_id = getIntent().getIntExtra("target_id", -1);
		// An intent without target_id means the logged-in user's own profile; when nobody is
		// logged in, target_id stays -1.
		if (target_id == -1 && info != null) {
			target_id = my_id;
		}
		getView();
		bindEvent();
		// Fills the inherited action map on a separate thread, for the logged-in user or for -1
		// when logged out, while the first page is requested.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取所有动作的列表
				if (CMLoginInfoManager.getIntance().isLogin()) {
					actionMap = daoAction.getAllAction(CMLoginInfoManager.getIntance().getUserId());
				} else {
					actionMap = daoAction.getAllAction(-1);
				}
			}

		}).start();
		// start_index is still 1 here, so this requests the first page.
		getCmsData();
	}

	public void getView() {
		// Wires the header (profile fields) and footer (paging indicator) into the list and starts
		// in the loading state: only vLoading is visible, and the list stays hidden until a reply
		// arrives. The header takes list position 0, which the scroll listener allows for.
		mRefreshableView = (PullDownView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
		footerView = getLayoutInflater().inflate(R.layout.loading_merge, null);
		headerView = getLayoutInflater().inflate(R.layout.userinfo_cms_header, null);
		xing_zuo = (TextView) headerView.findViewById(R.id.xing_zuo);
		age = (TextView) headerView.findViewById(R.id.age);
		user_presentation = headerView.findViewById(R.id.user_presentation);
		image_bg = (ImageView) headerView.findViewById(R.id.image_bg);
		image_bg.setOnClickListener(new BtnClickListener());
		edit_nick = (TextView) headerView.findViewById(R.id.edit_nick);
		leftpoint_text = (TextView) headerView.findViewById(R.id.totalpoint);
		photo = (ImageView) headerView.findViewById(R.id.photo);
		photo.setBackgroundResource(R.drawable.gb_action_default_login_photo);
		photo.setOnClickListener(new BtnClickListener());
		sex_img = (ImageView) headerView.findViewById(R.id.sex_img);
		photo_lin = headerView.findViewById(R.id.photo_lin);
		nick_lin = headerView.findViewById(R.id.nick_lin);
		nick_lin.setOnClickListener(new BtnClickListener());
		title_lay = findViewById(R.id.title_lay);
		back = findViewById(R.id.back);
		back.setOnClickListener(new BtnClickListener());
		pullList = (ListView) findViewById(R.id.main_list);
		vPage_load = footerView.findViewById(R.id.loading);
		vLoading = findViewById(R.id.first_loading);
		vNone = findViewById(R.id.ll_fail_no_data);
		vFail = findViewById(R.id.layoutFail);
		progress = footerView.findViewById(R.id.progress);
		nomoredate_text = footerView.findViewById(R.id.nomoredate_text);
		// The header and footer must be added here, before requestFinishOK or requestFinishError
		// sets the adapter; older ListView versions reject addHeaderView after setAdapter.
		pullList.addHeaderView(headerView);
		pullList.addFooterView(footerView);
		pullList.setDividerHeight(0);
		vLoading.setVisibility(View.VISIBLE);
		vPage_load.setVisibility(View.GONE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.GONE);
		pullList.setVisibility(View.GONE);
		ivEditUserInfo = (ImageView) findViewById(R.id.ivEditUserInfo);
		ivEditUserInfo.setOnClickListener(new BtnClickListener());
	}

	public void showUserInfo(String head, String nick_name, String cover, String birthday, int sex, int left_point) {
		// Fills the header from one list reply. Age is the current calendar year minus the
		// birthday's year, whatever the month, so a birth year 25 years back shows 25. A
		// difference that is not positive, or a missing birthday, shows 0.
		leftpoint_text.setText(left_point + "");
		edit_nick.setText(nick_name);
		if (birthday != null && !birthday.equals("")) {
			String year = StringUtil.getYear(birthday);
			int birthday_year = Integer.parseInt(year);
			Calendar cal = Calendar.getInstance();
			int year_now = cal.get(Calendar.YEAR);
			myAge = (year_now - birthday_year) + "";
			if (Integer.parseInt(myAge) > 0) {
				age.setText(myAge + "岁");
			} else {
				age.setText("0岁");
			}
		} else {
			age.setText("0岁");
		}
		// 设置图像
		if (photo_bitmap != null && target_id == my_id) {
			photo.setImageBitmap(photo_bitmap);
			photo.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			setImage(head, photo);
		}
		if (background_bitmap != null && target_id == my_id) {
			image_bg.setImageBitmap(background_bitmap);
			image_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			setImage(cover, image_bg);
		}
		// Sex codes 0 and 1 both give the male icon and 2 the female one; any other value leaves
		// the icon as it was.
		if (sex == 0) {
			sex_img.setImageResource(R.drawable.p_sex_man);
		}
		if (sex == 1) {
			sex_img.setImageResource(R.drawable.p_sex_man);
		}
		if (sex == 2) {
			sex_img.setImageResource(R.drawable.p_sex_woman);
		}
		// Unlike the age branch above, this call has no guard, so birthday must be a non-empty
		// string that StringUtil can split into numeric month and day.
		setXingZuo(birthday);
	}

	/**
	 * 设置星座
	 */
	private void setXingZuo(String birthday) {
		// Maps month and day to a star-sign name by trying the ranges in order, so the first
		// matching branch wins; for example, month 12, day 22 matches the 射手座 branch before the
		// 魔蝎座 one. A pair that matches nothing, such as month 0, leaves the previous text.
		int month = Integer.parseInt(StringUtil.getMonth(birthday));
		int day = Integer.parseInt(StringUtil.getDay(birthday));
		if (month == 3 && day >= 21 || month == 4 && day <= 19) {
			xing_zuo.setText("白羊座");
		} else if (month == 4 && day >= 20 || month == 5 && day <= 20) {
			xing_zuo.setText("金牛座");
		} else if (month == 5 && day >= 21 || month == 6 && day <= 21) {
			xing_zuo.setText("双子座");
		} else if (month == 6 && day >= 22 || month == 7 && day <= 22) {
			xing_zuo.setText("巨蟹座");
		} else if (month == 7 && day >= 23 || month == 8 && day <= 22) {
			xing_zuo.setText("狮子座");
		} else if (month == 8 && day >= 23 || month == 9 && day <= 22) {
			xing_zuo.setText("处女座");
		} else if (month == 9 && day >= 23 || month == 10 && day <= 23) {
			xing_zuo.setText("天秤座");
		} else if (month == 10 && day >= 24 || month == 11 && day <= 22) {
			xing_zuo.setText("天蝎座");
		} else if (month == 11 && day >= 23 || month == 12 && day <= 23) {
			xing_zuo.setText("射手座");
		} else if (month == 12 && day >= 22 || month == 1 && day <= 19) {
			xing_zuo.setText("魔蝎座");
		} else if (month == 1 && day >= 20 || month == 2 && day <= 18) {
			xing_zuo.setText("水瓶座");
		} else if (month == 2 && day >= 19 || month == 3 && day <= 20) {
			xing_zuo.setText("双鱼座");
		}
	}

	private void setImage(String url, final ImageView view) {
		// Downloads url into view through the shared HeadImageDownloader. If the bitmap comes back
		// with formType 0, it fades in from alpha 0.1 over 300 ms; any other formType is set at
		// once. A null bitmap leaves whatever beforeDownload put there.
		headimageLoader.download(url, view, false, 0, new DownlaodImageListener(0) {
			@Override
			public void beforeDownload() {
				bmpPhoto = null;

				// Only views other than the avatar get a placeholder; for the avatar bmpPhoto
				// stays null and only the background is cleared.
				if (view != photo) {
					bmpPhoto = BitmapFactory.decodeResource(getResources(),
							R.drawable.system_image_1);
				}
				view.setBackgroundDrawable(null);
				if (bmpPhoto != null) {
					view.setImageBitmap(bmpPhoto);
					view.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}

			@Override
			public void afterDownload(Bitmap bmp, int formType) {
				if (bmp != null) {
					if (formType == 0) {
						view.setBackgroundDrawable(null);

						AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
						animation.setDuration(300);
						view.setImageBitmap(bmp);
						view.setScaleType(ImageView.ScaleType.CENTER_CROP);
						view.startAnimation(animation);
					} else {
						view.setImageBitmap(bmp);
						view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only one's own profile takes the star sign from the logged-in user, whose birthday may
		// have been edited meanwhile.
		if (CMLoginInfoManager.getIntance().isLogin() && target_id == my_id) {
			setXingZuo(CMLoginInfoManager.getIntance().getCMUserInfo().getBirthday());
		}
	}

	/**
	 * 修改背景图片
	 */
	private void updteImageBg() {
		// Must be set before the pick, because onActivityResult reads tag to treat the returned
		// image as a cover, not an avatar.
		tag = 1;
		// The dialog is built on the first call and reused; later calls show it again.
		if (d_imageBg == null) {
			d_imageBg = DialogUtil.getCustomDialog_event(UserInfoActivity.this,
					R.layout.gb_edit_user_photo_layout, new IBindEvent() {

						@Override
						public void bindEvent(View view) {
							dia_txt = (TextView) view.findViewById(R.id.dia_txt);
							dia_txt.setText("修改背景图");
							View sys_img = view.findViewById(R.id.system_image);
							sys_img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A built-in image is picked in SystemImageActivity, and the
									// choice comes back through its static sys_image_tag, which
									// onResume consumes, not through onActivityResult.
									Intent intent = new Intent(UserInfoActivity.this,
											SystemImageActivity.class);
									startActivity(intent);
									d_imageBg.dismiss();
								}
							});
							View start_camera = view.findViewById(R.id.start_camera);
							start_camera.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Camera and album picks come back through onActivityResult,
									// where tag (1 here) selects the cover path.
									UpdatePhotoUtil.startCamera(UserInfoActivity.this);
									d_imageBg.dismiss();
								}
							});
							View start_album = view.findViewById(R.id.start_album);
							start_album.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									UpdatePhotoUtil.startAlbum(UserInfoActivity.this);
									d_imageBg.dismiss();
								}
							});
							Button cancel = (Button) view.findViewById(R.id.photo_cancel);
							cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									d_imageBg.dismiss();
								}
							});
						}
					});
		} else {
			d_imageBg.show();
		}
	}

	/**
	 * 修改头像
	 */
	private void updtePhoto() {
		// Marks the next picked image as an avatar. The dialog reuses the cover dialog's layout
		// with the built-in image choice hidden, so avatars come from camera or album.
		tag = 0;
		if (d_photo == null) {
			d_photo = DialogUtil.getCustomDialog_event(UserInfoActivity.this,
					R.layout.gb_edit_user_photo_layout, new IBindEvent() {

						@Override
						public void bindEvent(View view) {
							dia_txt = (TextView) view.findViewById(R.id.dia_txt);
							dia_txt.setText("修改头像");
							view.findViewById(R.id.system_image).setVisibility(View.GONE);
							View start_camera = view.findViewById(R.id.start_camera);
							start_camera.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									UpdatePhotoUtil.startCamera(UserInfoActivity.this);
									d_photo.dismiss();
								}
							});
							View start_album = view.findViewById(R.id.start_album);
							start_album.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									UpdatePhotoUtil.startAlbum(UserInfoActivity.this);
									d_photo.dismiss();
								}
							});
							Button cancel = (Button) view.findViewById(R.id.photo_cancel);
							cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									d_photo.dismiss();
								}
							});
						}
					});
		} else {
			d_photo.show();
		}
	}

	/**
	 * 修改昵称
	 */
	private void updateNick() {
		// Unlike the image dialogs, this one is rebuilt on every call. It is filled with the
		// current nickname and capped at 10 characters by an InputFilter.
		d_nick = DialogUtil.getCustomDialog_event(UserInfoActivity.this,
				R.layout.gb_edit_user_txt_layout, new IBindEvent() {

					@Override
					public void bindEvent(View view) {
						final EditText edit = (EditText) view.findViewById(R.id.txt_et);
						edit.setText(edit_nick.getText().toString());
						final LinearLayout text_cancle = (LinearLayout) view
								.findViewById(R.id.ivCancelInput);
						text_cancle.setVisibility(View.INVISIBLE);
						edit.setOnFocusChangeListener(new EditTextFocusListener(edit, text_cancle));
						edit.addTextChangedListener(new EditTextWatcher(edit, text_cancle));
						InputFilter[] filters = { new InputFilter.LengthFilter(10) };
						edit.setFilters(filters);
						dia_txt = (TextView) view.findViewById(R.id.dia_txt);
						dia_txt.setText("修改昵称");
						Button ok = (Button) view.findViewById(R.id.txt_ok);
						ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String new_nick = edit.getText().toString();
								new_nick = new_nick.trim();
								// The trimmed name is checked with DataValidate against the range
								// 2 to 10. If it fails, a toast appears and the dialog stays open.
								if (!DataValidate
										.strLengIsInRange(
												new_nick,
												2,
												10)) {
									toast("请输入2-10个字的新昵称");
								} else {
									d_nick.dismiss();
									// The pending name is kept in the view's tag. requestFinishOK
									// copies it into the text and the login info only when
									// UPDATE_NICK succeeds, so a failed request leaves the old
									// name on screen.
									edit_nick.setTag(new_nick);
									DialogUtil.showLoadingDialog(UserInfoActivity.this,
											getString(R.string.gb_edit_userinfo_txt_title_str));
									sendRequest(UPDATE_NICK, getRequestVo(edit), false);
								}
							}
						});
						ImageView cancel = (ImageView) view.findViewById(R.id.txt_cancel);
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								d_nick.dismiss();
							}
						});
					}
				});
	}

	public RequestVo getRequestVo(EditText edit) {
		// Builds the nickname update request; info must be non-null here because its session id is
		// read. The sign is computed over uid followed by the URL-encoded nickname, while the
		// nickname parameter holds the raw text. UTF-8 support is required on every Java platform,
		// so the catch branch is not reached in practice.
		RequestVo request = new RequestVo();

		try {
			request.context = UserInfoActivity.this;
			request.requestUrl = R.string.update_nick_url;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("seid", info.getSessionId());
			String new_nick = null;
			new_nick = URLEncoder.encode(edit.getText().toString(), "UTF-8");
			params.put("nickname", edit.getText().toString());
			String signStr = uid + new_nick;
			request.sign = getAllParamSign(signStr, 2);
			request.requestDataMap = params;
			request.jsonParser = new TextParser();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 上传背景图像
	 */
	public void uploadImgaeBg(File imageFile, final Bitmap bitmap) {
		// Posts the cover file to account!cover.open with device details, seid and a sign over uid
		// plus the fixed name imgbg.png. On success, the cover URL in result.cover goes into the
		// login info and the given bitmap is shown. On failure, the loading dialog closes, and a
		// toast appears only when a network is present. Any exception while the request is built
		// is printed and swallowed.
		try {
			// Read again so that the uid and session are current at upload time.
			info = CMLoginInfoManager.getIntance().getCMUserInfo();
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", info.getUid() + "");
			params.put("name", "imgbg.png");
			NewParamsInfo newParams = CommonUtil.getNewParamsInfo(this);
			params.put("brand", newParams.getBrand());
			// Only the model is URL-encoded; the other device fields are sent as they are.
			params.put("model", URLEncoder.encode(newParams.getModel()));
			params.put("os_version", newParams.getOs_version());
			params.put("app_version", newParams.getApp_version());
			params.put("app_code", newParams.getApp_code() + "");
			String sign = getAllParamSign(info.getUid() + "imgbg.png", 2);
			params.put("sign", sign);
			params.put("seid", info.getSessionId());
			IPostFinish fUplaod = new IPostFinish() {
				@Override
				public void success(String data) {
					if (data != null) {
						DialogUtil.closeLoadingDialog();
						try {
							String head_str = new JSONObject(data).getString("result");
							String cover = new JSONObject(head_str).getString("cover");
							info.setCover(cover);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						image_bg.setImageBitmap(bitmap);
						image_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}

				@Override
				public void fail(String data) {
					DialogUtil.closeLoadingDialog();
					if (NetUtil.hasNetwork(UserInfoActivity.this)) {
						toast("背景修改失败请稍后再试");
					}
				}
			};
			FileUtils.uploadFile(imageFile, UserInfoActivity.this, params, fUplaod,
					"account!cover.open");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传头像
	 */
	public void uploadPhoto(File imageFile) {
		try {
			// Works like uploadImgaeBg but posts to account!head.open, signs over uid alone and
			// sends no name field. The reply's result carries head_url, totalpoint and thispoint.
			info = CMLoginInfoManager.getIntance().getCMUserInfo();
			String sign = getAllParamSign(info.getUid() + "", 2);
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", info.getUid() + "");
			NewParamsInfo newParams = CommonUtil.getNewParamsInfo(this);
			params.put("brand", newParams.getBrand());
			params.put("model", URLEncoder.encode(newParams.getModel()));
			params.put("os_version", newParams.getOs_version());
			params.put("app_version", newParams.getApp_version());
			params.put("app_code", newParams.getApp_code() + "");
			params.put("sign", sign);
			params.put("seid", info.getSessionId());
			IPostFinish fUplaod = new IPostFinish() {
				@Override
				public void success(String data) {
					if (data != null) {
						DialogUtil.closeLoadingDialog();
						try {
							String head_str = new JSONObject(data).getString("result");
							JSONObject head_json = new JSONObject(head_str);
							String head_url = head_json.getString("head_url");
							info.setHead(head_url);
							// The new head URL is downloaded into the avatar, and the
							// login-success action is broadcast after info holds the new head.
							setImage(head_url, photo);
							Intent intent = new Intent("com.obvevo.recreation.login.success");
							sendBroadcast(intent);
							int total_point = head_json.getInt("totalpoint");
							int thispoint = head_json.getInt("thispoint");
							// Stored points become the total plus this upload's reward. The header
							// shows left_point plus the reward, so 50 with a reward of 5 shows 55;
							// a zero reward gives no toast and no change.
							info.setPoint(total_point + thispoint);
							if (thispoint != 0) {
								toast("上传成功,获得" + thispoint + "个姐闷儿币");
								leftpoint_text.setText((left_point + thispoint) + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void fail(String data) {
					DialogUtil.closeLoadingDialog();
					NetUtil.hasNetwork(UserInfoActivity.this);
				}
			};
			FileUtils.uploadFile(imageFile, UserInfoActivity.this, params, fUplaod,
					"account!head.open");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取回调的图片的bitmap
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// tag decides how UpdatePhotoUtil reads the result: true for an avatar, false for a cover.
		Bitmap bitmap = null;
		if (tag == 0) {// 头像
			bitmap = UpdatePhotoUtil.receiveBitmapInActivityResult(requestCode, data,
					UserInfoActivity.this, resultCode, true);
		} else if (tag == 1) {// 背景图像
			bitmap = UpdatePhotoUtil.receiveBitmapInActivityResult(requestCode, data,
					UserInfoActivity.this, resultCode, false);
		}
		// 更改头像和背景图片
		if (bitmap != null) {
			File file = FileUtils.saveMyBitmap(bitmap, UserInfoActivity.this);
			// An avatar is uploaded only for request code 13, from a second file holding a copy
			// scaled and compressed to 100 by 100. The screen and the static cache get the
			// full-size bitmap. A cover is uploaded from the first saved file whatever the request
			// code.
			if (tag == 0 && requestCode == 13) {
				Bitmap tmpBitmap = BitmapUtil.bitmapZoomAndCompress(file.getAbsolutePath(), 100, 100);
				file = FileUtils.saveMyBitmap(tmpBitmap, UserInfoActivity.this);
				uploadPhoto(file);
				AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
				animation.setDuration(300);
				photo.setImageBitmap(bitmap);
				photo.setScaleType(ImageView.ScaleType.FIT_XY);
				photo.startAnimation(animation);
				photo_bitmap = bitmap;
			}
			if (tag == 1) {
				uploadImgaeBg(file, bitmap);
				AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
				animation.setDuration(300);
				image_bg.setImageBitmap(bitmap);
				image_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image_bg.startAnimation(animation);
				background_bitmap = bitmap;
			}
		}
		// Result code 110 closes this screen as well.
		if (resultCode == 110) {
			finish();
		}

		// When the comments screen returns a total, the inherited vh and currInfo and the cached
		// comment_count are updated; a total of 0 changes nothing.
		if (resultCode == CMSCommentsActivity.HTTP_LIST) {
			int total = data.getIntExtra("total", 0);
			if (total != 0) {
				vh.tvComments.setText(total + "");// 更新总的评论数
				daoCache.update(currInfo.getCms_id(), "comment_count", total + "");
				currInfo.setComment_count(total);
			}
		}

		// Edited profile data: sex '男' or an empty string gives the male icon and '女' the female
		// one. Age and star sign are recomputed the same way showUserInfo does.
		if (resultCode == EDIT_USER_INFO) {
			Bundle extras = data.getExtras();
			edit_nick.setText(extras.getString("nickName").toString());
			String sex = extras.getString("sex");
			if (sex.equals("男") || sex.equals("")) {
				sex_img.setImageResource(R.drawable.p_sex_man);
			}
			if (sex.equals("女")) {
				sex_img.setImageResource(R.drawable.p_sex_woman);
			}
			String birthday = extras.getString("birthday");
			if (birthday != null && !birthday.equals("")) {
				String year = StringUtil.getYear(birthday);
				int birthday_year = Integer.parseInt(year);
				Calendar cal = Calendar.getInstance();
				int year_now = cal.get(Calendar.YEAR);
				myAge = (year_now - birthday_year) + "";
				if (Integer.parseInt(myAge) > 0) {
					age.setText(myAge + "岁");
				} else {
					age.setText("0岁");
				}
			} else {
				age.setText("0岁");
			}
			setXingZuo(birthday);
			// The cached avatar is put back on one's own profile.
			if (photo_bitmap != null && target_id == my_id) {
				photo.setImageBitmap(photo_bitmap);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 绑定事件处理
	 */
	private void bindEvent() {
		// Scrolling drives paging; LoadMoreScrollListener requests the next page.
		pullList.setOnScrollListener(new LoadMoreScrollListener());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Makes the edit icon visible on one's own profile each time the window gains or loses
		// focus; nothing here hides it again.
		if (CMLoginInfoManager.getIntance().isLogin()
				&& target_id == CMLoginInfoManager.getIntance().getUserId()) {
			ivEditUserInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 得到选择图片的信息
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A built-in cover chosen in SystemImageActivity arrives as sys_image_tag 1 to 6, which
		// maps to system_image_1 to system_image_6. Setting the tag back to -1 at once consumes
		// the choice, so later resumes do not upload it again.
		if (SystemImageActivity.sys_image_tag != -1) {
			int drawable_id = 0;
			if (SystemImageActivity.sys_image_tag == 1) {
				drawable_id = R.drawable.system_image_1;
			} else if (SystemImageActivity.sys_image_tag == 2) {
				drawable_id = R.drawable.system_image_2;
			} else if (SystemImageActivity.sys_image_tag == 3) {
				drawable_id = R.drawable.system_image_3;
			} else if (SystemImageActivity.sys_image_tag == 4) {
				drawable_id = R.drawable.system_image_4;
			} else if (SystemImageActivity.sys_image_tag == 5) {
				drawable_id = R.drawable.system_image_5;
			} else if (SystemImageActivity.sys_image_tag == 6) {
				drawable_id = R.drawable.system_image_6;
			}
			SystemImageActivity.sys_image_tag = -1;
			// The image is decoded with ARGB_8888 and purgeable options, then saved to a file,
			// faded in, uploaded as the cover and cached the same way as a picked cover.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inInputShareable = true;
			options.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(drawable_id),
					null, options);
			File file = FileUtils.saveMyBitmap(bitmap, UserInfoActivity.this);
			AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
			animation.setDuration(300);
			image_bg.setImageBitmap(bitmap);
			image_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image_bg.startAnimation(animation);
			uploadImgaeBg(file, bitmap);
			background_bitmap = bitmap;
		}
	}

	private void refresh() {
		// Prepares a reload: clears nomoredata, marks the request as a refresh so retryFailedPage
		// does not roll it back, and records the newest post id. start_index keeps its current
		// value.
		nomoredata = false;
		refresh = GET_DATA_REFRESH;
		if (listData.size() != 0) {
			cmsId = listData.get(0).getCms_id();
		} else {
			cmsId = 0;
		}
		isLoading = true;
		getCmsData();
	}

	private void getCmsData() {
		// The request object is created once and reused, so each call overwrites its parameters.
		// The sign covers the five values joined in send order; target 7, type 0, my_id 7, start
		// 11 and size 10 give '7071110'.
		if (pullListReqVo == null) {
			pullListReqVo = new RequestVo();
			pullListReqVo.context = UserInfoActivity.this;
			pullListReqVo.requestUrl = R.string.my_cmslist_url;
			pullListReqVo.requestDataMap = new HashMap<String, String>();
			pullListReqVo.jsonParser = new MyCmsParser();
		}
		info = CMLoginInfoManager.getIntance().getCMUserInfo();

		pullListReqVo.requestDataMap.put("target_id", target_id + "");
		pullListReqVo.requestDataMap.put("user_type", user_type + "");
		pullListReqVo.requestDataMap.put("my_id", my_id + "");
		pullListReqVo.requestDataMap.put("start_index", start_index + "");
		pullListReqVo.requestDataMap.put("page_size", page_size + "");
		String signStr = target_id + "" + user_type + "" + my_id + "" + start_index + ""
				+ page_size + "";
		pullListReqVo.sign = getAllParamSign(signStr, 2);
		sendRequest(HTTP_MYCMS_LIST, pullListReqVo, false);
	}

	private void resetViewHolder() {
		// Hides both loading indicators; requestFail and requestException call this first.
		vLoading.setVisibility(View.GONE);
		vPage_load.setVisibility(View.GONE);
	}

	@Override
	public void requestFail(Message msg) {
		super.requestFail(msg);
		resetViewHolder();
		// On a failed first page the empty list is shown instead of the failure view. Failures on
		// later pages hide only the loading indicators (and are asked for again, below).
		if (start_index == 1) {
			vLoading.setVisibility(View.GONE);
			vPage_load.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.GONE);
			pullList.setVisibility(View.VISIBLE);
		}
		retryFailedPage(msg);
	}

	@Override
	public void requestFinishError(Message msg) {
		// A server-reported error shows the no-data view and still attaches the adapter, or
		// refreshes it if one exists. The error text passes through filterError before it is
		// toasted.
		vLoading.setVisibility(View.GONE);
		vFail.setVisibility(View.GONE);
		vNone.setVisibility(View.VISIBLE);
		vPage_load.setVisibility(View.GONE);
		if (adapter == null) {
			adapter = new MyCmsAdapter(this, 0, listData, itemClickListener,
					actionMap, collectMap, target_id);
			pullList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (msg != null && msg.obj != null) {
			toast(filterError(msg.obj.toString()));
		}
		retryFailedPage(msg);
	}

	@Override
	public void requestException(Message msg) {
		// Unlike requestFail, an exception on the first page shows the failure view and leaves the
		// list's visibility as it was.
		super.requestException(msg);
		resetViewHolder();
		if (start_index == 1) {
			vLoading.setVisibility(View.GONE);
			vPage_load.setVisibility(View.GONE);
			vFail.setVisibility(View.VISIBLE);
			vNone.setVisibility(View.GONE);
		}
		retryFailedPage(msg);
	}

	/** A failed next page is asked for again, from the same start, on the next scroll. */
	private void retryFailedPage(Message msg) {
		// For example, a failed load at start_index 21 goes back to 11 and clears isLoading, so
		// the next idle scroll at the bottom asks for 21 again.
		if (msg.arg1 == HTTP_MYCMS_LIST && isLoading && refresh == GET_DATA_NEXT_PAGE) {
			start_index = start_index - page_size;
			isLoading = false;
		}
	}

	@Override
	public void requestFinishOK(Message msg) {
		DialogUtil.closeLoadingDialog();
		switch (msg.arg1) {
		case HTTP_MYCMS_LIST:
			vPage_load.setVisibility(View.GONE);
			vLoading.setVisibility(View.GONE);
			vFail.setVisibility(View.GONE);
			vNone.setVisibility(View.GONE);
			pullList.setVisibility(View.VISIBLE);
			// The list reply is an Object array read in this order: head, nickname, cover, sex,
			// birthday, the page of posts and the point total, which may be null.
			Object[] objs = (Object[]) msg.obj;

			head = (String) objs[0];
			String nick_name = (String) objs[1];
			String cover = (String) objs[2];
			int sex = (Integer) objs[3];
			String birthday = (String) objs[4];
			List<MyCmsStatusInfo> newList = (List<MyCmsStatusInfo>) objs[5];
			int point = 0;
			// A missing point total shows 0 in the header but keeps the previous left_point.
			if (objs[6] != null) {
				point = (Integer) objs[6];
				left_point = point;
			}
			showUserInfo(head, nick_name, cover, birthday, sex, point);
			// A real head URL (not empty and not the text 'null') gets a 2-pixel padded frame
			// around the avatar.
			if (head != null && !head.equals("") && !head.equals("null")) {
				photo_lin.setPadding(2, 2, 2, 2);
				photo_lin.setBackgroundResource(R.color.main_background);
			}
			// The introduction view is shown only when this page is empty and nothing was loaded
			// before.
			if (newList.size() > 0) {
				user_presentation.setVisibility(View.GONE);
			} else if (newList.size() == 0 && listData.size() > 0) {
				user_presentation.setVisibility(View.GONE);
			} else {
				user_presentation.setVisibility(View.VISIBLE);
			}
			isLoading = false;

			// A short page ends paging; 7 items with page_size 10 sets nomoredata. The footer text
			// shows at once only when an empty page follows at least a full page already loaded;
			// otherwise the scroll listener shows it later.
			if (newList.size() < page_size) {
				nomoredata = true;
				if (newList.size() == 0 && listData.size() >= page_size) {
					vPage_load.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					nomoredate_text.setVisibility(View.VISIBLE);
				}
			}

			// New posts are appended to the inherited listData that the adapter displays.
			for (int i = 0; i < newList.size(); i++) {
				MyCmsStatusInfo ci = newList.get(i);
				listData.add(ci);
			}
			// The adapter is created on the first successful page with the shared maps and reused
			// after that.
			if (adapter == null) {
				adapter = new MyCmsAdapter(this, 0, listData, itemClickListener,
						actionMap, collectMap, target_id);
				adapter.setGbCountMap(gbCountMap);
				pullList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		case UPDATE_NICK:
			// The name that updateNick kept in the tag is applied only now that the server has
			// accepted it.
			edit_nick.setText(edit_nick.getTag().toString());
			info.setNickName(edit_nick.getTag().toString());
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		// Runs on the thread that created the activity. what 1 ends the pull-down animation; what
		// 2 removes the footer and redraws the list.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				mRefreshableView.finishRefresh();
			} else if (msg.what == 2) {
				pullList.removeFooterView(footerView);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onRefresh(PullDownView view) {
		// A pull only closes the pull-down header after 70 ms; it does not reload the list.
		handler.sendEmptyMessageDelayed(1, 70);
	}

	/**
	 * Requests the next page when scrolling stops with the footer in view.
	 */
	class LoadMoreScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				adapter.notifyDataSetChanged();

				// Position 0 is the header, so subtracting 1 counts from the first post. With 10
				// posts, the footer sits at position 11 and gives 10, which equals total, so the
				// bottom has been reached; the list needs at least 2 posts.
				int position = pullList.getLastVisiblePosition() - 1;
				int total = listData.size();
				if (total > 1 && position == total) {
					if (isLoading == false) {
						if (nomoredata) {
							vPage_load.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
							nomoredate_text.setVisibility(View.VISIBLE);
						} else {
							isLoading = true;
							vPage_load.setVisibility(View.VISIBLE);
							refresh = GET_DATA_NEXT_PAGE;
							cmsId = listData.get(total - 1).getCms_id();
							// Moves to the next page, for example from 1 to 11; retryFailedPage
							// undoes this if the request fails.
							start_index = start_index + page_size;
							getCmsData();
						}

					}
				}
				break;
			// 由于用户的操作，屏幕产生惯性滑动时
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// Marks the list as moving; this listener does not clear the flag.
				Constant.isScroll = true;
				break;
			// 若用户在触摸相对滚动控件
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				Constant.isScroll = true;
				break;
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				UserInfoActivity.this.finish();
				break;
			case R.id.photo:
				// Photo, cover and nickname editing work only on one's own profile; on other
				// profiles these taps do nothing.
				if (target_id == my_id) {
					updtePhoto();
				}
				break;
			case R.id.image_bg:
				if (target_id == my_id) {
					updteImageBg();
				}
				break;
			case R.id.nick_lin:
				if (target_id == my_id) {
					Intent intent = new Intent(UserInfoActivity.this, EditUserInfoActivity.class);
					startActivityForResult(intent, EDIT_USER_INFO);
				}
				break;
			// 点击右上角图标进行编辑个人信息
			case R.id.ivEditUserInfo:
				// No target_id check here; the shown code makes this icon visible only in
				// onWindowFocusChanged, for one's own profile.
				Intent userinfo = new Intent(UserInfoActivity.this, EditUserInfoActivity.class);
				startActivityForResult(userinfo, EDIT_USER_INFO);
				break;
			default:
				break;
			}
		}

	}

	class ListViewItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}
}
