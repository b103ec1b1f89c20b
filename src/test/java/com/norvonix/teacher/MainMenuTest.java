/*
 * Tests the six-page main menu. Tapping each tab image selects its page and swaps that image to
 * its pressed drawable. Back opens the exit confirmation, where cancel keeps the menu and confirm
 * finishes it.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvonix.teacher.activity.ActivitySettingExitActivitiy;
import com.norvonix.teacher.activity.MainMenu;

import org.junit.Test;

/** MainMenu: six pages switched by their tab images, and Back asks before the app ends. */
public class MainMenuTest extends AppTestCase {
	/**
	 * TABS and PRESSED are parallel arrays: index i gives the tab for pager page i and its pressed
	 * drawable.
	 */
	private static final int[] TABS = { R.id.img_dynamic, R.id.img_teacher, R.id.img_class, R.id.img_settings,
			R.id.img_parents, R.id.img_student };
	private static final int[] PRESSED = { R.drawable.tab_dynamic_pressed, R.drawable.tab_teacher_pressed,
			R.drawable.tab_class_pressed, R.drawable.tab_settings_pressed, R.drawable.tab_parent_pressed,
			R.drawable.tab_manager_pressed };

	/** The menu's own tab bar, below the pager (the pages carry the tab ids too). */
	private static View tab(MainMenu menu, int tab) {
		// The tab bar is the second child of the pager's parent. Searching only there avoids
		// matching a view inside a page that carries the same id.
		return ((ViewGroup) menu.findViewById(R.id.tabpager).getParent()).getChildAt(1).findViewById(tab);
	}

	private static int shown(MainMenu menu, int tab) {
		// The drawable's shadow reports the resource it was created from, which identifies the
		// icon the tab shows.
		return shadowOf(((ImageView) tab(menu, tab)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachTabShowsItsPageAndIsMarked() throws Exception {
		MainMenu menu = start(MainMenu.class, new Intent());
		ViewPager pager = (ViewPager) menu.findViewById(R.id.tabpager);
		for (int i = 0; i < TABS.length; i++) {
			tab(menu, TABS[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			assertEquals("tab " + i, PRESSED[i], shown(menu, TABS[i]));
		}
		// The pager moves from page 5 to page 4 without a tap, and the last tab must still go back
		// to its normal drawable.
		pager.setCurrentItem(4);
		assertEquals(R.drawable.tab_manager_normal, shown(menu, R.id.img_student));
	}

	@Test
	public void backAsksFirstThenCancelReturnsAndConfirmEndsTheApp() throws Exception {
		MainMenu menu = start(MainMenu.class, new Intent());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ActivitySettingExitActivitiy exit = next(menu, ActivitySettingExitActivitiy.class);
		clickText(exit, "取消");
		assertTrue(exit.isFinishing());
		assertFalse(menu.isFinishing());

		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		exit = next(menu, ActivitySettingExitActivitiy.class);
		clickText(exit, "退出");
		assertTrue(menu.isFinishing());
	}
}
