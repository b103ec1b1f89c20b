/*
 * Changes the logged-in account's password. modifyPassword checks the three fields in a fixed
 * order. When they pass, it sends the account id and the MD5Utils-compiled old and new passwords
 * through HttpRequest with the PUBLISH tag. EventHandler receives the result on the main thread
 * and forwards tagged success JSON to parsePublishJsonObject. On code 0 that method also refreshes
 * a remembered password before closing the screen. onCreate must create the handler before
 * initView wires the button that uses it.
 */
package com.norvonix.teacher.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.http.HttpRequest;
import com.norvonix.teacher.common.util.MD5Utils;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.User;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActivityModifyPwdActivity extends BasicActivity
{

    private ImageView mBtnBack;
    private Button mBtnModify;
    private TextView oldpwd;
    private TextView newpwd;
    private TextView confirmpwd;

    /**
     * Keeps only a weak reference to the activity so a pending reply does not hold a closed
     * screen. Because the if has no braces, the whole switch runs only while the activity is still
     * alive.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<ActivityModifyPwdActivity> mActivity;

        public EventHandler(ActivityModifyPwdActivity activity) {
            mActivity = new WeakReference<ActivityModifyPwdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityModifyPwdActivity activity = mActivity.get();
            if (activity != null)
                switch (msg.what) {
                    case Macro.NETWORK_ERROR:
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    case Macro.HTTP_JSON_SUCCESS:
                        JSONObject root = (JSONObject) msg.obj;
                        // Only replies tagged PUBLISH are parsed; other successful replies are
                        // ignored.
                        if (msg.arg1 == activity.PUBLISH)
                            activity.parsePublishJsonObject(root);
                        break;

                    default:
                        break;
                }
        }
    }

    /**
     * Tag handed to HttpRequest and compared with msg.arg1 when the reply arrives.
     */
    private int PUBLISH = 1;

    private EventHandler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        handler = new EventHandler(this);
        initView();

    }

    public void initView() {
        super.initLayout(false, "修改密码", true, false, "确认", R.id.img_settings,
                R.drawable.tab_settings_pressed);

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnModify = (Button) findViewById(R.id.changepwd_btn_modify);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mBtnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modifyPassword();
            }
        });
        // The fields are looked up after the listeners are set. This works because clicks can only
        // arrive once onCreate has returned.
        oldpwd = (TextView) findViewById(R.id.text_edit_old);
        newpwd = (TextView) findViewById(R.id.text_edit_new);
        confirmpwd = (TextView) findViewById(R.id.text_edit_renew);
    }

    public void modifyPassword() {
        // getUser() is dereferenced before any check, so a logged-in user must exist even to see
        // the validation toasts.
        Long accountid = UserDataManager.getInstance().getUser().account_id;
        String oldp = oldpwd.getText().toString();
        String newp = newpwd.getText().toString();
        String confirmp = confirmpwd.getText().toString();
        // Checks run in order: old, new, confirm, then equality. Any empty field shows pwd_null.
        // For example, new abc with confirm abd shows pwd_not_equal_n and sends nothing.
        if (oldp.equals("")) {
            Toast.makeText(ActivityModifyPwdActivity.this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
        } else {
            if (newp.equals("")) {
                Toast.makeText(ActivityModifyPwdActivity.this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
            } else {
                if (confirmp.equals("")) {
                    Toast.makeText(ActivityModifyPwdActivity.this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
                } else if (!newp.equals(confirmp)) {
                    Toast.makeText(ActivityModifyPwdActivity.this, R.string.pwd_not_equal_n, Toast.LENGTH_SHORT).show();
                } else {
                    String[] key =
                            new String[] {
                                    "account_id", "old_password", "new_password", "app_type"
                            };
                    // Both passwords are compiled with MD5Utils before sending, so the plain text
                    // never enters params.
                    Object[] value =
                            new Object[] {
                                    accountid, MD5Utils.compile(oldp), MD5Utils.compile(newp),
                                    Macro.getCurrentAppRole()
                            };
                    // The 4 matches the number of key/value pairs.
                    String params = Util.buildPostParams(4, key, value);
                    new HttpRequest(handler, Macro.chPasswordUrl, PUBLISH).postRequest(params);
                }
            }
        }
    }

    public void parsePublishJsonObject(JSONObject json) {
        if (null != json) {
            // A missing code defaults to 1, so only an explicit 0 is success; a null reply shows
            // nothing.
            int code = json.optInt("code", 1);
            if (code == 0) {
                // 记住的密码一并更新，否则登录页仍填入旧密码
                User user = UserDataManager.getInstance().getUser();
                if (user.isRemember) {
                    // The new password is read back from the field when the reply arrives. It is
                    // stored uncompiled in the user object and in table_user.
                    user.password = newpwd.getText().toString();
                    ContentValues content = new ContentValues();
                    content.put("password", user.password);
                    // No selection or selection arguments are passed to update.
                    DataBaseHelper.getInstance(this).update("table_user", content, null, null);
                }
                Toast.makeText(this, R.string.modify_pwd_success, Toast.LENGTH_SHORT).show();
                // Any non-zero code keeps the screen open so the user can try again.
                finish();
            } else {
                Toast.makeText(this, R.string.modify_pwd_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
