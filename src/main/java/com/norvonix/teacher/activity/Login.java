/*
 * Shows a login form pre-filled from a single-row local user table, then posts the account and an
 * MD5 of the password to the login URL. On success it fetches the school, class or student data
 * that the current app role needs. Every HTTP reply comes back through EventHandler, which parses
 * it into the UserDataManager singleton. After each message, checkBasicInfo tests whether enough
 * data has arrived; once it has, the screen opens MainDynamicActivity and finishes. onCreate must
 * run queryUserDb before setData, because setData reads the user that queryUserDb hands to
 * UserDataManager.
 */
package com.norvonix.teacher.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.business.BusinessParseResponseData;
import com.norvonix.teacher.business.BusinessRequest;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.ShareUtil;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.ClassItem;
import com.norvonix.teacher.model.School;
import com.norvonix.teacher.model.StudentItem;
import com.norvonix.teacher.model.User;
import com.norvonix.teacher.view.LoadingPopup;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends BasicActivity {
    private Button btnLogin = null;
    private CheckBox rememberPwd = null;
    private Button btnForget = null;
    /**
     * Receives the login reply and every follow-up request on the main thread; each message
     * carries its request kind in arg1.
     */
    private EventHandler handler = null;

    private EditText editUser;
    private EditText editPass;
    private String username;
    /**
     * Copied from the fields on click; the plain typed password is kept here so
     * parseLoginJsonObject can store it on the user.
     */
    private String userpwd;
    /**
     * Assigned only when the server answers with code 0 and a target object.
     */
    private User user;

    private LoadingPopup loadingWindow;

    /**
     * Column names of table_user, shared by the read, the insert and the update so all three
     * address the same columns.
     */
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String REMEMBER = "remember";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        handler = new EventHandler(this);
        findView();
        setListener();
        queryUserDb();
        setData();
    }

    /**
     * Reads the first row of table_user into a new User and hands it to UserDataManager. If the
     * table is empty, it inserts a row built from the blank User, so that updateDataBase, which
     * updates without a where clause, later has a row to change. On SQLiteDiskIOException it
     * returns before any user is set.
     */
    private void queryUserDb() {
        DataBaseHelper dataBase = new DataBaseHelper(BbcApplication.context);
        Cursor userCursor = null;
        try {
            // 从数据库取出用户数据
            userCursor = dataBase.query("table_user", null, null, null, null);
        } catch (SQLiteDiskIOException e) {
            return;
        }
        // The blank User's default fields supply both the inserted row and the user handed on when
        // the table is empty.
        User user = new User();
        if (null != userCursor) {
            int count = userCursor.getCount();
            if (count > 0) {
                // 游标移动到第一条
                userCursor.moveToFirst();
                user.account_no = userCursor.getString(userCursor.getColumnIndex(USERNAME));
                user.password = userCursor.getString(userCursor.getColumnIndex(PASSWORD));
                int remember = userCursor.getInt(userCursor.getColumnIndex(REMEMBER));
                // The flag is stored as an integer; only the value 1 counts as checked.
                user.isRemember = remember == 1;
            } else {
                // 数据库插数据
                ContentValues content = new ContentValues();
                content.put(USERNAME, user.account_no);
                content.put(PASSWORD, user.password);
                content.put(REMEMBER, user.isRemember ? 1 : 0);

                dataBase.insert("table_user", content);
            }

            userCursor.close();
        }

        UserDataManager.getInstance().setUser(user);

        dataBase.closeDatabase();
    }

    /**
     * Overwrites every row of table_user, since selection and arguments are null, and a null
     * account becomes an empty string. The password is kept only while isRemember is true,
     * otherwise it is stored empty so the next setData leaves the field blank. Example: account
     * "t01" with remember off is written as ("t01", "", 0).
     */
    public void updateDataBase(User userinfo) {
        DataBaseHelper dataBase = new DataBaseHelper(BbcApplication.context);

        // 更新数据库中的用户数据
        ContentValues content = new ContentValues();
        content.put(USERNAME, userinfo.account_no == null ? "" : userinfo.account_no);
        if (userinfo.isRemember) {
            content.put(PASSWORD, userinfo.password == null ? "" : userinfo.password);
        } else {
            content.put(PASSWORD, "");
        }
        content.put(REMEMBER, userinfo.isRemember ? 1 : 0);

        dataBase.update("table_user", content, null, null);

        dataBase.closeDatabase();
    }

    private void findView() {
        editUser = (EditText) findViewById(R.id.login_user_edit);
        editPass = (EditText) findViewById(R.id.login_passwd_edit);
        rememberPwd = (CheckBox) findViewById(R.id.remember_pwd);
        btnLogin = (Button) findViewById(R.id.login_login_btn);
        btnForget = (Button) findViewById(R.id.forget_passwd);
    }

    private void setListener() {
        // Only captures the current field text; the checkbox state is read again with isChecked
        // when the login reply is parsed.
        rememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                username = editUser.getText().toString();
                userpwd = editPass.getText().toString();
            }
        });

        // 忘记密码监听
        btnForget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Login.this, ActivityForgetPwdActivity.class);
                startActivity(intent);
            }
        });

        // 登录按钮监听
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                username = editUser.getText().toString();
                userpwd = editPass.getText().toString();

                // The account is checked before the password, so at most one toast shows, and
                // nothing is sent while either field is empty.
                if (username.equals("")) {
                    Toast.makeText(Login.this, R.string.user_null, Toast.LENGTH_SHORT).show();
                }
                else if (userpwd.equals("")) {
                    Toast.makeText(Login.this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
                }
                else {
                    showLoading();

                    // keys and values must stay aligned index by index, and the count 5 given to
                    // buildPostParams must equal their length. The password leaves the device only
                    // as Util.getMD5Str of the typed text.
                    String keys[] = { "account_no", "password", "app_type", "version", "device_type" };
                    Object values[] = { username, Util.getMD5Str(userpwd), Macro.getCurrentAppRole(), "3.0.0", "2" };
                    String postParams = Util.buildPostParams(5, keys, values);
                    // Constants.LOGIN travels back in arg1, which is how handleMessage routes this
                    // reply to parseLoginJsonObject.
                    HttpRequest request = new HttpRequest(handler, Macro.loginUrl, Constants.LOGIN);
                    request.postRequest(postParams);
                }
            }
        });
    }

    private void showLoading() {
        // A fresh popup is created on every call; dismissLoading closes only the one last stored
        // here.
        loadingWindow = new LoadingPopup(this).create();
        loadingWindow.showFromCenter();
    }

    /**
     * 关闭登录界面
     */
    public void login_back(View v) {
        finish();
    }

    private void dismissLoading() {
        // The null check covers replies that arrive when showLoading never ran.
        if (loadingWindow != null) {
            loadingWindow.dismiss();
        }
    }

    /**
     * A missing "code" defaults to 1 and is treated as failure. With code 0 and a target object,
     * it builds the user, saves it and requests the role data. A non-zero code shows the server's
     * "text", or login_error when that is empty. Every failure path dismisses the loading popup.
     */
    private void parseLoginJsonObject(JSONObject jsonObject) {
        if (null != jsonObject) {
            int responseCode = jsonObject.optInt("code", 1);
            if (responseCode == 0) {
                user = new User();
                JSONObject target = jsonObject.optJSONObject("target");
                if (null != target) {
                    user.account_id = target.optInt("account_id");
                    user.account_no = target.optString("account_no");
                    user.name = target.optString("name");
                    user.account_type = target.optInt("account_type");
                    user.relation = target.optString("relation");
                    user.gender = target.optString("sex");
                    user.isfirst = target.optBoolean("is_first");
                    user.isinout = target.optBoolean("parent_inout");
                    // The target_id array is copied element by element into a long[]; when it is
                    // absent, user.target_id keeps the User default.
                    JSONArray schools = target.optJSONArray("target_id");
                    if (null != schools) {
                        int length = schools.length();
                        long[] targets = new long[length];
                        for (int i = 0; i < length; ++i) {
                            targets[i] = schools.optLong(i);
                        }
                        user.target_id = targets;
                    }

                    user.picture_id = target.optLong("picture_id");
                    user.picture_url = target.optString("picture_url");
                    // An image fetch starts only when a non-empty picture URL came back.
                    if ((null != user.picture_url) && (!user.picture_url.equals(""))) {
                        user.notifyObtainImage();
                    }
                    user.school_id = target.optLong("school_id");
                    user.token = target.optString("token");

                    Macro.token = user.token;

                    // The plain typed password, not its MD5, is kept on the user; updateDataBase
                    // writes it only when remember is checked.
                    user.password = userpwd;
                    user.isRemember = rememberPwd.isChecked();

                    // If getObject throws, setUser is skipped as well, and requestBasicInfo then
                    // reads whichever user UserDataManager already held.
                    try {
                        User user_sharefile = (User) ShareUtil.getInstance().getObject("userinfo");
                        // An earlier default target survives only if the saved user exists, has a
                        // non-zero default, and has the same account_id. Example: saved account 12
                        // with default 305, logging in as 12 keeps 305; logging in as 13 takes
                        // target_id[0].
                        if ((null != user_sharefile) && (0 != user_sharefile.default_target_id)
                                && (user_sharefile.account_id == user.account_id)) {
                            user.default_target_id = user_sharefile.default_target_id;
                        }
                        else if (user.target_id.length > 0) {
                            // 没有设定默认目标，选择第一个为默认目标
                            user.default_target_id = user.target_id[0];
                        }

                        // 把用户信息保存到内存中
                        UserDataManager.getInstance().setUser(user);
                        ShareUtil.getInstance().saveObject("userinfo", user);
                    } catch (IOException e) {}
                    // The table is updated even when the try block failed.
                    updateDataBase(user);

                    requestBasicInfo();
                }
                else {
                    dismissLoading();
                }
            }
            else {
                dismissLoading();

                String errorText = jsonObject.optString("text");
                if ((null != errorText) && (!"".equals(errorText))) {
                    Toast.makeText(Login.this, errorText, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(Login.this, R.string.login_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            dismissLoading();
        }
    }

    /**
     * Chooses requests by app role. Parents first ask for the single student, and school and class
     * follow from the handler; managers ask only for the school; teachers ask for school and
     * class. Any other role sends no request.
     */
    private void requestBasicInfo() {
        // 登陆后的用户信息放在user对象中
        User user = UserDataManager.getInstance().getUser();
        if (Constants.APP_PARENTS == Macro.getCurrentAppRole()) {
            BusinessRequest.getInstance().getSingleStudentInfo(handler);
        }
        else if (Constants.APP_MANAGER == Macro.getCurrentAppRole()) {
            // 只请求学校信息
            BusinessRequest.getInstance().getSchoolInfo(user, handler);
        }
        else if (Constants.APP_TEACHER == Macro.getCurrentAppRole()) {
            // 请求学校信息以及班级信息
            BusinessRequest.getInstance().getSchoolInfo(user, handler);
            BusinessRequest.getInstance().getClassInfosByTeacher(user, handler);
        }
    }

    /**
     * Holds the activity weakly, so a pending reply does not keep a finished Login alive; messages
     * that arrive after it is collected are dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<Login> mActivity;

        public EventHandler(Login activity) {
            mActivity = new WeakReference<Login>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Login activity = mActivity.get();
            if (null == activity) {
                return;
            }

            switch (msg.what) {
            case Macro.HTTP_JSON_SUCCESS:
                // The login reply goes to parseLoginJsonObject; the other kinds are parsed
                // straight into UserDataManager by BusinessParseResponseData.
                if (msg.arg1 == Constants.LOGIN) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    activity.parseLoginJsonObject(jsonObject);
                }
                else if (msg.arg1 == Constants.INFO_SCHOOL) {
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

                    // School and class are requested only once the student has been parsed, since
                    // both requests take the student; their replies return through this same
                    // handler.
                    StudentItem student = UserDataManager.getInstance().getStudentiterm();
                    if (null != student) {
                        BusinessRequest.getInstance().getSchoolInfoByStudent(student, activity.handler);
                        BusinessRequest.getInstance().getClassInfoByStudent(student, activity.handler);
                    }
                }
                break;
            case Macro.NETWORK_ERROR:
                Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();

                activity.dismissLoading();
                break;
            default:
                break;
            }

            // Runs after every message, network errors included, so the page switch happens on
            // whichever reply completes the data set.
            if (activity.checkBasicInfo()) {
                activity.intentPage();
            }
        }
    }

    /**
     * SINGLE_TOP reuses MainDynamicActivity if it is already on top, and finish removes Login from
     * the back stack.
     */
    private void intentPage() {
        dismissLoading();
        Intent intent = new Intent();
        intent.setClass(Login.this, MainDynamicActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Expects queryUserDb to have stored a user already; the password field stays empty unless
     * remember was on at the last save.
     */
    private void setData() {
        User user = UserDataManager.getInstance().getUser();

        editUser.setText(user.account_no);
        editPass.setText(user.password);
        rememberPwd.setChecked(user.isRemember);
    }

    /**
     * Zero ids mean the data has not been loaded yet. Parents need non-zero school, class and
     * student ids, managers only a school id, and teachers school and class ids. Example: a
     * teacher with school_id 7 and class_id 0 gets false until the class reply is parsed.
     */
    private boolean checkBasicInfo() {
        boolean bChecked = false;

        School school = UserDataManager.getInstance().getSchool();
        ClassItem classitem = UserDataManager.getInstance().getClassiterm();

        if (Constants.APP_PARENTS == Macro.getCurrentAppRole()) {
            StudentItem studentitem = UserDataManager.getInstance().getStudentiterm();
            if ((0 != school.school_id) && (0 != classitem.class_id) && (0 != studentitem.student_id)) {
                bChecked = true;
            }
        }
        else {
            // 管理员版本只请求学校信息，不等待班级
            if ((0 != school.school_id) && ((Constants.APP_MANAGER == Macro.getCurrentAppRole()) || (0 != classitem.class_id))) {
                bChecked = true;
            }
        }

        return bChecked;
    }
}
