package cn.zenrevik.mod.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.zenrevik.kwmusiccap.R;

/**
 * The play position bar of the now-playing page: a track with the buffered part, the played part
 * and a thumb the user drags. The values are whole numbers from min to max (milliseconds there).
 * While the user drags, the thumb follows the finger and setProgress calls from elsewhere are
 * ignored; the listener hears the drag start, each new value and the release.
 */
public class IndicatorSeekBar extends View {

    public interface OnSeekChangeListener {
        void onSeeking(IndicatorSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(IndicatorSeekBar seekBar);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }

    private int min;
    private int max;
    private int progress;
    private int secondaryProgress;
    private boolean userSeekable;
    private boolean roundedCorners;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int thumbSize;
    private Drawable thumbDrawable;

    private boolean tracking;
    private OnSeekChangeListener onSeekChangeListener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        min = (int) a.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0);
        max = (int) a.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100);
        progress = clamp((int) a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, min));
        userSeekable = a.getBoolean(R.styleable.IndicatorSeekBar_isb_user_seekable, true);
        roundedCorners = a.getBoolean(R.styleable.IndicatorSeekBar_isb_track_rounded_corners, true);
        backgroundPaint.setStrokeWidth(a.getDimension(R.styleable.IndicatorSeekBar_isb_track_background_size, 2 * density));
        backgroundPaint.setColor(a.getColor(R.styleable.IndicatorSeekBar_isb_track_background_color, 0xff555a66));
        secondaryPaint.setStrokeWidth(a.getDimension(R.styleable.IndicatorSeekBar_isb_track_secondary_progress_size, 2 * density));
        secondaryPaint.setColor(a.getColor(R.styleable.IndicatorSeekBar_isb_track_secondary_progress_color, 0xff8a8f99));
        progressPaint.setStrokeWidth(a.getDimension(R.styleable.IndicatorSeekBar_isb_track_progress_size, 3 * density));
        progressPaint.setColor(a.getColor(R.styleable.IndicatorSeekBar_isb_track_progress_color, 0xff2fb1ff));
        thumbSize = a.getDimensionPixelSize(R.styleable.IndicatorSeekBar_isb_thumb_size, (int) (14 * density));
        thumbPaint.setColor(a.getColor(R.styleable.IndicatorSeekBar_isb_thumb_color, 0xff2fb1ff));
        thumbDrawable = a.getDrawable(R.styleable.IndicatorSeekBar_isb_thumb_drawable);
        a.recycle();
        Paint.Cap cap = roundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        backgroundPaint.setStrokeCap(cap);
        secondaryPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
    }

    /**
     * A max below min is taken as min (an empty bar); progress values are kept inside.
     */
    public void setMax(int max) {
        this.max = Math.max(max, min);
        progress = clamp(progress);
        secondaryProgress = clamp(secondaryProgress);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        if (tracking) {
            return;
        }
        setProgressInternal(progress, false);
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = clamp(secondaryProgress);
        invalidate();
    }

    public void setThumbDrawable(Drawable drawable) {
        thumbDrawable = drawable;
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.onSeekChangeListener = listener;
    }

    private int clamp(int value) {
        return Math.max(min, Math.min(max, value));
    }

    private void setProgressInternal(int value, boolean fromUser) {
        value = clamp(value);
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (onSeekChangeListener != null) {
            onSeekChangeListener.onSeeking(this, progress, fromUser);
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbSize / 2f;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbSize / 2f;
    }

    private float xOf(int value) {
        if (max == min) {
            return trackLeft();
        }
        return trackLeft() + (trackRight() - trackLeft()) * (value - min) / (float) (max - min);
    }

    private int valueAt(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return min;
        }
        float fraction = Math.max(0, Math.min(1, (x - trackLeft()) / width));
        return min + Math.round(fraction * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int trackHeight = (int) Math.max(progressPaint.getStrokeWidth(), backgroundPaint.getStrokeWidth());
        int thumbHeight = thumbDrawable != null && thumbDrawable.getIntrinsicHeight() > 0
                ? Math.max(thumbSize, thumbDrawable.getIntrinsicHeight()) : thumbSize;
        int height = Math.max(trackHeight, thumbHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = trackLeft();
        canvas.drawLine(left, y, trackRight(), y, backgroundPaint);
        if (secondaryProgress > min) {
            canvas.drawLine(left, y, xOf(secondaryProgress), y, secondaryPaint);
        }
        float thumbX = xOf(progress);
        if (progress > min) {
            canvas.drawLine(left, y, thumbX, y, progressPaint);
        }
        if (thumbDrawable != null) {
            int half = thumbSize / 2;
            thumbDrawable.setBounds((int) thumbX - half, (int) y - half, (int) thumbX + half, (int) y + half);
            thumbDrawable.draw(canvas);
        } else {
            canvas.drawCircle(thumbX, y, thumbSize / 2f, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!userSeekable || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                tracking = true;
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onStartTrackingTouch(this);
                }
                setProgressInternal(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    setProgressInternal(valueAt(event.getX()), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        setProgressInternal(valueAt(event.getX()), true);
                    }
                    tracking = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (onSeekChangeListener != null) {
                        onSeekChangeListener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
