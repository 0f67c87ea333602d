/*
 * A ScrollView that reports where a scroll ends up and hides or shows a bottom bar on vertical
 * flings. Nothing is wired until getView() is called after the first child is added: it stores
 * that child and runs init(), which installs the touch listener, the polling handler and the
 * gesture detector. Each touch event goes to the detector. On finger lift, a delayed message
 * starts polling the scroll position until it stops changing, calling the OnScrollListener from
 * setOnScrollListener along the way.
 */
package com.obvevo.recreation.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.obvevo.recreation.WaterfallActivity;
import com.obvevo.recreation.adapter.CmsAdapter;
import com.obvevo.recreation.cminterface.ILoadImageFinishPerform;
import com.obvevo.recreation.imageloader.CmsImageLoader;

import java.util.List;

public class LazyScrollView_1 extends ScrollView {
    public LazyScrollView_1(Context context) {
        super(context);
        mContext = context;
    }
    public LazyScrollView_1(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    public LazyScrollView_1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    // 垂直滚动的距离
    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }
    private Context mContext;
    private OnScrollListener onScrollListener;
    private static final String tag = "LazyScrollView";
    private View view;
    /**
     * Scroll position seen by the previous poll; a poll that finds the same value treats scrolling
     * as stopped.
     */
    private int lastY = 0;
    private Handler handler;
    private void init() {
        setOnTouchListener(onTouchListener);
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is the view the touch listener was attached to, or the one passed on by
                // the repost below, which is this ScrollView itself.
                View scrollView = (View) msg.obj;
                switch (msg.what) {
                // It counts as the bottom when the content range fits within scrollY plus the view
                // height. A range of 2000 with scrollY 1200 and height 800 gives 2000 <= 2000, so
                // onBottom().
                case 1:
                    //计算全部view的高度
                    int measuredHeight = computeVerticalScrollRange();
                    // 滚动到底部
                    if (measuredHeight <= getScrollY() + getHeight()) {
                        if (onScrollListener != null) {
                            onScrollListener.onBottom();
                        }
                        // 滚动到顶部
                    } else if (getScrollY() == 0) {
                        if (onScrollListener != null) {
                            onScrollListener.onTop();
                        }
                        // 其他滚动
                    } else {
                        if (onScrollListener != null) {
                            onScrollListener.onScroll();
                        }
                    }
                    // 判断滚动停止
                    if (lastY == scrollView.getScrollY()) {
                        // Two equal positions 5 ms apart mean the scroll has settled, so the loop
                        // ends here instead of reposting.
                        onScrollListener.onStop();
                        
                        break;
                    }else
                    {
                        // Otherwise poll again in 5 ms and remember this position. The first poll
                        // of a gesture compares against the value left by the previous gesture's
                        // last poll.
                        handler.sendMessageDelayed(handler.obtainMessage(1, scrollView), 5);
                        lastY = scrollView.getScrollY();
                    }
                    break;
                }
            };
        };
        
        
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener(){
        	@Override
		    public boolean onDown(MotionEvent e) {
		        return false;
		    }
		    @Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		            float velocityY) {
		    	//方向y
		    	CmsAdapter.ViewHolder holder = null;
		    	ILoadImageFinishPerform performer=null;
		    	
		    	// The first child's tag must be a CmsAdapter.ViewHolder whose ivPicContent tag is
		    	// an ILoadImageFinishPerform. With no tag both stay null, and only the bottom bar
		    	// is toggled.
		    	if(getChildAt(0).getTag()!=null)
		    	{
		    		holder=(CmsAdapter.ViewHolder) getChildAt(0).getTag();
		    		performer = (ILoadImageFinishPerform) holder.ivPicContent.getTag();
		    	}
		    	
		        // A negative velocityY below -5 is an upward finger fling: hide the bar and call
		        // batRecycle with true. A positive one above 5 shows the bar and passes false.
		        // Speeds within -5..5 change nothing.
		        if(velocityY < -5){
		        	WaterfallActivity.hideBottomBarNotVisble();
		        	if(performer!=null)
		                CmsImageLoader.getInstance(mContext).batRecycle(holder.position, (List) performer.getObject(),true);
		        }else if(velocityY > 5){
		        	WaterfallActivity.showBottomBarVisble();
		        	if(performer!=null)
		                CmsImageLoader.getInstance(mContext).batRecycle(holder.position, (List) performer.getObject(),false);
		        }
		        return true;
		    }
		    @Override
		    public void onLongPress(MotionEvent e) {
		    }
		    @Override
		    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		            float distanceY) {
		        return true;
		    }
		    @Override
		    public void onShowPress(MotionEvent e) {
		    }
		    @Override
		    public boolean onSingleTapUp(MotionEvent e) {
		        return false;
		    }
		    });
    }
    
    //添加方向检测的功能
    private GestureDetector gestureDetector = null;

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
        	// Every event reaches the detector first; returning false below lets ScrollView still
        	// scroll from the same event.
        	gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (view != null && onScrollListener != null) {
                    // A finger lift starts the polling 200 ms later, only when getView() found a
                    // child and a listener is set.
                    handler.sendMessageDelayed(handler.obtainMessage(1, v), 200);
                }
                break;
            }
            return false;
        }
    };

    /**
     * Must be called once the child is in place; with no child nothing is installed and touches
     * are not tracked.
     */
    public void getView() {
        view =  getChildAt(0);
        if (view != null) {
            init();
        }
    }
    private void handleStop(Object obj) {
        ScrollView scrollView = (ScrollView) obj;
        System.out.println(scrollView.getScrollY());
        System.out.println(scrollView.getHeight());
    }
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
    public interface OnScrollListener {
        void onTop();
        void onBottom();
        void onStop();
        void onScroll();
    }
}
