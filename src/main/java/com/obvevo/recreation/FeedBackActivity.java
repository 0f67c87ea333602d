/*
 * Collects feedback text and an optional contact email, shows device and app version details, and
 * posts them as a signed request. onCreate reads the current user, and getView pre-fills the email
 * and the device line. The submit button checks connectivity and then calls commitUserSuggestVo,
 * which validates input, builds the request and opens a loading dialog. Success, failure and
 * server error each close the dialog and finish the activity; an exception only closes the dialog.
 */
package com.obvevo.recreation;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.UserCommentCommitParser;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.DataValidate;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.PackageUtils;
import com.obvevo.recreation.util.SignUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class FeedBackActivity extends CommonProcessCenter {

    private EditText etTextContent = null;
    private ImageView ivCancel = null;
    private ImageView ivSubmit = null;
    private Context context;

    /** 用户意见提交:10011 */
    public static final int HTTP_SEND_SUGGEST = 10011;

    protected ProgressDialog progressDialog;

    private CMUserInfo userInfo;
    private EditText contact_way;
    private TextView device_info;
    private TextView dia_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        // The application context, not the activity, is used for the version lookups and as
        // vo.context.
        context = this.getApplicationContext();

        userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();

        getView();
    }

    private void getView() {

        contact_way = (EditText) findViewById(R.id.contact_way);
        if (CMLoginInfoManager.getIntance().isLogin()) {
            // Only a logged-in user's email pre-fills the field, and an email stored as the
            // literal text "null" is skipped.
            if (userInfo.getEmail() != null && !userInfo.getEmail().equals("null")) {
                contact_way.setText(userInfo.getEmail() + "");
            }
        }
        etTextContent = (EditText) findViewById(R.id.etTextContent);
        ivSubmit = (ImageView) findViewById(R.id.ivSubmit);
        ivSubmit.setOnClickListener(new BtnClickListener());
        ivCancel = (ImageView) findViewById(R.id.ivCancel);
        ivCancel.setOnClickListener(new BtnClickListener());

        dia_txt = (TextView) findViewById(R.id.dia_txt);
        dia_txt.setText("问题反馈");

        // 获取设备型号、系统和客户端版本信息并展示
        NewParamsInfo newParamsInfo = CommonUtil.getNewParamsInfo(context);

        String receive_brand = newParamsInfo.getBrand();
        String receive_system_version = newParamsInfo.getSystem_version();
        String receive_app_version = newParamsInfo.getApp_version();

        device_info = (TextView) findViewById(R.id.device_info);
        device_info.setText("设备:" + receive_brand + " " + "系统:"
                + receive_system_version + " " + "客户端版本:" + receive_app_version);
    }

    /**
     * 提交用户反馈
     */
    public void commitUserSuggestVo() {
        String content = etTextContent.getText().toString().trim();
        // Content is trimmed first, so input made only of whitespace counts as empty.
        if (TextUtils.isEmpty(content)) {
            toast("提交内容不能为空！");
        } else {
            // The contact field is optional: an empty field passes, and any other text must pass
            // DataValidate.isEmail. If it fails, the email toast is shown and nothing is sent.
            if (contact_way.getText().toString().equals("")
                    || DataValidate.isEmail(contact_way.getText().toString())) {

                RequestVo vo = new RequestVo();
                vo.context = context;
                vo.requestUrl = R.string.feed_back_url;

                vo.jsonParser = new UserCommentCommitParser();
                HashMap<String, String> dataMap = new HashMap<String, String>();
                // 客户端版本
                dataMap.put("cur_version_code", PackageUtils.getAppVersionCode(context) + "");
                dataMap.put("content", content);
                vo.requestDataMap = dataMap;

                // 设备型号、系统版本和客户端版本信息
                NewParamsInfo newParamsInfo = CommonUtil.getNewParamsInfo(context);

                // These device fields go into the same map as content and cur_version_code.
                // contact_way is sent untrimmed, exactly as typed.
                vo.requestDataMap.put("brand", newParamsInfo.getBrand());
                vo.requestDataMap.put("model", newParamsInfo.getModel());
                vo.requestDataMap.put("os_version", newParamsInfo.getOs_version());
                vo.requestDataMap.put("app_version", newParamsInfo.getApp_version());
                vo.requestDataMap.put("app_code", newParamsInfo.getApp_code() + "");
                vo.requestDataMap.put("contact_way", contact_way.getText().toString());

                // 未登录时不传uid
                String signStr = "";
                if (CMLoginInfoManager.getIntance().isLogin()) {
                    int uid = userInfo.getUid();
                    vo.requestDataMap.put("uid", uid + "");
                    signStr = "" + uid + PackageUtils.getAppVersionCode(context)
                            + contact_way.getText().toString() + content
                            + CommonUtil.getNewParamsStr(context);
                } else {
                    signStr = PackageUtils.getAppVersionCode(context)
                            + contact_way.getText().toString() + content
                            + CommonUtil.getNewParamsStr(context);
                }

                try {
                    // The joined string is URL-encoded as UTF-8 before SignUtil.sign with mode 2.
                    // If encoding throws, vo.sign stays unset and the request is still sent.
                    vo.sign = SignUtil.sign(URLEncoder.encode(signStr, "UTF-8"), 2);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                DialogUtil.showLoadingDialog(this, "正在提交,请稍候...");
                // Sent under HTTP_SEND_SUGGEST. The callbacks below do not check msg.arg1, since
                // this is the only request this screen makes.
                sendRequest(HTTP_SEND_SUGGEST, vo, false);
            } else {
                toast("请您输入正确的邮箱!");
            }

        }
    }

    @Override
    public void requestFinishOK(Message msg) {
        DialogUtil.closeLoadingDialog();
        toast("提交成功！");

		/* 关闭反馈界面 */
        finish();

    }


    @Override
    public void requestFail(Message msg) {
        // Parent handling runs first; then the dialog closes and the screen finishes.
        super.requestFail(msg);
		/* 取消进度加载 */
        DialogUtil.closeLoadingDialog();

        /* 关闭反馈界面 */
        finish();
    }


    @Override
    public void requestFinishError(Message msg) {
        DialogUtil.closeLoadingDialog();
        toast("提交失败！");

        /* 关闭反馈界面 */
        finish();
    }

    @Override
    public void requestException(Message msg) {
        // Unlike the other outcomes, an exception leaves the screen open with the typed text
        // intact.
        super.requestException(msg);
        DialogUtil.closeLoadingDialog();
    }

    /**
     * 按钮点击事件监听，监听两个按钮点击事件
     */
    class BtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {

                case R.id.ivCancel:
                    finish();
                    break;
                case R.id.ivSubmit:
                    // Connectivity is checked before any input validation; without a network only
                    // an alert is shown.
                    if (!NetUtil.hasNetwork(FeedBackActivity.this)) {
                        alert("网络未连接");
                    } else {
                        commitUserSuggestVo();
                    }
                    break;
            }
        }
    }
}
