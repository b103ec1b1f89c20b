/*
 * A splash screen for an already saved user. It loads the user stored under "userinfo" into
 * UserDataManager, fires the same role-based school, class or student requests as the login
 * screen, and starts a background thread. That thread polls isBasicInfoMissing once a second, for
 * at most three seconds, and then opens MainDynamicActivity whatever has arrived. Meanwhile
 * EventHandler parses replies on the main thread, so the two sides share data only through the
 * UserDataManager singleton.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.ShareUtil;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.ClassItem;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.User;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginLoadingActivity extends BasicActivity implements Runnable {
    /**
     * Number of one-second waits already done; only the polling thread changes it.
     */
    private int countTime = 0;

    /**
     * Static and assigned in onCreate before initData, so the requests and the student follow-ups,
     * which name LoginLoadingActivity.handler directly, reply to the current instance.
     */
    private static EventHandler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_loading);

        handler = new EventHandler(this);

        initData();

        Thread thread = new Thread(this);
        thread.start();
    }

    private void initData() {
        // 读取保存的用户数据
        User user = (User) ShareUtil.getInstance().getObject("userinfo");
        if ((null != user.picture_url) && (!user.picture_url.equals(""))) {
            user.notifyObtainImage();
        }

        // 把用户信息保存到内存中
        UserDataManager.getInstance().setUser(user);

        if (Constants.APP_MANAGER == Macro.getCurrentAppRole()) {
            BusinessRequest.getInstance().getSchoolInfo(user, handler);
        }
        else if (Constants.APP_TEACHER == Macro.getCurrentAppRole()) {
            BusinessRequest.getInstance().getSchoolInfo(user, handler);
            BusinessRequest.getInstance().getClassInfosByTeacher(user, handler);
        }
        else if (Constants.APP_PARENTS == Macro.getCurrentAppRole()) {
            // 该接口不需要参数
            BusinessRequest.getInstance().getSingleStudentInfo(handler);
        }

        // 清空所有数据
        UserDataManager.getInstance().clearAllData();
    }

    private static class EventHandler extends Handler {
        private final WeakReference<LoginLoadingActivity> mActivity;

        public EventHandler(LoginLoadingActivity activity) {
            mActivity = new WeakReference<LoginLoadingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LoginLoadingActivity activity = mActivity.get();
            if (null == activity) {
                return;
            }

            switch (msg.what) {
            // A network error only shows a toast; the polling thread still leaves once its three
            // waits are spent.
            case Macro.NETWORK_ERROR:
                Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                break;
            case Macro.HTTP_JSON_SUCCESS:
                if (msg.arg1 == Constants.INFO_SCHOOL) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    BusinessParseResponseData.getInstance().parseSchoolJsonObject(jsonObject);
                }
                else if (msg.arg1 == Constants.INFO_CLASSINFO) {
                    JSONObject jsonObject = (JSONObject) msg.obj;

                    BusinessParseResponseData.getInstance().parseClassInfosJsonObject(jsonObject);
                }
                else if (msg.arg1 == Constants.INFO_SINGLE_STUDENT) {
                    JSONObject jsonObject = (JSONObject) msg.obj;

                    BusinessParseResponseData.getInstance().parseSingleStudentJsonObject(jsonObject);

                    StudentItem student = UserDataManager.getInstance().getStudentiterm();
                    if (null != student) {
                        // For parents, school and class are requested only after the student has
                        // been parsed, because both requests take the student.
                        BusinessRequest.getInstance().getSchoolInfoByStudent(student, LoginLoadingActivity.handler);
                        BusinessRequest.getInstance().getClassInfoByStudent(student, LoginLoadingActivity.handler);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Called from the polling thread. Unlike the login screen's check, every non-parent role,
     * managers included, also needs a non-zero class id. A manager without one therefore waits out
     * the full timeout.
     */
    public boolean isBasicInfoMissing() {
        boolean missing = true;

        School school = UserDataManager.getInstance().getSchool();
        ClassItem classitem = UserDataManager.getInstance().getClassiterm();
        if (Constants.APP_PARENTS == Macro.getCurrentAppRole()) {
            StudentItem studentitem = UserDataManager.getInstance().getStudentiterm();
            if ((0 != school.school_id) && (0 != classitem.class_id) && (0 != studentitem.student_id)) {
                missing = false;
            }
        }
        else {
            if ((0 != school.school_id) && (0 != classitem.class_id)) {
                missing = false;
            }
        }

        return missing;
    }

    @Override
    public void run() {
        // Ends when the data is complete or after three one-second sleeps. Example: data that
        // never arrives gives countTime 1, 2, 3, then an exit after about three seconds. An
        // interrupted sleep still counts as one wait.
        while (isBasicInfoMissing() && (3 != countTime)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {}
            ++countTime;
        }

        // The main screen starts whether or not the basic info arrived.
        Intent intent = new Intent(LoginLoadingActivity.this, MainDynamicActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
