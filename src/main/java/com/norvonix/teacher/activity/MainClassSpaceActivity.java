/*
 * A class hub screen: its header shows the current class name, and its buttons each open one class
 * feature. For users with several targets, the header button opens a class switch. The class list
 * is fetched on create and on every resume, and EventHandler stores the parsed result in the
 * static classes list. changeClass shows that list in a single-choice dialog, and the chosen class
 * goes to UserDataManager, to the saved "userinfo" default target and to a saved "class" object.
 * Most feature buttons also reset that feature's dynamic entry before starting their activity.
 */
package com.norvonix.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.ShareUtil;
import com.norvonix.teacher.manager.DynamicManager;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.ClassItem;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.model.User;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainClassSpaceActivity extends BasicActivity {
    private EventHandler handler;
    /**
     * Static, so it is shared by every instance; it stays empty until the first class-list reply
     * is parsed, and until then the dialog has no items.
     */
    static List<ClassItem> classes = new ArrayList<ClassItem>();
    Button public_head_in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_class_space);
        // Created before initData, because the class-list request delivers its reply to this
        // handler.
        handler = new EventHandler(this);

        initView();
        initData();
    }

    private void initData() {
        // The class list is requested only for users with several targets.
        if (Macro.isMultiTargetID()) {
            BusinessRequest.getInstance().requestMultiyClassRoom(handler);
        }
    }

    private void initView() {
        // 拿到内存中对象
        ClassItem classroom = UserDataManager.getInstance().getClassiterm();

        if (Macro.isMultiTargetID()) {
            // The two initLayout calls differ only in their fourth argument, which is true only
            // for multi-target users.
            super.initLayout(true, classroom.class_name, false, true, "切换班级", R.id.img_class,
                    R.drawable.tab_class_pressed);
        }
        else {
            super.initLayout(true, classroom.class_name, false, false, "切换班级", R.id.img_class,
                    R.drawable.tab_class_pressed);
        }
        public_head_in = (Button) findViewById(R.id.public_head_in);
        public_head_in.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                changeClass();
            }

        });

    }

    public void changeClass() {
        // Names are copied in list order, so the dialog index `which` maps straight back into
        // classes.
        String[] classArray = new String[classes.size()];
        for (int i = 0; i < classes.size(); i++) {
            ClassItem classItem = classes.get(i);
            classArray[i] = classItem.class_name;
        }
        new AlertDialog.Builder(this).setTitle("请选择班级").setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(classArray, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClassItem classItem = classes.get(which);
                        // Steps run in order: in-memory class, saved user's default target,
                        // in-memory user's default target, then the two saves. If an IOException
                        // interrupts them, the steps already done stay applied while the failure
                        // toast shows.
                        try {
                            UserDataManager.getInstance().setClassiterm(classItem);
                            User user_sharefile = (User) ShareUtil.getInstance().getObject("userinfo");
                            user_sharefile.default_target_id = classItem.class_id;
                            UserDataManager.getInstance().getUser().default_target_id = classItem.class_id;
                            ShareUtil.getInstance().saveObject("userinfo", user_sharefile);
                            ShareUtil.getInstance().saveObject("class", classItem);
                            TextView head_title = (TextView) findViewById(R.id.public_head_title);
                            // The header title is changed in place, so the screen shows the new
                            // class without being rebuilt.
                            head_title.setText(classItem.class_name);
                            Toast.makeText(MainClassSpaceActivity.this, "切换成功", Toast.LENGTH_SHORT).show();
                        }
                        catch (IOException e) {
                            Toast.makeText(MainClassSpaceActivity.this, "切换失败", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog closes after both success and failure.
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();

    }

    // 入园管理
    public void intoSchool(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.setClass(this, ListInActivity.class);
        startActivity(intent);
    }

    // 出园管理
    public void outSchool(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 2);
        intent.setClass(this, ListOutActivity.class);
        startActivity(intent);
    }

    // 孩子感言
    public void openPoint(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 11);
        intent.putExtra("role", 2);
        intent.setClass(this, ListAlbumnsOrPointsActivity.class);
        // The same number goes into the "type" extra and into updateDynamicMap, so the list opened
        // and the dynamic entry reset refer to one kind.
        updateDynamicMap(11);
        startActivity(intent);
    }

    // 班级相册
    public void openPhoto(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 8);
        intent.putExtra("role", 2);
        intent.setClass(this, ListAlbumnsOrPointsActivity.class);
        updateDynamicMap(8);
        startActivity(intent);
    }

    // 班级空间
    public void openSpace(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 7);
        intent.putExtra("role", 2);
        intent.setClass(this, ListClassspaceOrStudentShowActivity.class);
        updateDynamicMap(7);
        startActivity(intent);
    }

    // 缺席管理
    public void openAbsence(View v) {
        Intent intent = new Intent();
        // This launch carries no "type" extra; the entry key 10 goes only to updateDynamicMap.
        intent.putExtra("role", 2);
        intent.setClass(this, ListAbsenceActivity.class);
        updateDynamicMap(10);
        startActivity(intent);
    }

    // 家庭作业
    public void openHomeWork(View v) {
        Intent intent = new Intent();
        intent.setClass(this, ListHomeWorkActivity.class);
        intent.putExtra("role", 2);
        updateDynamicMap(9);
        startActivity(intent);
    }

    // 教学计划
    public void openTeachPlan(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 5);
        // DetailCookActivity serves both this and the next button; only the "type" extra differs,
        // 5 here and 6 there.
        intent.putExtra("islatest", true);
        intent.putExtra("role", 2);
        intent.setClass(this, DetailCookActivity.class);
        updateDynamicMap(5);
        startActivity(intent);
    }

    // 食谱
    public void openCookPlan(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 6);
        intent.putExtra("islatest", true);
        intent.putExtra("role", 2);
        intent.setClass(this, DetailCookActivity.class);
        updateDynamicMap(6);
        startActivity(intent);
    }

    // 公告
    public void openNotice(View v) {
        Intent intent = new Intent();
        intent.setClass(this, ListAnnounceActivity.class);
        intent.putExtra("role", 2);
        updateDynamicMap(3);
        startActivity(intent);
    }

    // 联系老师
    public void openTeachers(View v) {
        // Neither contact screen touches the dynamic map; the role extra comes from Constants.
        Intent intent = new Intent();
        intent.setClass(this, ListConnetctTeacherActivity.class);
        intent.putExtra("role", Constants.TEACHER_CONNECT_TEACHER);
        startActivity(intent);
    }

    // 家园沟通
    public void openComm(View v) {
        Intent intent = new Intent();
        intent.setClass(this, ListConnetctParentsActivity.class);
        intent.putExtra("role", Constants.TEACHER_CONNECT_PARENTS);
        startActivity(intent);
    }

    // 将对应类型的动态标记为已打开并清零计数
    private void updateDynamicMap(int type) {
        // The changed item is written back under the same key with addDynamicMap; a type without
        // an entry is left untouched.
        DynamicManager dynamicManager = UserDataManager.getInstance().getDynamicManager();
        DynamicItem dynamicItem = dynamicManager.getDynamicFromMap(type);
        if (dynamicItem != null) {
            dynamicItem.state = 1;
            dynamicItem.number = 0;
            dynamicManager.addDynamicMap(type, dynamicItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs in both onCreate and onResume, so a first show sends two requests, and the
        // reply parsed last decides classes.
        initData();
    }

    /**
     * Holds the activity weakly; replies that arrive after it is collected are dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<MainClassSpaceActivity> mActivity;

        public EventHandler(MainClassSpaceActivity activity) {
            mActivity = new WeakReference<MainClassSpaceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MainClassSpaceActivity activity = mActivity.get();
            if (null == activity) {
                return;
            }

            switch (msg.what) {
            case Macro.HTTP_JSON_SUCCESS:
                JSONObject jsonObject;
                // Only replies tagged 1008 are parsed, and the result replaces classes wholesale
                // instead of merging.
                if (msg.arg1 == 1008) {
                    jsonObject = (JSONObject) msg.obj;
                    classes = BusinessParseResponseData.getInstance().parseMulityClassInfosJsonObject(jsonObject);
                }
                break;
            case Macro.NETWORK_ERROR:
                // A network error only shows a toast; classes keeps its earlier contents.
                Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }
}
