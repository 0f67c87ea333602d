/*
 * Lets a user set a new password after a reset. It reads uid, username and code from the launching
 * intent, checks the two typed passwords, and sends the request through sendRequest. The request
 * carries username, code, the MD5.getMD5ofStr form of the password and a signature. A successful
 * response opens LoginActivity and closes this screen, while failures only show a toast. The
 * cancel image also returns to LoginActivity, but the back key just closes the screen.
 */
package com.obvevo.recreation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.util.CMEditTextFocusListener;
import com.obvevo.recreation.util.CMEditTextWatcher;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.MD5;

import java.util.HashMap;

/**
 * 重新设置新密码页面
 */
public class SetNewPasswordActivity extends AccountBaseActivity {
	/** 确定按钮 */
	private ImageView btnOk = null;
	/** 新密码 */
	private EditText etNewPwd = null;
	/** 确认密码 */
	private EditText etConfirm = null;
	/** 请求修改密码的对象 */
	private RequestVo mResetRequestVo = null;
	/**
	 * Only checked for presence in onCreate; it is never put into the request.
	 */
	private String uid = null;
	/** 取消按钮 */
	private ImageView ivCancel = null;
	/** 新密码清除图标 */
	protected ImageView ivCancelName = null;
	/** 确认密码清除图标 */
	protected ImageView ivCancelPwd = null;
	private String username;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jm_set_new_pwd_layout);
		uid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");
		code = getIntent().getStringExtra("code");
		// Only a missing uid closes the screen; username and code are not checked, so either may
		// go into the request map as null.
		if (null == uid) {
			finish();
		}
		getView();
	}

	@Override
	public void getView() {
		btnOk = (ImageView) findViewById(R.id.btnOk);
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etConfirm = (EditText) findViewById(R.id.etConfirm);
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
		ivCancelName = (ImageView) findViewById(R.id.ivCancelName);
		ivCancelPwd = (ImageView) findViewById(R.id.ivCancelPwd);
		bindEvent();
	}

	/**
	 * 绑定控件的事件
	 */
	private void bindEvent() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String sNewPwd = etNewPwd.getText().toString().trim();
				String sConfirm = etConfirm.getText().toString().trim();

				// Both values are trimmed first, so surrounding spaces never count. The password
				// rule is checked before the match, so an invalid first entry shows only the rule
				// message even when the two entries differ.
				if (!validateAccountPassword(sNewPwd)) {
					toast(getString(R.string.cm_login_alert_account_pwd_str));
				} else {
					if (!sNewPwd.equals(sConfirm)) {
						toast(getString(R.string.jm_pwd_confirm_str));
					} else {
						// The request object and its map are built once and reused on later taps,
						// and the three puts below overwrite the same keys each time.
						if (null == mResetRequestVo) {
							mResetRequestVo = new RequestVo();
							mResetRequestVo.context = SetNewPasswordActivity.this;
							mResetRequestVo.jsonParser = TextParser.getInstance();
							mResetRequestVo.requestUrl = R.string.reset_pwd_url;
							mResetRequestVo.requestDataMap = new HashMap<String, String>();
						}
						mResetRequestVo.requestDataMap.put("username", username);
						mResetRequestVo.requestDataMap.put("code", code);
						sNewPwd = new MD5().getMD5ofStr(sNewPwd);
						mResetRequestVo.requestDataMap.put("password", sNewPwd);
						// The signature covers the values concatenated in put order, using the
						// hashed password and key index 0; for example, username "ab", code "123"
						// and hash H are signed as "ab123H".
						mResetRequestVo.sign = CommonUtil.getAllParamSign(username + code + sNewPwd, 0, SetNewPasswordActivity.this);
						sendRequest(0, mResetRequestVo, false);
					}
				}
			}
		});

		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetNewPasswordActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		etNewPwd.setOnFocusChangeListener(new CMEditTextFocusListener(etNewPwd, ivCancelName));
		etNewPwd.addTextChangedListener(new CMEditTextWatcher(etNewPwd, ivCancelName));
		etConfirm.setOnFocusChangeListener(new CMEditTextFocusListener(etConfirm, ivCancelPwd));
		etConfirm.addTextChangedListener(new CMEditTextWatcher(etConfirm, ivCancelPwd));
	}

	@Override
	public void requestFinishOK(Message msg) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows the same message as requestException, so the user sees no difference between the two
	 * cases.
	 */
	@Override
	public void requestFail(Message msg) {
		toast(getString(R.string.jm_error_net_not_available_str));
	}

	@Override
	public void requestFinishError(Message msg) {
		toastError(msg);
	}

	@Override
	public void requestException(Message msg) {
		toast(getString(R.string.jm_error_net_not_available_str));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
