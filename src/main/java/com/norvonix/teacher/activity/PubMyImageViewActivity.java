/*
 * Hosts a full-screen image viewer together with the app's shared header and bottom tab bar. The
 * image list and start index are read from the Intent before setContentView, so they are already
 * set if the layout's PubMyImageViewFragment attaches while the layout is inflated;
 * onAttachFragment then passes them on through setParams. initView picks the header title from the
 * "type" extra, and initLayout wires each bottom tab to start its own main activity.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.manager.InitManager;
import com.norvonix.teacher.model.ImageDetail;

import java.util.ArrayList;

public class PubMyImageViewActivity extends FragmentActivity{
    private TextView head_title = null;
    private ImageView head_back = null;
    private Button head_in = null;
    private ImageView pressedimage = null;
    private ImageView dynamicTab1;
    private ImageView teacherTab2;
    private ImageView classTab3;
    private ImageView settingTab4;
    private ImageView parentsTab5;
    private ImageView managerTab6;
    private ImageView studentTab7;

    private PubMyImageViewFragment fragment;
    /**
     * Stays null and 0 when the Intent lacks the "arraylist" or "position" extras, and the
     * fragment then gets those defaults.
     */
    private ArrayList<ImageDetail> arraylist;
    private int position;

    @Override
    public void onAttachFragment(Fragment fragment){
        // Only the viewer fragment receives the list and index; any other fragment goes straight
        // to super.
        if(fragment != null && fragment instanceof PubMyImageViewFragment){
            this.fragment = (PubMyImageViewFragment) fragment;
            this.fragment.setParams(arraylist, position);
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // System parameters are rebuilt on a configuration change because this activity handles
        // the change itself rather than being recreated.
        InitManager.getInstance().initSysParams(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come before setContentView so arraylist and position are filled when the fragment
        // attaches during inflation.
        getIntentData();
        setContentView(R.layout.list_imageview);

        initView();
    }
    public void initView() {

        // A missing "type" defaults to 0; only CLASS_SPACE selects the class-space header, and any
        // other value shows the student-album header. Both mark the dynamic tab as selected.
        if(getIntent().getIntExtra("type",0)==Constants.CLASS_SPACE){
            initLayout("班级空间",true,true,"发布活动",R.id.img_dynamic, R.drawable.tab_dynamic_pressed);
        }else {
            initLayout("学生相册",true,true,"发布相册",R.id.img_dynamic, R.drawable.tab_dynamic_pressed);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("position")) {
                position = intent.getIntExtra("position", 0);
            }
            if (intent.hasExtra("arraylist")) {
                arraylist = intent.getParcelableArrayListExtra("arraylist");
            }
        }
    }


    /**
     * Init UI
     * @param title title of this page
     * @param leftshow show the back button or not
     * @param rightshow show the right button or not
     * @param rightName text of right button
     * @param pressedimageid the id of the tab image to mark as selected
     * @param insteadimageid the drawable shown on the selected tab
     */
    public void initLayout(String title, boolean leftshow, boolean rightshow, String rightName, int pressedimageid, int insteadimageid){
        head_title =(TextView)findViewById(R.id.public_head_title);
        head_title.setText(title);

        //判断是不是要返回操作
        if(leftshow == false){
            // The back view is looked up in both branches but only hidden here; no click listener
            // is set on it in this method.
            head_back = (ImageView) findViewById(R.id.public_head_back);
            head_back.setVisibility(View.GONE);
        } else {
            head_back = (ImageView) findViewById(R.id.public_head_back);
        }

        //判断是不是右活动
        if(rightshow == true){
            // The right button gets its label only when shown; when hidden its text is left as the
            // layout defines it.
            head_in = (Button) findViewById(R.id.public_head_in);
            head_in.setText(rightName);
        } else {
            head_in = (Button) findViewById(R.id.public_head_in);
            head_in.setVisibility(View.GONE);
        }

        //设置选中页面
        pressedimage = (ImageView)findViewById(pressedimageid);
        // Swaps the drawable on the given tab view so that tab looks selected; the id must exist
        // in this layout.
        pressedimage.setImageDrawable(getResources().getDrawable(insteadimageid));

        //设置底部页面选项
        dynamicTab1 = (ImageView)findViewById(R.id.img_dynamic);
        dynamicTab1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent mintent = new Intent();
                // The application context is used only to name the target class; the launch itself
                // goes through this activity's startActivity.
                mintent.setClass(BbcApplication.context, MainDynamicActivity.class);
                startActivity(mintent);
            }
        });

        teacherTab2 = (ImageView)findViewById(R.id.img_teacher);
        teacherTab2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent mintent = new Intent();
                mintent.setClass(BbcApplication.context, MainTeacherSpaceActivity.class);
                startActivity(mintent);
            }
        });

        classTab3 = (ImageView)findViewById(R.id.img_class);
        classTab3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent mintent = new Intent();
                mintent.setClass(BbcApplication.context, MainClassSpaceActivity.class);
                startActivity(mintent);
            }
        });

        settingTab4 = (ImageView)findViewById(R.id.img_settings);
        settingTab4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent mintent = new Intent();
                mintent.setClass(BbcApplication.context, MainSettingActivity.class);
                startActivity(mintent);
            }
        });

        parentsTab5 = (ImageView)findViewById(R.id.img_parents);
        parentsTab5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent mintent = new Intent();
                // type 3 is passed to ListConnetctTeacherActivity; the value's meaning is defined
                // by that activity.
                mintent.putExtra("type",3);
                mintent.setClass(BbcApplication.context, ListConnetctTeacherActivity.class);
                startActivity(mintent);
            }
        });

        studentTab7 = (ImageView)findViewById(R.id.img_student);
        studentTab7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent mintent = new Intent();
                mintent.setClass(BbcApplication.context, MainStudentSpaceActivity.class);
                startActivity(mintent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only calls super; there is nothing of its own to release.
        super.onDestroy();
    }
}
