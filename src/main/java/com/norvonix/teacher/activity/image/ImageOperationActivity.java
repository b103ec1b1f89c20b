/*
 * Lets the user pick media to attach and returns the chosen paths to the caller: images from the
 * album screen, videos from the video list, a new photo from the camera, or a new video from the
 * video recorder. "operate_type" from the launching intent decides which buttons are visible. Each
 * click starts a screen for a result, and onActivityResult gathers paths into mPaths. For the head
 * type, a new photo first goes through ClipImageActivity, and its cropped path comes back on a
 * second result. The capture target files are kept in fields between the click and the result.
 */
package com.norvonix.teacher.activity.image;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.activity.AlbumGridActivity;
import com.norvonix.teacher.activity.BasicActivity;
import com.norvonix.teacher.activity.ImageGridActivity;
import com.norvonix.teacher.common.file.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageOperationActivity extends BasicActivity {

    private Button text;

    private Button image;

    private Button video;

    private Button image_take;

    private Button video_take;

    /**
     * Request code for the crop screen. The album, video list, photo and video capture requests
     * use the RESULT_OPERATION codes 10002 to 10005 of Constants.
     */
    private final int REQUEST_CLIP = 2001;

    /**
     * Target passed to the camera as EXTRA_OUTPUT; it is set in the click handler and read when
     * the photo result arrives.
     */
    private File carmeraFile;

    /**
     * Target passed to the video recorder; if it is null when the result arrives, no video path is
     * added.
     */
    private File videoFile;

    /**
     * Read once in onCreate; it decides which buttons are hidden, is forwarded to the album
     * screen, and sends a new photo to cropping when it is TYPE_OPERATE_HEAD.
     */
    private int type;

    /**
     * Paths handed back under "select_images"; while it stays null no result intent is set, so the
     * caller gets no list.
     */
    private ArrayList<String> mPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_operation);

        text = (Button) findViewById(R.id.operation_text);
        text.setOnClickListener(mOnClickListener);
        image = (Button) findViewById(R.id.operation_image);
        image.setOnClickListener(mOnClickListener);
        video = (Button) findViewById(R.id.operation_video);
        video.setOnClickListener(mOnClickListener);

        image_take = (Button) findViewById(R.id.operation_image_take);
        image_take.setOnClickListener(mOnClickListener);
        video_take = (Button) findViewById(R.id.operation_video_take);
        video_take.setOnClickListener(mOnClickListener);

        findViewById(R.id.operation_cancel).setOnClickListener(mOnClickListener);
        // The launching intent must carry extras; if the "operate_type" key is absent, getInt
        // yields 0.
        type = getIntent().getExtras().getInt("operate_type");
        // TYPE_OPERATE_ALL hides only the two video buttons, PIC and HEAD also hide the text
        // button, and any other value leaves all five visible.
        if (type == Constants.TYPE_OPERATE_ALL) {
            video.setVisibility(View.GONE);
            video_take.setVisibility(View.GONE);
        } else if (type == Constants.TYPE_OPERATE_PIC || type == Constants.TYPE_OPERATE_HEAD) {
            text.setVisibility(View.GONE);
            video.setVisibility(View.GONE);
            video_take.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed screen lands in the else branch, which finishes without calling
        // setResult.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.RESULT_OPERATION_IMAGE:
                case Constants.RESULT_OPERATION_VIDEO:
                    if (data != null && data.getExtras() != null) {
                        // Album and video list results replace the whole list rather than
                        // appending to it.
                        mPaths = (ArrayList<String>) data.getExtras().get("select_images");
                    }
                    break;
                case REQUEST_CLIP:
                    if (mPaths == null) {
                        mPaths = new ArrayList<String>();
                    }
                    mPaths.add(data.getExtras().getString("path"));
                    break;
                case Constants.RESULT_OPERATION_IMAGE_TAKE: {
                        // After the system recreated this activity carmeraFile is null, and the
                        // newest photo in the folder is taken instead.
                        String path = null;
                        if (carmeraFile == null) {
                            File parentFile = FileUtils.getImageTakeFile(this);
                            File[] files = parentFile.listFiles(fileFilter);
                            ArrayList<File> fileList = new ArrayList<File>();
                            for (int i = 0; i < files.length; i++) {
                                File file = files[i];
                                fileList.add(file);
                            }
                            Collections.sort(fileList, new FileComparator());
                            // After the newest-first sort, index 0 is the latest jpg; files
                            // modified at 100 and 200 sort as 200, then 100.
                            path = fileList.get(0).getAbsolutePath();
                        } else {
                            path = carmeraFile.getAbsolutePath();
                        }
                        // For a head photo the return skips finish, so this screen stays open
                        // until the crop result (REQUEST_CLIP) arrives.
                        if (type == Constants.TYPE_OPERATE_HEAD) {
                            Intent intent = new Intent(this, ClipImageActivity.class);
                            intent.putExtra("path", path);
                            startActivityForResult(intent, REQUEST_CLIP);
                            return;
                        }
                        if (mPaths == null) {
                            mPaths = new ArrayList<String>();
                        }
                        mPaths.add("file://" + path);
                    }
                    break;
                case Constants.RESULT_OPERATION_VIDEO_TAKE:
                    if (videoFile != null) {
                        if (mPaths == null) {
                            mPaths = new ArrayList<String>();
                        }
                        mPaths.add("file://" + videoFile.getAbsolutePath());
                    }
                    break;
            }
            // The result is only set when some path was gathered; the screen finishes either way.
            if (mPaths != null) {
                Intent intent = new Intent();
                intent.putExtra("select_images", mPaths);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else {
            finish();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.operation_image:
                    Intent albumIntent = new Intent(ImageOperationActivity.this, AlbumGridActivity.class);
                    albumIntent.putExtra("operate_type", type);
                    // The album screen receives the same operate_type this screen was opened with.
                    startActivityForResult(albumIntent, Constants.RESULT_OPERATION_IMAGE);
                    break;
                case R.id.operation_video:
                    Intent intent = new Intent(ImageOperationActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, Constants.RESULT_OPERATION_VIDEO);
                    break;
                case R.id.operation_image_take:
                    Intent images = new Intent("android.media.action.IMAGE_CAPTURE");
                    File file = FileUtils.getImageTakeFile(ImageOperationActivity.this);
                    // Named by the current time in milliseconds, for example 1712.jpg; the name is
                    // kept in the field so the result handler knows where the camera wrote.
                    carmeraFile = new File(file, System.currentTimeMillis() + ".jpg");
                    Uri mOutPutFileUri = Uri.fromFile(carmeraFile);
                    images.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                    startActivityForResult(images, Constants.RESULT_OPERATION_IMAGE_TAKE);
                    break;
                case R.id.operation_video_take:
                    Intent video = new Intent("android.media.action.VIDEO_CAPTURE");
                    File videoPath = FileUtils.getVideoTakeFile(ImageOperationActivity.this);
                    // Same naming as photos, with an .mp4 suffix, in the video capture folder.
                    videoFile = new File(videoPath, System.currentTimeMillis() + ".mp4");
                    Uri videoUri = Uri.fromFile(videoFile);
                    video.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                    startActivityForResult(video, Constants.RESULT_OPERATION_VIDEO_TAKE);
                    break;
                case R.id.operation_cancel:
                    finish();
                    break;

            }

        }

    };

    /**
     * This and the following lifecycle overrides only log under the tag "zxj" before calling
     * super.
     */
    @Override
    protected void onStart() {
        Log.v("zxj", "onStart-------");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.v("zxj", "onResume-------");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.v("zxj", "onPause-------");
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("zxj", "onConfigurationChanged---++++++++++" + newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        Log.v("zxj", "onStop-------");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.v("zxj", "onDestroy-----");
        super.onDestroy();
    }

    /**
     * Sorts newest first: it returns -1 when f1 was modified later than f2, otherwise 1.
     */
    public class FileComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            return f1.lastModified() > f2.lastModified() ? -1 : 1;
        }
    }

    /**
     * Matches names ending in ".jpg" in any letter case, so "A.JPG" passes; it limits the
     * newest-photo lookup to jpg files.
     */
    public FileFilter fileFilter = new FileFilter() {
        public boolean accept(File file) {
            return file.getName().toLowerCase().endsWith(".jpg");
        }
    };
}
