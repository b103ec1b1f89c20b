/*
 * Shows homework entries in a pull-to-refresh XListView, backed by the dynamic container in
 * UserDataManager and a local table. onCreate builds the handler and adapter, wires the header and
 * list, shows a progress overlay and requests the latest homework. Pulling down asks the server
 * again, while loading more first takes the next page from the database and goes to the server
 * only when that page is empty. The publisher of an entry can delete it with a long press.
 * EventHandler parses homework replies, fills from the database when the container is empty, then
 * hides the overlay and stops both list indicators.
 */
package com.norvonix.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.HomeWorkAdapter;
import com.norvonix.teacher.business.BusinessGetDBData;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.model.User;
import com.norvonix.teacher.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ListHomeWorkActivity extends BasicActivity implements
        XListView.IXListViewListener {

    private HomeWorkAdapter adapter = null;
    private XListView listView = null;
    private EventHandler handler = null;
    private RelativeLayout layoutProgress = null;
    private ImageView mBtnBack;
    private Button mBtnPublish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_homework);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The adapter must exist before initDynamicData attaches it to the list.
        handler = new EventHandler(this);
        adapter = new HomeWorkAdapter(this);

        Intent intent=getIntent();
        // Defaults to 0 when absent; only 2 is treated specially, in initView.
        int role = intent.getIntExtra("role", 0);

        initView(role);

        initDynamicData();

        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        showObtaining();

        BusinessRequest.getInstance().requestLatestHomeWork(handler);
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    /**
     * Called by initData only when the container holds no homework, so stored entries are shown.
     */
    public void getHomeWorkFromDB() {
        BusinessGetDBData.getInstance().getNextPageHomework();
        adapter.notifyDataSetChanged();
    }

    public void initDynamicData() {
        listView = (XListView) findViewById(R.id.homework_dynamic_list);
        listView.setAdapter(adapter);
        // Load-more is enabled, and this activity receives both onRefresh and onLoadMore.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted by one before indexing the adapter, so a tap at
                // position 1 opens item 0.
                DynamicItem item = (DynamicItem) adapter.getItem(position - 1);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", item);
                intent.putExtras(bundle);
                intent.setClass(ListHomeWorkActivity.this,
                        DetailAnnounceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ListHomeWorkActivity.this.startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DynamicItem item = (DynamicItem) adapter.getItem(position - 1);
                User user = UserDataManager.getInstance().getUser();
                // Only entries whose publisher_id equals the current user's account_id offer
                // deletion; other long presses do nothing.
                if (item.publisher_id == user.account_id) {
                    deleteItem(item);
                }
                // Returning true consumes the long press, so the normal item click does not also
                // open the detail screen.
                return true;
            }
        });
    }

    public void deleteItem(final DynamicItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ListHomeWorkActivity.this);
        builder.setMessage("删除该条记录?").setTitle("提示")
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                String buinessId = "business_id";
                                String buinessType = "business_type";
                                String[] key = {buinessId,buinessType};
                                // business_id is the entry's message id and business_type is
                                // 10004, paired in the order of key.
                                Object[] value = {item.message_id, 10004};
                                String params = Util.buildGetParams(
                                        2, key, value);
                                HttpRequest request = new HttpRequest(
                                        handler, Macro.deleteBusiness
                                        + params,
                                        10004);
                                request.getRequest();
                                // The entry is removed from the container under tag 9 and from
                                // table_homework right after the request is sent, without waiting
                                // for its reply, so the list drops it at once.
                                UserDataManager.getInstance().getDynamicContainer().delDynamicItem(item.message_id, 9);
                                // The id is turned into an int through its decimal text; an id
                                // outside int range makes parseInt throw NumberFormatException.
                                DataBaseHelper.getInstance(BbcApplication.context).delete("table_homework", "id", Integer.parseInt(String.valueOf(item.message_id)));
                                adapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        }).show();
    }


    public void initView(int role) {

        // Role 2 passes true as initLayout's fourth argument and highlights the class tab; every
        // other role passes false and highlights the student tab.
        if(role == 2){
            super.initLayout(false, "宝宝作业", true, true,"发布作业",R.id.img_class,R.drawable.tab_class_pressed);
        } else {
            super.initLayout(false, "宝宝作业", true, false,"发布作业",R.id.img_student,R.drawable.tab_student_pressed);
        }

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports RESULT_OK with an empty intent to whichever screen started this one for
                // a result.
                setResult(RESULT_OK,new Intent());
                ListHomeWorkActivity.this.finish();
            }

        });
        mBtnPublish = (Button) findViewById(R.id.public_head_in);
        mBtnPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				Intent intent = new Intent();
                intent.setClass(ListHomeWorkActivity.this,
                        NewHomeWorkActivity.class);
                // Request code 10009 is matched in onActivityResult, where a RESULT_OK return
                // triggers a fresh request for the latest homework.
                startActivityForResult(intent, 10009);
            }
        });
    }

    public void openDynamicDetail() {

    }

    public void initData() {

        // The database is read only when the container holds no homework, for example after a
        // failed first request; otherwise the container's entries are shown as they are.
        if (UserDataManager.getInstance().getDynamicContainer().getHomeWorkCount() == 0) {
            getHomeWorkFromDB();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // The reply reaches EventHandler, which stops the refresh indicator whatever the outcome.
        BusinessRequest.getInstance().requestLatestHomeWork(handler);
    }

    private void stopRefresh() {
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        List<DynamicItem> items = BusinessGetDBData.getInstance()
                .getNextPageHomework();
        // When the next database page is empty, the server is asked for older entries and the
        // indicator stays until the handler runs. Otherwise the page is shown and load-more stops
        // at once, since no reply will come.
        if (items.size() == 0) {
            BusinessRequest.getInstance().requestOldHomeWork(handler);
        } else {
            adapter.notifyDataSetChanged();
            stopLoadMore();
        }
    }

    private void stopLoadMore() {
        listView.stopLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled publish, leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10009:
                    BusinessRequest.getInstance().requestLatestHomeWork(handler);
                    break;
            }
        }
    }

    private class EventHandler extends Handler {

        /**
         * Held weakly, and a message arriving after the activity is collected is dropped by the
         * null check below.
         */
        private final WeakReference<ListHomeWorkActivity> mActivity;

        public EventHandler(ListHomeWorkActivity activity) {
            mActivity = new WeakReference<ListHomeWorkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListHomeWorkActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }

            int what = msg.what;
            // Only a JSON reply tagged 9 is parsed. Other tags, such as the 10004 delete reply,
            // fall through to the reset below.
            switch (what) {
                case Macro.NETWORK_ERROR:
                    stopRefresh();
                    Toast.makeText(theActivity, R.string.net_error,
                            Toast.LENGTH_SHORT).show();
                    break;
                case Macro.HTTP_JSON_SUCCESS:
                    JSONObject root = (JSONObject) msg.obj;
                    if (msg.arg1 == 9) {
                        BusinessParseResponseData.getInstance().parseHomeWorkJsonObject(
                                root, false);
                    }
                    break;
            }

            // These run for every message that reaches them, network errors and unparsed tags
            // included, so the overlay hides and both indicators stop after any reply.
            theActivity.initData();
            theActivity.dismissObtaining();
            stopRefresh();
            stopLoadMore();
        }
    }
}
