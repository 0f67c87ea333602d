/*
 * Shared base for the account-name and password screens. getView looks up the back button, the two
 * input fields and their two icons by resource id, then attaches listeners to them, so subclasses
 * should call it only after their layout is set. The back button finishes any collect or message
 * screen held in static fields, opens CMSActivity for each one, then finishes this screen. Two
 * validators check length first and then format.
 */
package com.obvevo.recreation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvevo.recreation.util.CMDataValidate;
import com.obvevo.recreation.util.CMEditTextFocusListener;
import com.obvevo.recreation.util.CMEditTextWatcher;

/**
 * 注册、登录的基类活动
 * 
 */
public class AccountBaseActivity extends CommonProcessCenter {
	protected ImageView ivCancelName = null;
	protected ImageView ivCancelPwd = null;
	protected EditText etAccountName = null;
	protected EditText etAccountPwd = null;
	protected ImageView btnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each field goes to its listeners together with its own icon, so the name and password pairs
	 * must stay matched.
	 */
	public void getView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		ivCancelName = (ImageView) findViewById(R.id.ivCancelName);
		ivCancelPwd = (ImageView) findViewById(R.id.ivCancelPwd);
		etAccountName = (EditText) findViewById(R.id.etAccountName);
		etAccountPwd = (EditText) findViewById(R.id.etAccountPwd);

		// 给点击用户名输入框设置监听器
		etAccountName.setOnFocusChangeListener(new CMEditTextFocusListener(etAccountName, ivCancelName));
		// 给用户名输入框添加文本改变监听器
		etAccountName.addTextChangedListener(new CMEditTextWatcher(etAccountName, ivCancelName));

		// 给点击密码输入框设置监听器
		etAccountPwd.setOnFocusChangeListener(new CMEditTextFocusListener(etAccountPwd, ivCancelPwd));
		// 给密码输入框添加文本改变监听器
		etAccountPwd.addTextChangedListener(new CMEditTextWatcher(etAccountPwd, ivCancelPwd));

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 若收藏页或消息页仍打开，先关闭它并跳回CMSActivity
				if (MyCmsCollectActivity.collectContext != null) {
					MyCmsCollectActivity.collectContext.finish();
					Intent intent = new Intent(AccountBaseActivity.this, CMSActivity.class);
					startActivity(intent);
				}
				// This is a separate if rather than else-if, so when both screens are open, both
				// are finished and CMSActivity is started twice.
				if (MessageActivity.messageContext!=null) {
					MessageActivity.messageContext.finish();
					Intent intent = new Intent(AccountBaseActivity.this, CMSActivity.class);
					startActivity(intent);
				}
				AccountBaseActivity.this.finish();
			}
		});
	}

	/**
	 * 验证账户名是否符合格式
	 * 
	 * @param accountName
	 * @return true符合
	 */
	protected boolean validateAccountName(String accountName) {
		boolean validator = false;
		// 账号名长度必须在6~30个字符之间
		validator = CMDataValidate.strLengthInRange(accountName, 6, 30);
		// For example, a 5-character name returns false here without any format check, while a
		// 6-character one goes on to the checks below.
		if (validator) {
			// 用户名为英文
			if (CMDataValidate.isEnglish(accountName)) {
				return true;
			}
			// 用户名为邮箱
			else if (CMDataValidate.isEmail(accountName)) {
				return true;
			}
			// 用户名为字母跟数字结合
			else if (CMDataValidate.isENG_NUM(accountName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 验证密码是否符合规范,6~16位的英文或字母数字组合
	 * 
	 * @param password
	 * @return true符合
	 */
	protected boolean validateAccountPassword(String password) {
		boolean validator = false;
		// 密码长度必须在6~16个字符之间
		validator = CMDataValidate.strLengthInRange(password, 6, 16);
		// Unlike names, email form is not accepted, and a 17-character password returns false at
		// once.
		if (validator) {
			// 密码为英文
			if (CMDataValidate.isEnglish(password)) {
				return true;
			}
			// 密码为字母数字结合
			else if (CMDataValidate.isENG_NUM(password)) {
				return true;
			}
		}
		return false;
	}
}
