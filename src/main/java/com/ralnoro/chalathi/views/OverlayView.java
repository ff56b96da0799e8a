/*
 * Shows a floating overlay window above other apps, made of a progress ring, an icon and a text
 * label, all sized from the screen width. The constructor creates a FrameLayout, adds it to the
 * WindowManager and inflates the layout into it. It then sizes the children and builds two
 * DecoView series: a full background track and a foreground arc that starts at zero. Callers push
 * progress through the addNewDecoEvent methods and set the icon and text through the update
 * methods. A double tap on the icon broadcasts OverlayService.OVERLAY_DOUBLE_TAP_INTENT, while
 * dragging the parent layout moves the window by rewriting its shared layout params; destroy
 * removes the window.
 */
package com.ralnoro.chalathi.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.ralnoro.chalathi.R;
import com.ralnoro.chalathi.services.OverlayService;
import com.sasnee.scribo.DebugHelper;

public class OverlayView extends View {

    private final static String TAG = "OverlayView";
    private static final boolean showADBLogs = true;

    /**
     * Divisor, not a width: the ring thickness is the screen width divided by this, so a 1080 px
     * wide screen gives a 21.6 px tube.
     */
    private final double DECO_VIEW_TUBE_WIDTH = 50;
    private float mDecoViewTubeWidth;
    /**
     * Indices returned by addSeries; events must target foregroundSeriesIndex to move the visible
     * progress arc.
     */
    private int foregroundSeriesIndex;
    private int backgroundSeriesIndex;

    private Context mContext;
    private WindowManager mWindowManager;
    private FrameLayout mFrameLayout;
    private ImageView actionImageView;
    private TextView infoTextView;
    private DecoView mDecoView;
    private GestureDetector gestureDetector;
    private RelativeLayout parentLayout;

    public OverlayView(Context context) {
        super(context);
        mContext = context;
        mFrameLayout = new FrameLayout(mContext);

        addToWindowManager();
    }


    private void addToWindowManager() {
        // TYPE_PHONE draws the window over other apps. FLAG_NOT_FOCUSABLE keeps key input with the
        // app underneath, and FLAG_NOT_TOUCH_MODAL lets touches outside the overlay pass through
        // to it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT;

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // The frame is attached while still empty; inflating into it afterwards fills the already
        // shown window.
        mWindowManager.addView(mFrameLayout, params);

        LayoutInflater layoutInflater
                = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing mFrameLayout as the root attaches the inflated views to it, which is why the
        // findViewById lookups below search mFrameLayout.
        layoutInflater.inflate(R.layout.view_overlay, mFrameLayout);

        parentLayout = (RelativeLayout) mFrameLayout.findViewById(R.id.parentLayout);
        actionImageView = (ImageView) mFrameLayout.findViewById(R.id.img_action_view);
        infoTextView = (TextView) mFrameLayout.findViewById(R.id.txt_info_view);
        mDecoView = (DecoView) mFrameLayout.findViewById(R.id.dynamicArcView);

        gestureDetector = new GestureDetector(mContext, new GestureListener());

        // Order matters: initDisplayAttributes needs the views found above, and it sets
        // mDecoViewTubeWidth, which initDecoView then uses as the line width.
        initDisplayAttributes();
        initDecoView();

        // Icon touches go only to the gesture detector, so a double tap is recognised there rather
        // than starting a drag.
        actionImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Drag the overlay around the screen
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            // Window position and finger position captured at ACTION_DOWN, so each move is
            // measured from where the drag began.
            private int initX;
            private int initY;
            private int initTouchX;
            private int initTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // params is the same object passed to addView, so changing its x and y and
                        // calling updateViewLayout moves the live window.
                        initX = params.x;
                        initY = params.y;
                        initTouchX = x;
                        initTouchY = y;
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: window at x=100, finger down at rawX 300 and moved to 350 gives
                        // params.x = 100 + 50 = 150.
                        params.x = initX + (x - initTouchX);
                        params.y = initY + (y - initTouchY);

                        mWindowManager.updateViewLayout(mFrameLayout, params);
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;
            }
        });
    }

    private void initDisplayAttributes(){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Integer screen width divided by a double, so the fraction is kept before the cast to
        // float.
        mDecoViewTubeWidth = (float) (width / DECO_VIEW_TUBE_WIDTH);

        Log.i(TAG, "initDisplayAttributes: Tube Width is " + mDecoViewTubeWidth);
        DebugHelper.logRequest(TAG, "initDisplayAttributes: Screen Height is " + height + " and Width is " + width,
                showADBLogs, 8);
        DebugHelper.logRequest(TAG, "initDisplayAttributes: Layout Params " + parentLayout.getLayoutParams().height + " and Width is " + parentLayout.getLayoutParams().width,
                showADBLogs, 8);
        // Every size is a fraction of the screen width; at 1080 px this gives a 405 px container,
        // a 135 px icon, 54 px text and a 324 px ring.
        int overallSize = (int) (width * 0.375);
        int imageViewSize = (int) (width * 0.125);
        int infoTextSize = (int) (width * 0.05);
        int decoViewSize = (int) (width * 0.30);

        // The layout params are changed in place rather than replaced, so the new sizes apply on
        // the next layout pass.
        parentLayout.getLayoutParams().width = overallSize;
        parentLayout.getLayoutParams().height = overallSize;

        mDecoView.getLayoutParams().width = decoViewSize;
        mDecoView.getLayoutParams().height = decoViewSize;

        Log.i(TAG, "initDisplayAttributes: Image Height " + actionImageView.getLayoutParams().height + " Width " + actionImageView.getLayoutParams().width);
        Log.i(TAG, "initDisplayAttributes: Info Text " + infoTextView.getTextSize());
        actionImageView.getLayoutParams().width = imageViewSize;
        actionImageView.getLayoutParams().height = imageViewSize;
        // COMPLEX_UNIT_PX makes the size raw pixels, matching the pixel-based width maths, instead
        // of scaled sp.
        infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
        Log.i(TAG, "initDisplayAttributes: Image Height " + actionImageView.getLayoutParams().height + " Width " + actionImageView.getLayoutParams().width);
        Log.i(TAG, "initDisplayAttributes: Info Text " + infoTextView.getTextSize());

        DebugHelper.logRequest(TAG, "initDisplayAttributes: Layout Params " + parentLayout.getLayoutParams().height + " and Width is " + parentLayout.getLayoutParams().width,
                showADBLogs, 8);

    }

    private void initDecoView() {
        // Create background track
        SeriesItem backGroundArc = new SeriesItem.Builder(Color.parseColor("#22888888"))
                .setRange(0, 100, 100)
                .setLineWidth(mDecoViewTubeWidth)
                .build();

        backgroundSeriesIndex = mDecoView.addSeries(backGroundArc);

        //Create data series track
        SeriesItem foregroundArc = new SeriesItem.Builder(Color.parseColor("#FF999999"))
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .setLineWidth(mDecoViewTubeWidth)
                .setCapRounded(true)
                .addEdgeDetail(new EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, Color.parseColor("#22000000"), 0.3f))
                .setShowPointWhenEmpty(true)
                .build();

        foregroundSeriesIndex = mDecoView.addSeries(foregroundArc);
    }

    public void addNewDecoEvent(float progressCount) {
        // Animates the foreground arc to progressCount, on the 0–100 scale set in initDecoView,
        // after 100 ms, recolouring it white.
        mDecoView.addEvent(new DecoEvent.Builder(progressCount)
                .setIndex(foregroundSeriesIndex)
                .setDelay(100)
                .setColor(getResources().getColor(R.color.white))
                .build());
    }

    public void addNewDecoEventWithoutDelay(float progressCount) {
        // Resets the DecoView first, then queues the same 100 ms-delayed event as addNewDecoEvent.
        mDecoView.executeReset();
        mDecoView.addEvent(new DecoEvent.Builder(progressCount)
                .setIndex(foregroundSeriesIndex)
                .setDelay(100)
                .setColor(getResources().getColor(R.color.white))
                .build());
    }

    public void updateFitnessImage(int resourceId) {
        actionImageView.setImageResource(resourceId);
    }

    public void updateFitnessInfo(String info) {
        infoTextView.setText(info);
    }

    public void destroy(){
        // Detaches the frame from the window manager; showOverlayView calls updateViewLayout,
        // which needs the frame still attached, so it should not run after this.
        mWindowManager.removeView(mFrameLayout);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event lets the detector receive the rest of the gesture,
            // which it needs to report a double tap.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            Log.i(TAG, "onLongPress: Long Press");
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i(TAG, "onDoubleTap: Double Tap");

            // Only broadcasts the intent; whatever reacts to the double tap listens for this
            // action elsewhere.
            Intent doubleTapIntent = new Intent(OverlayService.OVERLAY_DOUBLE_TAP_INTENT);
            mContext.sendBroadcast(doubleTapIntent);

            return true;
        }
    }

    /**
     * GONE hides the frame without removing the window, and passing the frame's own current params
     * to updateViewLayout pushes the change to the window manager.
     */
    public void showOverlayView(boolean show){
        if(show){
            mFrameLayout.setVisibility(VISIBLE);
        }else{
            mFrameLayout.setVisibility(GONE);
        }
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mFrameLayout.getLayoutParams();
        mWindowManager.updateViewLayout(mFrameLayout, lp);
    }
}
