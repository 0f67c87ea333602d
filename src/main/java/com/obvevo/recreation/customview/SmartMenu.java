/*
 * Draws a press-and-hold menu button whose image grows from nothing to full size while the finger
 * stays down, and picks one of three items by the direction the finger is dragged. A container
 * view passes its touches to onTouch. A press schedules DelayTaskThread after the tap timeout, and
 * that task opens the menu with a scale animation if the finger is still down. Moves swap the
 * shown bitmap and record CURRENT_INDEX. A release reports a selection or a close to the listeners
 * and animates scale back to zero. setScale drives onDraw, and reflection turns on a hardware
 * layer only while each animation runs.
 */
package com.obvevo.recreation.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.obvevo.recreation.MainActivity;
import com.obvevo.recreation.R;
import com.obvevo.recreation.cminterface.SmartMenuItemSelectedListener;
import com.obvevo.recreation.cminterface.SmartMenuListener;

import java.lang.reflect.Method;

public class SmartMenu extends View {
    /**
     * Indexes passed to SmartMenuItemSelectedListener.onSelected: moving left picks active, moving
     * up picks send, and moving right to RIGHT_MAX_BORDER or beyond picks setting.
     */
    public static final int SELECTED_ACTIVE = 0;
    public static final int SELECTED_SEND = 1;
    public static final int SELECTED_SETTING = 2;
    /**
     * Pixels the drawing center is raised above the view's bottom edge; onTouch sets it to half
     * the container's height on each press.
     */
    private int centerOffset;
    private View containerView;
    // View state
    private boolean drawRing;
    /**
     * True from the start of opening until release. isFullExtended becomes true only when the
     * opening animation ends while the finger is still down.
     */
    private boolean isMenuExtended;
    private boolean isTouchDown;
    private SmartMenuItemSelectedListener itemSelectedListener;
    private SmartMenuListener menuListener;
    private DelayTaskThread taskThread;
    private ObjectAnimator openMenu;
    private boolean isFullExtended = false;
    /**
     * False while the finger rests on one of the three items, so a release only reports
     * CURRENT_INDEX when this is false.
     */
    private boolean isStateNormal = true;
    private boolean HARDWARE_LAYER_ENABLED = false;
    /**
     * Last item the finger moved onto, or -1 after a selection is reported. It is not cleared when
     * the finger returns to the middle, which is why isStateNormal decides whether it counts.
     */
    private int CURRENT_INDEX = -1;
    /**
     * Moves at or right of this x select the setting item. For example, a ring 100 px wide and a
     * home button 60 px wide give 100 + (100 - 60) / 2 = 120.
     */
    public int RIGHT_MAX_BORDER = 0;
    private Method setLayerTypeMethod = null;
    // Images and drawing
    private Rect drawRect = new Rect();
    /**
     * Fraction of full image size, from 0 to 1. It starts at 0, so the button image is drawn with
     * no size until the menu opens.
     */
    private float scale = 0f;
    private Bitmap sendSelectedImage;
    private Bitmap activeSelectedImage;
    private Bitmap settingSelectedImage;
    private Bitmap ringImage;
    private Bitmap unSelectedImage;
    private Bitmap currentImage;
    private int halfWidth;

    public SmartMenu(Context context) {
        this(context, null);
    }

    public SmartMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();

        sendSelectedImage = BitmapFactory.decodeResource(res,
                R.drawable.sp_new_selected);
        activeSelectedImage = BitmapFactory.decodeResource(res,
                R.drawable.sp_activie_selected);
        settingSelectedImage = BitmapFactory.decodeResource(res,
                R.drawable.sp_setting_selected);
        ringImage = BitmapFactory.decodeResource(res, R.drawable.sp_ring);
        unSelectedImage = BitmapFactory.decodeResource(res,
                R.drawable.sp_unselected);
        // halfWidth is taken from the unselected image and is used as the horizontal center for
        // every image drawn.
        currentImage = unSelectedImage;

        halfWidth = currentImage.getWidth() / 2;
        Bitmap home = BitmapFactory.decodeResource(res,
                R.drawable.btn_home_normal);
        RIGHT_MAX_BORDER = ringImage.getWidth()
                + (ringImage.getWidth() - home.getWidth()) / 2;

        // Looked up once per view; enableHardware relies on both this flag and the cached method.
        HARDWARE_LAYER_ENABLED = isHardwareLayerEnabled();
    }

    /**
     * Must only be called once the view will no longer be drawn or measured, because onDraw and
     * onMeasure read these fields and would hit null. A second call also hits null.
     */
    public void recycle() {
        sendSelectedImage.recycle();
        sendSelectedImage = null;
        activeSelectedImage.recycle();
        activeSelectedImage = null;
        settingSelectedImage.recycle();
        settingSelectedImage = null;
        ringImage.recycle();
        ringImage = null;
        unSelectedImage.recycle();
        unSelectedImage = null;
    }

    /**
     * Only the first call before a release does anything. ObjectAnimator finds setScale and
     * getScale by the "scale" name and starts from the current value, so an opening begun during a
     * close grows from the present size. The end callback uses containerView, so onTouch must have
     * run first.
     */
    public final void extendMenu() {
        if (!isMenuExtended) {
            isMenuExtended = true;

            enableHardware(true);

            openMenu = ObjectAnimator.ofFloat(
                    SmartMenu.this, "scale", 1f);
            openMenu.setDuration(200L);
            openMenu.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    enableHardware(false);
                    // Cancelled by a release before it ended: the menu is closing, not opened.
                    if (!isMenuExtended)
                        return;
                    containerView.setPressed(true);
                    isFullExtended = true;
                    if (menuListener != null) {
                        MainActivity.setHomeImage(false);
                        menuListener
                                .onAction(SmartMenu.MenuAction.OPENED);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                    if (menuListener != null) {
                        menuListener.onAction(SmartMenu.MenuAction.OPEN);
                    }
                }
            });

            openMenu.start();
        }
    }

    /**
     * Accessor pair for the "scale" animators. setScale invalidates, so each animation frame
     * redraws at the new size.
     */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view is measured to this height, so the center sits centerOffset pixels above the
        // bottom edge.
        int centerYcoordinate = sendSelectedImage.getHeight();

        // Drawing the current image
        int scaledImageHalfSize = (int) (halfWidth * scale);
        // The image is centered on halfWidth and scaled from there. With halfWidth 40 and scale
        // 0.5, the half size is 20, so it spans x 20 to 60 and is 40 px tall.
        drawRect.left = halfWidth - scaledImageHalfSize;
        drawRect.right = halfWidth + scaledImageHalfSize;
        drawRect.top = centerYcoordinate - scaledImageHalfSize - centerOffset;
        drawRect.bottom = drawRect.top + scaledImageHalfSize * 2;
        canvas.drawBitmap(currentImage, null, drawRect, null);

        // Drawing the "sonar" ring
        if (drawRing)
            canvas.drawBitmap(ringImage, halfWidth - ringImage.getWidth() / 2,
                    centerYcoordinate - ringImage.getHeight() / 2 - centerOffset, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view always takes the send image's size, whatever the parent's measure specs ask
        // for.
        setMeasuredDimension(sendSelectedImage.getWidth(),
                sendSelectedImage.getHeight());
    }

    public void setCenterOffset(int offset) {
        centerOffset = offset;
    }

    public void setDrawRing(boolean isDrawRing) {
        if (drawRing != isDrawRing) {
            drawRing = isDrawRing;

            invalidate();
        }
    }

    /**
     * Not a View override: a container forwards its own touches here, so v is that container. The
     * x and y values come straight from the event it received.
     */
    public final void onTouch(View v, MotionEvent event) {
        containerView = v;

        int action = event.getAction();
        // The cast truncates toward zero, so a slight negative such as -0.4 becomes 0 and stays in
        // the neutral area.
        float y = (int) event.getY();
        float x = (int) event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isFullExtended = false;
                // Each press starts from the neutral image, not the item of the last release.
                setBitmap(unSelectedImage);
                isStateNormal = true;

                // For example, a container 80 px tall raises the center 40 px above the bottom.
                setCenterOffset(v.getHeight() / 2);
                isTouchDown = true;
                setDrawRing(true);

                // A fresh task each press; removing it on release means a press shorter than the
                // tap timeout never opens the menu.
                taskThread = new DelayTaskThread();
                postDelayed(taskThread, ViewConfiguration.getTapTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // The branches are tried in order. For example, x=-5, y=10 gives active; x=20,
                // y=-3 (with 20 below the border) gives send; x=0, y=-3 gives active, because the
                // x test comes first.
                if (x >= RIGHT_MAX_BORDER) {
                    setBitmap(settingSelectedImage);
                    CURRENT_INDEX = SELECTED_SETTING;
                    isStateNormal = false;
                } else if (y >= 0f && x >= 0f) {
                    setBitmap(unSelectedImage);
                    isStateNormal = true;
                } else if (x <= 0f) {
                    setBitmap(activeSelectedImage);
                    CURRENT_INDEX = SELECTED_ACTIVE;
                    isStateNormal = false;
                } else if (y <= 0f) {
                    setBitmap(sendSelectedImage);
                    CURRENT_INDEX = SELECTED_SEND;
                    isStateNormal = false;
                }

                break;
            // Any action other than down or move, including cancel, counts as release. The item
            // listener must already be set, since it is called here without a check.
            default:
                // The release runs four steps in order: it notifies a close if the menu never
                // fully opened, reports a selected item, signals SELECT_NEW, and then animates the
                // close.
                isTouchDown = false;
                // Covers a short tap and a release before the opening finished. onReflesh runs
                // first when MainActivity.bottomBarVisble is 2.
                if (!isFullExtended && menuListener != null) {
                    if (MainActivity.bottomBarVisble == 2) {
                        menuListener.onReflesh();
                    }
                    menuListener.onAction(SmartMenu.MenuAction.CLOSED);
                }
                // Only a release after a full opening, with the finger on an item, reports it.
                if (isFullExtended && !isStateNormal) {
                    itemSelectedListener.onSelected(CURRENT_INDEX);
                    CURRENT_INDEX = -1;
                    isFullExtended = false;
                }
                // Sent when the send image is shown, in addition to any onSelected call made
                // above.
                if (isMenuExtended && menuListener != null
                        && (currentImage == sendSelectedImage)) {
                    menuListener
                            .onAction(SmartMenu.MenuAction.SELECT_NEW);
                }

                if (isMenuExtended) {
                    // Cleared before cancel, because cancelling the opening runs its end callback,
                    // and that callback returns early only when this flag is already false.
                    isMenuExtended = false;
                    // An opening still running is stopped so that it does not end as opened.
                    openMenu.cancel();

                    enableHardware(true);

                    // Shrinks from the current scale to 0. It sends CLOSE at the start, and at the
                    // end it sets MainActivity.isSetHomeDrawable before sending CLOSED.
                    final ObjectAnimator minimizeMenu = ObjectAnimator
                            .ofFloat(SmartMenu.this, "scale", 0f);
                    minimizeMenu.setDuration(200L);
                    minimizeMenu.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            enableHardware(false);
                            if (menuListener != null) {
                                MainActivity.isSetHomeDrawable = true;
                                menuListener
                                        .onAction(SmartMenu.MenuAction.CLOSED);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationStart(Animator arg0) {
                            if (menuListener != null) {
                                menuListener
                                        .onAction(SmartMenu.MenuAction.CLOSE);

                            }
                        }
                    });
                    minimizeMenu.start();

                }

                setDrawRing(false);
                // Drops the pending open task so a later press cannot be opened by this one.
                removeCallbacks(taskThread);

                break;
        }
    }

    /**
     * Redraws only when the bitmap actually changes, so repeated moves over the same item cost
     * nothing.
     */
    private void setBitmap(Bitmap bitmap) {
        if (currentImage != bitmap) {
            currentImage = bitmap;
            invalidate();
        }
    }

    public void setOnActionListener(
            SmartMenuListener pieMenuListener) {
        menuListener = pieMenuListener;
    }

    /**
     * Events passed to SmartMenuListener.onAction: OPEN and OPENED at the start and end of
     * opening, CLOSE and CLOSED around closing, and SELECT_NEW on a release over the send item.
     */
    public enum MenuAction {
        CLOSE("CLOSE"), CLOSED("CLOSED"), OPEN("OPEN"), OPENED("OPENED"), SELECT_NEW(
                "SELECT_NEW");

        private final String name;

        MenuAction(String s) {
            name = s;
        }
    }

    /**
     * Looks up View.setLayerType(int, Paint) by reflection and caches it. A missing method throws,
     * the exception is caught, and the method returns false.
     */
    public boolean isHardwareLayerEnabled() {
        try {
            Class<?> clazz = Class.forName("android.view.View");
            setLayerTypeMethod = clazz.getMethod("setLayerType", int.class,
                    Paint.class);
            if (setLayerTypeMethod != null)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Switches between a hardware layer and no layer through the cached method. It does nothing
     * when the lookup failed, and it prints any invocation error.
     */
    private void enableHardware(boolean enable) {
        if (HARDWARE_LAYER_ENABLED && setLayerTypeMethod != null) {
            try {
                setLayerTypeMethod.invoke(SmartMenu.this,
                        enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setItemSelectedListener(
            SmartMenuItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Posted after the tap timeout on a press; it opens the menu only if no release has cleared
     * isTouchDown in the meantime.
     */
    public final class DelayTaskThread implements Runnable {
        @Override
        public void run() {
            if (isTouchDown)
                extendMenu();
        }

    }
}
