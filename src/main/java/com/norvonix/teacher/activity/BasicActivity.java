/*
 * Base activity for the app's screens: it tracks the lifecycle phase in status, registers each
 * instance with AppManager from onCreate until onDestroy, and builds the shared title bar and
 * bottom tab bar. Subclasses call super.onCreate, then setContentView with a layout that holds the
 * header views, then initLayout. Saved state is tagged so that any restore from it closes every
 * registered activity. onResume records the foreground activity in Macro.topAct and fills the
 * screen parameters through InitManager while they are still unset.
 */
package com.norvonix.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.LogTrace;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.AppManager;
import com.norvonix.teacher.manager.InitManager;

import org.json.JSONObject;

public class BasicActivity extends Activity {

    protected RelativeLayout titleBack;
    private ImageView dynamicTab1;
    private ImageView teacherTab2;
    private ImageView classTab3;
    private ImageView settingTab4;
    private ImageView parentsTab5;
    private ImageView managerTab6;
    private ImageView studentTab7;
    
    protected int status = Macro.ONCREATE;// 界面运行状态

    private TextView head_title = null;
    private ImageView head_back = null;
    private Button head_in = null;

    /**
     * Lets callers check the current phase, for example whether the screen is at Macro.ONRESUME,
     * before acting on it.
     */
    public int getStatus() {
        return status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before content is set, which is why it runs here and
        // subclasses call setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        status = Macro.ONCREATE;
         
        // Registered here and removed in onDestroy, so AppManager's finishAllActivities reaches
        // every live screen built on this class.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // onSaveInstanceState always writes killtag. So any restore from saved state calls
        // finishAllActivities, which happens before super restores the views.
        if (savedInstanceState != null) {
            LogTrace.trace("onRestoreInstanceState is not null", 1);
            // A bundle without "killBundle", or whose killtag is false, skips the shutdown and
            // restores normally.
            Bundle b = savedInstanceState.getBundle("killBundle");
            if (b != null) {
                boolean killtag = b.getBoolean("killtag", false);
                if (killtag) {
                    LogTrace.trace("hubaobei exception. kill itself.");
                    AppManager.getInstance().finishAllActivities();// exception
                }
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    // marks the saved state so that a restored activity kills the process
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            Bundle b = new Bundle();
            b.putBoolean("killtag", true);
            outState.putBundle("killBundle", b);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        status = Macro.ONPAUSE;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        status = Macro.ONRESTART;
        super.onRestart();
    }

    @Override
    protected void onStart() {
        status = Macro.ONSTART;
        super.onStart();
    }

    @Override
    protected void onStop() {
        status = Macro.ONSTOP;
        super.onStop();
    }

    @Override
    protected void onResume() {
        status = Macro.ONRESUME;
        // Set on every resume, so Macro.topAct names the most recently resumed screen built on
        // this class.
        Macro.topAct = this;

        // Screen parameters are read when either dimension is still 0, and read again on any
        // configuration change below.
        if (Macro.width == 0 || Macro.height == 0) {
            InitManager.getInstance().initSysParams(this);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        status = Macro.ONDESTROY;
        // Deregisters before super.onDestroy, so AppManager no longer lists this activity once it
        // is being torn down.
        AppManager.getInstance().delActivity(this);

        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the system's low-memory signal on to AppManager.
        AppManager.getInstance().onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or other configuration change can alter the screen size, so the parameters
        // are refreshed.
        InitManager.getInstance().initSysParams(this);
    }

    /**
     * Binds the shared header and, if showmenu is true, the tab bar; the content view must already
     * be set and contain public_head_title, public_head_back and public_head_in, plus every tab
     * image id when showmenu is true. leftshow false hides the back arrow; rightshow false hides
     * the right button, and rightName is then unused. pressedimageid and insteadimageid are read
     * only when showmenu is true, where the current tab's icon is swapped for its pressed
     * drawable.
     */
    public void initLayout(boolean showmenu, String title, boolean leftshow, boolean rightshow, String rightName,
            int pressedimageid, int insteadimageid) {
        head_title = (TextView) findViewById(R.id.public_head_title);
        head_title.setText(title);

        if (leftshow == false) {
            head_back = (ImageView) findViewById(R.id.public_head_back);
            head_back.setVisibility(View.GONE);
        } else {
            head_back = (ImageView) findViewById(R.id.public_head_back);
        }

        if (rightshow) {
            head_in = (Button) findViewById(R.id.public_head_in);
            head_in.setText(rightName);
        } else {
            head_in = (Button) findViewById(R.id.public_head_in);
            head_in.setVisibility(View.GONE);
        }

        if (showmenu) {
            pressedimage = (ImageView) findViewById(pressedimageid);
            pressedimage.setImageDrawable(getResources().getDrawable(insteadimageid));
            
            dynamicTab1 = (ImageView) findViewById(R.id.img_dynamic);
            dynamicTab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(BbcApplication.context, MainDynamicActivity.class);
                    // FLAG_ACTIVITY_SINGLE_TOP reuses the target screen when it is already on top
                    // instead of stacking a second copy; each tab below does the same.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
            teacherTab2 = (ImageView) findViewById(R.id.img_teacher);
            teacherTab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(BbcApplication.context, MainTeacherSpaceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
            classTab3 = (ImageView) findViewById(R.id.img_class);
            classTab3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(BbcApplication.context, MainClassSpaceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
            settingTab4 = (ImageView) findViewById(R.id.img_settings);
            settingTab4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(BbcApplication.context, MainSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
            parentsTab5 = (ImageView) findViewById(R.id.img_parents);
            parentsTab5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Intent intent = new Intent();
                	// Only the parents tab passes the current app role, as the "role" extra.
                	intent.putExtra("role", Macro.getCurrentAppRole());
                	intent.setClass(BbcApplication.context, MainParentsSpaceActivity.class);
                	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                	startActivity(intent);
                }
            });
            studentTab7 = (ImageView) findViewById(R.id.img_student);
            studentTab7.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(BbcApplication.context, MainStudentSpaceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Empty by default; subclasses may override it to receive a JSON object together with a
     * request id.
     */
    public void onResultOk(JSONObject json, int reqId) {
    }
    private ImageView pressedimage =null;
}
