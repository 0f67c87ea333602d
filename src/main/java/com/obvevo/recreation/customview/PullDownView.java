/*
 * A pull-to-refresh container: a downward drag over the child at its top brings a header into view
 * by raising its topMargin. Releasing either starts a refresh or animates the margin back.
 * onInterceptTouchEvent claims a move of more than 6 px when canScroll() reports the child at its
 * top; onTouchEvent then drives doMovement() and, on lift or cancel, fling(). Every margin
 * animation runs on one Scroller whose values computeScroll() copies into the header's layout
 * params each frame. After a refresh starts, the caller must call finishRefresh() to retract the
 * header and allow pulling again.
 */
package com.obvevo.recreation.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.obvevo.recreation.R;

import java.text.SimpleDateFormat;

/**
 * LinearLayout with the inflated refresh header as child 0, pulled down over child 1. Both
 * constructors call init().
 */
public class PullDownView extends LinearLayout {
	private static final String TAG = "PULL_REFRESH";

	private int headContentHeight;
	
	/**
	 * Replaced in init() by the negative measured header height, the lowest margin computeScroll()
	 * allows.
	 */
	private int refreshTargetTop = -40;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
	private TextView downTextView;
	private View header_lin;
	private ImageView refreshIndicatorView;
	private ProgressBar bar;
	private Scroller scroller;
	private int lastX;
	private int lastY;
	private boolean isDragging = false;
	private boolean isRefreshEnabled = true;
	private boolean isRefreshing = false;
	private RotateAnimation animation;
	private String downTextString;
	private String releaseTextString;
	
	
	private Context mContext;
	private RefreshListener refreshListener;
	private View refreshView;
	
	public PullDownView(Context context) {
		super(context);
		mContext=context;
		init();
	}
	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
	}
	private void init() {
		scroller = new Scroller(mContext);

		// 使用刷新头布局文件
		refreshView = LayoutInflater.from(mContext).inflate(R.layout.jm_cms_pulllist_header_layout, null);
		// Hidden until the first drag, when doMovement() shows it.
		refreshView.setVisibility(View.GONE);
		header_lin = refreshView.findViewById(R.id.header_id);
		header_lin.setBackgroundResource(R.color.white);
		
		refreshIndicatorView = (ImageView) refreshView.findViewById(R.id.head_arrowImageView);
		bar = (ProgressBar) refreshView.findViewById(R.id.head_progressBar);
		downTextView = (TextView) refreshView.findViewById(R.id.head_tipsTextView);

		// Measured before any layout so its natural height is known. A 120 px header gives
		// refreshTargetTop -120, the margin that hides it fully.
		measureView(refreshView);
		// 获取刷新头布局高度
		headContentHeight = refreshView.getMeasuredHeight();
		refreshTargetTop = -1 * headContentHeight;
		
		
		//调整刷新头的布局参数
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
		refreshView.setPadding(0, 0, 0, 0);
		
		refreshView.invalidate();
		lp.gravity=Gravity.CENTER;
		
		addView(refreshView);
		downTextString = mContext.getResources().getString(R.string.refresh_down_text);
		releaseTextString = mContext.getResources().getString(R.string.refresh_release_text);
		// Turns the arrow half a turn around its centre in 250 ms; fill-after leaves it turned.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
	}
	/*
	 * 获得刷新头的高度
	 * 
	 * @param child 刷新头
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// Missing params are taken as full width and wrap height. A positive fixed height is
		// measured exactly; anything else is measured as UNSPECIFIED, so the header reports the
		// height its content needs.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	private void setRefreshText(String time)
	{
	}

	// 触摸拖动事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No pull while refresh is disabled or already running.
		if (!isRefreshEnabled || isRefreshing) return false;
		// Raw screen Y, the same coordinate onInterceptTouchEvent stores in lastY, so a drag it
		// claims continues from the last intercepted position.
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP");
			fling();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "ACTION_MOVE");
			int dy = y - lastY;
			// A move of 0 to 5 px passes the first test. Only positive moves grow the margin in
			// doMovement(); others just update the text and arrow.
			if ((dy < 6 && dy > -1) || !isDragging) {
				doMovement(dy);
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
			fling();
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}
	
	private void fling() {
		LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		//改变刷新头高度topMargin，实现效果
		
		Log.i(TAG, "fling()"+ lp.topMargin);
		// Releasing with the header fully shown (margin above 0, where the text says release to
		// refresh) starts a refresh. Anything less springs the margin back to 0.
		if (lp.topMargin > 0) {
			refresh();
		} else {
			returnInitState();
		}
	}

	private void returnInitState() {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		int topMargin = lp.topMargin;
		// Animates from the current margin to 0: a margin of 30 gives startScroll(0, 30, 0, -30).
		scroller.startScroll(0, topMargin, 0, -topMargin);
		invalidate();
	}

	public void refresh() {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		int topMargin = lp.topMargin;
		refreshIndicatorView.clearAnimation();
		refreshIndicatorView.setVisibility(View.GONE);
		bar.setVisibility(View.VISIBLE);
		downTextView.setText("加载中...");
		// Ends at -refreshTargetTop whatever the start. With a 120 px header and margin 30, dy is
		// -(-120 + 30) = 90, ending at 120.
		scroller.startScroll(0, topMargin, 0, -(refreshTargetTop + topMargin));
		invalidate();
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
			// Set only when a listener exists; without one the header shows the loading state but
			// pulling stays possible.
			isRefreshing = true;
		}
	}

	public void finishRefresh() {
		Log.i(TAG, "执行了=====finishRefresh");
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		int topMargin = lp.topMargin;
		refreshIndicatorView.setVisibility(View.VISIBLE);
		bar.setVisibility(View.GONE);
		// The same return-to-0 animation as returnInitState(), after which pulling is allowed
		// again.
		scroller.startScroll(0, topMargin, 0, -topMargin);
		invalidate();
		isRefreshing = false;
	}
	
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
			// Clamped so the margin never goes below the fully hidden position.
			lp.topMargin = Math.max(currY, refreshTargetTop);
			refreshView.setLayoutParams(lp);
			//重绘刷新头
			refreshView.invalidate();
			// Invalidating makes the framework call computeScroll() again on the next frame, until
			// the Scroller finishes.
			PullDownView.this.invalidate();
		}
	}
	
	private void doMovement(int moveY) {
		//改变刷新头的高度（设置topMargin值改变高度即可）
		refreshView.setVisibility(View.VISIBLE);
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		if (moveY > 0) {
			// Only 30% of the finger movement is applied, and the compound assignment drops the
			// fraction. From margin 5, a 3 px move gives 5.9, stored as 5, so at a margin of 0 or
			// more a move under 4 px adds nothing.
			lp.topMargin += moveY * 0.3f;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			PullDownView.this.invalidate();
		}
		downTextView.setVisibility(View.VISIBLE);
		refreshIndicatorView.setVisibility(View.VISIBLE);
		bar.setVisibility(View.GONE);
		// Above 0 the release text and plain arrow show; otherwise the pull text shows and the
		// turn animation restarts on each move event.
		if (lp.topMargin > 0) {
			downTextView.setBackgroundDrawable(null);
			downTextView.setText(R.string.refresh_release_text);
			refreshIndicatorView.setImageResource(R.drawable.arrow);
		} else {
			downTextView.setBackgroundDrawable(null);
			downTextView.setText(R.string.refresh_down_text);
			refreshIndicatorView.clearAnimation();
			refreshIndicatorView.startAnimation(animation);
		}
	}
	
	public void setRefreshEnabled(boolean enabled) {
		isRefreshEnabled = enabled;
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public interface RefreshListener {
		public void onRefresh(PullDownView view);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		//拦截下拉刷新的Touch响应
		int action = e.getAction();
		int y = (int) e.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = y - lastY;
			lastY = y;
			//保证此次下拉可以拦截
			if (dy > 6 && isRefreshEnabled && !isRefreshing && canScroll()) {
				
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * True only for a second child that is an empty ListView or one whose first row is within 3 px
	 * of its top padding at position 0, or a ScrollView at scrollY 0. Any other child, or a single
	 * child, gives false.
	 */
	private boolean canScroll() {
		if (getChildCount()>1)
		{
			View childView=getChildAt(1);
			if (childView instanceof ListView)
			{
				if (((ListView) childView).getChildCount() == 0) return true;
				int top=((ListView) childView).getChildAt(0).getTop();
				int pad=((ListView) childView).getListPaddingTop();
				return (Math.abs(top-pad)<3)&&((ListView) childView).getFirstVisiblePosition()==0;
			}
			else if (childView instanceof ScrollView)
			{
				return ((ScrollView) childView).getScrollY()==0;
			}
		}
		return false;
	}
}
