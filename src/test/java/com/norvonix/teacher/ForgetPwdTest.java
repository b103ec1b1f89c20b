/*
 * Tests the forgotten-password screen. A typed account sends the request, and the button
 * immediately becomes a gray countdown that ticks every second until the server answers and the
 * screen closes. An empty account only raises a toast, and the button stays clickable.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;

import com.norvonix.teacher.activity.ActivityForgetPwdActivity;
import com.norvonix.teacher.activity.Login;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J4: the forgotten-password request reaches the server while the button counts down. */
public class ForgetPwdTest extends AppTestCase {

	@Test
	public void theRequestIsAnsweredWhileTheButtonCountsDownEverySecond() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.forget_passwd);
		ActivityForgetPwdActivity forget = next(login, ActivityForgetPwdActivity.class);
		type(forget, R.id.text_edit_new, "13800000001");
		click(forget, R.id.btn_modify);

		Button button = (Button) forget.findViewById(R.id.btn_modify);
		// The countdown starts at 60 seconds as soon as the button is pressed, before any answer
		// arrives.
		assertEquals("60秒", button.getText().toString());
		assertEquals(forget.getResources().getColor(R.color.gray_white),
				((ColorDrawable) button.getBackground()).getColor());
		// Advancing the main looper's clock by one second runs the next tick, so "60秒" turns into
		// "59秒" without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒", button.getText().toString());

		// The screen finishes once the server answers, and the success toast must be the last one
		// shown.
		waitUntil("the server's answer", () -> forget.isFinishing());
		assertEquals(forget.getString(R.string.bbshow_all_success), lastToast());
	}

	@Test
	public void anEmptyAccountShowsItsMessage() throws Exception {
		ActivityForgetPwdActivity forget = Robolectric.buildActivity(ActivityForgetPwdActivity.class).setup().get();
		click(forget, R.id.btn_modify);
		assertEquals(forget.getString(R.string.user_null), lastToast());
		assertTrue(forget.findViewById(R.id.btn_modify).isClickable());
	}
}
