/*
 * Builds the app's main screen: a ViewPager of six inflated pages with a row of six image tabs
 * under it. Tapping a tab moves the pager to that tab's page. When a page is selected, the
 * page-change listener switches that tab's image to its pressed drawable and the previous tab's
 * image back to normal, using currIndex to know which page was showing before. It also builds a
 * slide animation between tab positions derived from the screen width. The back key opens an exit
 * screen unless the menu flag is set, and the menu key toggles that flag.
 */
package com.norvonix.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norvonix.teacher.R;
import com.norvonix.teacher.common.receiver.ReceiverObserver;

import java.util.ArrayList;

public class MainMenu extends BasicActivity implements ReceiverObserver{

	/**
	 * Static handle to the MainMenu whose creatViewPage ran most recently, assigned there on
	 * creation.
	 */
	public static MainMenu instance = null;
	private ViewPager mTabPager;

	// PopupWindow
	// Top_Menu主菜单
	private PopupWindow menuWindow;
	private int zero = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private LinearLayout mClose;
	private LinearLayout mCloseBtn;
	/**
	 * True from the MENU press that sets it until a later MENU or BACK press clears it; while it
	 * is true, BACK dismisses menuWindow instead of opening the exit screen.
	 */
	private boolean menu_display = false;

	private ImageView dynamicTab1; // 微动态区块
	private ImageView teacherTab2; // 教师区块
	private ImageView classTab3; // 班级区块
	private ImageView settingTab4; // 设置区块
	private ImageView parentsTab5; //育儿天地区块
	private ImageView managerTab6; //管理区块

	private View main_dynamic_view1;
	private View main_teacher_view2;
	private View main_class_view3;
	private View main_setting_view4;
	private View main_connetct_view5;
	private View main_manager_view6;

	/**
	 * Pixel X positions of tabs one to five, set as multiples of a quarter of the screen width in
	 * creatViewPage and used as the start and end X of the tab animation.
	 */
	private int one, two, three, foure, five;

	private LayoutInflater inflater;
	private View layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		
		creatViewPage();
	}

	/**
	 * 创建ViewPage
	 */
	private void creatViewPage() {
		// Keeps the soft keyboard hidden when this window gets focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Published here, during onCreate, so other code reading the static field sees this
		// instance.
		instance = this;
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 底部Tab按钮
		dynamicTab1 = (ImageView) findViewById(R.id.img_dynamic);
		teacherTab2 = (ImageView) findViewById(R.id.img_teacher);
		classTab3 = (ImageView) findViewById(R.id.img_class);
		settingTab4 = (ImageView) findViewById(R.id.img_settings);
		parentsTab5 = (ImageView) findViewById(R.id.img_parents);
		// The tab bar's sixth image serves as the manager tab.
		managerTab6 = (ImageView) findViewById(R.id.img_student);
		// Each listener's index must match the page's position in the views list below.
		dynamicTab1.setOnClickListener(new MyOnClickListener(0));
		teacherTab2.setOnClickListener(new MyOnClickListener(1));
		classTab3.setOnClickListener(new MyOnClickListener(2));
		settingTab4.setOnClickListener(new MyOnClickListener(3));
		parentsTab5.setOnClickListener(new MyOnClickListener(4));
		managerTab6.setOnClickListener(new MyOnClickListener(5));

		// 按屏幕宽度计算动画偏移量
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int displayWidth = mDisplayMetrics.widthPixels;
		// Integer division drops the remainder: a 1080-pixel width gives one=270, two=540,
		// three=810, foure=1080 and five=1350, and a 1081-pixel width gives the same values.
		one = displayWidth / 4;
		two = one * 2;
		three = one * 3;
		foure = one * 4;
		five = one * 5;
		LayoutInflater mLi = LayoutInflater.from(this);

		// 创建六个页卡视图
		main_dynamic_view1 = mLi.inflate(R.layout.main_dynamic, null);
		main_teacher_view2 = mLi.inflate(R.layout.main_teacher_space, null);
		main_class_view3 = mLi.inflate(R.layout.main_class_space, null);
		main_setting_view4 = mLi.inflate(R.layout.main_settings, null);
		main_connetct_view5 = mLi.inflate(R.layout.list_connect, null);
		main_manager_view6 = mLi.inflate(R.layout.main_manager_space, null);

		// 加载六个页卡左右滚动事件(PagerAdapter)
		final ArrayList<View> views = new ArrayList<View>();
		views.add(main_dynamic_view1);
		views.add(main_teacher_view2);
		views.add(main_class_view3);
		views.add(main_setting_view4);
		views.add(main_connetct_view5);
		views.add(main_manager_view6);
		// Pages are never re-inflated: the adapter only attaches and detaches the six views held
		// in the list.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity comparison works because instantiateItem returns the page view itself
				// as the key object.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Detaches the view but keeps it in the list, so the next instantiateItem re-adds the
			// same instance with its state intact.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		// From here the pager asks the adapter for the six pages, and the first page is shown at
		// position 0, matching the initial currIndex of 0.
		mTabPager.setAdapter(mPagerAdapter);

	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Target page position, fixed when the listener is built.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Only moves the pager; the tab images change in onPageSelected, which the pager calls
			// when the current item changes.
			mTabPager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * The outer switch picks the newly selected tab and sets its pressed image. Each inner
		 * branch tests currIndex, which still holds the previous page, to reset that tab's image
		 * and choose the animation's start X. For example, going from page 2 to page 1 with
		 * one=270 and two=540 gives TranslateAnimation(540, 270, 0, 0) and restores the class
		 * tab's normal image.
		 */
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				dynamicTab1.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_dynamic_pressed));
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
					teacherTab2.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_teacher_normal));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
					classTab3.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_class_normal));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
					settingTab4.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_settings_normal));
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(foure, 0, 0, 0);
					parentsTab5.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_parent_normal));
				} else if (currIndex == 5) {
					animation = new TranslateAnimation(five, 0, 0, 0);
					managerTab6.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_manager_normal));
				}
				break;
			case 1:
				teacherTab2.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_teacher_pressed));
				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, one, 0, 0);
					dynamicTab1.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_dynamic_normal));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
					classTab3.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_class_normal));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
					settingTab4.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_settings_normal));
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(foure, 0, 0, 0);
					parentsTab5.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_parent_normal));
				} else if (currIndex == 5) {
					animation = new TranslateAnimation(five, 0, 0, 0);
					managerTab6.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_manager_normal));
				}
				break;
			case 2:
				classTab3.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_class_pressed));
				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, two, 0, 0);
					dynamicTab1.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_dynamic_normal));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
					teacherTab2.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_teacher_normal));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
					settingTab4.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_settings_normal));
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(foure, 0, 0, 0);
					parentsTab5.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_parent_normal));
				} else if (currIndex == 5) {
					animation = new TranslateAnimation(five, 0, 0, 0);
					managerTab6.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_manager_normal));
				}
				break;
			case 3:
				settingTab4.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_settings_pressed));
				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, three, 0, 0);
					dynamicTab1.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_dynamic_normal));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
					teacherTab2.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_teacher_normal));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
					classTab3.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_class_normal));
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(foure, 0, 0, 0);
					parentsTab5.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_parent_normal));
				} else if (currIndex == 5) {
					animation = new TranslateAnimation(five, 0, 0, 0);
					managerTab6.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_manager_normal));
				}
				break;
			case 4:
				parentsTab5.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_parent_pressed));
				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, three, 0, 0);
					dynamicTab1.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_dynamic_normal));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
					teacherTab2.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_teacher_normal));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
					classTab3.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_class_normal));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
					settingTab4.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_settings_normal));
				} else if (currIndex == 5) {
					animation = new TranslateAnimation(five, 0, 0, 0);
					managerTab6.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_manager_normal));
				}
				break;
			case 5:
				managerTab6.setImageDrawable(getResources().getDrawable(
						R.drawable.tab_manager_pressed));
				if (currIndex == 0) {
					animation = new TranslateAnimation(zero, three, 0, 0);
					dynamicTab1.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_dynamic_normal));
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
					teacherTab2.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_teacher_normal));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
					classTab3.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_class_normal));
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
					settingTab4.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_settings_normal));
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(foure, 0, 0, 0);
					parentsTab5.setImageDrawable(getResources().getDrawable(
							R.drawable.tab_parent_normal));
				}
				break;
			}
			// Updated only after the switch, because every branch above has to read the previous
			// page.
			currIndex = position;
			// Fill-after keeps the translated position once the animation ends; 150 ms is its run
			// time.
			animation.setFillAfter(true);
			animation.setDuration(150);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first press is handled, and the auto-repeats of a
		// held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (menu_display) {
				// 使菜单窗口消失
				menuWindow.dismiss();
				menu_display = false;
			} else {
				// Explicit intent, so the exit activity is started directly by class.
				Intent intent = new Intent();
				intent.setClass(this, ActivitySettingExitActivitiy.class);
				startActivity(intent);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!menu_display) {
				// The inflater is stored in a field; the menu press itself only sets the display
				// flag.
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				menu_display = true;
			} else {
				// 使菜单窗口消失
				menuWindow.dismiss();
				menu_display = false;
			}
		}
		// Returns false for every key, so no key press is reported as handled.
		return false;
	}

	/**
	 * Empty body: any notification delivered through ReceiverObserver has no effect on this
	 * screen.
	 */
	@Override
	public void update(Object obj, int observerId, int what) {
		
	}
}
