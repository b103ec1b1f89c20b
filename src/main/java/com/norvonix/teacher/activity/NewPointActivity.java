/*
 * Lets a teacher write a titled comment about one student and send it to the server. The student
 * comes from the launching Intent and the teacher and class ids come from UserDataManager;
 * publishNotice checks both text fields, builds the POST body and starts an HttpRequest tagged
 * with PUBLISH. Replies arrive as Messages on EventHandler, which passes tagged JSON to
 * parsePublishJsonObject. A reply with code 0 returns RESULT_OK to the caller and closes the
 * screen; any other code shows an error and keeps the screen open.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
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
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.StudentItem;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Activity for publishing a comment on a student
 */
public class NewPointActivity extends BasicActivity {

    /**
     * Request tag; EventHandler compares msg.arg1 with this value to route a response to
     * parsePublishJsonObject.
     */
    private int PUBLISH = 1;
    private ImageView mBtnBack;
    private Button mBtnPublish;
    private TextView pubinfo_title_value;
    private TextView pubinfo_content_value;

    /**
     * Created in onCreate and given to every HttpRequest, so it must exist before the publish
     * button can be pressed.
     */
    private EventHandler handler = null;

    /**
     * Read from the "item" extra; publishNotice reads student.student_id, so the launching Intent
     * must carry a StudentItem under that key.
     */
    StudentItem student;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_point);
        // Built before initView so the click listeners never see a null handler.
        handler = new EventHandler(this);
        student = (StudentItem) getIntent().getSerializableExtra("item");
        initView();
    }

    /**
     * Init UI
     */
    public void initView() {
        super.initLayout(false, "新建点评", true, true, "发布", R.id.img_class, R.drawable.tab_class_pressed);

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (Button) findViewById(R.id.public_head_in);
        pubinfo_title_value = (TextView) findViewById(R.id.point_title_value);
        pubinfo_content_value = (TextView) findViewById(R.id.point_content_value);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publishNotice();
            }
        }
        );
    }

    /**
     * Click the publish button, send the comment to the server.
     */
    public void publishNotice() {
        // Both ids are read from the singleton when the button is pressed, not when the screen
        // opens, so they reflect the current user and class.
        Long accountid = UserDataManager.getInstance().getUser().account_id;
        Long classid = UserDataManager.getInstance().getClassiterm().class_id;

        String title = pubinfo_title_value.getText().toString();
        String content = pubinfo_content_value.getText().toString();

        // The title is checked first, so with both fields empty only the title message shows; only
        // an exact empty string is rejected, and text of just spaces passes.
        if (title.equals("")) {
            Toast.makeText(NewPointActivity.this, R.string.title_null, Toast.LENGTH_SHORT).show();
        } else if (content.equals("")) {
            Toast.makeText(NewPointActivity.this, R.string.content_null, Toast.LENGTH_SHORT).show();
        } else {
            //调用公共函数将参数组合成字符串
            String[] key = {"title", "class_id", "student_id", "teacher_id", "content"};
            // Values line up with the key array by index, and the count 5 passed below must equal
            // the length of both arrays.
            Object[] value = {title, classid, student.student_id, accountid, content};
            String params = Util.buildPostParams(5, key, value);
            // PUBLISH is passed as the tag that EventHandler checks in msg.arg1 before parsing the
            // reply.
            new HttpRequest(handler, Macro.commentStudentUrl, PUBLISH).postRequest(params);
        }
    }


    public void parsePublishJsonObject(JSONObject json) {
        // A null reply is ignored without any message to the user.
        if (json != null) {
            //发布结果。
            int code = json.optInt("code", 1);
            if (code == 0) {
                Toast.makeText(NewPointActivity.this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();

                //设定返回结果
                Intent intent = new Intent();
                // The empty Intent carries no data; RESULT_OK alone tells the caller the comment
                // was saved.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // A server-side failure code shows the same net_error text as a transport failure.
                Toast.makeText(NewPointActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Static, and holding only a WeakReference, so Messages still queued after the screen closes
     * do not keep the activity in memory.
     */
    private static class EventHandler extends Handler {

        private final WeakReference<NewPointActivity> mActivity;

        public EventHandler(NewPointActivity activity) {
            mActivity = new WeakReference<NewPointActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            NewPointActivity activity = mActivity.get();
            if (activity == null) {
                // The activity has been collected, so the reply is dropped.
                return;
            }
            switch (msg.what) {
                // network error
                case Macro.NETWORK_ERROR:
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                // JSON response
                case Macro.HTTP_JSON_SUCCESS:
                    JSONObject json = (JSONObject) msg.obj;
                    // JSON replies with any other tag are ignored.
                    if (msg.arg1 == activity.PUBLISH) {
                        activity.parsePublishJsonObject(json);
                    }

                    break;
                default:
                    break;
            }
        }
    }
}
