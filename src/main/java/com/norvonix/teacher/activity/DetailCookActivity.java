/*
 * Shows one course plan or recipe for a date range. The item is either the one passed in the
 * intent or, when islatest is set, the stored row of that type with the largest id. Its JSON
 * content is parsed into one CookDetailData per day, each added to the shared container, and the
 * list is then bound to CookDetailAdapter. The header, tab highlight and history button depend on
 * the type and the app role.
 */
package com.norvonix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.teacher.BbcApplication;
import com.norvonix.teacher.Constants;
import com.norvonix.teacher.R;
import com.norvonix.teacher.adapter.CookDetailAdapter;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.common.util.Util;
import com.norvonix.teacher.database.CookCourseBase;
import com.norvonix.teacher.database.DataBaseHelper;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.CookDetailData;
import com.norvonix.teacher.model.CookSubItemData;
import com.norvonix.teacher.model.DynamicItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailCookActivity extends BasicActivity {
	private ImageView mBtnBack;
	private Button mBtnHistoryCook;
	DynamicItem item;
	List<CookDetailData> cookDetails;
	CookDetailAdapter cookDetailAdapter;
	private TextView headTitle;

	// type 5: course plan, type 6: recipe
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_cook);
		Intent intent = this.getIntent();
		int type = intent.getIntExtra("type", 0);
		cookDetailAdapter = new CookDetailAdapter(this, type);
		boolean islatest = intent.getBooleanExtra("islatest", false);
		initView(type);
		if (!islatest) {
			// An item passed in the intent is shown without the history button.
			mBtnHistoryCook.setVisibility(View.INVISIBLE);
			item = (DynamicItem) intent.getSerializableExtra("item");
		} else {
			Long maxid;
			if (type == Constants.CLASS_COURSE) {
				// Takes the largest id among table_cook_course rows whose type column matches,
				// then loads that row; any type other than the course type is looked up as a
				// recipe.
				maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_cook_course", "type", String.valueOf(Constants.CLASS_COURSE));
				CookCourseBase base = new CookCourseBase();
				item = base.find(maxid, Constants.CLASS_COURSE);
			} else {
				maxid = DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_cook_course", "type", String.valueOf(Constants.CLASS_COOK));
				CookCourseBase base = new CookCourseBase();
				item = base.find(maxid, Constants.CLASS_COOK);
			}
		}
		// Without an item only the header text changes and the list is never bound, so it stays
		// empty.
		if (item == null) {

			if (type == Constants.CLASS_COURSE) {
				headTitle.setText("\u6ca1\u6709\u6700\u65b0\u8bfe\u7a0b");
			} else {
				headTitle.setText("\u6ca1\u6709\u6700\u65b0\u98df\u8c31");
			}

		} else {
			TextView cookTitle = (TextView) findViewById(R.id.cook_title);
			if (type == Constants.CLASS_COURSE) {
				headTitle.setText("\u6700\u65b0\u8bfe\u7a0b");
				cookTitle.setText(Util.getRightDisplayTime(item.begin_time) + "--" + Util.getRightDisplayTime(item.end_time) + "\u8bfe\u7a0b");

			} else {
				// A type that is neither course nor recipe leaves both titles unset but still
				// parses and binds the content.
				if (type == Constants.CLASS_COOK) {
					headTitle.setText("\u6700\u65b0\u98df\u8c31");
					cookTitle.setText(Util.getRightDisplayTime(item.begin_time) + "--" + Util.getRightDisplayTime(item.end_time) + "\u98df\u8c31");
				}
			}
			initData(item, type);
			initDataView();
		}
	}

	public void initView(final int type) {
		if (type == Constants.CLASS_COURSE) {
			// Role 2 highlights the teacher tab and any other role the student tab; the labels
			// depend only on the type.
			if (Macro.getCurrentAppRole() == 2) {
				super.initLayout(false, "\u6559\u5b66\u8ba1\u5212", true, true, "\u5386\u53f2\u8bfe\u7a0b", R.id.img_teacher, R.drawable.tab_teacher_pressed);
			} else {
				super.initLayout(false, "\u6559\u5b66\u8ba1\u5212", true, true, "\u5386\u53f2\u8bfe\u7a0b", R.id.img_student, R.drawable.tab_student_pressed);
			}
		} else {
			if (Macro.getCurrentAppRole() == 2) {
				super.initLayout(false, "\u5b66\u6821\u98df\u8c31", true, true, "\u5386\u53f2\u98df\u8c31", R.id.img_teacher, R.drawable.tab_teacher_pressed);
			} else {
				super.initLayout(false, "\u5b66\u6821\u98df\u8c31", true, true, "\u5386\u53f2\u98df\u8c31", R.id.img_student, R.drawable.tab_student_pressed);
			}
		}
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		// The history button opens ListCookActivity with the same type and the current role.
		mBtnHistoryCook = (Button) findViewById(R.id.public_head_in);
		mBtnHistoryCook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("role", Macro.getCurrentAppRole());
				intent.setClass(DetailCookActivity.this, ListCookActivity.class);
				DetailCookActivity.this.startActivity(intent);
			}
		});
		// headTitle is assigned only here, so onCreate must call initView before it writes the
		// title.
		headTitle = (TextView) findViewById(R.id.public_head_title);
	}

	public void initData(DynamicItem item, int type) {
		// The container's detail data is cleared before parsing, so days from an earlier screen
		// are not kept.
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(1019);
		String content = item.content;
		// Only the JSONObject constructor can throw here, when content is not a JSON object; the
		// exception is swallowed and no days are added.
		try {
			// The expected shape is an object whose content array holds days, each with a day
			// string and a details array of entries with pic, desc and value. Empty content or a
			// missing array adds nothing.
			if (!content.equals("")) {
				JSONObject conObject = new JSONObject(content);
				JSONArray array = conObject.optJSONArray("content");
				if (array != null) {
					int len = array.length();
					cookDetails = new ArrayList<CookDetailData>();
					for (int i = 0; i < len; i++) {
						JSONObject day = array.optJSONObject(i);
						if (day != null) {
							CookDetailData cookDayDetail = new CookDetailData();
							cookDayDetail.day = day.optString("day");
							JSONArray detailsarray = day.optJSONArray("details");
							// A day without details is still added with an empty list, and null
							// entries in either array are skipped.
							int detaillens = detailsarray == null ? 0 : detailsarray.length();
							List<CookSubItemData> subItems = new ArrayList<CookSubItemData>();
							for (int j = 0; j < detaillens; j++) {
								JSONObject detail = detailsarray.optJSONObject(j);
								if (detail != null) {
									CookSubItemData subItem = new CookSubItemData();
									// Only recipes carry pictures
									if (type == Constants.CLASS_COOK) {
										subItem.pic = detail.optString("pic");
										if ((subItem.pic != null) && !subItem.pic.equals("")) {
											subItem.notifyObtainImage();
										}
									}
									subItem.desc = detail.optString("desc");
									subItem.value = detail.optString("value");
									subItems.add(subItem);
								}
							}
							cookDayDetail.setList(subItems);
							UserDataManager.getInstance().getDynamicContainer().addCookDetail(cookDayDetail);
						}
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Binds the adapter to the list and refreshes it; onCreate calls it only after initData has
	 * run.
	 */
	public void initDataView() {
		ListView listView = (ListView) findViewById(R.id.cook_dynamic_list);
		listView.setAdapter(cookDetailAdapter);
		cookDetailAdapter.notifyDataSetChanged();
	}
}
