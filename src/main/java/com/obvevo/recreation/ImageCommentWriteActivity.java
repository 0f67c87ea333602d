/*
 * Collects a comment on an image post, validates it and submits it, then hands a result code back
 * to the calling screen. onCreate reads the post and reply ids from the intent, and onClick checks
 * the text, login and network before submitComment builds a reused RequestVo and sends it. The
 * request callbacks close the loading dialog and set mSubmitStateCode, which the overridden finish
 * always returns through setResult.
 */
package com.obvevo.recreation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.recreation.customview.BackKeyEditText;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.util.CMDataValidate;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ImageCommentWriteActivity extends CommonProcessCenter implements
		View.OnClickListener {
	
	/**
	 * Placed in the "code" extra only after a successful submit; otherwise the extra is 0.
	 */
	public static final int HTTP_OK=13002;
	/**
	 * Used both as the request id passed to sendRequest and matched in msg.arg1, and as the result
	 * code in finish.
	 */
	public static final int HTTP_SUBMIT = 13001;
	
	private TextView tvCharCount;

	// 评论编辑框
	private BackKeyEditText etTextContent = null;
	// 取消、发表按钮
	private ImageView ivCancel = null, ivSubmit = null;
	// 提交评论的RequestVo
	private RequestVo mSubmitRequestVo = null;
	private String tid = "", quoteId = "0", mReplyNick = "";// 帖子ID、回复ID、回复昵称
	private String txtContent = "";// 评论内容
	// 提交评论后在评论列表页回调、刷新界面用
	private int mSubmitStateCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jm_cms_comments_wirte_layout);
		tid = getIntent().getStringExtra("tid");
		quoteId = getIntent().getStringExtra("quoteId");
		mReplyNick = getIntent().getStringExtra("reply");
		initView();
		bindEvent();
		// mReplyNick comes straight from the "reply" intent extra, so a non-empty value switches
		// the hint to reply mode.
		if (mReplyNick.length() != 0)
			etTextContent.setHint("回复：" + mReplyNick);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		etTextContent = (BackKeyEditText) findViewById(R.id.etTextContent);
		ivSubmit = (ImageView) findViewById(R.id.ivSubmit);
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
		tvCharCount = (TextView) findViewById(R.id.tvCurCharCount);
		etTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当前输入的字数显示
				String content = etTextContent.getText().toString();
				// Counts the raw text, spaces included, while submit validates the trimmed text: "
				// ab " shows 5 here but is sent as "ab".
				tvCharCount.setText(content.length()+"");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 绑定事件
	 */
	private void bindEvent() {
		ivSubmit.setOnClickListener(this);
		ivCancel.setOnClickListener(this);
	}

	/**
	 * 提交评论
	 */
	private void submitComment() {
		// The RequestVo is built once per activity and reused; each submit overwrites the same map
		// keys.
		if (mSubmitRequestVo == null) {
			mSubmitRequestVo = new RequestVo();
			mSubmitRequestVo.context = this;
			mSubmitRequestVo.requestUrl = R.string.write_img_comment;
			mSubmitRequestVo.requestDataMap = new HashMap<String, String>();
		}
		String uid = CMLoginInfoManager.getIntance().getUserId() + "";
		String signStr = "";
		mSubmitRequestVo.requestDataMap.put("uid", uid);
		mSubmitRequestVo.requestDataMap.put("tid", tid);
		try {
			mSubmitRequestVo.requestDataMap.put("quote_id", quoteId);
			// The signed string is tid + uid + URL-encoded content, while the map carries the
			// unencoded content.
			signStr = tid + uid
					+ URLEncoder.encode(txtContent, "UTF-8");
			mSubmitRequestVo.requestDataMap.put("content",
					txtContent);
			mSubmitRequestVo.sign = getAllParamSign(signStr,
					2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mSubmitRequestVo.jsonParser = TextParser.getInstance();
		// The id HTTP_SUBMIT comes back as msg.arg1 in the request callbacks.
		sendRequest(HTTP_SUBMIT, mSubmitRequestVo, false);
	}


	@Override
	public void requestFinishOK(Message msg) {
		DialogUtil.closeLoadingDialog();
		// Only the submit request is handled; other ids just close the dialog.
		switch (msg.arg1) {
		case HTTP_SUBMIT:
			mSubmitStateCode = HTTP_OK;
			// Bumps a static counter on ImageDetailActivity before finish reports HTTP_OK.
			ImageDetailActivity.commentsCount++;
			finish();
			break;
		}
	}

	@Override
	public void requestFail(Message msg) {
		super.requestFail(msg);
		DialogUtil.closeLoadingDialog();
		// Resetting to 0 makes finish report no success after any failed attempt.
		mSubmitStateCode = 0;
	}

	@Override
	public void requestFinishError(Message msg) {
		super.requestFinishError(msg);
		DialogUtil.closeLoadingDialog();
		mSubmitStateCode = 0;
	}

	@Override
	public void requestException(Message msg) {
		super.requestException(msg);
		DialogUtil.closeLoadingDialog();
		mSubmitStateCode = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发表评论
		case R.id.ivSubmit:
			txtContent = etTextContent.getText().toString().trim();
			// The length check runs only for non-empty text; an empty string skips it and reaches
			// the empty-content toast below.
			if (!CMDataValidate.strLengthInRange(txtContent, 2, 500) && txtContent.length() > 0){
				toast("请输入2-500个字!");
			}
			else{
				if (txtContent.length() == 0) {
					toast("评论内容不能为空!");
				} else {
					if (CMLoginInfoManager.getIntance().isLogin()) {
						if (NetUtil.hasNetwork(this)) {
							DialogUtil.showLoadingDialog(this, "请稍候……");
							submitComment();
						} else {
							alert("网络连接失败");
						}
					} else {
						// Submission is not retried after login; the user must tap submit again.
						AccountManager.getInstance(this).goLogin(null);

					}
				}
			}
			break;
		// 取消
		case R.id.ivCancel:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing Back through finish makes it return the result code just like the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void finish() {
		Intent intent = new Intent(this, CMSCommentsActivity.class);
		intent.putExtra("code", mSubmitStateCode);
		// The result code is always HTTP_SUBMIT; the caller must read the "code" extra to tell
		// success from cancel or failure.
		setResult(HTTP_SUBMIT, intent);
		super.finish();
	}

}
