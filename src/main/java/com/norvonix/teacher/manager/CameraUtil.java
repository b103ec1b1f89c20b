/*
 * Launches the system camera, video recorder and crop screens with startActivityForResult, and
 * keeps the last photo and video names in static fields. takePhoto and takeCamera each pick a new
 * name and pass a file under FileMgr's camera or video path as the output target. autoClipPhoto,
 * and startPhotoZoom with a null path, read the photo name back, so they act on the last photo
 * only after takePhoto has run.
 */
package com.norvonix.teacher.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvonix.teacher.common.file.FileMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class CameraUtil {

	/**
	 * The caller's onActivityResult tells results apart by these codes; both startPhotoZoom
	 * overloads share CLIP_REQUEST_CODE.
	 */
	public static final int PHOTO_REQUEST_CODE = 0;
	public static final int VIDEO_REQUEST_CODE = 1;
	public static final int SELECT_REQUEST_CODE = 2;
	public static final int CLIP_REQUEST_CODE = 3;
	/**
	 * Empty until the first takePhoto; each call overwrites it, so only the most recent name is
	 * kept.
	 */
	private static String photoName = "";
	private static String videoName = "";
	
	public static void takePhoto(Activity context){
		if(context!=null){
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoName = buildPhotoName();
			Uri uri = Uri.fromFile(new File(FileMgr.cameraPath,photoName));
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			context.startActivityForResult(captureIntent,PHOTO_REQUEST_CODE);
		}
	}
	
	public static void autoClipPhoto() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so a 4000x3000 photo becomes 1000x750,
        // which is then written back over the same file as a JPEG at quality 100.
        opt.inSampleSize = 4;
		
		String filePath = FileMgr.cameraPath + getPhotoName();
		Bitmap bitmap = BitmapFactory.decodeFile(filePath,opt);
		// Nothing decoded (no file, an unreadable image or too little memory): the file stays as
		// it is.
		if (bitmap == null) {
			return;
		}
		
		try {
			FileOutputStream bos = new FileOutputStream(filePath);
			
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bitmap.recycle();
			}

			bos.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * With a null path this crops the last photo taken, asking the crop app for a square 120x120
	 * image returned with the result.
	 */
	public static void startPhotoZoom(Activity context, String filePath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		
		if (filePath == null)
			filePath = FileMgr.cameraPath + getPhotoName();
		
		Uri uri = Uri.fromFile(new File(filePath));
		
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("scale", true);//allow to scale
		intent.putExtra("return-data", true);//intent to the method onActivityResult
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);//disable the face detection
		context.startActivityForResult(intent, CLIP_REQUEST_CODE);
	}
	
	/**
	 * Fourteen timestamp digits, then a random int that may carry a minus sign, then .jpg; the
	 * random part keeps two photos taken in the same second apart.
	 */
	public static String buildPhotoName(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
		String name = dateFormat.format(new Date()); 
		name +=new Random().nextInt();
		name +=".jpg";
		return name;
	}
	
	/**
	 * Only second resolution, so two calls within one second give the same name.
	 */
	private static String buildVideoName(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
		String name = dateFormat.format(new Date()); 
		name +=".mp4";
		return name;
	}
	
	public static void takeCamera(Activity activity){
		Intent vIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);  
		videoName = buildVideoName();
		Uri uri = Uri.fromFile(new File(FileMgr.videoPath,videoName));
		vIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(vIntent,VIDEO_REQUEST_CODE);
	}
	
	/**
	 * Same crop request for a given Uri at 480x480, without the scale, format and face detection
	 * extras.
	 */
	public static void startPhotoZoom(Uri data, Activity context) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		intent.putExtra("return-data", true);//intent to the method onActivityResult
		context.startActivityForResult(intent, CLIP_REQUEST_CODE);
	}

	public static String getPhotoName() {
		return photoName;
	}

	public static String getVideoName() {
		return videoName;
	}
	
	
}
