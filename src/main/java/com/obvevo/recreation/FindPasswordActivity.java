/*
 * Runs two-step password recovery: first send a verification code for an account, then check the
 * code and move on to SetNewPasswordActivity. Each button builds its own RequestVo once, then
 * re-signs and resends it on later clicks under its own request code. requestFinishOK routes the
 * reply by msg.arg1. A successful send starts a 60-second countdown on TimerThread, which posts
 * ticks to handler; handler updates the label and re-enables the send button at zero. The uid from
 * the send reply and the typed username and code are carried to the next screen.
 */
package com.obvevo.recreation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.util.CMDataValidate;
import com.obvevo.recreation.util.CMEditTextFocusListener;
import com.obvevo.recreation.util.CMEditTextWatcher;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.DialogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends CommonProcessCenter {

     private View btnSendCode = null;
     private View btnSubmit = null;

     private TextView tvTimerCount = null;
     private EditText etPhoneNumber = null;
     private EditText etCheckCode = null;

     /** 发送验证码:10002 */
     private final int HTTP_SEND_CODE = 10002;
     /** 提交验证码:10003 */
     private final int HTTP_SUBMIT_CHECK = 10003;

     /**
      * Created on the first click and reused afterwards. Each click overwrites its map entries,
      * sign and parser.
      */
     private RequestVo mSendRequestVo = null;
     private RequestVo mSubmitRequestVo = null;
     /**
      * Filled from the send-code reply, and stays "" until a send reply has been parsed.
      */
     private String uid = "";

     private String username = "";
     private String code;

     protected ImageView ivCancelName = null;
     protected ImageView ivCancelPwd = null;

     private View btnBack = null;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.jm_find_pwd_layout);

         getView();
     }

     private void getView() {

         btnSendCode = findViewById(R.id.btnSendCode);
         btnSubmit = findViewById(R.id.btnSubmit);
         etCheckCode = (EditText)findViewById(R.id.etCheckCode);
         etPhoneNumber = (EditText)findViewById(R.id.etPhoneNumber);

         ivCancelName = (ImageView) findViewById(R.id.ivCancelName);
         ivCancelPwd = (ImageView) findViewById(R.id.ivCancelPwd);

         btnBack = findViewById(R.id.btnBack);
         tvTimerCount = (TextView)findViewById(R.id.tvTimerCount);
         bindEvent();
     }

     private void bindEvent() {

         // Each field is paired with its clear icon through both the focus listener and the text
         // watcher.
         etPhoneNumber.setOnFocusChangeListener(new CMEditTextFocusListener(etPhoneNumber, ivCancelName));
         etPhoneNumber.addTextChangedListener(new CMEditTextWatcher(etPhoneNumber, ivCancelName));

         etCheckCode.setOnFocusChangeListener(new CMEditTextFocusListener(etCheckCode, ivCancelPwd));
         etCheckCode.addTextChangedListener(new CMEditTextWatcher(etCheckCode, ivCancelPwd));

         btnSendCode.setOnClickListener(new View.OnClickListener() {

			   @Override
			   public void onClick(View v) {

              String phoneNumber = etPhoneNumber.getText().toString()
                   .trim();

              // If validation fails, a toast is shown and the button stays enabled.
              if (!validateAccountName(phoneNumber)) {
    			       toast(getString(R.string.cm_login_alert_account_name_str));
              } else {
    			       //更新按钮状态
    			       btnSendCode.setEnabled(false);
    			       // The send button stays disabled until reset() runs in one of the result
    			       // callbacks, so it cannot be tapped again while the request is pending.
    			       DialogUtil.showLoadingDialog(FindPasswordActivity.this, "请稍候……");

    			       if(mSendRequestVo == null) {
           			    mSendRequestVo = new RequestVo();
           			    mSendRequestVo.context = FindPasswordActivity.this;
           			    mSendRequestVo.requestUrl = R.string.phone_find_pwd_send_url;
           			    mSendRequestVo.requestDataMap= new HashMap<String, String>();
    			       }

    			username = etPhoneNumber.getText().toString().trim();
    			mSendRequestVo.requestDataMap.put("username", username);
    			mSendRequestVo.jsonParser = TextParser
    					.getInstance();

    			// The sign input is the username alone, with mode 0.
    			mSendRequestVo.sign = CommonUtil.getAllParamSign(username+"", 0,FindPasswordActivity.this);
    			sendRequest(HTTP_SEND_CODE, mSendRequestVo, false);
              }
			   }
           });

         btnSubmit.setOnClickListener(new View.OnClickListener() {

			   @Override
			   public void onClick(View v) {
              code = etCheckCode.getText().toString().trim();
              // The code must be six characters that CMDataValidate.isInteger accepts. For
              // example, "123456" passes, while "12345" and "12a456" fail with the error toast.
              if (CMDataValidate.isInteger(code) && code.length()== 6 && username != null) {

    			       DialogUtil.showLoadingDialog(FindPasswordActivity.this, "请稍候……");

    			       if(mSubmitRequestVo == null) {
           			    mSubmitRequestVo = new RequestVo();
           			    mSubmitRequestVo.context = FindPasswordActivity.this;
           			    mSubmitRequestVo.requestUrl = R.string.phone_find_pwd_check_url;
           			    mSubmitRequestVo.requestDataMap = new HashMap<String, String>();
    			       }

    			// The username is re-read from the field, so the signed string matches the params
    			// sent. For example, "alice1" and "123456" sign "alice1123456".
    			username = etPhoneNumber.getText().toString().trim();
    			mSubmitRequestVo.requestDataMap.put("username", username);
    			mSubmitRequestVo.requestDataMap.put("code", code);
    			mSubmitRequestVo.jsonParser = TextParser
    					.getInstance();

    			mSubmitRequestVo.sign = CommonUtil.getAllParamSign(
    					username + code, 0,FindPasswordActivity.this);
    			sendRequest(HTTP_SUBMIT_CHECK, mSubmitRequestVo, false);
              } else {
                 toast(getString(R.string.jm_error_check_code_str));
              }
			   }
		 });

         btnBack.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
		         // Back opens LoginActivity and closes this screen.
		         Intent intent = new Intent(FindPasswordActivity.this, LoginActivity.class);
		         startActivity(intent);
		         finish();
           }
          });
     }

	/**
	 * Returns true only when accountName counts as English, an email or ENG_NUM under
	 * CMDataValidate and also passes strLengthInRange with 6 and 30. Failing the first test
	 * returns false at once.
	 */
	protected boolean validateAccountName(String accountName) {

		boolean flag = true;

		flag = CMDataValidate.isEnglish(accountName)
				|| CMDataValidate.isEmail(accountName)
				|| CMDataValidate.isENG_NUM(accountName);

		if (flag == false) {
			return false;
		}

		// The length result replaces flag, so from here flag depends only on this check and the
		// one below.
		flag = CMDataValidate.strLengthInRange(accountName, 6, 30);

		if (!(CMDataValidate.isEnglish(accountName)
				|| CMDataValidate.isEmail(accountName) || CMDataValidate
					.isENG_NUM(accountName))) {
			flag = false;
		}

		return flag;

	}

     @Override
     public void requestFinishOK(Message msg) {
         // Every callback calls reset first, which closes the loading dialog and re-enables the
         // send button, even while a countdown is running.
         reset();
         switch (msg.arg1) {
             case HTTP_SEND_CODE:
				// Restarts the countdown at 60. The thread is created only once, and later sends
				// only reset the count and resume it; onDestroy stops it.
				isUpdateUI = true;
				currentCount = TIMER_TIME_MAX;
				if (timerThread == null) {
					timerThread = new TimerThread();
					timerThread.start();
				}

				toast(getString(R.string.jm_ok_code_send_success_str));


				try {
					// The reply's "result" is parsed as nested JSON and its uid is stored as text.
					// On a parse failure the previous uid is kept, even though the countdown has
					// already started.
					JSONObject jsonObject = new JSONObject((String)msg.obj);
					JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
					uid = jsonResult.getInt("uid")+"";
					username = etPhoneNumber.getText().toString().trim();
				} catch (JSONException e) {
					e.printStackTrace();
				}
               break;
             case HTTP_SUBMIT_CHECK:
            	 toast(getString(R.string.jm_ok_check_success_str));
            	 username = etPhoneNumber.getText().toString().trim();
            	 // uid, username and code go to SetNewPasswordActivity as string extras, and this
            	 // activity is not finished.
            	 Intent intent = new Intent(this,SetNewPasswordActivity.class);
            	 intent.putExtra("uid", uid);
            	 intent.putExtra("username", username);
            	 intent.putExtra("code", code);
            	 startActivity(intent);

            	 break;
         }
     }

     @Override
     public void requestFail(Message msg) {
         reset();
         toast(getString(R.string.jm_error_net_not_available_str));
     }

     @Override
     public void requestFinishError(Message msg) {
         reset();
         // toastError shows the error carried by msg; the switch branches do nothing further.
         toastError(msg);
         switch (msg.arg1) {
             case HTTP_SEND_CODE:
                 break;
             case HTTP_SUBMIT_CHECK:
            	 break;
         }
     }

     @Override
     public void requestException(Message msg) {
         reset();
         toast(getString(R.string.jm_error_net_not_available_str));
     }

     @Override
     protected void onDestroy() {
         super.onDestroy();
         // Interrupting the thread ends its loop. If it happens during sleep, InterruptedException
         // makes run return.
         if (timerThread != null) {
             timerThread.interrupt();
         }
     }

     public void reset() {
         DialogUtil.closeLoadingDialog();
         btnSendCode.setEnabled(true);
     }

     // 倒计时
 	private final int TIMER_TIME_MAX = 60;
 	/**
 	 * Seconds left in the countdown. It is decremented on the timer thread and shown by handler.
 	 */
 	private int currentCount = 0;
 	/**
 	 * Set to false by handler at zero, which pauses the ticking; requestFinishOK sets it true
 	 * again on the next successful send.
 	 */
 	private boolean isUpdateUI = true;
 	private TimerThread timerThread = null;

 	/**
 	 * 验证码倒计时线程
 	 */
 	class TimerThread extends Thread {
 		@Override
 		public void run() {
 			// The loop ends when onDestroy interrupts it. While isUpdateUI is false, it only rechecks
 			// the flag.
 			while (!isInterrupted()) {
 				if (isUpdateUI) {
 					// The count is decremented before the message is posted, so the first tick
 					// after a reset to 60 shows 59.
 					currentCount--;
 					try {
 						handler.sendEmptyMessage(0);
 						// One tick per second; an interrupt during the sleep ends the thread.
 						Thread.sleep(1000);
 					} catch (InterruptedException e) {
 						return;
 					}

 				}
 			}
 		}
 	}

 	/**
 	 * Built with the no-argument Handler constructor while the activity is constructed, so
 	 * messages run on that thread's looper. Each empty message shows currentCount on the label.
 	 */
 	Handler handler = new Handler() {
 		@Override
 		public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			tvTimerCount.setText(currentCount + "");

 			// At zero the count goes back to 60, ticking pauses, the label returns to its prompt
 			// text, and the send button is enabled. This happens 60 ticks after a successful send.
 			if (currentCount == 0) {
 				currentCount = TIMER_TIME_MAX;
 				isUpdateUI = false;
 				tvTimerCount.setText("获取验证码");
 				btnSendCode.setEnabled(true);
 			}
 		}
 	};

}
