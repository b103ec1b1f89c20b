package com.norvonix.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.ShareUtil;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.manager.AppManager;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.User;

import java.io.IOException;

/**
 * Confirmation screen reached from settings. Tapping the panel only shows a notice; any touch
 * outside it closes the screen.
 */
public class ActivitySettingLastExitActivity extends Activity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit_dialog_fromsettings);
		 
        layout = (LinearLayout)findViewById(R.id.exit_layout2); 
        layout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), R.string.exit_notice, Toast.LENGTH_SHORT).show();
            }
        });
	}
  private LinearLayout layout;
  
    /**
     * Activity.onTouchEvent only sees touches no view consumed. The clickable exit_layout2
     * consumes its own, so only touches outside the panel close the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) 
	{
    	    finish();
	        return true;
	}

	public void exitBtn1Cancel(View v) {
		finish();
	}

	/**
	 * Writes the user back with isRemember false and default_target_id 0, and drops the saved
	 * school, class, student and feed rows. An IOException is swallowed, so closing the open screens and the
	 * Login start still run.
	 */
	public void exitConfirm(View v){
	    User u = UserDataManager.getInstance().getUser();
		u.isRemember = false; 	   
		u.default_target_id = 0L; 
		
		try
		{
			ShareUtil.getInstance().saveObject("userinfo",u);
			ShareUtil.getInstance().deleteConfig("school");
			ShareUtil.getInstance().deleteConfig("class");
			ShareUtil.getInstance().deleteConfig("student");
			ShareUtil.getInstance().deleteConfig("dynamiclist");
		}
		catch(IOException e)
		{
		 
		}
		// The next account on this device gets none of this one's feed and local records, and,
		// as the process lives on, nothing of it in memory.
		for (String table : new String[] { "table_notice", "table_cook_course", "table_albumn", "table_homework",
				"table_absence", "table_message", "table_inout" }) {
			DataBaseHelper.getInstance(this).deleteAll(table);
		}
		UserDataManager.clearInstance();
		AppManager.getInstance().finishAllActivities();
        Intent intent = new Intent();
        intent.setClass(this, Login.class);
        
		startActivity(intent);
		finish();		 
	}


}
