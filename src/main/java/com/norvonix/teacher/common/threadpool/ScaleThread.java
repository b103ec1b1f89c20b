package com.norvonix.teacher.common.threadpool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.norvonix.teacher.AppConfig;
import com.norvonix.teacher.common.file.FileUtils;
import com.norvonix.teacher.common.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ScaleThread extends Thread{
	
	private ArrayList<String> mSourcePath;
	private Context mContext;
	private ArrayList<String> mPath;
	private Handler mHandler;

	public ScaleThread(Context context , ArrayList<String> path , Handler handler){
		mContext = context;
		mSourcePath = path;
		mHandler = handler;
		mPath = new ArrayList<String>();
	}

	@Override
	public void run() {
		super.run();
		for(int i = 0 ; i < mSourcePath.size() ; i ++){
			String path = mSourcePath.get(i);
			if(path.startsWith("file://")){
				path = path.substring(7 , path.length());
			}
			File f = new File(path);
			try{
				Bitmap bm = ImageUtils.getSmallBitmap(path);
				if (bm == null) {
					throw new IOException("cannot decode " + path);
				}
				int width = bm.getWidth();
				int height = bm.getHeight();
				// The output file takes the source file's name. Two sources with the same name in
				// different folders therefore write to the same file.
				FileOutputStream fos = new FileOutputStream(new File (FileUtils.getFileFile(mContext) , f.getName()));
				int quality = 100;
				// Quality drops to 90 when either side is larger than the screen, otherwise it
				// stays 100. On a 1080x1920 screen, a 1200x900 bitmap gets 90.
				if (width > AppConfig.screenWidth || height > AppConfig.screenHeight) {
					quality = 90;
				}
				bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.close();
				// The path is only replaced once the copy is written and closed. When the picture
				// cannot be decoded or written, or on OutOfMemoryError, the original path is kept.
				path = FileUtils.getFileCachDir(mContext)+"/"+f.getName();
				bm.recycle();
			}catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			mPath.add(path);
		}
		// what stays 0, so the receiving handler tells this result apart by its obj list.
		Message msg = new Message();
		msg.obj = mPath;
		mHandler.sendMessage(msg);
	}
	
}
