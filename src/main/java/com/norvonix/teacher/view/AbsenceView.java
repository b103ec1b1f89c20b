/*
 * Row view that shows one absence request and forwards confirm taps with the row position. setData
 * fills every field each time, so a recycled view never shows the previous item's text or button
 * state. The position comes only from an Integer passed to setTag, which the list adapter must
 * call before taps can report the right row.
 */
package com.norvonix.teacher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.util.AbsenceConfirmListener;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.model.AbsenceItem;

/**
 * Absence row view that inflates item_absence into itself. Its confirm button reports to an
 * AbsenceConfirmListener with the list position stored through setTag; confirmed items
 * (state 1) show the button greyed out as "已确认", the way the listener leaves it.
 */
public class AbsenceView extends FrameLayout {
	private ImageView head;
	private TextView name, type, publishTime, beginTime, endTime, reason;
	private Button confirm;
	/** Background of the confirm button from the layout, restored for unconfirmed items. */
	private Drawable confirmBackground;

	/**
	 * Without a listener the confirm button does nothing.
	 */
	private AbsenceConfirmListener mListener;
	/**
	 * Set only by setTag with an Integer.
	 */
	private int position;

	public AbsenceView(Context context) {
		this(context, null);
	}

	public AbsenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_absence, this, true);
		head = (ImageView) findViewById(R.id.absence_head);
		name = (TextView) findViewById(R.id.absence_name);
		type = (TextView) findViewById(R.id.absence_type_content);
		publishTime = (TextView) findViewById(R.id.absence_publish_timecontent);
		beginTime = (TextView) findViewById(R.id.begin_time_content);
		endTime = (TextView) findViewById(R.id.endt_time_content);
		reason = (TextView) findViewById(R.id.reason_content);
		confirm = (Button) findViewById(R.id.absence_confirm);
		// Read right after inflation, before any setData can replace it, so the original look can
		// be restored after a confirmed item turned the button grey.
		confirmBackground = confirm.getBackground();
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Reports the last Integer tag, or 0 if setTag was never called with one.
					mListener.onConfirmClik(position, v);
				}
			}
		});
	}

	public void setData(AbsenceItem data) {
		// Both branches set the image so a recycled row does not keep another student's head.
		if (data.bitmap != null) {
			head.setImageBitmap(data.bitmap);
		} else {
			head.setImageResource(R.drawable.default_head);
		}
		name.setText(data.studentName);
		// Type codes as sent by NewAbsenceActivity: 0 病假, 1 事假, 2 其他.
		String[] types = { "病假", "事假", "其他" };
		// For type 1 it shows "事假"; -1 or 3 falls outside the array and shows an empty type
		// instead of throwing.
		type.setText("请假类型：" + (data.type >= 0 && data.type < types.length ? types[data.type] : ""));
		publishTime.setText("发布时间：" + Util.getRightDisplayTime(data.publish_time));
		beginTime.setText("开始时间：" + data.begin_time);
		endTime.setText("结束时间：" + data.end_time);
		reason.setText("请假原因：" + data.reason);
		// Text, background and clickability are all set in each branch because a recycled view
		// carries the previous item's values.
		if (data.state == 1) {
			confirm.setText("已确认");
			confirm.setBackgroundResource(R.color.littlegrey);
			confirm.setClickable(false);
		} else {
			confirm.setText("确认");
			confirm.setBackgroundDrawable(confirmBackground);
			confirm.setClickable(true);
		}
	}

	@Override
	public void setTag(Object tag) {
		if (tag instanceof Integer) {
			position = (Integer) tag;
		}
		super.setTag(tag);
	}

	public void setOnConfirmListener(AbsenceConfirmListener listener) {
		mListener = listener;
	}
}
