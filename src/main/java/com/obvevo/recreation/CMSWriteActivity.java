/*
 * Lets a logged-in user write a text post, whose length CMDataValidate checks against 2 and 500,
 * optionally with one picture, and upload it. A picture comes from the camera or album through
 * UpdatePhotoUtil; onActivityResult turns the result into mBitmap, saves it to a timestamped file
 * in mFile, and shows it in a tilted preview frame. Pressing send cleans and checks the text, then
 * either starts the login flow or calls uploadFile. uploadFile builds the form fields and
 * signature and posts the text and file through FileUtils. On success, the server's point award is
 * added to the cached user info, a toast reports it and the screen closes.
 */
package com.obvevo.recreation;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevo.recreation.cminterface.IBindEvent;
import com.obvevo.recreation.entity.NewParamsInfo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.threads.IPostFinish;
import com.obvevo.recreation.util.BitmapUtil;
import com.obvevo.recreation.util.CMDataValidate;
import com.obvevo.recreation.util.CommonUtil;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.EditTextCharNumberWatcher;
import com.obvevo.recreation.util.FileUtils;
import com.obvevo.recreation.util.ImageTools;
import com.obvevo.recreation.util.StringUtil;
import com.obvevo.recreation.util.UpdatePhotoUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CMSWriteActivity extends CommonProcessCenter implements View.OnClickListener
{
      private Button btnCamera = null;
      private Button btnAlbum = null;
      private Button btnSend = null;
      private ImageView btnBack = null;
      private ImageView ivPicContent = null;
      private View layoutPicContent = null ;
      protected EditText etTextContent = null;
      /**
       * mBitmap and mFile hold the last picture picked; mFile stays null until one is picked and
       * is what uploadFile sends.
       */
      private Bitmap mBitmap = null;
      private File mFile = null;
      /**
       * Cleaned post text, set by the send click and read by uploadFile.
       */
      private String txtContent = null;
      private TextView tvCurCharCount = null;
      private ImageView ivPicHeader = null ;
      @Override
      protected void onCreate(Bundle savedInstanceState)
      {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.jm_cms_write_layout);
            // layoutPicContent is found before rotateImageView, which animates it.
            layoutPicContent = findViewById(R.id.layoutPicContent);
            rotateImageView();
            initView();
            bindEvent();
      }

      @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data)
      {
            // A null result leaves the previous picture and mFile as they were.
            mBitmap = UpdatePhotoUtil.receiveBitmapInActivityResult(requestCode, data, this, resultCode,false);
            if (mBitmap != null)
            {
                  // The tilt is started again each time a picture is set.
                  rotateImageView();
                  // The file is named by the current millis inside MainActivity.FACE_DIR; this
                  // file, not mBitmap, is what gets uploaded.
                  mFile = ImageTools.savePhotoToSDCard(mBitmap, MainActivity.FACE_DIR, String.valueOf(System.currentTimeMillis()));
                  ivPicHeader.setVisibility(View.VISIBLE);
                  layoutPicContent.setVisibility(View.VISIBLE);
                  ivPicContent.setImageBitmap(mBitmap);
            }
            super.onActivityResult(requestCode, resultCode, data);
      }

      private void initView()
      {
            btnCamera = (Button) findViewById(R.id.btnCamera);
            btnAlbum = (Button) findViewById(R.id.btnAlbum);
            btnSend = (Button) findViewById(R.id.btnSendCms);
            ivPicContent = (ImageView) findViewById(R.id.ivPicContent);
            etTextContent = (EditText) findViewById(R.id.etTextContent);
            tvCurCharCount = (TextView) findViewById(R.id.tvCurCharCount);
            // The 500 given to the counter matches the upper bound checked on send.
            etTextContent.addTextChangedListener(new EditTextCharNumberWatcher(tvCurCharCount, 500));
            btnBack = (ImageView) findViewById(R.id.btnBack);
            ivPicHeader = (ImageView) findViewById(R.id.ivPicHeader) ;
      }

      private void bindEvent()
      {
            btnCamera.setOnClickListener(this);
            btnAlbum.setOnClickListener(this);
            btnSend.setOnClickListener(this);
            btnBack.setOnClickListener(this);
            layoutPicContent.setOnClickListener(this);
      }

      private void rotateImageView()
      {
            // Rotates 0 to -30 degrees around the view's top-right corner (x pivot at 1.0 of its
            // width, y pivot at 0); with 50 ms and setFillAfter, the frame in effect just appears
            // tilted and stays so.
            RotateAnimation animation = new RotateAnimation(0,-30 ,Animation.RELATIVE_TO_SELF, 1,Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(50);
            animation.setFillAfter(true) ;
            layoutPicContent.startAnimation(animation);
      }

      @Override
      public void onClick(View v)
      {
            switch (v.getId())
            {
                  case R.id.btnBack:
                  {
                        finish();
                        break;
                  }
                  case R.id.btnSendCms:
                  {
                        // The length check uses the trimmed text after StringUtil.replace.
                        // uploadFile sends this same checked text.
                        txtContent = etTextContent.getText().toString().trim();
                        txtContent = StringUtil.replace(txtContent);
                        // Outside the 2 and 500 bounds the post is not sent and the text stays in
                        // the box for editing.
                        boolean ok = CMDataValidate.strLengthInRange(txtContent, 2, 500);
                        if (!ok)
                        {
                              toast("请输入2-500字!");
                              break;
                        }

                        // Without a login, goLogin is started and nothing is uploaded; uploadFile
                        // is called only from this branch.
                        if (CMLoginInfoManager.getIntance().isLogin())
                        {
                              // mFile is null when no picture was picked.
                              uploadFile(mFile);
                        }
                        else
                        {
                              AccountManager.getInstance(this).goLogin(null);
                        }
                        break;
                  }
                  case R.id.btnAlbum:
                  {
                        UpdatePhotoUtil.startAlbum(this);
                        break;
                  }
                  case R.id.btnCamera:
                  {
                        UpdatePhotoUtil.startCamera(this);
                        break;
                  }
                  // Tapping the preview frame opens the picture-source dialog.
                  case R.id.layoutPicContent:
                  {
                        uploadImage();
                        break;
                  }
                  default:
                        break;
            }
      }

      private Dialog imageDialog = null;
      private TextView dia_txt;

      private void uploadImage()
      {
            // The dialog is built once and kept in imageDialog; later taps call show() on the same
            // instance.
            if (imageDialog == null)
            {
                  imageDialog = DialogUtil.getCustomDialog_event(CMSWriteActivity.this, R.layout.gb_edit_user_photo_layout, new IBindEvent()
                  {
                        @Override
                        public void bindEvent(View view)
                        {
                              dia_txt = (TextView) view.findViewById(R.id.dia_txt);
                              dia_txt.setText("上传图片");
                              // The system-image option is hidden, leaving camera, album and
                              // cancel, and each of these dismisses the dialog.
                              view.findViewById(R.id.system_image).setVisibility(View.GONE);
                              View start_camera = view.findViewById(R.id.start_camera);
                              start_camera.setOnClickListener(new View.OnClickListener()
                              {
                                    @Override
                                    public void onClick(View v)
                                    {
                                          // 启动照相机
                                          UpdatePhotoUtil.startCamera(CMSWriteActivity.this);
                                          imageDialog.dismiss();
                                    }

                              });

                              View start_album = view.findViewById(R.id.start_album);
                              start_album.setOnClickListener(new View.OnClickListener()
                              {
                                    @Override
                                    public void onClick(View v)
                                    {
                                          // 启动相册
                                          UpdatePhotoUtil.startAlbum(CMSWriteActivity.this);
                                          imageDialog.dismiss();
                                    }

                              });

                              Button cancel = (Button) view.findViewById(R.id.photo_cancel);
                              cancel.setOnClickListener(new View.OnClickListener()
                              {
                                    @Override
                                    public void onClick(View v)
                                    {
                                          imageDialog.dismiss();
                                    }

                              });
                        }
                  });
            }
            else
            {
                  imageDialog.show();

            }
      }

      public void uploadFile(File imageFile)
      {
            try
            {
                  // The loading dialog is closed by success() or fail() of the callback below.
                  DialogUtil.showLoadingDialog(this, "正在上传……");
                  // 得到当次登陆的ID
                  String uid = "" + CMLoginInfoManager.getIntance().getUserId();
                  Map<String, String> params = new HashMap<String, String>();
                  params.put("uid", uid);
                  // Content is URL-encoded as UTF-8 before it goes into the map and into the
                  // signature, so both use the same encoded text.
                  String sContent = URLEncoder.encode(txtContent, "UTF-8");
                  params.put("content", sContent);
                  NewParamsInfo newParams = CommonUtil.getNewParamsInfo(this);

                  params.put("brand", newParams.getBrand());
                  // Among the device fields only model is URL-encoded; brand and the versions go
                  // in as returned.
                  params.put("model", URLEncoder.encode(newParams.getModel(), "UTF-8"));
                  params.put("os_version", newParams.getOs_version());
                  params.put("app_version", newParams.getApp_version());
                  params.put("app_code", "" + newParams.getApp_code());
                  // 签名内容为 uid + 编码后的正文
                  String signStr = uid + sContent;
                  String sign = getAllParamSign(signStr, 2);
                  params.put("sign", sign);
                  // seid is the session id of the cached login, sent along with the signature.
                  params.put("seid", CMLoginInfoManager.getIntance().getCMUserInfo().getSessionId());

                  IPostFinish uploadFinish = new IPostFinish()
                  {
                        @Override
                        public void success(String data)
                        {
                              DialogUtil.closeLoadingDialog();
                              int thispoint = 0;
                              int surplus = 0;
                              try
                              {
                                    JSONObject tmpJson = new JSONObject(data);
                                    // The "result" field is a string holding JSON, so it is parsed
                                    // a second time.
                                    String result_str = tmpJson.getString("result");
                                    JSONObject result_json = new JSONObject(result_str);

                                    // The totalpoint value is discarded, but a missing key still
                                    // throws JSONException and skips the point update below.
                                    result_json.getInt("totalpoint");
                                    thispoint = result_json.getInt("thispoint");
                                    surplus = result_json.getInt("surplus");
                                    int point = CMLoginInfoManager.getIntance().getCMUserInfo().getPoint();
                                    // Adds the award to the locally cached points: 120 plus a
                                    // thispoint of 5 gives 125.
                                    CMLoginInfoManager.getIntance().getCMUserInfo().setPoint(point + thispoint);
                              }
                              catch (JSONException e)
                              {
                                    e.printStackTrace();
                              }
                              // A surplus of 0, whether sent by the server or left by a parse
                              // failure, gives the short message; otherwise the toast shows the
                              // award and today's remaining posts.
                              if (surplus == 0)
                              {
                                    CMSWriteActivity.this.toast("帖子发表成功,等待审核");
                              }
                              else
                              {
                                    CMSWriteActivity.this.toast("发帖成功,等待审核,获得" + thispoint + "个姐闷儿币,今日剩余" + surplus + "次");
                              }
                              // The screen closes after any success response, even one that did
                              // not parse.
                              CMSWriteActivity.this.finish();
                        }

                        @Override
                        public void fail(String data)
                        {
                              DialogUtil.closeLoadingDialog();
                              // On failure the screen stays open with the text and picture kept.
                              CMSWriteActivity.this.toast("帖子发表失败！");
                        }
                  };
                  // FileUtils names the picture part by UserInfoActivity.tag; 2 gives "image" for a post.
                  UserInfoActivity.tag = 2;
                  FileUtils.uploadFile(imageFile, this, params, uploadFinish, "cms!write.open");
            }
            catch (Exception e)
            {
                  // Checked encoding errors and any other exception from building the request end
                  // here, with only the stack trace printed.
                  e.printStackTrace();
            }
      }

      @Override
      protected void onDestroy()
      {
            super.onDestroy();
            // mBitmap is null here if no picture was picked.
            BitmapUtil.recycle(mBitmap, ivPicContent);
      }
}
