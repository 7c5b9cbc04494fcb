/*
 * Glide bitmap transformation that center-crops the source to the target's aspect ratio and draws
 * it with rounded corners, any of which can be made square. transform picks the largest crop of
 * that ratio, shifts a bitmap shader to the crop's center and paints a rounded rectangle, then
 * covers the chosen corners with squares. Radius and the four corner flags feed the disk cache
 * key, equals and hashCode alike, so identical settings share cached results.
 */
package com.game.guess.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornerTransform extends BitmapTransformation {
	
	/**
	 * Fixed class identifier mixed into the disk cache key, encoded with Glide's key charset.
	 */
	private static final byte[] keyBytes = "com.bumptech.glide.transformations.CornerTransform".getBytes(CHARSET);
	private float radius;
	/**
	 * The corner flags are set only through setSquareCorners; change them before handing the
	 * transform to Glide, because they are part of its cache key.
	 */
	private boolean squareTopLeft;
	private boolean squareTopRight;
	private boolean squareBottomLeft;
	private boolean squareBottomRight;
	
	public RoundedCornerTransform(float radius) {
		this.radius = radius;
	}
	
	@Override
	public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		
		int cropWidth = toTransform.getWidth();
		int cropHeight = toTransform.getHeight();
		
		// The crop keeps source pixels at the target's ratio: a 1000×800 source with a 200×100
		// output gives a ratio of 0.5 and a 1000×500 crop, which fits the source height.
		if (outWidth > outHeight) {
			float cropScale = outHeight * 1.0f / outWidth;
			cropWidth = toTransform.getWidth();
			cropHeight = (int)(cropWidth * cropScale);
			// If a full-width crop would be taller than the source, the height is capped and the
			// width recomputed, so the crop always fits.
			if (cropHeight > toTransform.getHeight()) {
				cropHeight = toTransform.getHeight();
				cropWidth = (int)(cropHeight * (outWidth * 1.0f / outHeight));
			}
		} else if (outWidth < outHeight) {
			float cropScale = outWidth * 1.0f / outHeight;
			cropHeight = toTransform.getHeight();
			cropWidth = (int)(cropHeight * cropScale);
			if (cropWidth > toTransform.getWidth()) {
				cropWidth = toTransform.getWidth();
				cropHeight = (int)(cropWidth * (outHeight * 1.0f / outWidth));
			}
		} else {
			// A square target uses the shorter source side.
			cropWidth = cropHeight = Math.min(toTransform.getWidth(), toTransform.getHeight());
		}
		
		// The radius is given in output pixels and scaled to crop pixels; in the example above it
		// is multiplied by 500 / 100 = 5.
		float scaledRadius = radius * (cropHeight * 1.0f / outHeight);
		
		// The output bitmap comes from Glide's pool at crop size, not at outWidth×outHeight.
		Bitmap result = pool.get(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		// Each offset is half the leftover size on its axis, 0 and 150 in the example, so the
		// shader samples the centered region.
		int deltaX = (toTransform.getWidth() - cropWidth) / 2;
		int deltaY = (toTransform.getHeight() - cropHeight) / 2;
		if (deltaX != 0 || deltaY != 0) {
			Matrix matrix = new Matrix();
			matrix.setTranslate(-deltaX, -deltaY);
			shader.setLocalMatrix(matrix);
		}

		paint.setShader(shader);
		paint.setAntiAlias(true);

		RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
		canvas.drawRoundRect(rectF, scaledRadius, scaledRadius, paint);

		// Squares drawn with the same shader fill in a rounded corner, so that corner becomes a
		// right angle.
		if (squareTopLeft) {
			canvas.drawRect(0, 0, scaledRadius, scaledRadius, paint);
		}
		if (squareTopRight) {
			canvas.drawRect(canvas.getWidth() - scaledRadius, 0, canvas.getWidth(), scaledRadius, paint);
		}
		if (squareBottomLeft) {
			canvas.drawRect(0, canvas.getHeight() - scaledRadius, scaledRadius, canvas.getHeight(), paint);
		}
		if (squareBottomRight) {
			canvas.drawRect(canvas.getWidth() - scaledRadius, canvas.getHeight() - scaledRadius, canvas.getWidth(), canvas.getHeight(),
					paint);
		}

		return result;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		messageDigest.update(keyBytes);
		// The float fills the first 4 of the 8 allocated bytes, and the rest stay zero.
		messageDigest.update(ByteBuffer.allocate(8).putFloat(radius).array());
		messageDigest.update(new byte[]{(byte) (squareTopLeft ? 1 : 0), (byte) (squareTopRight ? 1 : 0),
				(byte) (squareBottomLeft ? 1 : 0), (byte) (squareBottomRight ? 1 : 0)});
	}

	public void setSquareCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
		squareTopLeft = topLeft;
		squareTopRight = topRight;
		squareBottomLeft = bottomLeft;
		squareBottomRight = bottomRight;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof RoundedCornerTransform) {
			RoundedCornerTransform other = (RoundedCornerTransform) o;
			return radius == other.radius
					&& squareTopLeft == other.squareTopLeft
					&& squareTopRight == other.squareTopRight
					&& squareBottomLeft == other.squareBottomLeft
					&& squareBottomRight == other.squareBottomRight;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int squareTopLeftHash = Util.hashCode(squareTopLeft);
		int squareBottomLeftHash = Util.hashCode(squareBottomLeft);
		int squareTopRightHash = Util.hashCode(squareTopRight);
		int squareBottomRightHash = Util.hashCode(squareBottomRight);
		int radHash = Util.hashCode(radius);
		// Combines the class identifier, the radius and the four flags, the same fields that
		// equals compares.
		return Util.hashCode(Util.hashCode("com.bumptech.glide.transformations.CornerTransform".hashCode(), radHash),
				Util.hashCode(Util.hashCode(squareTopLeftHash, squareBottomLeftHash),
						Util.hashCode(squareTopRightHash, squareBottomRightHash)
				)
		);
	}

}
