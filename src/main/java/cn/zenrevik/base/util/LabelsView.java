package cn.zenrevik.base.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.kwmusiccap.R;

import java.util.List;

/**
 * Words shown as labels that flow left to right and wrap onto new lines (hot words and search
 * history). A tap on a label goes to the OnLabelClickListener with the label's data.
 */
public class LabelsView extends ViewGroup {

    private int textColor;
    private float textSize;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int lineMargin;
    private int wordMargin;
    private Drawable labelBackground;
    private OnLabelClickListener onLabelClickListener;

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.labels_view);
        textColor = a.getColor(R.styleable.labels_view_labelTextColor, 0xffffffff);
        textSize = a.getDimension(R.styleable.labels_view_labelTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paddingLeft = a.getDimensionPixelOffset(R.styleable.labels_view_labelTextPaddingLeft, (int) (12 * density));
        paddingTop = a.getDimensionPixelOffset(R.styleable.labels_view_labelTextPaddingTop, (int) (6 * density));
        paddingRight = a.getDimensionPixelOffset(R.styleable.labels_view_labelTextPaddingRight, (int) (12 * density));
        paddingBottom = a.getDimensionPixelOffset(R.styleable.labels_view_labelTextPaddingBottom, (int) (6 * density));
        lineMargin = a.getDimensionPixelOffset(R.styleable.labels_view_lineMargin, (int) (10 * density));
        wordMargin = a.getDimensionPixelOffset(R.styleable.labels_view_wordMargin, (int) (10 * density));
        labelBackground = a.getDrawable(R.styleable.labels_view_labelBackground);
        a.recycle();
    }

    /**
     * Replaces the labels; each one shows its data's toString(). null clears them.
     */
    public void setLabels(List labels) {
        removeAllViews();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            Object data = labels.get(i);
            addView(createLabel(data, i));
        }
    }

    public void setLabelTextColor(int color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    /**
     * Every label gets its own copy of the drawable, so their states don't mix.
     */
    public void setLabelBackgroundDrawable(Drawable drawable) {
        labelBackground = drawable;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackground(copyOf(drawable));
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.onLabelClickListener = listener;
    }

    private TextView createLabel(final Object data, final int position) {
        final TextView label = new TextView(getContext());
        label.setText(String.valueOf(data));
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        label.setSingleLine(true);
        label.setBackground(copyOf(labelBackground));
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLabelClickListener != null) {
                    onLabelClickListener.onLabelClick(label, data, position);
                }
            }
        });
        return label;
    }

    private static Drawable copyOf(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        return state == null ? drawable : state.newDrawable().mutate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0, lineHeight = 0, usedWidth = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A label that doesn't fit after the others starts a new line.
            if (lineWidth > 0 && !unbounded && lineWidth + wordMargin + w > maxWidth) {
                height += lineHeight + lineMargin;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? wordMargin : 0) + w;
            lineHeight = Math.max(lineHeight, h);
        }
        height += lineHeight;
        usedWidth = Math.max(usedWidth, lineWidth);
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + lineMargin;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + wordMargin;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
