/*
 * Lets the logged-in user change nickname, sex, birthday and avatar, starting from the shared
 * CMUserInfo held by CMLoginInfoManager. Each row opens a dialog from
 * DialogUtil.getCustomDialog_event. Confirming nickname, sex or birthday stores the pending value
 * (in a view tag or in the year/month/day fields) and calls sendRequest with a request code and a
 * RequestVo. requestFinishOK then reads that stored value back and updates both the label and the
 * shared CMUserInfo. The avatar goes through the camera or album, then onActivityResult, then a
 * file upload whose callback updates the head URL and points, and finish() always hands the shown
 * values back to the caller.
 */
package com.obvevo.recreation;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvevo.recreation.cminterface.IBindEvent;
import com.obvevo.recreation.entity.CMUserInfo;
import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.threads.IPostFinish;
import com.obvevo.recreation.util.BitmapUtil;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.DataValidate;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.DownlaodImageListener;
import com.obvevo.recreation.util.EditTextFocusListener;
import com.obvevo.recreation.util.EditTextWatcher;
import com.obvevo.recreation.util.FileUtils;
import com.obvevo.recreation.util.ImageDownloader;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.UpdatePhotoUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类描述的是:编辑个人资料
 */
public class EditUserInfoActivity extends CommonProcessCenter{

    // 更新昵称
    public static final int UPDATE_NICK = 700;

    // 更新头像
    public static final int UPDATE_PHOTO = UPDATE_NICK + 1;

    // 更新性别
    public static final int UPDATE_SEX = UPDATE_NICK + 2;

    // 更新城市
    public static final int UPDATE_CITY = UPDATE_NICK + 3;

    // 更新生日
    public static final int UPDATE_BIRTHDAY = UPDATE_NICK + 4;

    // 更新QQ号码
    public static final int UPDATE_QQ = UPDATE_NICK + 5;

    // 发送手机验证码
    public static final int UPDATE_PHONE_SEND = UPDATE_NICK + 6;

    // 检验手机验证码
    public static final int UPDATE_PHONE_CHECK = UPDATE_NICK + 9;

    // 更新手机号码
    public static final int UPDATE_PHONE_UPDATE = UPDATE_NICK + 10;

    // 发送邮箱验证码
    public static final int UPDATE_EMAIL_SEND = UPDATE_NICK + 11;

    // 检验邮箱验证码
    public static final int UPDATE_EMAIL_CHECK = UPDATE_NICK + 12;

    // 更新邮箱
    public static final int UPDATE_EMAIL_UPDATE = UPDATE_NICK + 13;
    /**
     * Request codes count up from 700, with 707 and 708 left unassigned, so they are not
     * contiguous. Only UPDATE_NICK, UPDATE_SEX and UPDATE_BIRTHDAY are passed to sendRequest here,
     * and requestFinishOK compares msg.arg1 against these values.
     */
    public static final int SUBMIT_FRIND_ID = UPDATE_NICK + 14;

    // 昵称
    private TextView edit_show_nick;

    // 性别
    private TextView edit_show_sex;

    // 生日
    private TextView edit_show_birthday;

    // 昵称
    private View edit_nick;

    // 性别
    private View edit_sex;

    // 生日
    private View edit_birthday;

    // 照片
    private View photo_lin;

    // 返回按钮
    private ImageView back;

    // 用户头像
    private ImageView photo;

    // 对话框文本
    private TextView dia_txt;
    
    /**
     * The nickname, sex and birthday dialogs are rebuilt on every tap and these fields are
     * overwritten each time. d_photo is built once and later taps only call show() on it.
     */
    private Dialog d_nick;
    
    private Dialog d_sex;
    
    private Dialog d_birthday;
    
    private Dialog d_photo;

    // 选取的年、月、日
    private int year = 0;

    /**
     * Kept 1-based (1 = January), converted from the 0-based DatePicker month. requestFinishOK
     * reads year, month and day after a birthday update succeeds.
     */
    private int month = 0;

    /**
     * Last chosen day of month; written both by the picker's change listener and by
     * getBirthdayRequestVo.
     */
    private int day = 0;

    // 生日
    private String birthday;

    // 用户id
    private String uid = "";

    // 用户信息实体类
    private CMUserInfo userInfo;

    /**
     * Assigned in onCreate before showUserInfo, which may call setImage and so needs the loader
     * already set.
     */
    protected ImageDownloader imageLoader;
    
    /**
     * Placeholder bitmap chosen in beforeDownload; it stays null when the target view is the
     * avatar itself.
     */
    Bitmap bmpPhoto;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gb_edit_userinfo_layout);
        // The loader must exist before showUserInfo, and getView must bind the views before
        // showUserInfo writes into them, so these three calls must stay in this order.
        imageLoader = ImageDownloader.getInstance(this);
        getView();
        showUserInfo();
    }
    
    /**
     * 此方法描述的是:
     * 获取view
     */
    public void getView(){
        // Every clickable row gets its own BtnClickListener, which dispatches on the view id, so
        // one class serves all five targets.
        edit_nick = findViewById(R.id.edit_nick);
        edit_nick.setOnClickListener(new BtnClickListener());
        edit_show_nick = (TextView)findViewById(R.id.edit_show_nick);
        
        edit_sex = findViewById(R.id.edit_sex);
        edit_sex.setOnClickListener(new BtnClickListener());
        edit_show_sex = (TextView) findViewById(R.id.edit_show_sex);
        
        edit_birthday = findViewById(R.id.edit_birthday);
        edit_birthday.setOnClickListener(new BtnClickListener());
        edit_show_birthday = (TextView)findViewById(R.id.edit_show_birthday);
        
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new BtnClickListener());
        
        photo = (ImageView)findViewById(R.id.photo);
        photo_lin = findViewById(R.id.photo_lin);
        photo_lin.setOnClickListener(new BtnClickListener());
    }
    
    /**
     * 此方法描述的是:
     * 显示用户信息
     */
    public void showUserInfo(){
        // Taken from the login manager singleton. When it returns null, the labels keep their
        // layout defaults and uid stays "", which the request builders then send as is.
        userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
        if(userInfo != null){
            uid = userInfo.getUid()+"";
            //昵称
            edit_show_nick.setText(userInfo.getNickName());
            
            //性别
            if(userInfo.getSex() == 1){
                // Sex code 1 shows 男 and 2 shows 女. Any other code also falls back to 男, so the
                // sex dialog will preselect 男 for it.
                edit_show_sex.setText("男");
            }else if(userInfo.getSex() == 2){
                edit_show_sex.setText("女");
            }else{
                edit_show_sex.setText("男");
            }
            //生日
            edit_show_birthday.setText(userInfo.getBirthday());
            
            //头像
            if(UserInfoActivity.photo_bitmap != null){
                // A bitmap cached in UserInfoActivity.photo_bitmap is set after a local pick in
                // onActivityResult. It wins over the server head URL, so a just-picked image shows
                // without downloading again.
                photo.setImageBitmap(UserInfoActivity.photo_bitmap);
                photo.setScaleType(ScaleType.FIT_XY);
            }else{
                setImage(userInfo.getHead(),photo);
            }
        }
    }
    
    /**
     * Starts an asynchronous download through imageLoader; the callbacks fill the view. With
     * formType 0 the bitmap fades in from 10% to full opacity over 300 ms, and with any other
     * formType it is set at once. Both paths use CENTER_CROP.
     */
    private void setImage(String imgUrl,final ImageView view){
        imageLoader.download(imgUrl, view, false, 0, new DownlaodImageListener(0) {
            @Override
            public void beforeDownload() {
                Bitmap bitMap = null;
                bmpPhoto = null;
                // The avatar view gets no placeholder, so its current image stays until the
                // download ends. Any other view shows the system_image_1 drawable in the meantime.
                if(view != photo){
                    bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.system_image_1);
                    bmpPhoto = bitMap;
                }
                // Clears any background drawable so it does not show behind or around the
                // placeholder or the downloaded image.
                view.setBackgroundDrawable(null);
                
                if(bmpPhoto != null){
                    view.setImageBitmap(bmpPhoto);
                    view.setScaleType(ScaleType.FIT_XY);
                }
            }
            
            @Override
            public void afterDownload(Bitmap bitMap, int formType) {
                // A null bitmap leaves the view exactly as beforeDownload left it.
                if(bitMap != null){
                    if(formType == 0){
                        view.setBackgroundDrawable(null);
                        //渐变动画效果
                        AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
                        //设置动画显示时间  
                        anim.setDuration(300);
                        // The bitmap is set before startAnimation, so the fade runs on the new
                        // image and not the old one.
                        view.setImageBitmap(bitMap);
                        view.setScaleType(ScaleType.CENTER_CROP);
                        
                        //启动动画效果
                        view.startAnimation(anim);
                    }else{
                        view.setImageBitmap(bitMap);
                        view.setScaleType(ScaleType.CENTER_CROP);
                    }
                }
            }
        });
    }
    
    /**
     * Sends the avatar file as a form post to the "account!head.open" endpoint through
     * FileUtils.uploadFile, with uid, device info, a signature and the session id. The user info
     * is read again from the manager first. Any exception while building the request, for example
     * when no user is logged in, is printed and no upload is made.
     */
    public void uploadPhoto(File file){
        try {
            userInfo = CMLoginInfoManager.getIntance().getCMUserInfo();
            // Signature input is the uid alone, with mode 2 of the inherited getAllParamSign. The
            // nickname, sex and birthday requests instead append their new value to the uid.
            String signStr = getAllParamSign(userInfo.getUid()+"", 2);
            Map<String, String> param = new HashMap<String,String>();
            param.put("uid", userInfo.getUid()+"");
            
            NewParamsInfo npi = CommonUtil.getNewParamsInfo(this);
            param.put("brand", npi.getBrand());
            // Only the model string is URL-encoded. It uses the one-argument URLEncoder.encode,
            // which encodes with the platform default charset.
            param.put("model", URLEncoder.encode(npi.getModel()));
            param.put("os_version", npi.getOs_version());
            param.put("app_version", npi.getApp_version());
            param.put("app_code", npi.getApp_code()+"");
            param.put("sign", signStr);
            param.put("seid", userInfo.getSessionId());
            
            IPostFinish fUplaod = new IPostFinish(){

                @Override
                public void success(String result) {
                    if(result != null){
                        DialogUtil.closeLoadingDialog();
                        try {
                            // The top-level "result" field holds a JSON string that is parsed a
                            // second time. It must contain head_url, totalpoint and thispoint. A
                            // missing key throws JSONException, which is printed, but values
                            // already applied (the new head URL and the image load) stay in place.
                            JSONObject json = new JSONObject(result);
                            String head_str = json.getString("result");
                            JSONObject head_json = new JSONObject(head_str);
                            String head_url = head_json.getString("head_url");
                            userInfo.setHead(head_url);
                            setImage(head_url, photo);
                            //更新积分
                            int totalpoint = head_json.getInt("totalpoint");
                            int thispoint = head_json.getInt("thispoint");
                            // The stored point total is the sum of both fields: totalpoint 120 and
                            // thispoint 5 give 125.
                            userInfo.setPoint(totalpoint + thispoint);
                            
                            // The reward toast appears only when this upload earned points; with
                            // thispoint 0 the upload finishes without a message.
                            if(thispoint != 0){
                                toast("上传成功,获得"+thispoint+"个姐闷儿币");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                      
                    }
                }

                @Override
                public void fail(String result) {
                    // On failure the loading dialog is closed, and the network check is left to
                    // NetUtil with this activity as its context.
                    DialogUtil.closeLoadingDialog();
                    NetUtil.hasNetwork(EditUserInfoActivity.this);
                }
                
            };
            FileUtils.uploadFile(file, EditUserInfoActivity.this, param, fUplaod,"account!head.open");
        } catch (Exception e) {
            e.printStackTrace();
        }
      
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
            // 相机或相册返回的值
            Bitmap bitmap = UpdatePhotoUtil.receiveBitmapInActivityResult(requestCode, data, this, resultCode, true);
            
            if(bitmap != null){
                // The picked bitmap is first written to a file so it can be resized from disk.
                File file = FileUtils.saveMyBitmap(bitmap, this);
                // Only request code 13 uploads. The saved file is scaled and compressed with 100
                // by 100 passed to bitmapZoomAndCompress, saved again and sent. Other codes only
                // change what is displayed.
                if(requestCode == 13){
                    Bitmap tmpBitmap = BitmapUtil.bitmapZoomAndCompress(file.getAbsolutePath(), 100, 100);
                    file = FileUtils.saveMyBitmap(tmpBitmap, this);
                    uploadPhoto(file);
                }
                // The screen shows the full picked bitmap, not the compressed copy. It is also
                // cached in UserInfoActivity.photo_bitmap so that showUserInfo and the calling
                // screen reuse it.
                AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
                anim.setDuration(300);
                photo.setImageBitmap(bitmap);
                photo.setScaleType(ScaleType.FIT_XY);
                photo.startAnimation(anim);
                
                UserInfoActivity.photo_bitmap = bitmap;
            }
        // Result code 110 closes this screen after any picked image has been handled. The close
        // goes through the overridden finish, so the caller still receives the current values.
        if(resultCode == 110){
            finish();
        }
        // The superclass handler runs last, after this screen has processed the result.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Routes taps by view id. Ids not listed fall through the switch and do nothing.
     */
    class BtnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                //返回
                case R.id.back:{
                    finish();
                    break;
                }
                
                // 头像
                case R.id.photo_lin:{
                    updtePhoto();
                    break;
                }
                
                // 昵称
                case R.id.edit_nick:{
                    updateNick();
                    break;
                }

                // 性别
                case R.id.edit_sex:{
                    updateSex();
                    break;
                }

                // 生日
                case R.id.edit_birthday:{
                    updateBirthday();
                    break;
                }
            } 
        }
        
    }
    
    
    
    /**
     * 此方法描述的是:
     * 更新头像
     */
    private void updtePhoto(){
        // Resets the static UserInfoActivity.tag on every avatar tap, before deciding whether to
        // build or reuse the dialog.
        UserInfoActivity.tag = 0;
        // The picker dialog is built only once. The system-image option is hidden, and the camera
        // and album buttons each start their flow and then dismiss the dialog.
        if(d_photo == null){
            d_photo = DialogUtil.getCustomDialog_event(this, R.layout.gb_edit_user_photo_layout,
                    new IBindEvent() {
                        
                        public void bindEvent(View v) {
                            dia_txt = (TextView) v.findViewById(R.id.dia_txt);
                            dia_txt.setText("修改头像");
                            
                            //选择系统图
                            v.findViewById(R.id.system_image).setVisibility(View.GONE);
                            
                            // 启动相机
                            View start_camera = v.findViewById(R.id.start_camera);
                            start_camera.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens an external picker; its result comes back to
                                            // this activity through onActivityResult.
                                            UpdatePhotoUtil.startCamera(EditUserInfoActivity.this);
                                            d_photo.dismiss();
                                        }
                                    });

                            // 选取相册图片
                            View start_album = v.findViewById(R.id.start_album);
                            start_album.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UpdatePhotoUtil.startAlbum(EditUserInfoActivity.this);
                                            d_photo.dismiss();
                                        }
                                    });
                            // 取消
                            Button cancel = (Button) v.findViewById(R.id.photo_cancel);
                            cancel.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            d_photo.dismiss();
                                        }
                                    });
                        }
                    });
        }else{
            d_photo.show();
        }
    }

    /**
     * 此方法描述的是:
     * 更新生日
     */
    private void updateBirthday(){
        // Rebuilt on every tap so the picker always starts from the date currently shown in the
        // birthday label.
        d_birthday = DialogUtil.getCustomDialog_event(this, R.layout.gb_edit_user_birthday_layout, new IBindEvent() {

            @Override
            public void bindEvent(View v) {

                // 显示日期控件，选择生日
                final DatePicker date = (DatePicker) v.findViewById(R.id.birthday_val);
                // 当前的日期
                String str = edit_show_birthday.getText().toString();
                int y;
                int m;
                int d;
                // A non-empty label must be three dash-separated integers: "1990-3-7" gives
                // y=1990, m=3, d=7. Any other shape throws while parsing. An empty label falls
                // back to today, and Calendar.MONTH is 0-based, hence the +1 that keeps m 1-based
                // in both branches.
                if (!str.equals("")) {
                    String[] ymd = str.split("-");
                    y = Integer.parseInt(ymd[0]);
                    m = Integer.parseInt(ymd[1]);
                    d = Integer.parseInt(ymd[2]);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    y = calendar.get(Calendar.YEAR);
                    m = calendar.get(Calendar.MONTH) + 1;
                    d = calendar.get(Calendar.DAY_OF_MONTH);
                }

                // 初始化时，年、月、日为当前设置的日期
                date.init(y, // 传入的年初始化日期选择器
                m - 1, // 传入的月初始化日期选择器
                d, // 传入的日初始化日期选择器
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int newyear, int monthOfYear,
                            int dayOfMonth) {
                        // 更新当前日期
                        year = newyear;
                        // Keeps the fields in step while the user scrolls the picker.
                        // getBirthdayRequestVo reads the picker again anyway on confirm.
                        month = monthOfYear + 1;
                        day = dayOfMonth;
                    }
                });

                // 确定
                Button ok = (Button) v.findViewById(R.id.birthday_ok);
                ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing focus lets the picker commit a value still being typed into its
                        // fields before getBirthdayRequestVo reads it. The dialog is dismissed
                        // before the request is sent.
                        date.clearFocus();
                        d_birthday.dismiss();
                        sendRequest(
                                UPDATE_BIRTHDAY,getBirthdayRequestVo(date),
                                         false);
                    }
                });

                // 取消
                ImageView cancel = (ImageView) v.findViewById(R.id.txt_cancel);
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d_birthday.dismiss();
                    }
                });
            }
        });
    }
    
    /**
     * 此方法描述的是:
     * 更新生日，构造更新请求
     */
    public RequestVo getBirthdayRequestVo(DatePicker date){
        // Reads the picker into year, month and day, which requestFinishOK later shows. The date
        // is written without zero padding: 7 March 1990 becomes "1990-3-7". The signature covers
        // uid plus that string, so uid "42" signs "421990-3-7". requestUrl holds a string resource
        // id, not the URL text.
        RequestVo request = new RequestVo();
        request.context = this;
        request.requestUrl = R.string.update_birthday_url;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        year = date.getYear();
        month = date.getMonth() + 1;
        day = date.getDayOfMonth();
        // Digits joined with no separator, e.g. "199037" for 1990-3-7. This value is not part of
        // the request parameters.
        birthday = year + "" + month + "" + day;
        String str_bir = year + "-" + month + "-" + day;
        params.put("birthday",str_bir);
        params.put("seid", userInfo.getSessionId());
        String signStr = uid+str_bir;
        request.sign = getAllParamSign(signStr, 2);
        request.requestDataMap = params;
        request.jsonParser = new TextParser();
        
        return request;
    }
    
    /**
     * 此方法描述的是:
     * 更新性别
     */
    private void updateSex(){
        d_sex = DialogUtil.getCustomDialog_event(this, R.layout.gb_edit_user_sex_layout,
                new IBindEvent() {

                    @Override
                    public void bindEvent(View v) {
                        // 男或女
                        final RadioGroup g_sex = (RadioGroup) v.findViewById(R.id.g_sex);
                        // The radio buttons are taken by position: child 0 is male and child 1 is
                        // female. The current label decides which one is preselected, and any
                        // other label text leaves both unchecked.
                        final String now_sex = edit_show_sex.getText().toString();
                        final RadioButton r_man = (RadioButton) g_sex.getChildAt(0);
                        final RadioButton r_woman = (RadioButton) g_sex.getChildAt(1);
                        if (now_sex.equals("男"))
                            r_man.setChecked(true);
                        if (now_sex.equals("女"))
                            r_woman.setChecked(true);
 
                        // 确定
                        Button ok = (Button) v.findViewById(R.id.sex_ok);
                        ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d_sex.dismiss();
                                // Any state other than male checked sends "2", including neither
                                // being checked. The view tag keeps the pending code until
                                // requestFinishOK applies it.
                                String val = r_man.isChecked() ? "1" : "2";
                                edit_show_sex.setTag(val);
                                // 发送更新性别的请求
                                sendRequest(UPDATE_SEX, getSexRequestVo(val), false);
                            }
                        });

                        // 取消
                        ImageView cancel = (ImageView) v.findViewById(R.id.txt_cancel);
                        cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d_sex.dismiss();
                            }
                        });
                    }
                });
    }
    
    /**
     * 此方法描述的是:
     * 更新性别，构造更新请求
     */
    public RequestVo getSexRequestVo(String val){
        // The signature covers uid plus the sex code, so uid "42" choosing "1" signs "421".
        RequestVo request = new RequestVo();
        request.context = this;
        request.requestUrl = R.string.update_sex_url;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("seid", userInfo.getSessionId());
        params.put("sex", val);
        request.requestDataMap = params;
        String signStr = uid+val;
        request.sign = getAllParamSign(signStr, 2);
        request.jsonParser = new TextParser();
        return request;
    }
    
    /**
     * 此方法描述的是:
     * 更新昵称，显示对话框
     */
    private void updateNick(){
        // The LengthFilter caps typing at 10 characters. The clear control starts invisible, and
        // its visibility is then handed to the focus listener and the text watcher.
        d_nick = DialogUtil.getCustomDialog_event(this, R.layout.gb_edit_user_txt_layout,
                new IBindEvent() {
                    public void bindEvent(View v) {
                        final EditText edit = (EditText) v.findViewById(R.id.txt_et);
                        edit.setText(edit_show_nick.getText().toString());
                        LinearLayout text_cancle = (LinearLayout) v.findViewById(R.id.ivCancelInput);
                        text_cancle.setVisibility(View.INVISIBLE);
                        edit.setOnFocusChangeListener(new EditTextFocusListener(edit, text_cancle));
                        edit.addTextChangedListener(new EditTextWatcher(edit, text_cancle));
                        InputFilter lengthfilter = new InputFilter.LengthFilter(10);
                        InputFilter[] filters = {lengthfilter};
                        edit.setFilters(filters);

                        dia_txt = (TextView) v.findViewById(R.id.dia_txt);
                        dia_txt.setText("修改昵称");

                        // 确定
                        Button ok = (Button) v.findViewById(R.id.txt_ok);
                        ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String new_nick = edit.getText().toString();
                                new_nick = new_nick.trim();
                                // The trimmed text is checked. Empty input, such as "   ", gets
                                // the "cannot be empty" toast. Non-empty text for which
                                // DataValidate.strLengIsInRange(new_nick, 2, 10) is false gets the
                                // length toast. Only otherwise is the dialog closed, the trimmed
                                // nickname stored in the label's tag and the request sent.
                                if (!DataValidate.strLengIsInRange(new_nick, 2, 10)
                                        && new_nick.length() != 0) {
                                     toast("请输入2-10个字的昵称"); 
                                } else if(new_nick.length() == 0){
                                    toast("昵称不能为空");
                                } else {
                                    d_nick.dismiss();
                                    edit_show_nick.setTag(new_nick);
                                    // The request is built from the EditText itself, while
                                    // requestFinishOK displays the value stored in the tag.
                                    sendRequest(UPDATE_NICK,
                                            getNickRequestVo(edit),
                                            false);
                                }
                            }
                        });

                        // 取消
                        ImageView cancel = (ImageView) v.findViewById(R.id.txt_cancel);
                        cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d_nick.dismiss();
                            }
                        });
                    }
                });
    }
    
    /**
     * 此方法描述的是:
     * 更新昵称，构造更新昵称的请求
     */
    public RequestVo getNickRequestVo(EditText edit){
        // The nickname parameter carries the raw text, but the signature covers uid plus the UTF-8
        // URL-encoded text: uid "42" with "a b" signs "42a+b". If encoding throws, the error is
        // printed and the request is returned with only the fields set before the failure.
        RequestVo request = new RequestVo();
        try {
            request.context = this;
            request.requestUrl = R.string.update_nick_url;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("seid", userInfo.getSessionId());
            String new_nick = URLEncoder.encode(edit.getText().toString(), "UTF-8");
            params.put("nickname", edit.getText().toString());
            String signStr = uid+new_nick;
            request.sign = getAllParamSign(signStr, 2);
            request.requestDataMap = params;
            request.jsonParser = new TextParser();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }
    
    @Override
    public void requestFinishOK(Message msg) {
        // The loading dialog is closed first for every request code. The UPDATE_PHOTO, UPDATE_CITY
        // and UPDATE_QQ branches change nothing here.
        DialogUtil.closeLoadingDialog();
        switch(msg.arg1){
            case UPDATE_NICK:{
                // The new nickname is taken from the tag set in the nickname dialog, so the label
                // changes only after the server accepts it.
                edit_show_nick.setText(edit_show_nick.getTag().toString());
                userInfo.setNickName(edit_show_nick.getTag().toString());
                break;
            }
            
            case UPDATE_PHOTO:{
                
                break;
            }
            
            case UPDATE_SEX:{
                // 修改成功,更新显示
                String sexVal = edit_show_sex.getTag().toString();
                String s = sexVal.equals("1") ? "男" : "女";
                edit_show_sex.setText(s);
                userInfo.setSex(Integer.parseInt(sexVal));
                break;
            }
            
            
            case UPDATE_CITY:{
                
                break;
            }
            
            case UPDATE_BIRTHDAY:{
                // 修改成功，更新显示
                edit_show_birthday.setText(year + "-" + month + "-" + day);
                userInfo.setBirthday(year + "-" + month + "-" + day);
                break;
            }
            
            case UPDATE_QQ:{
                
                break;
            }
        }
    }
    
    @Override
    public void requestFinishError(Message msg) {
        // The server's error text is passed through the inherited filterError and shown as a
        // toast.
        toast(filterError(msg.obj.toString()));
    }
    
    
    @Override
    public void requestFail(Message msg) {
        // The superclass failure handling runs first, and then the loading dialog is closed.
        super.requestFail(msg);
        DialogUtil.closeLoadingDialog();
    }

    @Override
    public void finish() {
        // The launching intent is reused and filled with the label texts. Labels change only after
        // a successful update, so the caller gets confirmed values. Sex is sent as its display
        // text, not as the numeric code, and every exit path sets result code
        // UserInfoActivity.EDIT_USER_INFO.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        String nickName = edit_show_nick.getText().toString();
        String sex = edit_show_sex.getText().toString();
        bundle.putString("nickName", nickName);
        bundle.putString("sex", sex);
        bundle.putString("birthday", edit_show_birthday.getText().toString());
        intent.putExtras(bundle);
        setResult(UserInfoActivity.EDIT_USER_INFO, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
}
