package cn.zenrevik.mod.palette;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.view.View;

/**
 * Tints a view from the colours of a picture: processBitmap picks a swatch of the bitmap (the
 * vibrant one, or with the flag a dark one) and paints the target view's background with it.
 */
public class BitmapPalette {

    /**
     * The picture's address, for the caller's bookkeeping.
     */
    protected String url;
    /**
     * The background the target gets when the picture has no usable swatch (0: left as it is).
     */
    protected int defaultResource;
    protected View targetView;
    /**
     * A drawable tinted with the colour as the target's background (0: the plain colour).
     */
    protected int backgroundResource;
    /**
     * True picks a dark swatch (for light text on it), false the vibrant one.
     */
    protected boolean flag;

    public BitmapPalette withDefaultResource(int defaultResource) {
        this.defaultResource = defaultResource;
        return this;
    }

    public BitmapPalette withTargetView(View targetView, int backgroundResource) {
        this.targetView = targetView;
        this.backgroundResource = backgroundResource;
        return this;
    }

    public BitmapPalette withFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    /**
     * The palette is made off the main thread; the target is painted when it is ready.
     */
    protected void processBitmap(Bitmap bitmap) {
        if (targetView == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                apply(palette);
            }
        });
    }

    void apply(Palette palette) {
        Palette.Swatch swatch = null;
        if (palette != null) {
            swatch = flag ? palette.getDarkVibrantSwatch() : palette.getVibrantSwatch();
            if (swatch == null) {
                swatch = flag ? palette.getDarkMutedSwatch() : palette.getMutedSwatch();
            }
        }
        if (swatch == null) {
            if (defaultResource != 0) {
                targetView.setBackgroundResource(defaultResource);
            }
            return;
        }
        if (backgroundResource == 0) {
            targetView.setBackgroundColor(swatch.getRgb());
        } else {
            Drawable background = targetView.getResources().getDrawable(backgroundResource).mutate();
            background.setColorFilter(swatch.getRgb(), PorterDuff.Mode.SRC_ATOP);
            targetView.setBackground(background);
        }
    }
}
