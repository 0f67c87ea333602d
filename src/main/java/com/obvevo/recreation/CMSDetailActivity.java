/*
 * Shows one media item named by the launching Intent, either a still image in a scalable view or
 * an animated GIF, and lets the user save the still image to the SD card. onCreate finds the views
 * before parseIntentData reads the extras and starts a load through CmsImageLoader. The callback
 * for that load is stored as the target view's tag, and its perform() reads the bitmap or file
 * back from the loader's caches by url. Saving takes the cached bitmap into mBitmap; loadLocal
 * then writes it under a timestamped name, and requestFinishOK reports the Boolean result and has
 * the file scanned. Tapping the GIF fades the header bar in or out.
 */
package com.obvevo.recreation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obvevo.recreation.cminterface.ILoadImageFinishPerform;
import com.obvevo.recreation.cminterface.ILoadLocal;
import com.obvevo.recreation.customview.GifPlayView;
import com.obvevo.recreation.entity.DeviceInfo;
import com.obvevo.recreation.imageloader.CmsImageLoader;
import com.obvevo.recreation.scaletest.ScaleView.ScaleView;
import com.obvevo.recreation.util.DeviceUtils;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.DirectoryUtil;
import com.obvevo.recreation.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class CMSDetailActivity extends CommonProcessCenter implements
           View.OnClickListener, ILoadLocal
{
      private Display display;
      private int state_height;
      private ViewTreeObserver viewTreeObserver;
      private int window_height;
      private int window_width;

      private CmsImageLoader imageLoader = null;

      private ImageView btnBack = null;
      private Button btnSave = null;

      private GifPlayView gifView = null;

      private ScaleView ivPng = null;

      private WebView webView = null;

      private ProgressBar pbar = null;

      /**
       * Codes read from the "type" and "mtype" extras; a missing extra reads as 0 and is treated
       * as 1.
       */
      private final int MEDIA_JPG_TYPE = 1;
      private final int MEDIA_GIF_TYPE = 2;

      private DeviceInfo deviceInfo = null;

      /**
       * Bitmap taken from the memory cache when save is pressed; this is the one loadLocal writes
       * to disk.
       */
      private Bitmap mBitmap = null;
      /**
       * Name of the saved file, set last by loadLocal and read by allScan to build the scanned
       * path.
       */
      private String mFileName = "";
      /**
       * Key for both the image cache and the file cache, and the source of the saved file's
       * extension.
       */
      private String url = null;

      private final String TAG = "CMSDetailActivity";

      /**
       * Source media size from the Intent extras; only loadGif uses them, to keep the GIF's aspect
       * ratio.
       */
      private int mWidth = 0;
      private int mHeight = 0;
      /**
       * Header bar that the GIF click listener fades, also handed to the ScaleView once the still
       * image is shown.
       */
      private View layoutDetailHeader = null;
      @Override
      protected void onCreate(Bundle savedInstanceState)
      {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.jm_cms_detail_layout);
            imageLoader = CmsImageLoader.getInstance(this);
            deviceInfo = DeviceUtils.getDeviceInfo(CMSDetailActivity.this);
            display = getWindowManager().getDefaultDisplay();
            setLocal(this);
            // initView must run before parseIntentData, which uses ivPng and pbar straight away.
            this.initView();
            this.bindEvent();
            parseIntentData();

      }

      private void parseIntentData()
      {
            Intent intent = this.getIntent();
            if (intent != null)
            {
                  int cmsType = intent.getIntExtra("type", 0);
                  // Example: no "type" extra gives 0, which becomes 1 and goes on; a type of 2
                  // skips all loading and leaves the screen without media.
                  cmsType = (cmsType == 0 ? MEDIA_JPG_TYPE : cmsType);
                  if (cmsType != 0 && cmsType == MEDIA_JPG_TYPE)
                  {
                        mWidth = intent.getIntExtra("width", 0);
                        mHeight = intent.getIntExtra("height", 0);
                        url = intent.getStringExtra("m_url");
                        int mType = intent.getIntExtra("mtype", 0);
                        // mtype defaults the same way; a value other than 1 or 2 loads nothing.
                        mType = (mType == 0 ? MEDIA_JPG_TYPE : mType);
                        if(mType == MEDIA_JPG_TYPE)
                        {
                              // INVISIBLE keeps the view laid out but hidden until perform() shows
                              // the loaded bitmap.
                              ivPng.setVisibility(View.INVISIBLE);
                              loadPngImage();
                        }
                        else if(mType == MEDIA_GIF_TYPE)
                        {
                              // gifView is looked up only on this path, so it stays null when a
                              // still image is shown.
                              gifView = (GifPlayView) findViewById(R.id.cms_media_gif);
                              loadGif() ;
                        }
                  }
            }
            else
            {
                  // Without an Intent there is no url to load, so the screen closes.
                  this.finish();
            }
      }

      private void initView()
      {
            btnBack = (ImageView) findViewById(R.id.btnBack);
            btnSave = (Button) findViewById(R.id.btnSave);
            pbar = (ProgressBar) findViewById(R.id.parLoad);
            layoutDetailHeader = findViewById(R.id.layout_detail_header);

            ivPng = (ScaleView) findViewById(R.id.iv_jpg);
      }

      private void bindEvent()
      {
            btnBack.setOnClickListener(this);
            btnSave.setOnClickListener(this);
      }

      @Override
      public void onClick(View v)
      {
            switch (v.getId())
            {
                  case R.id.btnBack:
                  {
                        this.finish();
                        break;
                  }
                  case R.id.btnSave:
                  {
                        // Saving needs external storage; without it only a toast is shown.
                        if (DirectoryUtil.isExistSdcard())
                        {

                              // Only a bitmap already in the memory cache can be saved; until the
                              // load finishes this is null and the user is asked to wait.
                              mBitmap = imageLoader.getImageCache().getBitmapFromCache(url);
                              if (mBitmap == null)
                              {
                                    toast("正在加载，请稍候");
                                    break;
                              }
                              // Example: a url ending in /pics/cat.jpg gives cat.jpg, then a name
                              // such as 1234.jpg from the current millis; with no dot in the
                              // segment, the whole segment becomes the extension, as in 1234.cat.
                              mFileName = url.substring(url.lastIndexOf('/') + 1);
                              mFileName = System.currentTimeMillis() + "." + mFileName.substring(mFileName.lastIndexOf('.') + 1);
                              startLoadLocal(0);
                        }
                        else
                        {
                              toast("请检查SD卡");
                        }
                        break;
                  }
                  default:
                        break;
            }
      }

      /**
       * 让媒体库扫描刚保存的图片。
       */
      public void allScan()
      {
            // The media scanner adds the saved file (the name loadLocal wrote), so the picture
            // appears in the gallery.
            MediaScannerConnection.scanFile(this, new String[] { DirectoryUtil.getSaveCmsPicPath() + mFileName }, null, null);
      }

      // 本地保存完毕.
      @Override
      public void requestFinishOK(Message msg)
      {

            // Closes the loading dialog whether or not the save worked.
            DialogUtil.closeLoadingDialog();
            // msg.obj is unboxed from Boolean, so it must be a non-null Boolean or this line
            // throws.
            boolean result = (Boolean) msg.obj;
            if (result)
            {
                  allScan();
                  toast("  保存成功  ! ");
            }
            else
            {
                  toast("  保存失败  ! ");
            }
      }

      @Override
      public void requestFail(Message msg)
      {
      }

      @Override
      public void requestFinishError(Message msg)
      {

      }

      @Override
      public void requestException(Message msg)
      {

      }

      private void loadPngImage()
      {
            pbar.setVisibility(View.VISIBLE);
            // The callback goes into the view's tag before loadImage is called; only perform()
            // does work, and the getters return fixed values.
            ivPng.setTag(new ILoadImageFinishPerform()
            {
                  @Override
                  public int getInt()
                  {
                        return 0;
                  }

                  @Override
                  public void perform()
                  {
                        // perform() is not given the bitmap; it looks it up by url again, and a
                        // miss closes the whole screen.
                        Bitmap bmp = imageLoader.getImageCache().getBitmapFromCache(url);
                        if (bmp == null)
                        {
                              CMSDetailActivity.this.finish();
                        }
                        else
                        {
                              pbar.setVisibility(View.GONE);
                              ivPng.setVisibility(View.VISIBLE);
                              isOutOfScreen = true ;
                              ivPng.setImageBitmap(bmp);
                              ivPng.setView(layoutDetailHeader, CMSDetailActivity.this);
                        }
                  }
                  @Override
                  public boolean getBoolean()
                  {
                        return false;
                  }
                  @Override
                  public Object getObject()
                  {
                        return null;
                  }

            });
            imageLoader.loadImage(url, ivPng, R.drawable.jm_cms_item_defult_light);
      }

      private void loadGif()
      {
            pbar.setVisibility(View.VISIBLE);
            gifView.setTag(new ILoadImageFinishPerform()
            {
                  @Override
                  public int getInt()
                  {
                        return 0;
                  }

                  @Override
                  public void perform()
                  {
                        // Clears any bitmap on the view before the GIF file plays.
                        gifView.setImageBitmap(null);
                        pbar.setVisibility(View.GONE);
                        // The GIF plays from the loader's file cache, not from the bitmap cache
                        // used for still images.
                        File file = imageLoader.getFileCache().getFromFileCache(url);
                        if (file.exists())
                        {
                              gifView.setVisibility(View.VISIBLE);
                              gifView.setOnClickListener(new AnimationClickListener());
                              ViewGroup.LayoutParams lp = gifView.getLayoutParams();
                              lp.width = display.getWidth();
                              // Width fills the display and height keeps the source ratio: a
                              // 1080-pixel display with width 400 and height 300 gives
                              // 1080*300/400 = 810. mWidth must be non-zero, and multiplying
                              // before dividing keeps integer division from losing precision.
                              lp.height = lp.width * mHeight / mWidth;
                              gifView.setLayoutParams(lp);
                              gifView.playGifFile(file);
                              pbar.setVisibility(View.GONE);
                        }
                        else
                        {
                              Log.d(TAG, "file is not exist");
                        }
                  }
                  @Override
                  public boolean getBoolean()
                  {
                        return false;
                  }
                  @Override
                  public Object getObject()
                  {
                        return null;
                  }

            });
            imageLoader.loadImage(url, gifView, R.drawable.jm_cms_item_defult_light);
      }

      @Override
      public Object loadLocal()
      {
            // Stays false when saveBitmapToFile throws IOException; the Boolean returned here is
            // the save result.
            Boolean saved = false;
            try
            {
                  // Same naming as in onClick but with a new timestamp, so mFileName after this
                  // call is the name allScan scans.
                  mFileName = url.substring(url.lastIndexOf('/') + 1);
                  mFileName = System.currentTimeMillis() + "." + mFileName.substring(mFileName.lastIndexOf('.') + 1);
                  saved = FileUtils.saveBitmapToFile(DirectoryUtil.getSaveCmsPicPath() + mFileName, mBitmap);
            }
            catch (IOException e)
            {
                  e.printStackTrace();
            }
            return saved;
      }

      int wishHeight = 0 ;

      private boolean isOutOfScreen = false ;

      @Override
      protected void onResume()
      {
            super.onResume();
      }

      /**
       * Toggles the header with 500 ms alpha fades; it is attached only to the GIF view.
       */
      class AnimationClickListener implements View.OnClickListener
      {
            @Override
            public void onClick(View v)
            {
                  if (layoutDetailHeader.getVisibility() == View.INVISIBLE)
                  {
                        // Made VISIBLE before the fade-in starts so the animation can be drawn.
                        layoutDetailHeader.setVisibility(View.VISIBLE);
                        Animation animIn = new AlphaAnimation(0, 1);
                        animIn.setDuration(500);
                        // setFillAfter keeps the end alpha after the animation stops instead of
                        // snapping back.
                        animIn.setFillAfter(true);
                        layoutDetailHeader.startAnimation(animIn);
                  }
                  else
                  {
                        Animation animOut = new AlphaAnimation(1, 0);
                        animOut.setDuration(500);
                        animOut.setFillAfter(true);
                        animOut.setAnimationListener(new Animation.AnimationListener()
                        {
                              @Override
                              public void onAnimationStart(Animation animation)
                              {
                              }

                              @Override
                              public void onAnimationRepeat(Animation animation)
                              {
                              }

                              @Override
                              public void onAnimationEnd(Animation animation)
                              {
                                    // The fade-out ends at alpha 0, but the view would still be
                                    // VISIBLE; setting INVISIBLE here is what lets the next click
                                    // take the fade-in branch.
                                    layoutDetailHeader.setVisibility(View.INVISIBLE);
                              }
                        });
                        layoutDetailHeader.startAnimation(animOut);
                  }
            }
      }
}
