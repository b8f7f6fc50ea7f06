/*
 * Acts as a Glide RequestListener. Each load callback is first handed to an optional delegate
 * listener. On success, a Bitmap is then pulled from the loaded resource, or from the target, and
 * passed to BitmapPalette.processBitmap. The builder-style methods call the base class's with*
 * methods and return this, typed as GlidePalette so calls can be chained.
 */
package cn.zenrevik.mod.palette;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A {@link BitmapPalette} that acts as a Glide {@link RequestListener} and processes the loaded bitmap.
 */
public class GlidePalette extends BitmapPalette implements RequestListener {

    /**
     * Optional delegate. When it is null, both callbacks report false to Glide.
     */
    protected RequestListener listener;

    /**
     * Kept protected, so instances come from create or from subclasses.
     */
    protected GlidePalette() {}

    /**
     * Creates a new <CITE>GlidePalette</CITE> for a given URL.
     *
     * @param url the URL of the image.
     * @return a new <CITE>GlidePalette</CITE> object.
     */
    public static GlidePalette create(String url) {
        GlidePalette glidePalette = new GlidePalette();
        // url is a field inherited from BitmapPalette.
        glidePalette.url = url;

        return glidePalette;
    }

    @Override
    public BitmapPalette withDefaultResource(int defaultResource) {
        // Delegates to the set* method, which calls super.with*. Calling this.with* there instead
        // would recurse forever through these overrides.
        return setDefaultResource(defaultResource);
    }

    @Override
    public BitmapPalette withTargetView(View targetView, int backgroundResource) {
        return setTargetView(targetView, backgroundResource);
    }

    @Override
    public BitmapPalette withFlag(boolean flag) {
        return setFlag(flag);
    }

    public GlidePalette withView(View imageView) {
        // withView uses background resource 0.
        return setTargetView(imageView, 0);
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        // Returns true only when the delegate handles the failure. false lets Glide continue its
        // normal failure handling.
        return listener != null && listener.onLoadFailed(e, model, target, isFirstResource);
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean
            isFirstResource) {
        // The delegate runs first and its result is what gets returned. Bitmap processing happens
        // whatever the delegate returned.
        boolean result = listener != null && listener.onResourceReady(resource, model, target, dataSource, isFirstResource);

        // Extract a bitmap from the loaded resource or the target and process it
        Bitmap bitmap = null;

        // Checked in order: a BitmapDrawable's bitmap, then a GifDrawable's first frame, then a
        // target that implements BitmapHolder. Any other combination leaves bitmap null and skips
        // processing.
        if (resource instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)resource).getBitmap();

        } else if (resource instanceof GifDrawable) {
            bitmap = ((GifDrawable)resource).getFirstFrame();

        } else if (target instanceof GlidePalette.BitmapHolder) {
            bitmap = ((GlidePalette.BitmapHolder)target).getBitmap();
        }

        if (bitmap != null) {
            processBitmap(bitmap);
        }
        return result;
    }

    /**
     * Lets a custom Target supply a bitmap when the loaded resource is neither a BitmapDrawable
     * nor a GifDrawable.
     */
    public interface BitmapHolder {
        Bitmap getBitmap();
    }

    public GlidePalette setDefaultResource(int defaultResource) {
        super.withDefaultResource(defaultResource);
        return this;
    }

    public GlidePalette setTargetView(View targetView, int backgroundResource) {
        super.withTargetView(targetView, backgroundResource);
        return this;
    }

    public GlidePalette setFlag(boolean flag) {
        super.withFlag(flag);
        return this;
    }
}
