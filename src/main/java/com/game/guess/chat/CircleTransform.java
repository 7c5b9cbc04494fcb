/*
 * A Glide transformation that turns any bitmap into a circular avatar. It takes the largest
 * centred square and draws it through a shader as a filled, anti-aliased circle on a pooled
 * bitmap, leaving the corners transparent. Every instance is equal and has the same cache key, so
 * Glide can reuse cached results across instances.
 */
package com.game.guess.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Crops the centre square of the image and cuts it to a circle.
 */
public class CircleTransform extends BitmapTransformation {

	private static final String ID = "com.game.guess.chat.CircleTransform";
	private static final byte[] keyBytes = ID.getBytes(CHARSET);

	@Override
	public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// The output size ignores outWidth and outHeight; for a 200x120 source it is 120, deltaX
		// is 40 and deltaY 0, so the shader shifts left by 40 and columns 40 to 159 fill a circle
		// of radius 60.
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());

		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		// A pooled bitmap may come from an opaque image; the corners must stay transparent.
		result.setHasAlpha(true);

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		int deltaX = (toTransform.getWidth() - size) / 2;
		int deltaY = (toTransform.getHeight() - size) / 2;
		if (deltaX != 0 || deltaY != 0) {
			Matrix matrix = new Matrix();
			matrix.setTranslate(-deltaX, -deltaY);
			shader.setLocalMatrix(matrix);
		}

		paint.setShader(shader);
		paint.setAntiAlias(true);

		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);

		return result;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		messageDigest.update(keyBytes);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CircleTransform;
	}

	@Override
	public int hashCode() {
		return ID.hashCode();
	}

}
