/*
 * Manages one overlay view, held in a static singleton, that opens the reward dialog when tapped.
 * The constructor reads the display size and builds layout parameters clamped to the screen.
 * createView then inflates the view and attaches either a drag-aware touch handler or a click
 * handler, depending on RewardLib.Moveable. addToWindow attaches the view, so createView must come
 * first, since addToWindow does nothing while no view exists. removeFromWindow detaches the view
 * and clears the singleton.
 */
package com.sdk.rewardlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class FloatingButton {

    private static FloatingButton instance;

    private Context context;
    private final float density;

    private View floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private DisplayMetrics metrics;
    private int screenHeight;
    private int screenWidth;

    private FloatingButton(Context context){
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;

        // The screen size must be read first, because initLayoutParams clamps the position against
        // it.
        initScreenMetrics();
        initLayoutParams();
    }

    private void initScreenMetrics() {
        metrics = new DisplayMetrics();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);

        // screen size
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    public FloatingButton createView(){
        floatView = LayoutInflater.from(context).inflate(R.layout.reward_first_layout, null);

        floatView.setPadding(10,10,10,10);
        floatView.setBackgroundColor(Color.TRANSPARENT);
        floatView.setVisibility(View.VISIBLE);

        // The touch listener returns true for every event, so a tap is detected from how far the
        // window moved rather than through a click listener.
        if (RewardLib.Moveable)
        {
            floatView.setOnTouchListener(new View.OnTouchListener() {

                int startX;
                int startY;
                float downX;
                float downY;
                // Zero means a new gesture, so the next event records the start position; reset
                // when an UP ends the gesture.
                int moved = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    float x = event.getX();
                    float y = event.getY();

                    // Captures the window position at the first event of a gesture so that UP can
                    // compare it with where the drag began.
                    if (moved == 0) {
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                    }

                    if (action == MotionEvent.ACTION_DOWN) {
                        downX = x;
                        downY = y;
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // Shifts the window by a third of the finger's offset from the DOWN point,
                        // truncated. A 90 px offset moves it 30 px, and offsets under 3 px do not
                        // move it.
                        layoutParams.x = layoutParams.x + (int) (x - downX) / 3;
                        layoutParams.y = layoutParams.y + (int) (y - downY) / 3;
                        moved = 1;
                        windowManager.updateViewLayout(floatView, layoutParams);
                    } else if (action == MotionEvent.ACTION_UP) {
                        int endX = layoutParams.x;
                        int endY = layoutParams.y;
                        // An UP within 20 px of the start on both axes counts as a tap and opens
                        // the dialog.
                        if (Math.abs(startX - endX) <= 20 && Math.abs(startY - endY) <= 20) {
                            showDialog();
                        }
                        moved = 0;

                    }
                    return true;
                }
            });
        }
        else
        {
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
        }

        return this;
    }

    private void showDialog(){
        new RewardDialog(context, R.style.AlertDialogStyle).show();
    }

    private void initLayoutParams(){
        layoutParams = new WindowManager.LayoutParams();
        // Not focusable and not touch-modal, so the overlay takes only touches inside its own
        // bounds and key input stays with the window beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        layoutParams.width = (int) (50 * density);
        layoutParams.height = (int) (60 * density);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Clamps the configured position so the whole view stays on screen, and writes the result
        // back to RewardLib.X and Y. At density 3.0 the view is 150 px wide, so on a 1080-pixel
        // screen X = 1000 becomes 930.
        if (RewardLib.X < 0) {
            RewardLib.X = 0;
        }
        if (RewardLib.X > (screenWidth - layoutParams.width)) {
            RewardLib.X = (screenWidth - layoutParams.width);
        }
        if (RewardLib.Y < 0) {
            RewardLib.Y = 0;
        }
        if (RewardLib.Y > (screenHeight - layoutParams.height)) {
            RewardLib.Y = (screenHeight - layoutParams.height);
        }
        layoutParams.x = RewardLib.X;
        layoutParams.y = RewardLib.Y;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    public void addToWindow(){
        if (windowManager != null && floatView != null)
            windowManager.addView(floatView,layoutParams);
    }

    public void removeFromWindow(){
        if (windowManager != null && floatView != null) {
            // Removes the view synchronously, then nulls it so a repeated call or setVisible does
            // nothing.
            windowManager.removeViewImmediate(floatView);
            floatView = null;
        }
        // With the singleton cleared, the next getInstance builds a new button that rereads the
        // screen size and RewardLib.X and Y.
        instance = null;
        windowManager = null;
    }

    /**
     * Lazy singleton. The context from the first call is kept until removeFromWindow, and contexts
     * passed in later calls are ignored.
     */
    public static FloatingButton getInstance(Context context){
        if (instance == null){
            instance = new FloatingButton(context);
        }
        return instance;
    }

    public void setVisible(boolean visible) {
        if (floatView != null) {
            if (visible) {
                floatView.setVisibility(View.VISIBLE);
            } else {
                floatView.setVisibility(View.INVISIBLE);
            }
        }
    }

}
