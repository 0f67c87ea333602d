/*
 * ScrollView that reports top, bottom, scrolling and stop states and reacts to vertical flings.
 * getView must be called after the child is added: it reads the major OS version, and init then
 * installs the touch listener, polling handler and gesture detector. After each finger lift the
 * handler polls the scroll position every 5 ms until two reads match, then calls onStop. Flings
 * toggle the activity's bottom bar and ask CmsImageLoader to recycle or reload images around the
 * first child's position.
 */
package com.obvevo.recreation.customview;

import android.content.Context;
import android.os.Build;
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

/**
 * 带滑动监听的ScrollView
 * 
 */
public class LazyScrollView extends ScrollView {
	private static final String tag = "LazyScrollView";
	private Handler handler;
	private View view;
	private OnScrollListener onScrollListener;
	private Context mContext;
	/**
	 * Major Android version; it stays 0 if parsing fails, which turns off the fling handling.
	 */
	private int ver;

	/**
	 * Scroll Y from the previous poll; an unchanged value means scrolling has stopped.
	 */
	private int lastY = 0;


	

	public LazyScrollView(Context context) {
		super(context);
		mContext =context;
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext =context;
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext =context;
	}

	@Override
	public int computeVerticalScrollOffset() {

		return super.computeVerticalScrollOffset();
	}

	private void init( final int ver) {

		setOnTouchListener(onTouchListener);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				View scroller = (View) msg.obj;
				switch (msg.what) {
				case 1:
					// Bottom is tested first, so content that fits the view reports onBottom,
					// never onTop.
					if (computeVerticalScrollRange() <= getScrollY()
							+ getHeight()) {
						if (onScrollListener != null) {
							onScrollListener.onBottom();

						}
					} else if (getScrollY() == 0) {
						if (onScrollListener != null) {
							onScrollListener.onTop();

						}
					} else {
						if (onScrollListener != null) {
							onScrollListener.onScroll();

						}
					}

					// Example: a poll reading 480 after lastY 300 stores 480 and polls again in 5
					// ms; a second read of 480 fires onStop.
					if (lastY == scroller.getScrollY()) {
						onScrollListener.onStop();

					} else {
						handler.sendMessageDelayed(handler.obtainMessage(1,
								scroller), 5);

						lastY = scroller.getScrollY();
					}

					break;
				default:
					break;
				}
			}
		};
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			// Returning true only affects the detector; the touch listener still returns false, so
			// the ScrollView scrolls as usual.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// 如需要可做改为左右回收位图
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				ILoadImageFinishPerform performer = null;
				CmsAdapter.ViewHolder vh = null;
				// The first child's tag holds a CmsAdapter.ViewHolder, and its picture view's tag
				// holds the performer whose object is the list handed to batRecycle.
				if(getChildAt(0).getTag() != null){
					vh = (CmsAdapter.ViewHolder)(getChildAt(0).getTag());
					performer = (ILoadImageFinishPerform)vh.ivPicContent.getTag();
				}
					
				// Negative velocityY means the finger moved up: hide the bar and recycle. Example:
				// -500 does this, while a speed of 30 or less in either direction does nothing.
				if (velocityY < -30f && ver >= 4) {
					WaterfallActivity.hideBottomBarNotVisble();
					//批量回收
					if(performer != null)
					CmsImageLoader.getInstance(mContext).batRecycle(vh.position, (List)performer.getObject(), true);
				} else if (velocityY > 30f && ver >= 4) {
					// A downward fling shows the bar and passes false to reload instead.
					WaterfallActivity.showBottomBarVisble();
					//批量加载
					if(performer != null)
					CmsImageLoader.getInstance(mContext).batRecycle(vh.position, (List)performer.getObject(), false);

				}
				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {

				return false;
			}
		});
	}

	/**
	 * Does nothing while there is no child; ver is read before init uses it.
	 */
	public void getView() {
		view = getChildAt(0);
		if (view != null) {

			try {
				ver = getVersionCode();

			} catch (Exception e) {
				e.printStackTrace();
			}
			init(ver);
		}
	}

	GestureDetector gestureDetector = null;

	/**
	 * 触摸事件
	 */
	View.OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Every event feeds the gesture detector before the switch, so flings are seen.
			gestureDetector.onTouchEvent(event);

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (view == null || onScrollListener == null)
					break;
				// Polling starts 200 ms after the finger lifts, on the touched view whose scroll Y
				// is compared.
				handler.sendMessageDelayed(handler.obtainMessage(1, v), 200);

				break;
			}
			return false;
		}
	};

	private void handleStop(Object view) {
		ScrollView scroller = (ScrollView) view;
		System.out.println(scroller.getScrollY());
		System.out.println(scroller.getHeight());
	}

	/**
	 * Example: RELEASE "4.4.2" gives 4 and "10" gives 10; a non-numeric prefix throws
	 * NumberFormatException, caught in getView.
	 */
	private int getVersionCode() throws Exception {
		// 取系统版本号中第一个点之前的主版本号
		String release = Build.VERSION.RELEASE;
		int dot = release.indexOf('.');
		return Integer.parseInt(dot < 0 ? release : release.substring(0, dot));
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * Called from the polling handler after a finger lift.
	 */
	public static interface OnScrollListener {
		public void onTop();

		public void onBottom();

		public void onScroll();

		public void onStop();
	}
}
