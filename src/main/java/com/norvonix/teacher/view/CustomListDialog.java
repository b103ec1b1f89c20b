/*
 * Bottom-anchored list dialog built in one constructor call from a string array and a row tap
 * listener.
 */
package com.norvonix.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvonix.teacher.R;

/**
 * Untitled menu dialog at the bottom of the screen (layout list_dialog), one row per item
 * (layout pub_ustom_listdialog_item). Taps go to the given listener, which dismisses the dialog.
 */
public class CustomListDialog extends Dialog {

	public CustomListDialog(Context context, AdapterView.OnItemClickListener listener, String[] items) {
		super(context);
		// Must run before setContentView; Android refuses to add window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_dialog);
		getWindow().setGravity(Gravity.BOTTOM);
		ListView list = (ListView) findViewById(R.id.listdialog_item);
		// Each string becomes one row, in array order.
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.pub_ustom_listdialog_item, items));
		// The listener receives the tapped row's index into items. The dialog never dismisses
		// itself on a tap.
		list.setOnItemClickListener(listener);
	}
}
