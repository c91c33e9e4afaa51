/*
 * A round capture button that draws a filled circle and, while a long-press recording runs, a
 * progress arc that fills over a set duration. A touch down starts a ProgressHandler loop that
 * adds one tick every 100 ms and redraws. The platform's long-click callback sets recording and
 * calls onStart. Either releasing the touch or the loop passing maxProgress calls notifyFinish.
 * captureType picks which of the click and long-click listeners are registered, so updateListeners
 * must run whenever it changes.
 */
package com.example.qiwan.sdk.album.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.blankj.utilcode.util.SizeUtils;
import com.example.qiwan.sdk.R;

import java.lang.ref.WeakReference;

public class RecordView extends View implements View.OnLongClickListener, View.OnClickListener {
    // Capture modes: click only, long press only, or both
    private static final int CAPTURE_PHOTO = 0;
    private static final int CAPTURE_VIDEO = 1;
    private static final int CAPTURE_ALL = 2;

    /**
     * Upper bound in pixels for the drawn circle; it is clipped to half the smaller view side.
     */
    public final int radius;
    public final int progressWidth;
    /**
     * Count of 100 ms ticks since the last touch down; it is reset to 0 on release.
     */
    public int progress;

    /**
     * Tick count that fills the whole arc, derived in setMaxDuration.
     */
    public int maxProgress;
    public int viewWidth, viewHeight;
    public boolean recording;
    public final Paint progressPaint;
    public final Paint fillPaint;
    /**
     * Time in milliseconds of the last ACTION_DOWN, compared on release to tell a long press from
     * a tap.
     */
    public long pressTime;
    public boolean enableRecording = true;
    public final RectF arcBounds = new RectF();
    public OnRecordListener listener;
    public int captureType = CAPTURE_PHOTO;

    public final ProgressHandler handler;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RecordView);
        // With the default of 0, the circle is drawn with radius 0 unless the attribute is set.
        radius = array.getDimensionPixelOffset(R.styleable.RecordView_radius, 0);
        progressWidth = array.getDimensionPixelOffset(R.styleable.RecordView_progress_width, SizeUtils.dp2px(3));
        int progressColor = array.getColor(R.styleable.RecordView_progress_color, 0xFFFF0000);
        int fillColor = array.getColor(R.styleable.RecordView_fill_color, 0xFFFFFFFF);
        // Duration is in seconds; the default of 10 gives maxProgress 100.
        int duration = array.getInteger(R.styleable.RecordView_duration, 10);
        // Unlike setCaptureType, this value is not range-checked; updateListeners treats any value
        // but 0 or 1 as both modes.
        captureType = array.getInt(R.styleable.RecordView_capture_action, captureType);
        setMaxDuration(duration);
        array.recycle();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);

        handler = new ProgressHandler(this);

        // Runs after captureType is read, so the listeners match the XML mode.
        updateListeners();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = viewWidth >> 1;
        float cy = viewHeight >> 1;
        float radiusScale = recording ? 1.0f : 0.8f;
        // For example, radius 60 in a 100x200 view gives min(60, 50) = 50, so the circle is 40
        // when idle and grows to 50 while recording.
        float radius = Math.min(this.radius, Math.min(viewWidth, viewHeight) >> 1) * radiusScale;

        canvas.drawCircle(cx, cy, radius, fillPaint);
        // Insets the arc by half the stroke width so the stroke stays inside the circle's edge.
        float offset = progressWidth >> 1;
        if (recording && supportsLongPress() && enableRecording) {
            arcBounds.left = cx - radius + offset;
            arcBounds.top = cy - radius + offset;
            arcBounds.right = cx + radius - offset;
            arcBounds.bottom = cy + radius - offset;

            // For example, progress 25 of 100 sweeps 90 degrees, drawn clockwise from the top at
            // -90.
            float sweepAngle = 1.0f * progress / maxProgress * 360;
            canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                // The tick loop starts on every press, whatever the mode; the arc only shows once
                // recording is set.
                handler.sendEmptyMessage(0);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Finishes only when the press outlasted the long-press timeout; notifyFinish also
                // checks recording, so a tap never calls onFinish.
                if (System.currentTimeMillis() - pressTime > ViewConfiguration.getLongPressTimeout()) {
                    notifyFinish();
                }

                // Stops pending ticks before the reset, so progress is not raised again after it
                // is zeroed.
                handler.removeCallbacksAndMessages(null);
                recording = false;
                pressTime = 0;
                progress = 0;
                postInvalidate();
                break;
        }

        // Passing the event to View keeps its click and long-click detection working.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null && supportsLongPress()) {
            recording = true;
            listener.onStart();
        }

        // Returning true consumes the long press, so onClick does not also fire when the finger
        // lifts.
        return true;
    }

    @Override
    public void onClick(View v) {
        // With recording disabled, every click reaches onError, including in photo mode.
        if (listener != null && supportsClick() && enableRecording) {
            listener.onCapture();
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void setCaptureType(int captureType) {
        Log.d("setCaptureType", "setCaptureType: " + captureType);
        // Unknown values are ignored, but the listeners are still refreshed.
        if (captureType == CAPTURE_ALL || captureType == CAPTURE_VIDEO || captureType == CAPTURE_PHOTO) {
            this.captureType = captureType;
        }

        updateListeners();
    }

    public void setEnableRecording(boolean enable) {
        this.enableRecording = enable;
        if (!enableRecording) {
            setOnClickListener(this);
            // Disabled recording always leaves tap-only handling, whatever captureType is.
            setOnLongClickListener(null);
        } else {
            updateListeners();
        }
    }

    public void setMaxDuration(int maxDuration) {
        // For example, 10 seconds gives 10 * 1000 / 100 = 100 ticks of 100 ms each.
        maxProgress = maxDuration * 1000 / 100;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public final boolean supportsClick() {
        return captureType == CAPTURE_ALL || captureType == CAPTURE_PHOTO;
    }

    public final boolean supportsLongPress() {
        return captureType == CAPTURE_ALL || captureType == CAPTURE_VIDEO;
    }

    public final void updateListeners() {
        if (captureType == CAPTURE_PHOTO) {
            setOnClickListener(this);
            setOnLongClickListener(null);
        } else if (captureType == CAPTURE_VIDEO) {
            setOnClickListener(null);
            setOnLongClickListener(this);
        } else {
            setOnClickListener(this);
            setOnLongClickListener(this);
        }
    }

    public final void notifyFinish() {
        // Only a recording that onStart began finishes, and only once.
        if (listener != null && recording) {
            recording = false;
            listener.onFinish();
        }
    }

    /**
     * onStart fires on a long press, onFinish on release or timeout, onCapture on an allowed tap,
     * and onError on a tap that is not allowed.
     */
    public interface OnRecordListener {
        void onStart();

        void onFinish();

        void onCapture();

        void onError();
    }

    /**
     * Holds the view only weakly, so queued delayed messages do not keep it reachable.
     */
    public static class ProgressHandler extends Handler {
        public final WeakReference<RecordView> viewRef;

        public ProgressHandler(RecordView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef != null && viewRef.get() != null) {
                final RecordView view = viewRef.get();
                view.progress++;
                view.postInvalidate();
                // The first tick runs right at touch down, so with maxProgress 100, tick 101
                // finishes the recording about 10 s later.
                if (view.progress <= view.maxProgress) {
                    sendEmptyMessageDelayed(0, 100);
                } else {
                    view.notifyFinish();
                }
            }
        }
    }
}
