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

	private AlertDialog updateDialog(LoadingActivity loading) throws Exception {
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aForeignDownloadIsDeletedAndTheAppMovesOn() throws Exception {
		server.offerUpdate(5);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		updateDialog(loading).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(loading, Login.class);
		assertFalse(new File(loading.getSDPath(loading), loading.getString(R.string.app_name) + ".apk").exists());
	}

	@Test
	public void cancelOpensTheNextPageOnce() throws Exception {
		server.offerUpdate(5);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		updateDialog(loading).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		next(loading, Login.class);
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
