package com.garmeria.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * Scales to exactly width by height regardless of the source aspect ratio, then writes a JPEG
	 * at quality 0 to 100. A file that cannot be decoded is an IOException.
	 */
	public static void saveImageAsJpeg(String inPathName, String outPathName, int width, int height, int quality ) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();

		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(inPathName, o);

		o.outWidth = width;
		o.outHeight = height;
		o.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(inPathName, o);
		if (bitmap == null)
			throw new IOException("cannot decode " + inPathName);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true );

		// at the source's own size the scaled bitmap is the source itself
		if (scaledBitmap != bitmap)
			bitmap.recycle();
		FileOutputStream out = new FileOutputStream(outPathName);
		scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		scaledBitmap.recycle();
		out.close();
	}
}
