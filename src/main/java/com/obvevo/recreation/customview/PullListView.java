/*
 * Pull-to-refresh list whose header row is hidden by a negative top padding equal to its measured
 * height. While the list is at its top, onTouchEvent turns the vertical drag, divided by RATIO,
 * into a state and a padding. changeHeaderViewByState applies each state's arrow, spinner and
 * text. Releasing in RELEASE_TO_REFRESH calls the listener and leaves the list in REFRESHING,
 * ignoring pulls, until the caller calls onRefreshComplete.
 */
package com.obvevo.recreation.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvevo.recreation.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的 ListView：第 0 行是下拉头（箭头、进度条、提示文字、最近更新时间），平时藏在顶部。
 * 列表在最顶上时往下拉，拉出整个下拉头后松手即进入刷新状态并回调 OnRefreshListener，
 * 数据回来后调用 onRefreshComplete() 收起下拉头。
 */
public class PullListView extends ListView {
	/** 松开刷新 */
	public static final int RELEASE_TO_REFRESH = 0;
	/** 下拉刷新 */
	public static final int PULL_TO_REFRESH = 1;
	/** 正在刷新 */
	public static final int REFRESHING = 2;
	/** 刷新完成，下拉头收起 */
	public static final int DONE = 3;
	/** 手指移动距离与下拉头露出距离之比 */
	private static final int RATIO = 3;

	/** 当前状态，改了之后调用 changeHeaderViewByState() 更新下拉头 */
	public int state = DONE;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Serves as both the hiding padding and the pull offset, after RATIO, that switches the state
	 * to RELEASE_TO_REFRESH.
	 */
	private int headContentHeight;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	/** 这次触摸是否从列表顶部开始记录了下拉 */
	private boolean isRecorded;
	/**
	 * The Y position where this gesture's recording began; offsets are measured from it.
	 */
	private int startY;
	/** 从松开刷新退回下拉刷新，箭头要转回来 */
	private boolean isBack;
	private OnRefreshListener refreshListener;

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.jm_cms_pulllist_header_layout, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// 量出下拉头高度，用负的上边距把它藏起来
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// An unspecified spec lets the header report its natural height before it is attached.
		headView.measure(spec, spec);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added first and not selectable, so position 0 is this header and
		// getFirstVisiblePosition() == 0 means the list is at its top.
		addHeaderView(headView, null, false);

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// Fill-after keeps the arrow flipped until the reverse animation or clearAnimation resets
		// it.
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// The drag may reach the top mid-gesture. Recording then starts from the current Y, so
			// the offset begins at 0.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecorded) {
				// Example: a 300 px drag gives an offset of 100. With a 150 px header, the state
				// flips to RELEASE_TO_REFRESH at a 450 px drag.
				int offset = (tempY - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// Keeps the list pinned at its top so the drag moves the header, not the rows.
					setSelection(0);
					if (offset <= 0) {
						state = DONE;
						changeHeaderViewByState();
					} else if (offset < headContentHeight) {
						state = PULL_TO_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (offset <= 0) {
						state = DONE;
						changeHeaderViewByState();
					} else if (offset >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					}
				} else if (state == DONE && offset > 0) {
					state = PULL_TO_REFRESH;
					changeHeaderViewByState();
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// A padding of offset minus height shows offset px of the header: offset 100
					// with height 150 gives -50. Past the full height the padding turns positive
					// and adds space above the header.
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go before the full header showed cancels the pull; letting go past it starts
			// the refresh.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				onRefresh();
			}
			// Cleared so the next gesture must again start at, or reach, the top.
			isRecorded = false;
			isBack = false;
			break;
		}
		// Always passes the event on, so normal scrolling and item clicks still work.
		return super.onTouchEvent(event);
	}

	/**
	 * 按 state 更新下拉头：松开刷新、下拉刷新、正在刷新（下拉头完全露出）、完成（藏起）
	 */
	public void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			// Only a step back from RELEASE_TO_REFRESH turns the arrow back; the flag is consumed
			// here.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// A padding of 0 shows exactly the header's full height while refreshing.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 回调刷新监听
	 */
	public void onRefresh() {
		// With no listener, nothing loads and the list stays REFRESHING until onRefreshComplete is
		// called.
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 刷新结束：记下更新时间，收起下拉头
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新：" + sdf.format(new Date()));
		changeHeaderViewByState();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
