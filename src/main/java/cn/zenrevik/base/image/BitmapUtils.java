package cn.zenrevik.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding pictures at a size fitting their view.
 */
public class BitmapUtils {

    /**
     * The largest power of two that keeps the decoded picture at least reqWidth x reqHeight,
     * from the bounds in options (decoded with inJustDecodeBounds); 1 when it is smaller already.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** The file decoded for a reqWidth x reqHeight view; null when it is missing or not a picture. */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(bounds, reqWidth, reqHeight);
        return BitmapFactory.decodeFile(path, options);
    }
}
