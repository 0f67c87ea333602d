/*
 * Lets the user write a comment or reply on a CMS item and submits it to the server. The item id,
 * quote id and reply nickname come from the launching intent. On submit the text is checked and,
 * if the user is logged in, sent as a signed request through the inherited sendRequest. A reply
 * triggers one of the callbacks below, and each one closes the loading dialog. finish() always
 * reports mSubmitStateCode back to the caller, so the caller learns whether a comment was posted.
 */
package com.obvevo.recreation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.obvevo.recreation.util.EditTextCharNumberWatcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写入评论
 */
public class CMSCommentWriteActivity extends CommonProcessCenter implements View.OnClickListener {

	/**
	 * Serves two roles: it matches msg.arg1 in requestFinishOK, and it is the result code passed
	 * to setResult in finish().
	 */
	public static final int HTTP_SUBMIT = 12001;
	public static final int HTTP_OK = 12002;
	private BackKeyEditText etTextContent = null;
	private TextView tvCurCharCount = null;
	private ImageView ivCancel = null;
	private ImageView ivSubmit = null;
	private RequestVo mSubmitRequestVo = null;
	private String cmsId = "";
	private String quoteId = "0";
	private String mReplyNick = ""; // 回复的呢称
	/**
	 * 评论内容
	 */
	private String txtContent = "";
	
	/**
	 * Holds HTTP_OK only after a successful submit; each failure callback resets it to 0. It is
	 * returned as the "code" extra.
	 */
	private int mSubmitStateCode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jm_cms_comments_wirte_layout);
		cmsId = getIntent().getStringExtra("cmsId");
		quoteId = getIntent().getStringExtra("quoteId");
		mReplyNick = getIntent().getStringExtra("reply");
		initView();
		bindEvent();
		
		// A non-empty nickname means this is a reply, so the hint shows who is being answered.
		if(mReplyNick.length()!=0){
			etTextContent.setHint("回复：" + mReplyNick);
		}
	}
	
	
	private void initView(){
		etTextContent = (BackKeyEditText)findViewById(R.id.etTextContent);
		ivSubmit = (ImageView)findViewById(R.id.ivSubmit);
		ivCancel = (ImageView)findViewById(R.id.ivCancel);
		tvCurCharCount = (TextView)findViewById(R.id.tvCurCharCount);
		// The counter limit of 500 matches the upper bound checked in onClick.
		etTextContent.addTextChangedListener(new EditTextCharNumberWatcher(tvCurCharCount, 500));
	}
	private void bindEvent() {
		ivSubmit.setOnClickListener(this);
		ivCancel.setOnClickListener(this);
	}
	
	/**
	 * 提交评论
	 */
	private void submitComment() {
		// The request is built once and then reused, so each later submit overwrites the same map
		// keys.
		if (mSubmitRequestVo == null) {
			mSubmitRequestVo = new RequestVo();
			mSubmitRequestVo.context = this;
			mSubmitRequestVo.requestUrl = R.string.cms_submit_commnet_url;
			mSubmitRequestVo.requestDataMap = new HashMap<String, String>();
		}

		// 加密串格式：uid + cms_id + URL编码后的content
		String uid = CMLoginInfoManager.getIntance().getUserId() + "";
		mSubmitRequestVo.requestDataMap.put("uid", uid);
		mSubmitRequestVo.requestDataMap.put("cms_id", cmsId);
		try {
			mSubmitRequestVo.requestDataMap.put("quote_id", quoteId);
			// Only the content is URL-encoded in the sign string; the content parameter itself is
			// sent raw. For example, uid "12", cms_id "7" and content "a b" give the sign string
			// "127a+b".
			String signStr = new StringBuilder(uid).append(cmsId)
					.append(URLEncoder.encode(txtContent, "UTF-8")).toString();
			mSubmitRequestVo.requestDataMap.put("content", txtContent);
			mSubmitRequestVo.sign = this.getAllParamSign(signStr, 2);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mSubmitRequestVo.jsonParser = TextParser.getInstance();
		sendRequest(HTTP_SUBMIT,mSubmitRequestVo,false);
	}
	
	@Override
	public void requestFinishOK(Message msg) {
		DialogUtil.closeLoadingDialog();
		switch (msg.arg1) {
		case HTTP_SUBMIT:
			mSubmitStateCode = HTTP_OK;
			// The "result" field is a string that holds JSON of its own, so it is parsed a second
			// time.
			String jsonStr = (String)msg.obj;
			int thispoint = 0;
			int surplus = 0;
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				String result_str = jsonObject.getString("result");
				JSONObject result_json =  new JSONObject(result_str);
				thispoint = result_json.getInt("thispoint");
				surplus = result_json.getInt("surplus");
				int point = CMLoginInfoManager.getIntance().getCMUserInfo().getPoint();
				point = point+ thispoint;
				CMLoginInfoManager.getIntance().getCMUserInfo().setPoint(point);	
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			// If parsing fails, both values stay 0, the points are not changed and no toast is
			// shown. The caller is still told HTTP_OK.
			if(surplus!=0){
				toast("获得"+thispoint+"个姐闷儿币,今日剩余"+surplus+"次");
			}
			finish();
			break;
		}
	}
	
	@Override
	public void requestFail(Message msg) {
		super.requestFail(msg);
		DialogUtil.closeLoadingDialog();
		mSubmitStateCode = 0;
	}
	
	@Override
	public void requestFinishError(Message msg) {
		toastError(msg);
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
		case R.id.ivCancel:
			finish();
			break;
		case R.id.ivSubmit:
			// Text is trimmed before the length check, so input that is only spaces is rejected.
			txtContent = etTextContent.getText().toString().trim();
			if (!CMDataValidate.strLengthInRange(txtContent, 2, 500)) {
				toast("请输入2-500个字!");
				return;
			}
			if (CMLoginInfoManager.getIntance().isLogin()) {
				DialogUtil.showLoadingDialog(this, "请稍候……");
				submitComment();
			} else {
				// When the user is not logged in, nothing is sent and the typed text stays, so the
				// user must tap submit again after logging in.
				AccountManager.getInstance(this).goLogin(null);
			}
			break;
		}
		
	}
	
	/**
	 * 重写返回按钮处理
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the overridden finish() so that the result is still set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent(this,CMSCommentsActivity.class);
		intent.putExtra("code", mSubmitStateCode);
		// The result code is always HTTP_SUBMIT; success or failure is carried only in the "code"
		// extra.
		setResult(HTTP_SUBMIT,intent);
		super.finish();
	}
	
}
