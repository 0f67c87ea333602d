/*
 * Shows one gift passed in through Intent extras and lets the signed-in user exchange points for
 * it. getView copies the extras into fields and views and starts the image download.
 * onWindowFocusChanged loads the current user and shows their points. Tapping the get button sends
 * a signed request built by getRequestVo. The result callbacks close the loading dialog and then
 * either show a confirmation dialog or a toast.
 */
package com.obvevo.recreation;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.recreation.cminterface.IBindEvent;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.DownlaodImageListener;
import com.obvevo.recreation.util.ImageDownloader;

import java.util.HashMap;

import org.json.JSONObject;

public class ExchangeGiftDetailActivity extends CommonProcessCenter {

    private String gift_image;
    private String gift_title;
    private String gift_description;
    private int gift_price;
    private int gift_id;
    private ImageView back;
    /**
     * Assigned only in onWindowFocusChanged, so getRequestVo and requestFinishOK depend on a focus
     * change having happened before they run.
     */
    private CMUserInfo userInfo;
    /**
     * Request code passed to sendRequest and matched against msg.arg1 in requestFinishOK to
     * recognise the exchange reply.
     */
    private final int HTTP_SEND_EXCHANGE_MSG = 666;
    // 可用积分
    private TextView user_score;

    private Dialog dialog;
    private Button btnGet;

    private TextView giftTitle;
    private TextView giftDescription;
    private TextView giftPriceText;
    private ImageView giftImage;

    private ImageDownloader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gb_game_gift_detail_layout_1);
        imageLoader = ImageDownloader.getInstance(this);

        getView();
    }

    private void getView() {

        // Missing int extras fall back to 0, so a launch without gift_id sends gift_id "0".
        // Missing string extras leave the fields null.
        gift_id = getIntent().getIntExtra("gift_id", 0);
        gift_image = getIntent().getStringExtra("gift_image");
        gift_title = getIntent().getStringExtra("gift_title");
        gift_description = getIntent().getStringExtra("gift_description");
        gift_price = getIntent().getIntExtra("gift_price", 0);

        giftPriceText = (TextView) findViewById(R.id.gift_price);
        // Appending "" turns the int into text; setText with a bare int would be read as a string
        // resource id instead.
        giftPriceText.setText(gift_price + "");

        giftTitle = (TextView) findViewById(R.id.gift_title);
        giftTitle.setText(gift_title);

        giftDescription = (TextView) findViewById(R.id.gift_description);
        giftDescription.setText(gift_description);

        giftImage = (ImageView) findViewById(R.id.gift_image);

        back = (ImageView) findViewById(R.id.back);
        // back and btnGet each get their own BtnClickListener instance, and the listener tells
        // them apart by view id.
        back.setOnClickListener(new BtnClickListener());

        user_score = (TextView) findViewById(R.id.user_score);

        btnGet = (Button) findViewById(R.id.btnGet);
        btnGet.setOnClickListener(new BtnClickListener());

        // Type 0 is handed to the download listener's constructor as its default picture type.
        loadImage(giftImage, gift_image, 0);

    }

    private void sendExchangeMsg() {
        // The loading dialog is closed again in each result callback: success, failure, exception
        // and server error.
        DialogUtil.showLoadingDialog(this, "请稍候");
        sendRequest(HTTP_SEND_EXCHANGE_MSG, getRequestVo(), false);
    }

    public RequestVo getRequestVo() {

        RequestVo rv = new RequestVo();
        rv.context = this;
        rv.requestUrl = R.string.send_exchange_msg;

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userInfo.getUid() + "");
        params.put("gift_id", gift_id + "");

        // The sign input is uid and gift_id joined with no separator. For example, uid 42 and gift
        // 7 give "427". The map carries the same two values as separate params.
        String signStr = userInfo.getUid() + "" + gift_id;

        rv.requestDataMap = params;
        // The inherited getAllParamSign turns the joined string into the request signature, using
        // mode 2.
        rv.sign = getAllParamSign(signStr, 2);
        // The reply comes back as text, and requestFinishOK parses the JSON itself.
        rv.jsonParser = new TextParser();

        return rv;
    }

    @Override
    public void requestFinishOK(Message msg) {
        switch (msg.arg1) {
            case HTTP_SEND_EXCHANGE_MSG:

                DialogUtil.closeLoadingDialog();
                String data = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // "result" is read as a string and parsed a second time. The user_point inside
                    // it becomes the user's new balance on userInfo.
                    JSONObject result = new JSONObject(jsonObject.getString("result"));
                    userInfo.setPoint(result.getInt("user_point"));

                    // The dialog is kept in a field so the button listeners set up in bindEvent
                    // can dismiss it.
                    dialog = DialogUtil.getCustomDialog_event(this,
                            R.layout.gb_exchange_game_gift_dialog_layout, new IBindEvent() {

                                @Override
                                public void bindEvent(View view) {

                                    View btnOk = view.findViewById(R.id.btnOk);
                                    btnOk.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            dialog.dismiss();
                                            // OK closes the dialog and opens MessageActivity,
                                            // while cancel only closes it.
                                            Intent intent = new Intent(ExchangeGiftDetailActivity.this,
                                                    MessageActivity.class);
                                            startActivity(intent);

                                        }
                                    });

                                    View btnCancel = view.findViewById(R.id.btnCancle);
                                    btnCancel.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            dialog.dismiss();
                                        }
                                    });

                                }
                            });

                    dialog.show();

                } catch (Exception e) {
                    // Any parse failure only prints the stack trace. The loading dialog is already
                    // closed, and no confirmation dialog appears.
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Shared by the back and get buttons; any other view id falls to default and does nothing.
     */
    class BtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            switch (arg0.getId()) {
                case R.id.back:
                    finish();
                    break;

                case R.id.btnGet:
                    sendExchangeMsg();
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs on every focus gain and loss, including when the confirmation dialog opens and
        // closes. The user is re-read from CMLoginInfoManager each time, and the score view shows
        // its current points.
        super.onWindowFocusChanged(hasFocus);
        // 获取余额
        userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
        user_score.setText(userInfo.getPoint() + "");
    }

    public void loadImage(final ImageView view, final String picPath, int deafultPicType) {

        imageLoader.download(picPath, view, false, 0, new DownlaodImageListener(deafultPicType) {

            @Override
            public void beforeDownload() {

            }

            @Override
            public void afterDownload(Bitmap bitmap, int formType) {

                // A null or recycled bitmap leaves the view unchanged. FIT_XY stretches the image
                // to the view's bounds.
                if (bitmap != null && !bitmap.isRecycled()) {
                    view.setImageBitmap(bitmap);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                }

            }
        });

    }

    @Override
    public void requestFail(Message msg) {
        DialogUtil.closeLoadingDialog();
        // Failure and exception show the same network message.
        toast("网络状况不佳，请稍后访问！");
    }

    @Override
    public void requestException(Message msg) {
        DialogUtil.closeLoadingDialog();
        toast("网络状况不佳，请稍后访问！");
    }

    @Override
    public void requestFinishError(Message msg) {
        DialogUtil.closeLoadingDialog();
        // A ProcessCenter bound to this activity turns the raw error text in msg.obj into a
        // message through filterError and shows it as a toast.
        ProcessCenter processer = new ProcessCenter(this);
        processer.setFinishProcess(this);
        processer.toast(processer.filterError((String) msg.obj));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
