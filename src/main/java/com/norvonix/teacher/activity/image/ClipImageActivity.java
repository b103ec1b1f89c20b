/*
 * Lets the user keep the centre square of a picture as an avatar. onCreate cleans the path and
 * decodes the picture at about the screen width, then shows it in a square view. clip cuts the
 * same centre square from the decoded bitmap, shrinks it, writes it to a new cache file and hands
 * that file's path back to the caller. Cancel, or a picture that cannot be read, ends the screen
 * without setting a result.
 */
package com.norvonix.teacher.activity.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.activity.BasicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picture to a square avatar. The "path" extra (with or without "file://") names the
 * picture; the shown square is its centre. OK saves the square, scaled to HEAD_SIZE, as a JPEG
 * in the cache folder and returns RESULT_OK with that file's plain path in "path".
 */
public class ClipImageActivity extends BasicActivity {
	/**
	 * Side in pixels of the saved avatar, which is always square.
	 */
	private static final int HEAD_SIZE = 300;

	private ImageView src;
	/**
	 * The decoded, down-sampled picture. clip cuts from this bitmap, not from the file.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_image);

		String path = getIntent().getStringExtra("path");
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		int width = getResources().getDisplayMetrics().widthPixels;
		// The screen width is used as the target, so the square view is filled without upscaling
		// whenever the picture is at least that large.
		bitmap = decode(path, width);
		if (bitmap == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		src = (ImageView) findViewById(R.id.clip_image_src);
		// A square view with centerCrop shows exactly the part that will be kept.
		src.getLayoutParams().height = width;
		src.setImageBitmap(bitmap);

		findViewById(R.id.clip_image_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clip();
			}
		});
		findViewById(R.id.clip_image_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least reqSize.
	 * Returns null when the file is not a readable picture.
	 */
	private Bitmap decode(String path, int reqSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Example: a 4000x3000 picture with a target of 1080. Halving once gives 2000x1500, which
		// keeps both sides at least 1080, so sample becomes 2. Halving again would give 1000, so
		// the loop stops at 2. If the bounds could not be read, the sizes are not positive and
		// sample stays 1.
		while (opts.outWidth / (sample * 2) >= reqSize && opts.outHeight / (sample * 2) >= reqSize) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private void clip() {
		// Example: a 2000x1500 bitmap gives size 1500. The square then starts at x 250 and y 0,
		// which is the same centre crop the view shows.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		Bitmap head = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
		// The timestamp keeps every result a separate file in the app's cache directory.
		File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			head.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
