/*
 * Floating coin overlay added straight to the window manager: a rotating shine image behind a
 * pulsing gold image that falls down the screen. display starts the animations, adds the view as a
 * window if it has no parent, and starts DownThread, which every 20 ms advances currentY (and
 * currentX when isHorizontalMove is set) and posts to mHandler. The handler moves the window, or
 * stops the loop and notifies GoldViewListener once the coin leaves the screen or reaches targetX.
 * isStopDown is shared by the worker thread, clicks, release and the handler.
 */
package com.obvevo.recreation.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

public class GoldView extends FrameLayout{

	private final String TAG = "GoldView";
	/**
	 * Message codes DownThread posts to mHandler; the second also tests whether the horizontal
	 * target is reached.
	 */
	private final int UPDATE_VERTICAL_LOCATION = 100;
	private final int UPDATE_VERTICAL_AND_HORZONTAL_LOCATION = 101;
	private final float SCALE = 0.2f;
	
	private WindowManager wManager = null;
	private WindowManager.LayoutParams wParams = null;
	private FrameLayout vContent;
	private ImageView vShine ;
	private ImageView vGold;
	
	/**
	 * Taken from the shine bitmap in setViewShineBitmap and used to keep the random start X on
	 * screen.
	 */
	private float gold_width = 0;
	private float gold_height = 0;
	private float startX = 0;
	private float startY = 0;
	private float currentY = 0;
	private float currentX = 0;
	
	/**
	 * Pixels per step on each axis; with one step every 20 ms the fall runs at about 100 px per
	 * second.
	 */
	private float vSpeed = 2;
	private float hSpeed = 2;
	private float duration = 20;
	
	private float screenWidth = 0;
	private float screenHeight = 0;
	private float xOffset = 0;
	private float yOffset = 0;
	
	/**
	 * Setting it true ends DownThread's loop after its current step.
	 */
	private boolean isStopDown = false;
	private boolean isHorizontalMove = false;
	
	private Animation rotateAni = null;
	private Animation zoomOutAni = null;
	
	private GoldViewListener listener;
	
	private float targetX = 0; //目标地点横坐标
	private float targetY = 0; //目标地点纵坐标
	
	public GoldView(Context context) {
		super(context);
		ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		vContent = new FrameLayout(context);
		vContent.setLayoutParams(params);
		vShine = new ImageView(context);
		vShine.setLayoutParams(params);
		vGold = new ImageView(context);
		vGold.setLayoutParams(params);
		vContent.addView(vShine);
		vContent.addView(vGold);
		addView(vContent);
		
		wManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Application window that never takes focus and may extend past the screen edges; LEFT|TOP
		// gravity makes x and y offsets from the top-left corner.
		wParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		wParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Both start at 0 here; DownThread later picks the real horizontal start.
		wParams.x = (int)startX;
		wParams.y = (int)startY;
		currentY = startY;
		currentX = startX;
		wParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wParams.format = PixelFormat.RGBA_8888;
		wParams.windowAnimations = android.R.style.Animation_Toast;
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Screen size bounds the random start X and the off-screen test in mHandler; it stays 0 if
		// no display is returned.
		Display display = wm.getDefaultDisplay();
		if(display != null){
			screenWidth = (float)(1.0 * display.getWidth()) ;
			screenHeight = (float)(1.0 * display.getHeight()) ;
		}
		// A tap halts the fall where it is before telling the listener.
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isStopDown = true;
				if(listener != null)
					listener.doClickOperate();
			}
		});
	}

	/**
	 * Neither of these constructors builds the child views or window parameters, so display and
	 * release need the Context constructor.
	 */
	public GoldView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}

	public GoldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	/**
	 * Skipped when the view is not in a window, since updateViewLayout needs an attached view.
	 */
	private void updateLocation(float x , float y){
		wParams.x = (int)x;
		wParams.y = (int)y;
		if(this.getParent() != null)
			wManager.updateViewLayout(this, wParams);
	}

	public void display(){
		
		// Animations are built once and reused on later display calls.
		if(rotateAni == null || zoomOutAni == null){
			// One full turn about the centre every 1.5 s, repeating forever.
			rotateAni = new  RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			rotateAni.setDuration(1500);
			rotateAni.setRepeatCount(Animation.INFINITE);
			rotateAni.setInterpolator(new LinearInterpolator());
			
			// Grows to 110% and back, 600 ms each way, pivoting on the centre.
			zoomOutAni =  new ScaleAnimation(1,1.1f,1,1.1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			zoomOutAni.setDuration(600);
			zoomOutAni.setRepeatCount(Animation.INFINITE);
			zoomOutAni.setRepeatMode(Animation.REVERSE);
			zoomOutAni.setFillAfter(true);
		}
		
		vShine.startAnimation(rotateAni);
		vGold.startAnimation(zoomOutAni);
		
		// Added once; a view already in the window is only moved by DownThread.
		if(this.getParent() == null)
			wManager.addView(this, wParams);
		
		// Each call starts a new DownThread; isStopDown is not reset here, so once it is set the
		// new thread exits at once.
		DownThread thread = new DownThread();
		thread.start();
	}
	
	/**
	 * Can be called again: the parent check skips removal once the view is detached.
	 */
	public void release(){
		isStopDown = true;
		if(this.getParent() != null)
			wManager.removeView(this);
	}
	
	/**
	 * 设置监听接口
	 */
	public void setListener(GoldViewListener listener){
		this.listener = listener;
	}
	
	public GoldViewListener getListener(){
		return this.listener;
	}
	
	/**
	 * 设置外围光圈图像
	 */
	public void setViewShineBitmap(Bitmap bitmap){
		if(vShine != null){
			vShine.setImageBitmap(bitmap);
			// The shine bitmap sets the coin size used to pick the start position, so set it
			// before display.
			gold_width = bitmap.getWidth();
			gold_height = bitmap.getHeight();
		}
	}
	
	/**
	 * 设置主体图正中心图像
	 */
	public void setViewGoldBitmap(Bitmap bitmap){
		if(vGold != null )
			vGold.setImageBitmap(bitmap);
	}
	
	/**
	 * 设置目标地点坐标
	 */
	public void setTargetPoint(float targetX , float targetY){
		this.targetX = targetX;
		this.targetY = targetY ;
	}
	
	class DownThread extends Thread {
	    
	    public void run() {
	    	Random random = new Random();
	    	
	    	// Example: screen 1080, coin 100, targetX 200: the random term lies in 0..779, giving
	    	// startX 200..979, and since targetX - startX is then at most 0 the 100 px shift
	    	// applies, for 300..1079.
	    	startX = targetX +  (int)( random.nextFloat() * (screenWidth - gold_width - targetX) ) ;
	    	if (targetX - startX  < 100)
	    		startX = startX + 100 ;
	    	
	    	currentX = startX;
	    	// Sleeps before each step, so the first move comes 20 ms after display; an interrupt
	    	// only cuts the wait short.
	    	while(!isStopDown){
	    		try {
	    			Thread.sleep((long) duration);
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		}
	    	
	    		// This thread only advances coordinates; every window move happens in mHandler on
	    		// the main thread.
	    		currentY += vSpeed ; 
	    		
	    		if (isHorizontalMove){
	    			currentX += hSpeed ;
	    			mHandler.sendEmptyMessage(UPDATE_VERTICAL_AND_HORZONTAL_LOCATION);
	    		
	    		} else{
	    			mHandler.sendEmptyMessage(UPDATE_VERTICAL_LOCATION);
	    		}
	    	}
	    }
	}
	
	/**
	 * Built with the view, so it runs on the looper of the thread that constructed it, which must
	 * have one.
	 */
	private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case UPDATE_VERTICAL_LOCATION:
                // Example: with screenHeight 1920 and 2 px per step, the coin leaves after 960
                // steps, about 19 s; without a listener the view then removes itself.
                if(currentY < screenHeight){
                	updateLocation(currentX, currentY);
                }else{
                	
                	isStopDown = true;
                	if(listener != null){
                		listener.doMoveOutScreen();
                	}else{
                		release();
                	}
                }
                break;
                
            case UPDATE_VERTICAL_AND_HORZONTAL_LOCATION:
            	// The target counts as reached once currentX is at or left of targetX - xOffset;
            	// the isStopDown check lets only the first such message notify the listener.
            	if(currentX > targetX - xOffset){
            		updateLocation(currentX, currentY);
            	}else{
            		if(!isStopDown){
            			isStopDown = true;
            			if(listener != null){
                    		listener.doMoveToTarget();
                    	}
            		}
            	}
            	
            	
            	break ;
            	
           }
    	 }
    };
    
    /**
     * Callbacks run on the main thread, from mHandler or the click listener.
     */
    public interface GoldViewListener{
    	
    	public void doMoveToTarget();
    	
    	public void doMoveOutScreen();
    	
    	public void doClickOperate();
    }
	
}
