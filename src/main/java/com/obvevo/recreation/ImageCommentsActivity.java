/*
 * Shows the paged comment list for one image post, named by the "tid" extra, and lets the user
 * write, reply to, ding and remove comments. Pages of page_size items are requested through
 * sendRequest, and the replies come back to requestFinishOK, requestFail, requestFinishError and
 * requestException. These callbacks use msg.arg1 and start_index to decide which of the
 * first-load, no-data, failure and list views is shown. A ding updates the local store and the
 * count at once, and the server reply later overwrites the count. A broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, reloads the ding map when the login state changes.
 */
package com.obvevo.recreation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.obvevo.recreation.adapter.ImgCommontsAdapter;
import com.obvevo.recreation.cminterface.ILoginSuccessDo;
import com.obvevo.recreation.customview.YScrollListView;
import com.obvevo.recreation.db.CmsCommentDingDao;
import com.obvevo.recreation.entity.ImgCommentInfo;
import com.obvevo.recreation.entity.RequestVo;
import com.obvevo.recreation.manager.AccountManager;
import com.obvevo.recreation.manager.CMLoginInfoManager;
import com.obvevo.recreation.parser.ImgCommentParser;
import com.obvevo.recreation.parser.TextParser;
import com.obvevo.recreation.util.Constant;
import com.obvevo.recreation.util.DialogUtil;
import com.obvevo.recreation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：图片帖子评论列表页面
 */
public class ImageCommentsActivity extends CommonProcessCenter implements View.OnClickListener {

    /**
     * Request ids passed to sendRequest and read back as msg.arg1 in every callback, so each must
     * be distinct.
     */
    public static final int HTTP_LIST = 12220;
    public static final int HTTP_REMOVE = 12025;
    private final int HTTP_DING = 12003;

    private AccountStateReciver receiver;
    private CmsCommentDingDao ccdDao;
    private RequestVo mListRequestVo = null, mDingRequestVo = null, mRemoveRequestVo = null;

    /**
     * Post id from the intent; it goes into every list request and its sign, and is passed on to
     * the write page.
     */
    private String tid = "";
    /**
     * start_index is the 1-based offset of the next page to fetch; a value of 1 means the pending
     * or last list request was for the first page, which the callbacks use to pick full-screen or
     * footer-only states.
     */
    private int start_index = 1, page_size = 10, total;
    /**
     * "0" and an empty nick mean a plain comment; a reply tap fills them from the tapped comment,
     * and they are reset when the write page returns.
     */
    private String mQuoteId = "0";
    private String mReplyNick = "";

    private YScrollListView lvComments = null;
    private List<ImgCommentInfo> listData = null;
    private ImgCommontsAdapter adapter = null;

    private View vFirstLoad = null, vPage_load, footerView;//第一次加载，下拉更新的第一次加载，分页加载
    private ImgCommentInfo curInfo = null;
    private ImgCommentInfo dingInfo = null;
    private View layoutBottom = null;

    private View progress, nomoredate_text;//用于分页和加载更多数据时的进度条和提示信息
    /**
     * Blocks a second page request from the scroll listener while one is pending; every list
     * callback clears it.
     */
    private boolean isLoading = false;
    /**
     * Set once a page returns fewer than page_size items; only a reload after writing a comment
     * clears it again.
     */
    private boolean nomoredata = false;
    private PopupWindow mWindow = null;

    /**
     * Filled when an own comment is tapped and read when the popup's remove button is pressed.
     */
    private String curRemoveCId = "";
    private int curRemovePosition = 0;//当前删除评论的id，以及删除的位置

    private View windowContentView = null;

    private View layoutEmpty, layoutNodeData, layoutFail;

    /**
     * Maps comment id to the uid that dinged it (-1 for a guest), read from the local store; the
     * adapter is given this map when it is created and again after each change.
     */
    private HashMap<Integer, Integer> dingMap = new HashMap<Integer, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jm_cms_comments_list_layout);

        // Must exist before the first reply, because requestFinishOK clears and appends to it and
        // the adapter wraps this same list.
        listData = new ArrayList<ImgCommentInfo>();

        tid = getIntent().getStringExtra("tid");

        ccdDao = new CmsCommentDingDao(ImageCommentsActivity.this);

        // 注册账户状态广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvevo.recreation.login.success");
        filter.addAction("com.obvevo.recreation.login.logout");
        receiver = new AccountStateReciver();
        registerReceiver(receiver, filter);

        // initWindow and initView must run before bindEvent, which attaches listeners to the views
        // they create.
        initWindow();
        initView();
        bindEvent();

        //初始
        lvComments.setVisibility(View.GONE);
        layoutNodeData.setVisibility(View.GONE);
        layoutFail.setVisibility(View.GONE);
        vFirstLoad.setVisibility(View.VISIBLE);
        getData();
        // Guests read dings stored under uid -1, so dings made while logged out still show as
        // done.
        if (CMLoginInfoManager.getIntance().isLogin()) {
            dingMap = ccdDao.getDingsByUid(CMLoginInfoManager.getIntance().getUserId());
        } else {
            dingMap = ccdDao.getDingsByUid(-1);
        }
    }

    private void initView() {

        lvComments = (YScrollListView) findViewById(R.id.main_list);
        footerView = getLayoutInflater().inflate(R.layout.loading_merge, null);
        progress = footerView.findViewById(R.id.progress);
        nomoredate_text = footerView.findViewById(R.id.nomoredate_text);
        // The footer, which holds the page loader, progress bar and no-more text, is added before
        // requestFinishOK sets any adapter.
        lvComments.addFooterView(footerView);

        vFirstLoad = findViewById(R.id.first_loading);
        vPage_load = footerView.findViewById(R.id.loading);
        layoutBottom = findViewById(R.id.layoutBottom);
        layoutNodeData = findViewById(R.id.layoutNoData);
        layoutFail = findViewById(R.id.layoutFail);
        layoutEmpty = findViewById(R.id.layoutEmpty);
    }

    private void bindEvent() {

        layoutEmpty.setOnClickListener(this);
        layoutBottom.setOnClickListener(this);

        lvComments.setOnScrollListener(new LoadMoreScrollListener());
        lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View srcView, int position, long id) {
                // 登录用户点自己的评论时弹出删除窗口；页脚行没有评论，位置要减去头部行
                ImgCommentInfo info = (ImgCommentInfo) parent.getItemAtPosition(position);
                if (info != null && CMLoginInfoManager.getIntance().isLogin() && info.getUid() == CMLoginInfoManager.getIntance().getUserId()) {
                    curRemoveCId = info.getCom_id() + "";
                    // Converts the list position into an index in listData; with no header views,
                    // position 3 maps to index 3.
                    curRemovePosition = position - lvComments.getHeaderViewsCount();
                    mWindow.showAsDropDown(srcView);
                }
            }
        });
    }

    private void initWindow() {

        windowContentView = getLayoutInflater().inflate(R.layout.jm_cms_comments_remove_layout, null);
        mWindow = new PopupWindow(windowContentView, 160, 150);
        // The background drawable together with outside-touchable lets a touch outside the 160 by
        // 150 popup close it.
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setOutsideTouchable(true);
        mWindow.update();
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);

        View btnRemvoe = windowContentView.findViewById(R.id.layoutRemove);
        btnRemvoe.setOnClickListener(this);
    }

    /**
     * The request object is built once and reused; each call overwrites tid, start_index and
     * page_size with current values. The sign input is their concatenation: tid "88", start_index
     * 11 and page_size 10 give "881110".
     */
    private void getData() {
        if (mListRequestVo == null) {
            mListRequestVo = new RequestVo();
            mListRequestVo.context = this;
            mListRequestVo.requestUrl = R.string.get_img_comments;
            mListRequestVo.requestDataMap = new HashMap<String, String>();
        }
        mListRequestVo.requestDataMap.put("tid", tid);
        mListRequestVo.requestDataMap.put("start_index", start_index + "");
        mListRequestVo.requestDataMap.put("page_size", page_size + "");
        String signStr = tid + start_index + page_size;
        mListRequestVo.sign = getAllParamSign(signStr, 2);
        mListRequestVo.jsonParser = new ImgCommentParser();
        sendRequest(HTTP_LIST, mListRequestVo, false);
    }

    /**
     * 顶
     *
     * @param commentId
     * @param uid
     */
    private void userDingComment(int commentId, int uid) {
        // A uid of -1 marks a guest, for whom no session id is added; the sign covers only uid and
        // comment id.
        String sUid = uid + "";
        String cId = commentId + "";
        if (mDingRequestVo == null) {
            mDingRequestVo = new RequestVo();
            mDingRequestVo.context = this;
            mDingRequestVo.requestUrl = R.string.cms_commnet_ding_url;
            mDingRequestVo.requestDataMap = new HashMap<String, String>();
        }
        mDingRequestVo.requestDataMap.put("uid", sUid);
        mDingRequestVo.requestDataMap.put("cid", cId);
        if (uid != -1) {
            mDingRequestVo.requestDataMap.put("seid", CMLoginInfoManager.getIntance().getCMUserInfo().getSessionId());
        }
        mDingRequestVo.sign = getAllParamSign(sUid + cId, 2);
        mDingRequestVo.jsonParser = TextParser.getInstance();
        // curInfo is set by ItemClickListener just before this call, so dingInfo captures the
        // pressed item for the reply handler.
        dingInfo = curInfo;
        sendRequest(HTTP_DING, mDingRequestVo, false);
    }

    //删除评论接口
    private void userRemoveComment() {
        if (mRemoveRequestVo == null) {
            mRemoveRequestVo = new RequestVo();
            mRemoveRequestVo.context = this;
            mRemoveRequestVo.requestUrl = R.string.cms_remove_comments_url;
            mRemoveRequestVo.requestDataMap = new HashMap<String, String>();
        }
        // Only the comment id is sent and signed.
        mRemoveRequestVo.requestDataMap.put("com_id", curRemoveCId + "");
        mRemoveRequestVo.jsonParser = TextParser.getInstance();
        mRemoveRequestVo.sign = getAllParamSign(curRemoveCId, 2);
        sendRequest(HTTP_REMOVE, mRemoveRequestVo, false);
    }

    @Override
    public void requestFinishOK(Message msg) {
        switch (msg.arg1) {
            case HTTP_LIST:
                layoutNodeData.setVisibility(View.GONE);
                layoutFail.setVisibility(View.GONE);
                vFirstLoad.setVisibility(View.GONE);
                lvComments.setVisibility(View.VISIBLE);

                hideLoadingView();
                isLoading = false;
                // A first-page reply, including a reload after writing, replaces the rows instead
                // of appending to them.
                if (start_index == 1) {
                    listData.clear();
                }
                // The parser's result is cast as an array of the total count followed by the
                // page's items.
                Object[] objs = (Object[]) msg.obj;
                this.total = (Integer) objs[0];
                List<ImgCommentInfo> newList = (List<ImgCommentInfo>) objs[1];
                // A short page marks the end. With page_size 10, a page of 7 sets nomoredata, and
                // the footer text appears on the next scroll; an empty page with 10 or more rows
                // already listed shows the no-more text at once.
                if (newList.size() < page_size) {
                    nomoredata = true;
                    if (newList.size() == 0) {
                        // 没有新的分页，但是列表的数据大于分页的数目
                        if (listData.size() >= page_size) {
                            vPage_load.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            nomoredate_text.setVisibility(View.VISIBLE);
                        }
                    }
                }
                listData.addAll(newList);
                // The adapter is created on the first successful page and wraps listData, so later
                // pages only need a notify.
                if (adapter == null) {
                    adapter = new ImgCommontsAdapter(this, 0, listData, new ItemClickListener(), dingMap);
                    lvComments.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Advances after every success, even a short one: 1 becomes 11, then 21.
                start_index += page_size;
                break;
            case HTTP_REMOVE:
                // The row was already removed in onClick, so success only closes the dialog.
                DialogUtil.closeLoadingDialog();
                break;
            case HTTP_DING:
                // The server count replaces the +1 that was applied when the ding was tapped.
                int goodCount = StringUtil.getResultCount((String) msg.obj);
                // dingInfo is the item whose ding was sent last.
                dingInfo.setGood(goodCount);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void requestFail(Message msg) {
        super.requestFail(msg);
        // On a first-page failure the failure layout replaces the list; on a later page only the
        // footer loader is hidden and the existing rows stay.
        if (start_index == 1) {
            layoutNodeData.setVisibility(View.GONE);
            layoutFail.setVisibility(View.VISIBLE);
            vFirstLoad.setVisibility(View.GONE);
            lvComments.setVisibility(View.GONE);
            vPage_load.setVisibility(View.GONE);
        } else {
            vPage_load.setVisibility(View.GONE);
        }
        isLoading = false;
        hideLoadingView();
    }

    @Override
    public void requestFinishError(Message msg) {
        DialogUtil.closeLoadingDialog();
        // 顶和删除的错误回应不动列表
        if (msg.arg1 != HTTP_LIST) {
            return;
        }
        layoutFail.setVisibility(View.GONE);
        vFirstLoad.setVisibility(View.GONE);
        // An error reply for the first page shows the no-data layout; for a later page it shows
        // the no-more text under the existing rows.
        if (start_index == 1) {
            layoutNodeData.setVisibility(View.VISIBLE);
            lvComments.setVisibility(View.GONE);
        } else {
            layoutNodeData.setVisibility(View.GONE);
            lvComments.setVisibility(View.VISIBLE);
            vPage_load.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            nomoredate_text.setVisibility(View.VISIBLE);
        }
        isLoading = false;
    }

    @Override
    public void requestException(Message msg) {
        super.requestException(msg);
        layoutFail.setVisibility(View.GONE);
        vFirstLoad.setVisibility(View.GONE);
        // Unlike requestFail, no failure layout is shown here; after a first-page exception both
        // the list and the no-data layout are hidden.
        if (start_index == 1) {
            layoutNodeData.setVisibility(View.GONE);
            lvComments.setVisibility(View.GONE);
        } else {
            layoutNodeData.setVisibility(View.GONE);
            lvComments.setVisibility(View.VISIBLE);
        }
        isLoading = false;
        hideLoadingView();
    }

    /**
     * Hides both loaders and any dialog opened for a reload, remove or first load.
     */
    private void hideLoadingView() {
        vFirstLoad.setVisibility(View.GONE);
        vPage_load.setVisibility(View.GONE);
        DialogUtil.closeLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 13001 is used as the request code, and the write page always returns HTTP_SUBMIT; a
        // non-zero "code" extra makes the list reload from the first page.
        if (resultCode == ImageCommentWriteActivity.HTTP_SUBMIT) {
            // Clears the reply target so the next write starts as a plain comment.
            mQuoteId = "0";
            mReplyNick = "";
            int code = data.getIntExtra("code", 0);
            if (code != 0) {
                DialogUtil.showLoadingDialog(this, "请稍候……");
                // Resetting both fields makes getData fetch page one, and requestFinishOK then
                // clears the old rows.
                nomoredata = false;
                start_index = 1;
                getData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layoutBottom://评论栏
                goCommentWriteActivity();
                break;
            case R.id.layoutEmpty://点击空白区
                finish();
                break;
            case R.id.layoutRemove:
                // The remove request is sent, then the row at the stored index is dropped, and the
                // count held in ImageDetailActivity is decremented, without waiting for the reply.
                if (mWindow.isShowing()) {
                    mWindow.dismiss();
                }
                DialogUtil.showLoadingDialog(ImageCommentsActivity.this, "请稍候……");
                userRemoveComment();
                listData.remove(curRemovePosition);
                ImageDetailActivity.commentsCount--;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    // 已登录则直接进入写评论页面，否则先登录再进入
    private void goCommentWriteActivity() {

        if (CMLoginInfoManager.getIntance().isLogin()) {
            // 13001 is the request code; the result is handled in onActivityResult by its
            // resultCode only.
            startActivityForResult(getGoWriteCommentIntent(), 13001);
        } else {
            // The callback repeats the same start once login succeeds, so the user still reaches
            // the write page.
            AccountManager.getInstance(ImageCommentsActivity.this).goLogin(new ILoginSuccessDo() {
                @Override
                public void continueDoBeforeLogin() {
                    startActivityForResult(getGoWriteCommentIntent(), 13001);
                }
            });
        }

    }

    /**
     * quoteId and reply carry the reply target, or "0" and "" for a plain comment.
     */
    private Intent getGoWriteCommentIntent() {
        Intent intent = new Intent(ImageCommentsActivity.this, ImageCommentWriteActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("quoteId", mQuoteId);
        intent.putExtra("reply", mReplyNick);
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    class AccountStateReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Login loads the user's dings and logout loads the guest dings under -1; the adapter,
            // once created, is refreshed with the new map.
            if (intent.getAction().equals("com.obvevo.recreation.login.success")) {
                dingMap = ccdDao.getDingsByUid(CMLoginInfoManager.getIntance().getUserId());
            } else if (intent.getAction().equals("com.obvevo.recreation.login.logout")) {
                dingMap = ccdDao.getDingsByUid(-1);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged(dingMap);
            }
        }
    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                // The view tag is read as the row's index in listData; views without a tag are
                // ignored.
                int position = (Integer) v.getTag();
                curInfo = listData.get(position);
                switch (v.getId()) {
                    case R.id.layoutUser://用户信息
                        Intent intent = new Intent(ImageCommentsActivity.this, UserInfoActivity.class);
                        intent.putExtra("target_id", curInfo.getUid());
                        startActivity(intent);
                        break;
                    case R.id.layoutRef://回复评论
                        if (CMLoginInfoManager.getIntance().isLogin()) {
                            // A user cannot reply to their own comment; only others' comments set
                            // the quote id and nick.
                            if (CMLoginInfoManager.getIntance().getUserId() != curInfo.getUid()) {
                                mQuoteId = curInfo.getCom_id() + "";
                                mReplyNick = curInfo.getNickname();
                                goCommentWriteActivity();
                            } else {
                                toast("不能回复自己的评论");
                            }
                        } else {
                            // Passing null means nothing is resumed after login, so the reply must
                            // be tapped again.
                            AccountManager.getInstance(ImageCommentsActivity.this).goLogin(null);
                        }
                        break;
                    case R.id.layoutDing:
                        if (CMLoginInfoManager.getIntance().isLogin()) {
                            // The ding is stored locally and in dingMap, and the count gets +1,
                            // before the request is sent; the reply then overwrites the count.
                            ccdDao.add(curInfo.getCom_id(), CMLoginInfoManager.getIntance().getUserId());
                            dingMap.put(curInfo.getCom_id(), CMLoginInfoManager.getIntance().getUserId());
                            curInfo.setGood(curInfo.getGood() + 1);
                            adapter.notifyDataSetChanged(dingMap);
                            userDingComment(curInfo.getCom_id(), CMLoginInfoManager.getIntance().getUserId());
                        } else {
                            // Guests follow the same path under uid -1.
                            ccdDao.add(curInfo.getCom_id(), -1);
                            dingMap.put(curInfo.getCom_id(), -1);
                            curInfo.setGood(curInfo.getGood() + 1);
                            adapter.notifyDataSetChanged(dingMap);
                            userDingComment(curInfo.getCom_id(), -1);
                        }
                        break;
                }
            }
        }

    }

    class LoadMoreScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当滑动停止时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // With no header views, the footer sits at index listData.size(), so 10 rows
                    // put the footer at position 10 and a match means the footer is visible.
                    int position = lvComments.getLastVisiblePosition();
                    int total = listData.size();
                    if (position == total) {
                        if (!isLoading) {
                            // At the end the footer only shows the no-more text; otherwise the
                            // loader is shown and the next page requested.
                            if (nomoredata) {
                                vPage_load.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                nomoredate_text.setVisibility(View.VISIBLE);
                            } else {
                                isLoading = true;
                                vPage_load.setVisibility(View.VISIBLE);
                                getData();
                            }
                        }
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // 用户触摸屏幕时的滚动
                    Constant.isScroll = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    // 当手指离开屏幕后的惯性滑动
                    Constant.isScroll = true;
                    break;
            }
        }

    }

    /**
     * A message with what 1 shows a no-more-content alert; any other value does nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                alert("没有更多内容");
            }
        }
    };

}
