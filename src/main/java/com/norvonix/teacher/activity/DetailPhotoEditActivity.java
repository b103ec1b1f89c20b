/*
 * Lets the user write a description for each picked photo, mark students in it and publish the
 * whole set. The photo paths come in through the intent and become Photo objects in photoList. The
 * gallery shows one photo at a time, and galleryId marks it, so the description box and the
 * student grid both read from and write into that photo. Pressing send uploads every photo not yet
 * uploaded, one request each. Replies reach EventHandler, which is passed to each UploadRequest
 * and registered with NotifyManager; the reply for lastUpload closes the progress dialog.
 */
package com.norvonix.teacher.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.StudentAdapter;
import com.norvonix.teacher.common.http.UploadRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.ImageManager;
import com.norvonix.teacher.manager.NotifyManager;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.CacheImage;
import com.norvonix.teacher.model.Photo;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.StudentListData;
import com.norvonix.teacher.view.MyGallery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发布校园风采
 *
 */
public class DetailPhotoEditActivity extends BasicActivity
{
    /** 首次获取图片的消息 */
    private static final int FIRST_OBTAIN_THUMBNAIL = 10;

    /** 预览图片的总控件 */
    private MyGallery gallery;
    /** 预览的图片的控制器 */
    private ImageAdapter imageAdapter;
    /** 发送校园风采按钮 */
    private Button btnSend;
    /** 全选按钮 */
    private Button btnSelectall;

    /** 选择后的图片地址 */
    private ArrayList<String> pics = null;
    /** 风采数据的内部数据 */
    private ArrayList<Photo> photoList = null;
    /** 本界面的消息中心 */
    private EventHandler handler = null;
    /** 消息中心管理器 */
    private NotifyManager manager = null;
    /** 学生适配器 */
    private StudentAdapter adapter;
    /**
     * Flips on each press of the select-all button; while it is true, the button label offers to
     * unselect all.
     */
    private boolean isAllSelected = false;
    private EditText add_desc;
    /** 图片预览的显示 */
    private TextView textNum;

    /**
     * A new dialog is created on each send press and closed by dismissProgressDialog.
     */
    private ProgressDialog pd;

    /** Index of the last photo sent; uploads go one at a time, so its result ends the flow. */
    private int lastUpload;

    /** 学生列表数据 */
    private StudentListData list;
    private UserDataManager udm;
    /**
     * Created on first use by showToast and then reused for every later message.
     */
    private Toast toast = null;

    private GridView gridView;

    /**
     * Toggling a student records the change in the photo on screen straight away, together with
     * the current description text, then redraws both the grid and the gallery.
     */
    private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            final StudentItem item = (StudentItem)adapter.getItem(position);
            item.isSelected = !item.isSelected;
            setPhotoMsg(item);
            notifyDataChanged();
        }
    };

    /** 风采预览的当前选择ID */
    private int galleryId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_photo_edit);

        // Must run before findView: setting the gallery adapter calls ImageAdapter.getCount, which
        // reads photoList.
        getIntentData();

        udm = UserDataManager.getInstance();
        // The student list comes from the UserDataManager singleton, so its selection flags
        // outlive this screen; onDestroy clears them.
        list = udm.getStudentListData();

        handler = new EventHandler(this);
        // 获取消息中心并注册
        manager = NotifyManager.getInstance();
        manager.registerHandler(handler);

        findView();
        setListener();
    }

    /**
     * Reusing one Toast means a new message replaces the text of the one already showing instead
     * of queuing behind it.
     */
    private void showToast(String msg)
    {
        if (toast == null)
        {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    @Override
    protected void onDestroy()
    {
        // The list is shared, so selections made here are cleared before leaving. Unregistering
        // stops further messages from reaching this finishing screen.
        if (list != null)
        {
            list.clearAllStudentSelected();
        }
        manager.unregisterHandler(handler);
        super.onDestroy();
    }

    /**
     * id is the photo index from the failed upload and is shown counted from 1, so index 0 reads
     * as photo 1. Only the failure of lastUpload ends the wait.
     */
    private void showUploadError(int id)
    {
        showToast(getString(R.string.upload_failed, id + 1));
        if (id == lastUpload)
        {
            dismissProgressDialog();
            // 提示用户操作结果
            showResult();
        }
    }

    private void dismissProgressDialog()
    {
        if (pd != null)
        {
            pd.dismiss();
        }
    }

    private void findView()
    {
        gallery = (MyGallery)findViewById(R.id.main_gallery);
        imageAdapter = new ImageAdapter(this);
        gallery.setAdapter(imageAdapter);

        gridView = (GridView)findViewById(R.id.img_gridview);

        // The student adapter is created here but is attached to the grid only after the student
        // list parses in parseJsonObject.
        adapter = new StudentAdapter(this);

        btnSend = (Button)findViewById(R.id.btn_send);
        btnSelectall = (Button)findViewById(R.id.btn_selectall);
        add_desc = (EditText)findViewById(R.id.edit_add_desc);
        textNum = (TextView)findViewById(R.id.text_nums);
    }

    /**
     * 首次加载出来只有全部是白色的预览图片，所以通过通知更新图像 这里获取当前显示的Item，通知它 更新图像
     */
    private void firstObtainThumbnail()
    {
        // Visible cells run from first to first+count-1, and each one's StudentItem is asked to
        // load its picture. Any exception in the loop is caught and dropped.
        try
        {
            int first = gridView.getFirstVisiblePosition();
            int count = gridView.getChildCount();
            for (int i = 0; i < count; i++)
            {
                final StudentItem item = (StudentItem)gridView.getAdapter().getItem(
                        first + i);
                if (item != null)
                {
                    item.notifyObtainImage();
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    private void notifyDataChanged()
    {
        // Both adapters are refreshed because student selection and photo state change together.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        if (imageAdapter != null)
        {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 通过屏幕密度手动调整列表的显示宽度
     */
    private void setGridViewWitdh()
    {
        // 每个Item的显示所占宽度是80dp，每个Item之间分隔是5dp
        int cwidth = (int)(80 * (Macro.density));
        // 设置每个Item所占的宽度
        gridView.setColumnWidth(cwidth);
        // 获取一共有多少个Item显示
        int iSize = list.getCount();
        // 设置列数是Item数量
        gridView.setNumColumns(iSize);
        // 手动设置gridView的显示宽度
        // 宽 = Item数量*80dp + 间隔个数*5dp，间隔个数是 iSize-1
        int width = iSize * cwidth + (iSize - 1) * ((int)(5 * (Macro.density)));
        // Example at density 1.5 with 4 students: the column is 120 px, the gap is (int)7.5 = 7,
        // and the width is 4*120 + 3*7 = 501 px. One column per student keeps all students in a
        // single row.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        // The existing LayoutParams object is changed in place, and requestLayout below makes the
        // change take effect.
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        gridView.requestLayout();
    }

    /**
     * 解析学生列表数据
     * 
     * @param json JSON格式的数据
     */
    private void parseJsonObject(JSONObject json)
    {
        // A result code of 0 means the list parsed, and only then is the adapter bound and the
        // grid sized. Any other code leaves the grid as it is.
        int code = list.parseJsonObject(json, 8);
        switch (code)
        {
            case 0:
            {
                adapter.setListData(list);
                gridView.setAdapter(adapter);
                // 在这里发送了一条消息，目的是让GridView的首次加载不为空的情况下
                // 显示默认图标后，再执行加载动作
                handler.sendEmptyMessage(FIRST_OBTAIN_THUMBNAIL);
                gridView.setOnItemClickListener(gvItemClickListener);
                setGridViewWitdh();
            }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until the gallery has selected a photo (galleryId -1) or when galleryId is out
     * of range. The description is saved here too because it is otherwise stored only when the
     * gallery moves on.
     */
    private void setPhotoMsg(StudentItem item)
    {
        if (photoList == null)
        {
            return;
        }
        if (item == null)
        {
            return;
        }

        int pSize = photoList.size();
        if (galleryId >= 0 && galleryId <= pSize - 1)
        {
            Photo photo = photoList.get(galleryId);
            photo.describe = add_desc.getText().toString();
            if (item.isSelected)
            {
                photo.addStudentId(item.student_id);
            }
            else
            {
                photo.delStudentId(item.student_id);
            }
        }
    }

    /**
     * Loads a photo's saved state into the screen: its description goes into the edit box and its
     * student ids into the selection flags. Callers pass galleryId as position, so the range check
     * on galleryId also covers position.
     */
    private void setGridViewMsg(int position)
    {
        if (photoList == null)
        {
            return;
        }
        int pSize = photoList.size();
        if (galleryId >= 0 && galleryId <= pSize - 1)
        {
            Photo photo = photoList.get(position);
            if (photo != null)
            {
                if ((photo.describe != null) && (!"".equals(photo.describe)))
                {
                    add_desc.setText(photo.describe);
                }
                else
                {
                    add_desc.setText("");
                }
            }

            ArrayList<Long> studentIds = photo.studentIds;
            // When studentIds is null, the selection flags are not cleared, so the grid keeps the
            // marks it already had.
            if (studentIds != null && list != null)
            {
                // 清除当前列表的所有对象的选择标志
                list.clearAllStudentSelected();
                // Ids that are not found in the student list are skipped.
                for (int i = 0; i < studentIds.size(); i++)
                {
                    final long id = studentIds.get(i);
                    final StudentItem item = list.getItemById(id);
                    if (item != null)
                    {
                        item.isSelected = true;
                    }
                }
                notifyDataChanged();
            }
        }
    }

    /**
     * This changes the student ids of the current photo only; other photos keep their own
     * selections. Until the gallery shows a photo (galleryId -1) there is none to change.
     */
    private void selectAll(boolean isAllSelected)
    {
        if (galleryId < 0)
        {
            return;
        }
        Photo photo = photoList.get(galleryId);
        if (photo != null)
        {
            // Selecting adds the id of every student in the list to this photo; unselecting
            // empties the photo's id list.
            if (isAllSelected)
            {
                int size = list.getCount();
                for (int i = 0; i < size; i++)
                {
                    final StudentItem item = list.getItem(i);
                    photo.addStudentId(item.student_id);
                }
            }
            else
            {
                photo.clearAllStudentId();
            }
        }
    }

    private void setListener()
    {
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            // Order matters here: the text of the photo being left is saved while galleryId still
            // points at it, then galleryId moves and the new photo's state is loaded.
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                    long arg3)
            {
                // 保存上一张图片的描述
                if (galleryId != -1)
                {
                    if (photoList != null && photoList.size() > 0)
                    {
                        Photo photo = photoList.get(galleryId);
                        if (photo != null)
                        {
                            String editString = add_desc.getText().toString();
                            // An empty box leaves the stored description unchanged.
                            if (editString != null && !"".equals(editString))
                            {
                                photo.describe = editString;
                            }
                        }
                    }
                }
                // 显示当前的图片数量
                textNum.setText((position + 1) + "/" + photoList.size());
                // The counter set above is 1-based, so position 1 of 5 photos reads 2/5.
                galleryId = position;
                setGridViewMsg(galleryId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        // 发送校园风采
        btnSend.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (photoList != null)
                {
                    // The dialog cannot be dismissed by an outside touch. It is closed by
                    // dismissProgressDialog once a result for the last photo sent arrives.
                    pd = new ProgressDialog(DetailPhotoEditActivity.this);
                    pd.setCanceledOnTouchOutside(false);
                    pd.setMessage(getResources().getString(
                            R.string.loading_publish));
                    pd.show();
                    // The dialog is shown before the requests start, so any reply, even a fast
                    // one, finds it there to dismiss.
                    upload();
                }
                else
                {
                    showToast(getString(R.string.no_picture));
                }
            }
        });

        // 全选
        btnSelectall.setOnClickListener(new View.OnClickListener()
        {

            // The list-wide flags drive the grid, while selectAll writes the same choice into the
            // current photo's ids. The flag is flipped before selectAll is called, so that call
            // receives the new state.
            @Override
            public void onClick(View v)
            {
                if (!isAllSelected)
                {
                    list.setAllStudentSelected();
                    btnSelectall.setText(R.string.unselect_all);
                }
                else
                {
                    list.clearAllStudentSelected();
                    btnSelectall.setText(R.string.select_all);
                }
                isAllSelected = !isAllSelected;
                selectAll(isAllSelected);
                notifyDataChanged();
            }
        });
    }

    /**
     * Lists the 1-based numbers of photos that failed either upload or publish. Example: failures
     * at indexes 0 and 2 build "1,3,", the trailing comma is cut to give "1,3", and the retry hint
     * is appended. Nothing is shown when every photo succeeded.
     */
    private void showResult()
    {
        if (photoList != null)
        {
            int size = photoList.size();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < size; i++)
            {
                Photo photo = photoList.get(i);
                if (!photo.isPublishSuccess || !photo.isUploadSuccess)
                {
                    sb.append(i + 1 + ",");
                }
            }
            if (sb.toString().length() != 0)
            {
                String indexStr = sb.substring(0, sb.toString().length() - 1);
                String info = getString(R.string.bbshow_failed, indexStr);
                StringBuilder msgBuilder = new StringBuilder();
                msgBuilder.append(info);
                msgBuilder.append(getString(R.string.retry_info));
                showToast(msgBuilder.toString());
            }
        }
    }

    /**
     * A photo counts only when both its upload and its publish succeeded. Returns false at the
     * first failure; when all pass, it also shows the success toast. An empty photoList counts as
     * all success.
     */
    private boolean isAllSuccess()
    {
        boolean isAllSuccess = false;
        if (photoList != null)
        {
            int size = photoList.size();
            for (int i = 0; i < size; i++)
            {
                Photo photo = photoList.get(i);
                if (!photo.isPublishSuccess || !photo.isUploadSuccess)
                {
                    return isAllSuccess;
                }
            }
            showToast(getString(R.string.bbshow_all_success));
            isAllSuccess = true;
        }
        return isAllSuccess;
    }

    /**
     * id is a photo index plus 10, so id 12 is photo index 2, shown to the user as photo 3. A
     * missing code counts as failure because optInt falls back to 1, and a null json, as sent on a
     * network error, fails too.
     */
    private void parseBBshowJsonObject(JSONObject json, int id)
    {
        Photo photo = photoList.get(id - 10);
        int sId = (id - 10) + 1;
        if (json != null)
        {
            int code = json.optInt("code", 1);
            if (code == 0)
            {
                if (photo != null)
                {
                    photo.isPublishSuccess = true;
                }
                String info = getString(R.string.bbshow_success, sId);
                showToast(info);
            }
            else
            {
                photo.isPublishSuccess = false;
                String info = getString(R.string.bbshow_failed, sId);
                showToast(info);
            }
        }
        else
        {
            photo.isPublishSuccess = false;
            String info = getString(R.string.bbshow_failed, sId);
            showToast(info);
        }
        // The dialog closes when the last photo sent reports. The activity finishes only once
        // every photo has succeeded.
        if (sId - 1 == lastUpload)
        {
            dismissProgressDialog();
            // 提示用户操作结果
            showResult();
        }

        // Checked after every reply, so the screen finishes on whichever reply completes the set.
        if (isAllSuccess())
        {
            finish();
        }
    }

    // 上传附件回调
    private void uploadCallback(JSONObject json, int id)
    {
        Photo photo = photoList.get(id);
        if (json != null)
        {
            JSONObject obj = json.optJSONObject("target");
            // An error reply has no target; the photo then stays not uploaded.
            if (obj != null)
            {
                long fileId = obj.optLong("fileId");
                photo.fileId = fileId;
                photo.isUploadSuccess = true;
            }
        }
        else
        {
            showToast(getString(R.string.upload_failed, id + 1));
            photo.isUploadSuccess = false;
        }
        // The upload with its media_desc is the publish itself, so its result ends the flow.
        parseBBshowJsonObject(json, id + 10);
    }

    /**
     * The photo on screen has its description saved only when the gallery leaves it, so it is
     * taken straight from the edit box. Photos already uploaded are skipped, so a retry resends
     * only the failed ones.
     */
    private void upload()
    {
        if (photoList != null)
        {
            if (galleryId >= 0)
            {
                Photo photo = photoList.get(galleryId);
                photo.describe = add_desc.getText().toString();
            }
            for (int i = 0; i < photoList.size(); i++)
            {
                Photo photo = photoList.get(i);
                // 首先判断本地是否有成功上传，如果没有成功的再上传
                if (!photo.isUploadSuccess)
                {
                    // Ends as the highest index still to upload, since the loop runs upward.
                    lastUpload = i;
                    // The loop index goes with the request as its id; the replies handled here
                    // read it back from msg.arg1 as the photo index.
                    UploadRequest req = new UploadRequest(handler, Macro.uploadUrl,
                            i,
                            photo.filePath, photo.describe);
                    req.uploadRequest();
                }
            }
        }
    }

    /**
     * 获取选择后传入的图片地址数据
     */
    private void getIntentData()
    {
        Intent intent = this.getIntent();
        if (intent != null)
        {
            if (intent.hasExtra("pics"))
            {
                pics = intent.getStringArrayListExtra("pics");
            }
        }
        // photoList is created even without extras, so later code sees an empty list rather than
        // null.
        photoList = new ArrayList<Photo>();
        if (pics != null)
        {
            for (int i = 0; i < pics.size(); i++)
            {
                Photo photo = new Photo();
                photo.filePath = pics.get(i);
                photoList.add(photo);
            }
        }
    }

    /**
     * 消息处理器
     * 
     */
    private static class EventHandler extends Handler
    {
        /**
         * Weak, so a pending message does not keep a finished activity alive; messages that arrive
         * after it is collected are dropped.
         */
        private final WeakReference<DetailPhotoEditActivity> mActivity;

        public EventHandler(DetailPhotoEditActivity activity)
        {
            mActivity = new WeakReference<DetailPhotoEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            DetailPhotoEditActivity activity = mActivity.get();
            if (activity != null)
            {
                int what = msg.what;
                switch (what)
                {
                    case Macro.REFRESH_CODE:
                    {
                        // 更新学生列表
                        activity.notifyDataChanged();
                    }
                        break;
                    case FIRST_OBTAIN_THUMBNAIL:
                    {
                        // 首次获取缩略图
                        activity.firstObtainThumbnail();
                    }
                        break;
                    // A failed publish request is recorded before the general network-error toast.
                    // Since showToast reuses one Toast, the network text replaces the failure
                    // text.
                    case Macro.NETWORK_ERROR:
                    {
                        // 网络错误
                        if (msg.arg1 >= 10)
                        {
                            // 代表跟新BBshow校园风采
                            activity.parseBBshowJsonObject(null, msg.arg1);
                        }
                        String error = activity.getString(R.string.net_error);
                        activity.showToast(error);
                    }
                        break;
                    // arg1 tells replies apart: 9 is the student list, and 10 and up is a photo's
                    // publish result.
                    case Macro.HTTP_JSON_SUCCESS:
                    {
                        // 网络返回结果
                        JSONObject root = (JSONObject)msg.obj;
                        // 解析学生列表
                        if (msg.arg1 == 9)
                        {
                            activity.parseJsonObject(root);
                        }
                        else if (msg.arg1 >= 10)
                        {
                            // 代表跟新BBshow校园风采
                            activity.parseBBshowJsonObject(root, msg.arg1);
                        }
                    }
                        break;
                    // arg1 here is the plain photo index, without the +10 offset.
                    case Macro.HTTP_FILE_SUCCESS:
                    {
                        // 上传结果
                        JSONObject json = (JSONObject)msg.obj;
                        activity.uploadCallback(json, msg.arg1);
                    }
                        break;
                    case Macro.HTTP_FILE_FAILED:
                    {
                        // 上传失败
                        activity.showUploadError(msg.arg1);
                    }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /** 预览图片的View控制器 */
    private class ImageAdapter extends BaseAdapter
    {
        /**
         * Used only to inflate gallery cells.
         */
        private Context context;

        public ImageAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return photoList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return photoList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * The ImageView is kept as the cell's tag so recycled views skip findViewById. The picture
         * is looked up in ImageManager's cache by file path, and without a cached bitmap the
         * default gallery image is shown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Photo item = (Photo)getItem(position);
            ImageView view;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.pub_gallery_image_item,
                        null);
                view = (ImageView)convertView.findViewById(R.id.gallery_image);
                convertView.setTag(view);
            }
            else
            {
                view = (ImageView)convertView.getTag();
            }
            CacheImage ci = ImageManager.getInstance().getCacheImage(item.filePath,
                    true,
                    Macro.width);
            if (ci != null)
            {
                Bitmap bmp = ci.bitmap;
                if (bmp != null)
                {
                    view.setImageBitmap(bmp);
                }
                else
                {
                    view.setImageResource(R.drawable.gallery_default);
                }
            }
            else
            {
                view.setImageResource(R.drawable.gallery_default);
            }
            return convertView;
        }
    }

}
