/*
 * Custom View that paints a vertical gradient of one color inside a rounded-corner clip path.
 * setBackgroundColor only stores the color and redraws, and setBackground is overridden to do
 * nothing. onDraw fades the color from fully transparent at the top to nearly opaque at 75% of the
 * height, and uses white when no color has been set. Corner radii come from a dimension resource
 * at construction, with only the two bottom corners rounded, and setRadius replaces all four.
 */
package cn.zenrevik.base.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.zenrevik.kwmusiccap.R;

import java.util.Random;

public class RootItemView extends View {

    private int color;
    private float radius;
    /**
     * Eight values, as x/y pairs for top-left, top-right, bottom-right and bottom-left, which is
     * the order Path.addRoundRect reads them in.
     */
    private float[] radiusArray;

    public RootItemView(Context context) {
        super(context);
        radius = context.getResources().getDimension(R.dimen.item_radius);
        radiusArray = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
    }

    public RootItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        radius = context.getResources().getDimension(R.dimen.item_radius);
        radiusArray = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
    }

    public RootItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = context.getResources().getDimension(R.dimen.item_radius);
        radiusArray = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
    }


    /**
     * Picks one of seven fixed colors at random on each call.
     */
    public static int getColor() {

        String[] color = new String[]{"#3E73A7", "#D2A3CC", "#A19790", "#919AA9", "#E0C489", "#E8CB63", "#A1B8B1"};

        Random random = new Random();
        int mColor = Color.parseColor(color[random.nextInt(7)]);

        return mColor;
    }



    @Override
    public void setBackground(Drawable background) {

    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        this.color = color;
        invalidate();
    }

    // Scales the alpha channel of the color by tmd / 256
    private int getColorTouming(int color, int tmd) {
        // Example: color 0x803E73A7 with tmd 0xFF gives alpha 0x80*255>>8 = 0x7F and keeps the RGB
        // part, so the result is 0x7F3E73A7. A tmd of 0 gives alpha 0.
        int newcolor = (color >>> 24) * tmd >> 8 << 24 | color << 8 >>> 8;
        return newcolor;
    }

    public int getDefoutColor() {
        return Color.parseColor("#ffffff");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Path path = new Path();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radiusArray, Path.Direction.CW);
        // The clip is set before drawing, so the gradient's corners are cut to the rounded path.
        canvas.clipPath(path);

        Rect rect1 = new Rect(0, 0, getWidth(), getHeight());

        // A value of 0 counts as unset, so setBackgroundColor(0) also ends up drawn as white.
        if (color == 0) {
            color = getDefoutColor();
        }

        // The gradient stops are: fully transparent at the top, scaled alpha at 0.75 of the
        // height, and the exact color at the bottom. CLAMP holds the end colors beyond those
        // points.
        LinearGradient lg1 = new LinearGradient(0, 0, 0, getHeight(),
                new int[]{getColorTouming(color, 0x00), getColorTouming(color, 0xFF),
                        color}, new float[]{0, 0.75f, 1}, LinearGradient.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(lg1);

        canvas.drawRect(rect1, paint);
    }

    /**
     * Each value is used for both the x and y radius of its corner.
     */
    public void setRadius(float leftRadus, float rightRadus, float rightBottomRadus, float leftBottomRadus) {
        radiusArray[0] = leftRadus;
        radiusArray[1] = leftRadus;

        radiusArray[2] = rightRadus;
        radiusArray[3] = rightRadus;

        radiusArray[4] = rightBottomRadus;
        radiusArray[5] = rightBottomRadus;

        radiusArray[6] = leftBottomRadus;
        radiusArray[7] = leftBottomRadus;

        invalidate();
    }

}
