/*
 * Thin wrappers that read typed values (booleans, dimensions, colors, drawables, integers, strings
 * and arrays) from a Context's resources by id. Some methods are static and the rest are instance
 * methods, so the latter need a ResourceUtils object. Only getDimension guards against a null
 * context, returning 0; every other method uses the context directly.
 */
package cn.zenrevik.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils {

	public boolean getBoolean(final Context context, int id) {
		return context.getResources().getBoolean(id);
	}

	/**
	 * The pixel offset truncates the scaled dimension, while getDimensionPixelSize rounds it and
	 * keeps any non-zero size at least one pixel.
	 */
	public int getDimensionPixelOffset(final Context context, int id) {
		return context.getResources().getDimensionPixelOffset(id);
	}

	public int getDimensionPixelSize(final Context context, int id) {
		return context.getResources().getDimensionPixelSize(id);
	}

	public static float getDimension(final Context context, int id) {
		if (context == null) {
			return 0;
		}
		return context.getResources().getDimension(id);
	}

	public static int getColor(final Context context, int id) {
		return context.getResources().getColor(id);
	}
	
	public static Drawable getDrawable(final Context context, int id) {
		return context.getResources().getDrawable(id);
	}

	public int[] getIntArray(final Context context, int id) {
		return context.getResources().getIntArray(id);
	}
	public static int getInt(final Context context, int id){
		return context.getResources().getInteger(id);
	}

	public static String getString(final Context context, int id) {
		return context.getResources().getString(id);
	}

	/**
	 * The args fill the format specifiers in the string resource.
	 */
	public String getString(final Context context, int id, Object... args) {
		return context.getResources().getString(id, args);
	}

	public String[] getStringArray(final Context context, int id) {
		return context.getResources().getStringArray(id);
	}

}
