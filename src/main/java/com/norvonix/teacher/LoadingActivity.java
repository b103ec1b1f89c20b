/*
 * Splash screen that checks for a newer build before sending the user on. onCreate starts run() on
 * a worker thread, which waits until onResume sets isResumed, sets up the network client and sends
 * the version request; the reply comes back through LoadHandler on the main thread.
 * parseVersionJson fills mUpdateInfo. If the server's version code is higher than the installed
 * one, a dialog offers downloadApk; otherwise turnPageToMenu opens the main or login screen and
 * finishes this one. The download runs on its own thread, stops through the cancel flag, and
 * installs the file only when its signatures match the installed package.
 */
package com.norvonix.teacher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvonix.teacher.activity.BasicActivity;
import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.InitManager;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.UpdateInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示Loading界面
 */
public class LoadingActivity extends BasicActivity implements Runnable {

    /**
     * CHECN_VERSION is handed to HttpRequest and checked again in msg.arg1. INTENTPAGE is sent as
     * msg.what from the download thread.
     */
    private static final int CHECN_VERSION       = 0x02; // 检查更新
    private static final int INTENTPAGE          = 0x01; // 跳转页面

    /**
     * Used as a msg.what value. LoadHandler treats it like a network error and goes straight on to
     * the next page.
     */
    private static final int ERROR_CODE_NULL_RESULT = 4;

    private LoadHandler handler;
    private boolean isResumed     = false;
    private int loadTime          = 1500;   // 界面停留时间
    private long startTime        = 0;

    private InitManager initMgr   = null;
    private UpdateInfo mUpdateInfo;

    /**
     * Set by downloadApk, so that the update dialog's dismiss listener does not navigate while a
     * download is running.
     */
    private boolean download = false;   //是否已经开始下载

    /**
     * Set whenever the progress dialog is dismissed. getFileFromServer checks it before writing
     * each chunk, stops copying and returns null.
     */
    private boolean cancel = false;     //是否取消下载，用来终止下载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_loading);
        startTime = System.currentTimeMillis();
        // The handler must exist before the worker starts, because run() passes it to HttpRequest
        // for the reply.
        handler = new LoadHandler(this);

        initMgr = InitManager.getInstance();
        new Thread(this).start();
    }

    /**
     * 执行跳转页面
     */
    private void intentPage(){
        turnPageToMenu();
    }

    /**
     * 记住用户时进入主页，否则进入登录页
     */
    private void turnPageToMenu() {

        Intent intent = new Intent();

        // restoreRememberedUser decides the target: true opens MainDynamicActivity, false opens
        // Login.
        if(UserDataManager.getInstance().restoreRememberedUser()){//如果记住用户......
            intent.setClass(this, MainDynamicActivity.class);
        }else {
            intent.setClass(this, Login.class);
        }

        // finish() after startActivity drops the splash from the back stack, so Back from the next
        // screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Releases the wait loop in run(), which checks this flag every 10 ms.
        isResumed = true;
        initUA();
    }

    /**
     * 初始化UserAgent
     */
    private void initUA() {
        // A WebView is created on the UI thread only to read the platform's default user agent
        // into Macro.userAgent. It is never added to the layout, and this runs again on every
        // resume.
        WebView webView = new WebView(this);
        webView.layout(0, 0, 0, 0);
        WebSettings webSettings = webView.getSettings();
        Macro.userAgent = webSettings.getUserAgentString();
    }

    @Override
    public void run() {
        // 等待界面恢复后再继续
        while(!isResumed) {
            try{
                Thread.sleep(10);
            }catch(InterruptedException e){
                ;
            }
        }

        // 初始化网络客户端
        initMgr.initClient();

        // 版本检查
        String requestUrl=Macro.versionUrl + "?app_type=" + Macro.getCurrentAppRole() + "&device_type=2";
        HttpRequest httpRequest = new HttpRequest(handler, requestUrl, CHECN_VERSION);
        // The result reaches handler as a message, not as a return value, so this thread has
        // nothing left to do after sending.
        httpRequest.getRequest();
    }

    private class LoadHandler extends Handler{

        /**
         * The weak reference lets a message that arrives after the activity has been collected be
         * dropped instead of acting on it.
         */
        private final WeakReference<LoadingActivity> mActivity;

        public LoadHandler(LoadingActivity activity){
            mActivity = new WeakReference<LoadingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingActivity activity = mActivity.get();
            if(activity != null){
                switch (msg.what) {
                    case Macro.HTTP_JSON_SUCCESS:
                        // A successful JSON reply with any other arg1 is ignored.
                        if(msg.arg1 == CHECN_VERSION) {
                            parseVersionJson((JSONObject) msg.obj);
                            // mUpdateInfo stays null when the body is null, the code is not
                            // JSON_CODE_SUCCESS, package_name differs, or parsing throws before it
                            // is created; the app then moves straight on.
                            if(null != mUpdateInfo) {
                                try {
                                    PackageManager manager = activity.getPackageManager();
                                    PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                                    int version = info.versionCode;
                                    // Example: installed versionCode 12 against server 13 shows
                                    // the dialog, while 13 against 13 or 14 against 13 goes
                                    // straight on.
                                    if(version < mUpdateInfo.getVersionCode()) {
                                        showVersionUpdateDialog();
                                    }else {
                                        intentPage();
                                    }
                                }catch(PackageManager.NameNotFoundException e) {
                                    // On this exception only the stack trace is printed, so
                                    // neither the dialog nor the next page opens.
                                    e.printStackTrace();
                                }
                            }else {
                                intentPage();
                            }
                        }
                        break;

                    case INTENTPAGE:
                    // Download failures and network errors both skip the update and continue as if
                    // none had been offered.
                    case Macro.NETWORK_ERROR:
                        intentPage();
                        break;

                    case ERROR_CODE_NULL_RESULT:
                        intentPage();
                        break;
                }
            }
        }
    }

    /**
     * 解析服务器json文件并保存在更新对象
     *
     * @param jsonObject json对象
     */
    private void parseVersionJson(JSONObject jsonObject) {
        try {
            if(jsonObject  == null) {
                return;
            }
            // getInt throws JSONException when code is missing or not numeric; the catch below
            // turns that into no update.
            int code = jsonObject.getInt("code");
            if(code != Constants.JSON_CODE_SUCCESS) {
                return;
            }
            JSONObject target = jsonObject.getJSONObject("target");
            String packageName = target.optString("package_name");
            // Only this one package name is accepted; any other value, including an empty one,
            // leaves mUpdateInfo unset.
            if(packageName.equals("android-teacher")) {
                mUpdateInfo = new UpdateInfo();
                mUpdateInfo.setPackageName(packageName);
                mUpdateInfo.setUpdateTime(target.optString("publish_time"));
                JSONArray downloadarray = target.getJSONArray("download_list");
                // Each entry overwrites the URL, so the last downloadurl in the list wins, and an
                // empty list sets none.
                for(int i=0; i < downloadarray.length(); ++i) {
                    JSONObject obj = downloadarray.getJSONObject(i);
                    mUpdateInfo.setUrl(obj.optString("downloadurl"));
                }
                // version_num arrives as a string and is parsed into an int here; a missing or
                // non-numeric one gives 0, so no update is offered.
                mUpdateInfo.setVersionCode(target.optInt("version_num"));
                mUpdateInfo.setVersionName(target.optString("version_name"));
            }

        } catch(JSONException e) {
            return;
        }
    }

    /**
     * 显示版本更新对话框
     */
    public void showVersionUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("你有新版本需要更新");
        builder.setMessage(mUpdateInfo.getChangeLogs());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                downloadApk();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // The positive button's listener runs before AlertDialog dismisses itself, so downloadApk
        // has already set download and nothing happens here. Cancel or Back leaves download false
        // and moves on.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if(!download) {
                    intentPage();
                }
            }
        });
        dialog.show();
    }

    /**
     * 从服务器中下载APK
     */
    private void downloadApk() {
        download = true;
        final ProgressDialog pd; // 进度条对话框
        // Declared final so the download thread can update and close it.
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();

        // Any dismissal sets cancel, whether by the user or by the code below. During the copy
        // this ends the loop; after the copy it has no further effect.
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                cancel = true;
            }
        });

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Network and file work run here, off the main thread.
                    String dir = getSDPath(LoadingActivity.this);
                    File file = getFileFromServer(LoadingActivity.this, mUpdateInfo.getUrl(), dir,
                            getResources().getString(R.string.app_name) + ".apk", pd);
                    // There are three outcomes. A file with matching signatures is installed; a
                    // file that fails the check is deleted and the app moves on; a null file from
                    // a cancelled download also moves on. Any exception ends the same way.
                    if(file != null && hasSameSignature(file)) {
                        installApk(file);
                        pd.dismiss(); // 结束掉进度条对话框
                    }else if(file != null) {
                        file.delete();
                        pd.dismiss();
                        handler.sendEmptyMessage(INTENTPAGE);
                    }else {
                        handler.sendEmptyMessage(INTENTPAGE);
                    }
                } catch(Exception e) {
                    pd.dismiss();
                    handler.sendEmptyMessage(INTENTPAGE);
                }
            }
        }.start();
    }

    /**
     * Returns true only when the archive can be read, both signature arrays exist, the archive's
     * package name equals this app's, and Arrays.equals finds the same signatures in the same
     * order. If the installed package is not found, the result is false.
     */
    private boolean hasSameSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if(archive == null || archive.signatures == null || installed.signatures == null
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void installApk(File file) {
        // finish() runs first, so the splash is gone when the installer closes;
        // FLAG_ACTIVITY_NEW_TASK is added for the installer activity.
        finish();
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 获取文件的file
     * 
     * @param context 上下文
     * @param httpUrl 下载的URL
     * @param dir 存放的路径
     * @param name 名字，如果独立则带有文件的扩展名
     * @param pd 下载所用的进度条
     * @return 下载对应的file
     * @throws Exception 异常抛出
     */
    public File getFileFromServer(Context context,String httpUrl, String dir, String name, ProgressDialog pd)
            throws Exception {
        URL url = new URL(httpUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only connecting is limited, to 500 ms; no read timeout is set here.
        conn.setConnectTimeout(500);
        // getContentLength gives -1 when the server sends no length, and that value then becomes
        // the bar's maximum.
        pd.setMax(conn.getContentLength());
        InputStream is = conn.getInputStream();
        File dirFile = new File(dir);
        if(!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(dir, name);
        // An older file with the same name is removed before writing.
        if(file.exists()) {
            file.delete();
        }
        FileOutputStream fos = new FileOutputStream(file);
        BufferedInputStream bis = new BufferedInputStream(is);
        // Copies in 1024-byte chunks and adds each to total; for example, a 3000-byte body reports
        // progress of 1024, 2048 and then 3000.
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        while((len = bis.read(buffer)) != -1) {
            if(!cancel) {
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);
            }else {
                break;
            }
        }
        fos.close();
        bis.close();
        is.close();
        // A cancelled download returns null, which downloadApk handles like a failed one.
        if(cancel) {
            file = null;
        }
        return file;
    }

    /**
     * 获得SD卡的路径
     * 
     * @param context 上下文
     * @return SD卡路径
     */
    public String getSDPath(Context context) {
        File sdDir = null;
        // Uses external storage when it is mounted, otherwise the app's private files directory,
        // which is created if it does not exist.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if(!sdCardExist) {
            File path = new File(context.getFilesDir().getAbsolutePath());
            if(!path.exists()) {
                path.mkdirs();
            }
            sdDir = path;
        } else {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir != null ? sdDir.toString() : "";
    }
}
