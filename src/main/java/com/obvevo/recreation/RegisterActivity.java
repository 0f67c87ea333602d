/*
 * Registration screen built on AccountBaseActivity, which supplies etAccountName, etAccountPwd and
 * the validators. onCreate asks AccountManager to autoCreate an account, and the HTTP_AUTOCREATE
 * response fills in the suggested username. The register button validates the fields, requires the
 * terms box and calls AccountManager.register. The HTTP_REGISGTER response updates the user's
 * points and closes the screen. The fail, error and exception callbacks only close the loading
 * dialog.
 */
package com.obvevo.recreation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册类
 */
public class RegisterActivity extends AccountBaseActivity {
	private View view;
	private View btnRegister = null;
	private View btnBack = null;
	private CheckBox chkServer = null;
	private TextView service_terms;
	private CheckBox service_check;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jm_register_layout);
		getView();
		// autoCreate comes after getView, so etAccountName exists when its response writes the
		// username.
		AccountManager.getInstance(this).autoCreate(this);
	}

	/**
	 * 初始化view对象，添加控件事件
	 */
	@Override
	public void getView() {
		super.getView();
		btnBack = this.findViewById(R.id.btnBack);

		btnRegister = this.findViewById(R.id.btnRegister);
		chkServer = (CheckBox) this.findViewById(R.id.chk_server);
		service_check = (CheckBox) this.findViewById(R.id.service_check);
		service_terms = (TextView) this.findViewById(R.id.service_terms);
		
		bindEvent();
	}

	/**
	 * 用户控件操作
	 */
	private void bindEvent() {
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is trimmed and lower-cased before validation and sending, so " Bob " is
				// sent as "bob". The password is only trimmed.
				String accountName = etAccountName.getText().toString().trim().toLowerCase();
				String accountPwd = etAccountPwd.getText().toString().trim();
				if (!validateAccountName(accountName)) {
					toast(getString(R.string.cm_login_alert_account_name_str));
				} else if (!validateAccountPassword(accountPwd)) {
					toast(getString(R.string.cm_login_alert_account_pwd_str));
				} else {
					// The loading dialog appears only with a network and the terms box checked.
					// register is still called without a network, and the failure callbacks close
					// any dialog.
					if (NetUtil.hasNetwork(RegisterActivity.this)) {
						if(service_check.isChecked()) {
							DialogUtil.showLoadingDialog(RegisterActivity.this, getString(R.string.jm_error_account_wait_str));
						}
					}
					if(service_check.isChecked()) {
						AccountManager.getInstance(RegisterActivity.this).register(
								accountName, accountPwd,RegisterActivity.this);
					} else {
						toast("还没有同意服务条款");
					}
					
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// chkServer shows the password as plain text when checked and masks it when unchecked.
		chkServer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) { //显示密码
					etAccountPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else { //不显示密码
					etAccountPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				
			}
		});
		
		service_terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, ServiceTermActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 注册成功返回数据
	 */
	@Override
	public void requestFinishOK(Message msg) {
		DialogUtil.closeLoadingDialog();
		// This parse runs for both request types. If result, point or thispoint is missing, the
		// JSONException is caught, the stored points stay unchanged and thispoint stays 0.
		String jsonStr = (String)msg.obj;
		int thispoint = 0;
		try {
			JSONObject json = new JSONObject(jsonStr);
			String result_str = json.getString("result");
			JSONObject result_json = new JSONObject(result_str);
			int leftpoint = result_json.getInt("point");
			thispoint = result_json.getInt("thispoint");
			
			CMUserInfo userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
			userInfo.setPoint(leftpoint);
			toast("");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reward toast appears only when the response reports a nonzero thispoint.
		if(thispoint != 0){
			toast("注册成功获得" + thispoint + "个姐闷儿币");
		}
		switch (msg.arg1) {
		case AccountManager.HTTP_REGISGTER:
			finish();
			break;
		case AccountManager.HTTP_AUTOCREATE:
			try {
				// msg.obj is parsed a second time here to read the username that autoCreate
				// returned.
				JSONObject json = new JSONObject((String)msg.obj);
				String result = json.getString("result");
				JSONObject jsonResult = new JSONObject(result);
				etAccountName.setText(jsonResult.getString("username"));
				etAccountPwd.requestFocus();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 处理请求失败的情况
	 */
	@Override
	public void requestFail(Message msg) {
		DialogUtil.closeLoadingDialog();
	}
	
	@Override
	public void requestFinishError(Message msg) {
		DialogUtil.closeLoadingDialog();
	}

	@Override
	public void requestException(Message msg) {
		DialogUtil.closeLoadingDialog();
	}
	

}
