/*
 * Runs one HTTP request as a queued task, in a mode held in connectType: thumbnail bitmap,
 * resumable file download, multipart file upload or JSON fetch. runTask either reads a JSON file
 * from the app assets when isTest is set, or calls connetionProcess. That method opens an
 * HttpURLConnection, sends any POST body or upload, checks the status and passes the stream to the
 * reader for the mode. Results reach the Handler as Macro-coded messages, while download progress
 * and outcome go to httpListener when one is set. The canceled flag is polled between steps and
 * surfaces as InterruptedException, and clearHttp releases the stream, connection and file under
 * one lock.
 */
package com.norvonix.teacher.common.http;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.common.file.FileMgr;
import com.norvonix.teacher.common.file.SdCardException;
import com.norvonix.teacher.common.receiver.ReceiverObserver;
import com.norvonix.teacher.common.threadpool.TaskObject;
import com.norvonix.teacher.common.util.LogTrace;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:ConnectionTask
 * Description: http网络请求处理
 */
@SuppressLint("NewApi")
public class ConnectionTask implements TaskObject, ReceiverObserver {
    /**
     * 请求类型, 普通请求
     */
    private static final int REQUEST_BITMAP = 0;
    /**
     * 请求类型，下载
     */
    private static final int REQUEST_DOWNLOAD = 1;
    /**
     * 请求类型, 上传
     */
    private static final int REQUEST_UPLOAD = 2;

    /**
     * Mode in which the response body is parsed as JSON; it also gets the short 5 s read timeout
     * in connetionProcess.
     */
    private static final int REQUEST_JSON = 3;

    /**
     * 请求方式：requestType 的取值
     */
    private static final int METHOD_POST = 0;

    /**
     * Any requestType other than METHOD_POST makes connetionProcess send GET.
     */
    private static final int METHOD_GET = 1;

    /**
     * Set by cancelTask or onCancelTask; connetionProcess and the readers check it at fixed points
     * and throw InterruptedException, which runTask turns into canceledCallback instead of an
     * error report.
     */
    private boolean canceled = false;
    /**
     * 网络下载的回调接口
     */
    private IHttpListener httpListener;
    /**
     * 请求连接
     */
    private String httpUrl;
    /**
     * 当前请求类型，定义如上
     */
    private int requestType = METHOD_POST;
    /**
     * 请求数据包
     */
    private byte[] dataBuf = null;
    /**
     * 输入流
     */
    private InputStream is = null;
    /**
     * 当前请求处理方式，包括bitmap解析，下载，上传，json解析
     */
    private int connectType = 0;
    /**
     * HTTP发送请求头
     */
    private Hashtable<String, String> sendHead = null;
    /**
     * 断点位置
     */
    private long breakpoint = 0;

    /**
     * Reset at the start of each download run and set only once readDownloadData has written
     * exactly the expected byte count; it alone gates successDownloadCallback.
     */
    private boolean isDownloadSuccess = false;
    /**
     * 每次读取数据包的大小
     */
    private static final int DATA_BUFFER_LEN = 512;
    /**
     * Lock used only by clearHttp, so that a call from update on another thread and the worker's
     * own cleanup do not close the same resources at once.
     */
    private Object sdSyn = new Object();
    /**
     * 是否从assets读取测试数据
     */
    boolean isTest = false;

    /**
     * Leaves connectType at 0 (REQUEST_BITMAP) and requestType at POST with no URL; setHttpUrl
     * must be called before runTask, or connetionProcess fails with "httpUrl is null.".
     */
    public ConnectionTask() {

    }

    /**
     * Upload task: always POST; path names the local file to send, describe goes out in the
     * media_desc header, and identity comes back as arg1 of every Handler message.
     */
    public ConnectionTask(Handler handler, String url, int identity,
                          String path, String describe) {
        this.handler = handler;
        this.httpUrl = url;
        this.identity = identity;
        this.filePath = path;
        this.describe = describe;
        this.requestType = METHOD_POST;
        connectType = REQUEST_UPLOAD;
    }

    /**
     * 获取缩略图
     *
     * @param handler
     * @param url
     * @param scaling
     * @param isSave
     */
    public ConnectionTask(Handler handler, String url, int scaling,
                          boolean isSave) {
        this.handler = handler;
        this.httpUrl = url;
        this.requestType = METHOD_GET;
        // Target width in pixels for the decoded thumbnail; 0 is replaced by 100 in
        // readBitmapData.
        this.scaling = scaling;
        connectType = REQUEST_BITMAP;
        this.isSave = isSave;
    }

    /**
     * JSON task; with isTest true the url is used as an asset path and no network request is made.
     */
    public ConnectionTask(Handler handler, String url, boolean ispost,
                          int identity, boolean isTest) {
        this.handler = handler;
        this.httpUrl = url;
        this.isTest = isTest;
        if (ispost) {
            this.requestType = METHOD_POST;
        } else {
            this.requestType = METHOD_GET;
        }
        this.identity = identity;

        connectType = REQUEST_JSON;

    }

    /**
     * Returns "temp" for null or empty input; otherwise drops each of the nine characters \ / : *
     * ? " < > |, so "a/b:c.txt" becomes "abc.txt" and a name made only of such characters becomes
     * empty.
     */
    private String filterSpecial(String fileName) {
        if (fileName != null && !"".equals(fileName)) {
            // The quick scan lets names with none of the characters skip the copy.
            if (this.hasSpecialChars(fileName)) {
                StringBuffer filteredFileName = new StringBuffer(
                        fileName.length());
                for (int i = 0; i < fileName.length(); i++) {
                    char c = fileName.charAt(i);
                    switch (c) {
                        case '\\':
                        case '/':
                        case ':':
                        case '*':
                        case '?':
                        case '"':
                        case '<':
                        case '>':
                        case '|':
                            // 不加入文件名称, 过滤掉特殊字符
                            break;
                        default:
                            filteredFileName.append(c);
                    }
                }
                fileName = filteredFileName.toString();
            }
        } else {
            fileName = "temp";
        }
        return fileName;
    }

    private boolean hasSpecialChars(String fileName) {
        return (fileName.contains("\\") || fileName.contains("/")
                || fileName.contains(":") || fileName.contains("*")
                || fileName.contains("?") || fileName.contains("\"")
                || fileName.contains("<") || fileName.contains(">") || fileName
                .contains("|"));
    }

    /**
     * Returns null when FileMgr reports too little space for filesize, returns no file for this
     * URL, or the file cannot be opened for read-write, so callers must check for null.
     */
    protected RandomAccessFile createImageFile(long filesize) {
        RandomAccessFile randomAccessFile = null;
        boolean isenough = FileMgr.isEnoughSpace(filesize);
        if (isenough) {
            File file = FileMgr.createImageFile(httpUrl);
            if (file != null) {
                try {
                    randomAccessFile = new RandomAccessFile(file, "rw");
                } catch (FileNotFoundException e) {
                    LogTrace.trace("createImageFile failed.");
                }

            }
        }

        return randomAccessFile;
    }

    /**
     * Same space and path checks as createImageFile, but returns the File itself so saveBitmap can
     * write it through a stream.
     */
    private File createBitmapFile(long filesize) {
        File file = null;
        boolean isenough = FileMgr.isEnoughSpace(filesize);
        if (isenough) {
            File temp = FileMgr.createImageFile(httpUrl);
            if (temp != null) {
                file = temp;
            }

        }

        return file;
    }

    /**
     * 创建文件, 并打开一个随机读文件的句柄
     *
     * @param filesize
     * @throws SdCardException .
     * @throws IOException     .
     */
    private void createFile(long filesize) throws SdCardException,
            IOException {
        // FileMgr chooses the storage location from the expected size; fileName has already gone
        // through filterSpecial in runTask.
        String path = FileMgr.selectFileSavaPath(filesize);

        File file = FileMgr.createDownloadFile(path, fileName);

        // Kept in the accessFile field so that readDownloadData writes to it through
        // FileMgr.writeFile and clearHttp closes it.
        accessFile = new RandomAccessFile(file, "rw");

    }

    /**
     * 设置断点
     *
     * @param break_point .
     */
    public void setBreakPoint(long break_point) {
        this.breakpoint = break_point;
    }

    /**
     * 获取断点信息
     *
     * @return .
     */
    public long getBreakPoint() {
        return breakpoint;
    }

    /**
     * 设置断点头信息
     */
    public void setBreakPointHeader() {
        //Range:bytes=xxx
        if (sendHead == null)
            sendHead = new Hashtable<String, String>();
        // Reads breakpoint when called, so setBreakPoint must come first; a breakpoint of 1024
        // gives "bytes=1024-", an open-ended range asking for everything from that byte on.
        StringBuffer buffer = new StringBuffer("bytes=");
        buffer.append(breakpoint);
        buffer.append("-");
        sendHead.put("RANGE", buffer.toString());
    }

    /**
     * 取消下载
     */
    public void cancelTask() {
        // Only raises the flag; the transfer stops at the next point where canceled is checked,
        // not at once.
        canceled = true;
    }

    /**
     * 是否已取消
     *
     * @return .
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * 线程运行体
     * 实现TaskObject.runTask()
     */
    @Override
    public void runTask() {
        // Test path: the whole asset is read in one go into a buffer sized by available(); any
        // failure sends NETWORK_ERROR with identity, and an empty asset leaves data null.
        if (isTest) {
            String data = null;
            try {

                InputStream inputStream = BbcApplication.context.getAssets().open(httpUrl);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                if (buffer != null && buffer.length > 0) {
                    /** 定义获得的字节转换成UTF-8的类型 */
                    data = new String(buffer, "utf-8");
                }
            } catch (Exception e) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(Macro.NETWORK_ERROR, identity, 0, null));
                }
                return;
            }

            JSONObject jsonObject = Util.strToJObj(data);
            if (handler != null) {
                // HTTP_JSON_SUCCESS is sent whatever strToJObj returns, so the receiver may get a
                // null object.
                handler.sendMessage(handler.obtainMessage(Macro.HTTP_JSON_SUCCESS, identity, 0, jsonObject));
            }
        } else {
            // Catch order matters: InterruptedIOException must come before IOException because it
            // is a subclass, and the 404 thumbnail case is split out so it sends FILE_NOT_FOUND
            // instead of a network error.
            try {
                if (connectType == REQUEST_DOWNLOAD)//下载
                {
                    isDownloadSuccess = false;
                    // Cleaned before the start callback and before createFile uses it as the
                    // download file name.
                    this.fileName = filterSpecial(this.fileName);
                    startDownloadCallback();//开始下载
                }
                connetionProcess();//网络连接处理
                // The success callback fires only in download mode and only when the byte count
                // matched, not merely because no exception was thrown.
                if (connectType == REQUEST_DOWNLOAD && isDownloadSuccess)//下载
                    successDownloadCallback();//回调下载成功
            } catch (SecurityException e) {
                handlerException(e);
            } catch (InterruptedIOException ie) {
                // A read timeout also lands here; it fails like other I/O errors unless the task
                // was canceled.
                if (canceled)//线程被中断
                {
                    canceledCallback();//回调上传，下载的取消失败接口
                } else
                    handlerException(ie);
            } catch (InterruptedException e) {
                if (canceled) {
                    canceledCallback();//回调上传，下载的取消失败接口
                } else
                    handlerException(e);
            } catch (SocketException e) {
                handlerException(e);
            } catch (FilelNotFoundException e) {
                handlerGetThumbnailException(e);
            } catch (SdCardException e) {
                handlerException(e);
            } catch (IOException e) {
                handlerException(e);
            } catch (Exception e) {
                handlerException(e);
            } catch (Error e) {
                // An Error, such as OutOfMemoryError while decoding a bitmap, is reported only
                // through setError with the last known responseCode, whatever the mode.
                setError(responseCode, e.toString());
            } finally {
                // connetionProcess already cleans up in its own finally; calling again does
                // nothing further because clearHttp nulls each field it closes.
                clearHttp();
            }
        }
    }

    /**
     * This message carries no identity and no object, unlike the other failure messages.
     */
    private void handlerGetThumbnailException(FilelNotFoundException e) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(Macro.FILE_NOT_FOUND, null));
        }

    }

    /**
     * Picks the failure action by mode: bitmap and JSON send NETWORK_ERROR unless canceled,
     * download reports through setError with the exception message, and upload retries unless
     * canceled.
     */
    private void handlerException(Exception exception) {
        LogTrace.trace("connectiontask exception=" + exception + "url=" + httpUrl);
        switch (connectType) {
            case REQUEST_BITMAP: {
                if (!canceled) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(Macro.NETWORK_ERROR, identity, 0, null));
                    }
                }
                break;
            }
            case REQUEST_DOWNLOAD: {
                setError(responseCode, exception.getMessage());
                break;
            }
            case REQUEST_UPLOAD:

                if (!canceled) {
                    retryUpload();
                }
                break;
            case REQUEST_JSON:

                if (!canceled) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(Macro.NETWORK_ERROR, identity, 0, null));
                    }
                }
                break;
        }
    }

    /**
     * Never reset, so a task allows at most 4 attempts in total over its lifetime: failures 1 to 3
     * raise it to 1, 2 and 3 and rerun, and failure 4 sends HTTP_FILE_FAILED.
     */
    private int uploadRetry = 0;
    private final int retryCount = 3;

    private void retryUpload() {

        if (uploadRetry < retryCount) {
            ++uploadRetry;
            LogTrace.trace("retryUpload uploadRetry=" + uploadRetry, 1);
            // Retries at once and recursively from inside runTask's catch block, so each retry
            // adds stack frames and the outer finally runs only after the nested attempts end.
            runTask();
        } else if (handler != null) {
            handler.sendMessage(handler.obtainMessage(Macro.HTTP_FILE_FAILED,
                    identity, 0, null));
        }
    }

    /**
     * Kept after the request so setError can report it; it stays 0, or holds an earlier value,
     * when the failure happens before a response arrives.
     */
    private int responseCode = 0;
    private String contentType = "";

    /**
     * 连接处理
     *
     * @throws Exception .
     * @throws Error     .
     */
    private void connetionProcess() throws Exception, Error {
        try {
            // Checked before any network work so that a task canceled while still queued never
            // connects.
            if (canceled)
                throw new InterruptedException();

            // 网络连接
            if (httpUrl == null || "".equals(httpUrl) || "null".equals(httpUrl))
                throw new IOException("httpUrl is null.");
            URL url = new URL(httpUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);//不使用Cache
            // Connect timeout is 30 s for every mode; the read timeout is 5 s for JSON and 15 s
            // otherwise, and writeUploadData raises it to 20 s for uploads.
            conn.setConnectTimeout(30 * 1000);//设置连接超时为30s
            if (connectType == REQUEST_JSON) {
                conn.setReadTimeout(5 * 1000);//设置读取超时5s
            } else
                conn.setReadTimeout(15 * 1000);//设置读取超时15s
            // A requestType other than METHOD_POST means GET.
            if (requestType == METHOD_POST) {
                conn.setRequestMethod("POST");
            } else {
                conn.setRequestMethod("GET");
            }

            // Only the RANGE entry of sendHead is sent; any other key stored there is ignored.
            if (sendHead != null && sendHead.containsKey("RANGE")) {
                conn.addRequestProperty("RANGE", sendHead.get("RANGE"));
            }
            // A POST with dataBuf set sends that form body and skips the upload branch, so an
            // upload task only sends its file while dataBuf is null.
            if (requestType == METHOD_POST && dataBuf != null) {
                conn.setDoOutput(true);//允许输出
                conn.setRequestProperty("Connection", "Keep-Alive");//维持长连接
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Length", String.valueOf(dataBuf.length));
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

                // The body has to be written before getResponseCode, which sends the request and
                // blocks until the status line arrives.
                DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                outStream.write(dataBuf);
                outStream.close();
            } else if (requestType == METHOD_POST
                    && connectType == REQUEST_UPLOAD) //上传
            {
                writeUploadData();
            }

            responseCode = conn.getResponseCode();//获取请求成功返回码
            LogTrace.trace("responseCode=" + responseCode, 1);
            // Any content type containing "video" fails the request as an IOException, whatever
            // the status code.
            contentType = conn.getHeaderField("Content-type");
            LogTrace.trace("contentType=" + contentType, 1);

            // 视频处理不支持, 当有视频的时候, 按失败处理
            if (contentType != null && contentType.contains("video")) {
                throw new IOException("Content-type not support:" + contentType);
            }
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK://200
                    break;
                // 206 is the reply to a ranged request made with the RANGE header.
                case HttpURLConnection.HTTP_PARTIAL://206
                {
                    // 支持wml断点请求
                    if (contentType != null) {
                        if (contentType.startsWith("text/vnd.wap.wml") || contentType.startsWith("application/vnd.wap.wmlc")) {
                            conn.disconnect();  // 重新连接
                            conn = null;
                        }
                    }
                }
                break;
                // A 404 fails as FilelNotFoundException for thumbnails and as IOException for
                // JSON; in download and upload modes it is not rejected here and the body is read
                // as usual.
                case 404: {
                    if (connectType == REQUEST_BITMAP) {
                        // 文件未找到
                        throw new FilelNotFoundException("thumbnail not found", Macro.FILE_NOT_FOUND);
                    } else if (connectType == REQUEST_JSON) {
                        throw new IOException("Connection response status not OK:" + responseCode);
                    }
                }
                break;
                // Every other status, for example 201 or 500, fails with an IOException that names
                // the code.
                default:
                    throw new IOException("Connection response status not OK:" + responseCode);
            }

            // cancel
            if (canceled) {
                throw new InterruptedException();
            }
            // Runs inside the try so the finally block releases the stream and connection on
            // success and on failure alike.
            readHttpData();
        } finally {
            clearHttp();
        }

    }

    /**
     * 读取网络数据包
     *
     * @throws Exception .
     * @throws Error     .
     */
    private void readHttpData() throws Exception, Error {
        // getContentLength returns -1 when the server sends no length; readDownloadData then falls
        // back to other sources.
        long fileLenght = conn.getContentLength();
        is = conn.getInputStream();
        switch (connectType) {

            case REQUEST_BITMAP:
                readBitmapData(fileLenght);
                break;
            case REQUEST_DOWNLOAD:
                readDownloadData(fileLenght);
                break;
            case REQUEST_UPLOAD:
                // An upload's server reply is parsed as JSON, and readJsonData reports it with the
                // upload message codes.
                readJsonData(fileLenght);
                break;
            case REQUEST_JSON:
                readJsonData(fileLenght);
                break;
        }
    }

    /**
     * Sends a multipart body: a header part for the file under the field name imgFile, the raw
     * file bytes, then a field named submit with value "submit". Content-Type declares 27 dashes
     * plus the UUID as the boundary; each delimiter line is "--" plus that boundary, which is why
     * the body lines carry 29 dashes.
     */
    private void writeUploadData() throws IOException, InterruptedException {
        //上传
        File imageFile = new File(filePath);
        long filesize = imageFile.length();
        String fileUrlString = filePath;

        String boundary = UUID.randomUUID().toString();
        String prefix = "--";
        String newLine = "\r\n";
        String encoding = "UTF-8";

        // 构建数据头内容
        String postMessage1 = "";
        // 分隔行为"--"加上Content-Type中声明的边界值，最后带回车换行符
        postMessage1 += ("-----------------------------" + boundary + newLine);
        // 加入数据头字段Content-Disposition，name、filename为字段名，value为字段值，最后带回车换行符
        postMessage1 += ("Content-Disposition: form-data; name=\"imgFile\"; filename=\"" + fileUrlString + "\"" + newLine);
        // 加入数据头字段Content-Type，最后带回车换行符，字段值为键值对
        postMessage1 += ("Content-Type:  text/plain;charset=UTF-8" + newLine);
        // 值的传递编码方式，用8位位模式
        postMessage1 += ("Content-Transfer-Encoding: 8bit" + newLine);
        // 最后带回车换行符
        postMessage1 += (newLine);

        // 构建数据尾
        String postMessage2 = "";
        postMessage2 += (newLine + "-----------------------------" + boundary + newLine);
        postMessage2 += ("Content-Disposition: form-data; name=\"submit\"" + newLine);
        postMessage2 += (newLine + "submit" + newLine);
        // The closing delimiter is the boundary line followed by an extra "--", which ends the
        // multipart body.
        postMessage2 += ("-----------------------------" + boundary + prefix + newLine);

        conn.setReadTimeout(20 * 1000); // 设置读取超时为20秒
        conn.setDoInput(true); // 设置允许输入
        conn.setDoOutput(true); // 设置允许输出
        String head = "multipart/form-data;boundary=";
        conn.setRequestProperty("Connection", "close");
        conn.setRequestProperty("Charset", encoding);
        conn.setRequestProperty("Content-Type", head
                + "---------------------------" + boundary);
        conn.setRequestProperty("media_desc", describe);
        // The declared length adds the character counts of the two text parts to the file size.
        conn.setRequestProperty("Content-Length", filesize + postMessage1.length() + postMessage2.length() + "");

        // Chunked streaming in 2048-byte chunks lets the file go out without the whole body being
        // buffered in memory first.
        conn.setChunkedStreamingMode(2048);
        DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
        outStream.write(postMessage1.getBytes());
        int dLen = 0;
        byte[] buff = new byte[1024];

        // Opened into the accessFile field so clearHttp closes it; the file is copied in 1024-byte
        // slices.
        accessFile = new RandomAccessFile(imageFile, "r");
        while ((dLen = accessFile.read(buff)) != -1) {
            outStream.write(buff, 0, dLen);

        }
        outStream.write(postMessage2.getBytes());
        outStream.close();
    }

    /**
     * 读取json 数据
     *
     * @param datalen .
     * @throws Exception                    .
     * @throws InterruptedException         .
     * @throws UnsupportedEncodingException .
     * @throws JSONException                .
     */
    private void readJsonData(long datalen) throws Exception, InterruptedException, UnsupportedEncodingException, JSONException {
        // Collects the whole body in memory 512 bytes at a time, and at end of stream decodes it
        // as UTF-8 and parses it. A non-null result sends HTTP_FILE_SUCCESS for uploads or
        // HTTP_JSON_SUCCESS otherwise; a null result sends HTTP_FILE_FAILED or NETWORK_ERROR. The
        // datalen argument is not consulted.
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[DATA_BUFFER_LEN];
            int readCount = 0;
            while (true) {
                readCount = is.read(buffer);
                if (readCount == -1) {
                    byte[] data = bos.toByteArray();
                    String str = new String(data, "UTF-8");
                    LogTrace.trace("str=" + str, 1);
                    JSONObject root = Util.strToJObj(str);
                    if (handler != null) {
                        int backTag = 0;
                        if (root != null) {
                            if (connectType == REQUEST_UPLOAD)//
                            {
                                backTag = Macro.HTTP_FILE_SUCCESS;//上传成功
                            } else {
                                backTag = Macro.HTTP_JSON_SUCCESS;//json解析成功
                            }
                        } else {
                            if (connectType == REQUEST_UPLOAD)//
                            {
                                backTag = Macro.HTTP_FILE_FAILED;//上传失败
                            } else {
                                backTag = Macro.NETWORK_ERROR;//json解析失败
                            }
                        }
                        // identity goes in arg1 and the parsed object, possibly null, in obj.
                        handler.sendMessage(handler.obtainMessage(backTag, identity, 0, root));


                    }
                    break;
                }
                // Checked both before and after each write so that a cancel during a slow read
                // stops without parsing a partial body.
                if (canceled) {
                    bos.close();

                    throw new InterruptedException();
                }
                bos.write(buffer, 0, readCount);

                if (canceled) {
                    bos.close();
                    throw new InterruptedException();
                }
            }
        } finally {
            if (bos != null)
                bos.close();
        }
    }


    /*
     * 获取输入流的字节信息
     */
    private byte[] getBytes(InputStream is) throws Exception, Error {
        // Reads until end of stream with no size limit, so the whole image sits in memory before
        // decoding.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int len = 0;
        while (true) {
            len = is.read(chunk, 0, 1024);
            if (len == -1)
                break;

            baos.write(chunk, 0, len);
            baos.flush();
        }
        return baos.toByteArray();
    }

    private int scaling = 0;

    /**
     * Decodes in two passes over the same bytes: first bounds only, then with inSampleSize =
     * ceil(width / scaling). For a 1000 px wide image and scaling 100 that is 10, and for 250 px
     * it is ceil(2.5) = 3. Undecodable data gives outWidth -1, so ceil(-0.01) casts to 0 and is
     * raised to 1.
     */
    private void readBitmapData(long datalen) throws Exception, InterruptedException, Error {

        if (is != null) {
            //利用BitmapFactory.Options的outWidth，outHeight来获取图片宽高信息
            //Options的inSampleSize参数来对图片进行缩放
            byte[] bytes = getBytes(is);
            //当我们将Options中的inJustDecodeBounds设为true时，Bitmap对象不会被加载到内存中
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

            if (scaling == 0)
                scaling = 100;

            int be = (int) Math.ceil(opts.outWidth / (float) scaling);
            if (be <= 0)
                be = 1;

            BitmapFactory.Options opes = new BitmapFactory.Options();
            opes.inSampleSize = be;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opes);
            // Sent even when decoding failed, so the receiver may get a null bitmap; the message
            // carries no identity.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(
                        Macro.HTTP_IMAGE_SUCCESS, bitmap));
            }
            if (bitmap != null) {
                // Only a decoded bitmap is saved, and only when the constructor asked for it.
                if (isSave) {
                    this.saveBitmap(bitmap);
                }
            } else {
                LogTrace.trace("bitmap is null. url=" + httpUrl, 1);
            }
        }

    }

    /**
     * Checks free space against the uncompressed byte count, writes a JPEG at quality 100 to the
     * path FileMgr derives from httpUrl, and ignores open and close failures.
     */
    private void saveBitmap(Bitmap bm) {
        File picFile = this.createBitmapFile(bm.getByteCount());
        if (picFile != null) {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                fos = new FileOutputStream(picFile);
                bos = new BufferedOutputStream(fos);

                // Store the bitmap into output stream at full JPEG quality
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            } catch (FileNotFoundException e) {
                // do nothing
            } finally {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    private boolean isSave;

    /**
     * 读取下载数据
     *
     * @param datalen .
     * @throws Exception .
     */
    private void readDownloadData(long datalen) throws Exception {
        // 下载、断点下载

        long contentLen = 0;
        long realLen = datalen;
        String len = conn.getHeaderField("Content-Length");

        try {
            if (len != null && len.length() > 0) {

                try {
                    contentLen = Long.parseLong(len.trim());
                } catch (Exception e) {
                    LogTrace.trace("parseLong Exception" + e.getMessage());
                }

            } else {
                String contentRange = conn.getHeaderField("content-range");
                LogTrace.trace("contentRange:" + contentRange);
                if (contentRange != null) {
                    String[] strArray = Util.split2(contentRange, "/");

                    // Takes the text after "/" as the full file size; a header without "/" or a
                    // non-numeric total throws here.
                    long totalLen = Long.parseLong(strArray[1]);

                    //获取的长度为剩余的长度，使用总长度（断点的长度）
                    contentLen = totalLen - this.breakpoint;
                }
            }

            // 取各长度中的最大值作为实际长度
            long isLen = is.available();
            if (realLen <= contentLen) {
                realLen = contentLen;
            }
            if (realLen <= isLen) {
                realLen = isLen;
            }

            setDataLength(breakpoint, realLen + breakpoint);

            long getLen = 0;
            byte[] buff = new byte[DATA_BUFFER_LEN];

            // The file is created only after the size is known, so FileMgr can pick a location
            // with enough space.
            createFile(realLen);
            while (true) {

                int buffLen = is.read(buff);
                if (buffLen == -1)
                    break;
                if (canceled) {
                    throw new InterruptedException();
                }
                if (buffLen > 0) {
                    // Copied into an exact-length array because FileMgr.writeFile writes the whole
                    // array it is given.
                    byte[] temp = new byte[buffLen];
                    System.arraycopy(buff, 0, temp, 0, buffLen);

                    int len1 = FileMgr.writeFile(accessFile, temp);
                    // A -1 from FileMgr.writeFile is treated like a cancel and ends the download.
                    if (len1 == -1) {
                        throw new InterruptedException();
                    }
                    getLen += len1;
                    setDataLength(breakpoint + getLen, breakpoint + realLen);
                    if (canceled) {
                        throw new InterruptedException();
                    }
                }
            }

            // Receiving fewer or more bytes than expected counts as an interruption, so
            // isDownloadSuccess stays false.
            if (realLen != getLen) {
                throw new InterruptedException();
            }
            if (canceled) {
                throw new InterruptedException();
            }
            isDownloadSuccess = true;
        } catch (IOException e) {
            // Rethrown as a new IOException with no message, so setError is later called with a
            // null content.
            throw new IOException();
        } catch (SdCardException e) {
            // An SdCardException from createFile or writeFile becomes an InterruptedException,
            // reported as canceled only when canceled is also set.
            throw new InterruptedException("SdCardException");
        }

    }

    /*
     * 关闭输入流、连接和文件
     */
    private void clearHttp() {
        // Closes the stream, then the connection, then the file; the finally block nulls all three
        // fields even if a close throws, so repeated calls do nothing more.
        synchronized (sdSyn) {
            try {
                if (is != null)
                    is.close();
                if (conn != null)
                    conn.disconnect();
                if (accessFile != null)
                    accessFile.close();
            } catch (Exception e) {
                LogTrace.trace("ConnectionTask clear net Exception:" + e.toString());
            } finally {
                this.accessFile = null;
                this.is = null;
                this.conn = null;
            }

        }

    }

    private String fileName;
    private String filePath = "";
    private String describe = "";
    private RandomAccessFile accessFile;
    private HttpURLConnection conn;
    private Handler handler;
    private int identity;

    /**
     * 网络请求下载回调
     *
     * @param errcode 异常码
     * @param content 异常信息
     */
    private void setError(int errcode, String content) {
        // Reports to httpListener only; no Handler message is sent for download errors.
        LogTrace.trace("the responseCode is " + errcode
                + " and the exception is " + content);
        if (httpListener != null) {
            httpListener.onError(errcode, content);
        }
    }

    private void canceledCallback() {
        if (httpListener != null) {
            httpListener.canceledCallback();
        }
    }

    private void startDownloadCallback() {
        if (httpListener != null) {
            httpListener.startDownloadCallback();
        }
    }

    private void successDownloadCallback() {
        if (httpListener != null) {
            httpListener.successDownloadCallback();
        }
    }

    /**
     * Public so progress can also be pushed from outside; both values are absolute byte positions
     * that include the breakpoint.
     */
    public void setDataLength(long dataLenfth, long allLength) {
        if (httpListener != null) {
            httpListener.onProgressChanged(dataLenfth, allLength);
        }
    }

    public void setDataBuf(byte[] dataBuf) {
        this.dataBuf = dataBuf;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    /**
     * Same effect as cancelTask, reached through the TaskObject interface.
     */
    @Override
    public void onCancelTask() {
        this.canceled = true;
    }

    public String getHttpUrl() {
        return this.httpUrl;
    }

    /**
     * Only the event with what equal to 13 matters, and only download tasks respond; clearHttp
     * then closes the stream, connection and file under sdSyn, which ends the transfer in progress
     * on the worker thread.
     */
    @Override
    public void update(Object observable, int from, int what) {
        // 异常事件时释放下载连接
        if (what == 13) {
            if (this.connectType == REQUEST_DOWNLOAD) {
                clearHttp();
            }
        }
    }
}
