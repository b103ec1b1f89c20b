/*
 * Hosts the manager space screen, whose buttons open the in-school or out-school list.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norvonix.teacher.R;

public class MainManagerActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_manager_space);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything gives an options menu with no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Both this and outSchool take a View, the signature a layout onClick attribute requires.
	 */
	public void intoSchool(View view){
		Intent intent = new Intent();
		intent.setClass(this, ListInActivity.class);
		startActivity(intent);
	}
	
	public void outSchool(View view){
		Intent intent = new Intent();
		intent.setClass(this, ListOutActivity.class);
		startActivity(intent);
	}
}
