/*
 * Runs the login screen, where the account name and password are checked, a login request is sent
 * through AccountManager, and the input fields stay locked behind a spinning avatar until the
 * request callback or the cancel button restores them. Account names that were used before are
 * kept in the static mList, which is read from the private file "account.obj" in onCreate. Each
 * login attempt writes the list back to that file. The list feeds a drop-down popup under the name
 * field. The last saved name and avatar URL come from the "acount_info_prfs" preferences, and a
 * downloaded avatar changes which view spins during login.
 */
package com.obvevo.recreation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obvevo.recreation.adapter.AccountListAdapter;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.DownlaodImageListener;
import com.obvevo.recreation.util.ImageDownloader;
import com.obvevo.recreation.util.NetUtil;
import com.obvevo.recreation.util.RoundImageView;
import com.obvevo.recreation.util.ToastUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 登陆界面
 */
public class LoginActivity extends AccountBaseActivity implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
    private View btnLogin = null; // 登录

    private View btnRegister = null; // 注册

    private View btnFindPwd = null; // 找回密码

    private Button btnCancel = null; // 取消登录按钮

    private RoundImageView ivUserPhoto = null;

    View layoutCycle = null;

    View layoutBtns = null;

    /**
     * Set only after the saved avatar downloads; loginStartAnimation reads it to pick whether
     * layoutCycle or ivUserPhoto spins.
     */
    private boolean isHavePhoto = false;

    /**
     * Written on each login click; loginEndAnimation measures against it to decide whether to
     * delay the UI reset.
     */
    private long startLoginTime = 0; // 开始登陆的时间

    private ImageView mImageView;

    private PopupWindow mPopup;

    private ListView mListView;

    /**
     * True while the popup is showing; onDismiss clears it, including when the popup closes from
     * an outside touch.
     */
    private boolean mShowing;

    /**
     * Makes initPopup run at most once per activity, on the first tap that finds a non-empty
     * history.
     */
    private boolean mInitPopup;

    /**
     * Static, so it is shared with every caller of initAccountList and createAccountFile. The most
     * recently used name is kept at the end.
     */
    public static ArrayList<String> mList = new ArrayList<String>(); // 存放登录用户的集合

    private ArrayAdapter<String> mAdapter;

    /**
     * Upper bound on mList after createAccountFile; the oldest entry at index 0 is dropped beyond
     * it.
     */
    public static int accountListSize = 5;

    private View NameRelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jm_login_layout);
        getView();
        setHistoryActivity();
        // If the file cannot be opened, is stays null and initAccountList's catch-all absorbs the
        // resulting failure, so mList keeps whatever it already held.
        InputStream is = null;
        try
        {
            is = LoginActivity.this.openFileInput("account.obj");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        initAccountList(is);
    }

    @Override
    public void getView()
    {
        super.getView();
        btnLogin = findViewById(R.id.btnLogin);
        btnRegister = findViewById(R.id.btnRegister);
        btnFindPwd = findViewById(R.id.btnFindPwd);
        ivUserPhoto = (RoundImageView) findViewById(R.id.ivUserPhoto);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        layoutCycle = findViewById(R.id.layoutCycle);
        layoutBtns = findViewById(R.id.layoutBtns);

        mImageView = (ImageView) findViewById(R.id.show);
        NameRelayout = findViewById(R.id.NameRelayout);

        bindEvent();
    }
 /**
  * Replaces mList only after readObject succeeds, so any read or cast failure leaves the previous
  * list in place. The stream is closed in every case once it was created.
  */
 @SuppressWarnings("unchecked")
    public static  void initAccountList(InputStream is)
    {

        ObjectInputStream ois = null;
        try
        {
            ois = new ObjectInputStream(is);
            mList = (ArrayList<String>) ois.readObject();
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (ois != null)
            {
                try
                {
                    ois.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves input to the end of the history, trims the history to accountListSize, and serializes
     * the whole list into fos.
     */
    public static void createAccountFile(String input, FileOutputStream fos)
    {
        // Removing first stops duplicates: with [a,b,c], logging in as b gives [a,c,b] instead of
        // [a,b,c,b].
        mList.remove(input);
        mList.add(input);
        // Example with the limit of 5: [a,b,c,d,e] plus f becomes six entries, and index 0 is
        // removed, leaving [b,c,d,e,f].
        if (mList.size() > accountListSize)
        {
            mList.remove(0);
        }
        ObjectOutputStream oos = null;
        try
        {
            oos = new ObjectOutputStream(fos);
            oos.writeObject(mList);
        }
        catch (Exception e1)
        {

        }
        finally
        {
            if (oos != null)
            {
                try
                {
                    oos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 绑定事件
     */
    private void bindEvent()
    {
        // 登录
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stored before validation, so even a rejected attempt resets the timer used by
                // loginEndAnimation.
                startLoginTime = System.currentTimeMillis();
                // The name is trimmed and lowercased for validation and login. The password is
                // only trimmed.
                String accountName = etAccountName.getText().toString().trim().toLowerCase();
                String accountPwd = etAccountPwd.getText().toString().trim();
                // 异常情况的判断
                if (!validateAccountName(accountName))
                {
                    toast(getString(R.string.cm_login_alert_account_name_str));
                }
                else if (!validateAccountPassword(accountPwd))
                {
                    toast(getString(R.string.cm_login_alert_account_pwd_str));
                }
                else
                {
                    // The UI is locked and the spinner started before the request, because the
                    // request callbacks call loginEndAnimation to undo exactly this state.
                    CMLoginInfoManager.getIntance().setAutoLogin(false);

                    loginStartAnimation();

                    AccountManager.getInstance(LoginActivity.this).login(accountName, accountPwd, LoginActivity.this);

                    // The history stores the raw field text, not the trimmed, lowercased name sent
                    // to login, so " Bob" and "bob" are kept as separate entries.
                    String input = etAccountName.getText().toString();
                    FileOutputStream fos = null;
                    try
                    {
                        fos = LoginActivity.this.openFileOutput("account.obj", MODE_PRIVATE);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    // Runs right after the request is issued, so the name enters the history
                    // whether or not the login later succeeds.
                    createAccountFile(input, fos);
                }
            }
        });

        // 注册
        btnRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);

                startActivity(intent);
                // Finishing here removes the login screen from the back stack while registration
                // is open.
                LoginActivity.this.finish();
            }
        });

        // 找回密码
        btnFindPwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
                LoginActivity.this.finish();
            }
            
        });

        // 取消登录
        btnCancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A static flag on AccountManager is set before the network shutdown, and the UI
                // is reset at once without waiting for a callback.
                AccountManager.isCancelRequest = true;

                loginEndAnimation();

                NetUtil.shutdown();
            }
        });
        // 显示登录过的用户
        NameRelayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mList != null && mList.size() > 0)
                {
                    // The popup is built lazily, only when history exists. With an empty list
                    // mPopup stays null and the toast branch below runs.
                    if (!mInitPopup)
                    {
                        mInitPopup = true;
                        initPopup();
                        mImageView.setImageResource(R.drawable.array_up);
                    }

                }

                // Acts as a toggle. The dismiss branch does not reset mShowing itself, because
                // onDismiss does that for every way the popup can close.
                if (mPopup != null)
                {
                    if (!mShowing)
                    {
                        mPopup.showAsDropDown(etAccountName, 0, -5);
                        mShowing = true;
                        mImageView.setImageResource(R.drawable.array_up);
                    }
                    else
                    {
                        mPopup.dismiss();
                        mImageView.setImageResource(R.drawable.array_down);
                    }
                }
                else
                {
					ToastUtil.showToast(LoginActivity.this, "没有历史登录信息", 2000);
                }
            }
        });
    }

    private void initPopup()
    {

        mAdapter = new AccountListAdapter(this, R.layout.account_list_layout, mList);
        mListView = (ListView) getLayoutInflater().inflate(R.layout.account_list_layout, null).findViewById(R.id.account_listView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The popup matches the name field's current width. This is read on the first tap, after
        // layout has given the field a real size.
        final int height = LayoutParams.WRAP_CONTENT;
        final int width = etAccountName.getWidth();
        mPopup = new PopupWindow(mListView, width, height, true);
        // Outside touches plus a background drawable let the popup close on its own, which
        // triggers onDismiss.
        mPopup.setOutsideTouchable(true);
        mPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
        mPopup.setOnDismissListener(this);
    }

    /**
     * 开始登录动画
     */
    private void loginStartAnimation()
    {
        btnCancel.setVisibility(View.VISIBLE);
        Animation anim = produceRotateAnimation(0, 360);

        // When an avatar was downloaded, the surrounding ring spins instead of the photo itself.
        if (isHavePhoto)
        {
            layoutCycle.startAnimation(anim);
        }
        else
        {
            ivUserPhoto.startAnimation(anim);
        }
        layoutBtns.setVisibility(View.INVISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        etAccountName.setEnabled(false);
        etAccountPwd.setEnabled(false);
    }

    private void loginEndAnimation()
    {
        // Calls that arrive within 2000 ms of the login click wait 500 ms before clearView. For
        // example, a failure after 300 ms resets the UI at about 800 ms, so the spinner is at
        // least seen.
        long endLoginTime = System.currentTimeMillis();

        if ((endLoginTime - startLoginTime) < 2000)
        {
            btnCancel.postDelayed(new Runnable()
            {
                public void run()
                {
                    clearView();
                }
            }, 500);

        }
        else
        {
            clearView();
        }
    }

    /**
     * 清除动画，还原初始状态.
     */
    private void clearView()
    {
        etAccountName.setEnabled(true);
        etAccountPwd.setEnabled(true);
        // Both animations are cleared because either one may be running, depending on isHavePhoto.
        ivUserPhoto.clearAnimation();
        layoutCycle.clearAnimation();
        layoutBtns.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.INVISIBLE);
    }

    /**
     * 产生平移动画.
     * 
     * @param fromYDelta 开始位置.
     * @param toYDelta 结束位置.
     * @param al 监听.
     * @return 平移动画.
     */
    private Animation produceTranslateAnimation(float fromYDelta, float toYDelta, Animation.AnimationListener al)
    {
        // Only Y moves, as a fraction of the view's own height: fromYDelta 1.0 starts one full
        // height below the rest position, and 0 ends at it. The slide lasts 500 ms and speeds up.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
        anim.setDuration(500);
        if (al != null)
        {
            anim.setAnimationListener(al);
        }
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    /**
     * 产生旋转动画.
     * 
     * @param fromDegrees 开始角度.
     * @param toDegrees 结束角度.
     * @return 旋转动画.
     */
    private Animation produceRotateAnimation(float fromDegrees, float toDegrees)
    {
        // Turns a full circle about the view's centre every 1000 ms at constant speed, repeating
        // until clearAnimation is called.
        Animation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    /**
     * 设置历史登录账号
     */
    private void setHistoryActivity()
    {
        // An empty "autoUn" value means no saved account. In that case the name field and avatar
        // are left untouched.
        SharedPreferences sharedPreferences = getSharedPreferences("acount_info_prfs", Context.MODE_PRIVATE);
        String account = "";
        String savedName = "";

        if (sharedPreferences != null)
        {
            savedName = sharedPreferences.getString("autoUn", "");

            if (!savedName.equals(""))
            {
                // The saved name is stored plain under "autoUn"; it is only shown when the value
                // is not empty.
                account = savedName;
                etAccountName.setText(account);
                // The avatar is fetched only when a "head" URL was saved along with the name.
                String head = sharedPreferences.getString("head", "");
                if (!head.equals(""))
                {
                    ImageDownloader.getInstance(LoginActivity.this).download(head, ivUserPhoto, false, 0, new DownlaodImageListener(0)
                    {
                        @Override
                        public void afterDownload(Bitmap bitmap, int formType)
                        {
                            // Only a successful download reveals the ring and sets isHavePhoto.
                            // Otherwise the default photo spins during login.
                            if (bitmap != null && ivUserPhoto != null)
                            {
                                layoutCycle.setVisibility(View.VISIBLE);
                                ivUserPhoto.setImageBitmap(bitmap);
                                isHavePhoto = true;
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Success closes the loading dialog and leaves the screen. The spinner is not reset because
     * the activity is going away.
     */
    @Override
    public void requestFinishOK(Message msg)
    {
        DialogUtil.closeLoadingDialog();
        finish();
    }

    /**
     * Each failure callback undoes loginStartAnimation's locked state through loginEndAnimation
     * and closes the loading dialog.
     */
    @Override
    public void requestFail(Message msg)
    {
        loginEndAnimation();
        DialogUtil.closeLoadingDialog();
    }

    @Override
    public void requestFinishError(Message msg)
    {
        loginEndAnimation();
        DialogUtil.closeLoadingDialog();
    }

    @Override
    public void requestException(Message msg)
    {
        loginEndAnimation();
        DialogUtil.closeLoadingDialog();
    }

    @Override
    public void onDismiss()
    {
        // Restores the arrow for every dismissal path, whether a toggle tap, an item pick or an
        // outside touch.
        mShowing = false;
        mImageView.setImageResource(R.drawable.array_down);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
    {
        // Positions are counted from the end of the list: with five entries, position 0 reads
        // index 4, the most recently added name.
        etAccountName.setText(mList.get(mList.size() - 1 - position));
        mPopup.dismiss();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the popup reference when the activity is destroyed.
        mPopup = null;
    }
}
