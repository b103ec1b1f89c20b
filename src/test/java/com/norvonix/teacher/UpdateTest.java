package com.norvonix.teacher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvonix.teacher.activity.Login;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J2: the server offers a newer version; the download is checked, and Cancel moves on once. */
public class UpdateTest extends AppTestCase {

	/** The server offers version 5; the start screen's update dialog is answered with that button, then Login opens. */
	private LoadingActivity answerUpdate(int button) throws Exception {
		server.offerUpdate(5);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		next(loading, Login.class);
		return loading;
	}

	@Test
	public void aForeignDownloadIsDeletedAndTheAppMovesOn() throws Exception {
		LoadingActivity loading = answerUpdate(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(loading.getSDPath(loading), loading.getString(R.string.app_name) + ".apk").exists());
	}

	@Test
	public void cancelOpensTheNextPageOnce() throws Exception {
		LoadingActivity loading = answerUpdate(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
