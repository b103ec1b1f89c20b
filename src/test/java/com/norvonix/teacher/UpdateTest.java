package com.norvonix.teacher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvonix.teacher.activity.Login;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J2: the server offers a newer version; the download is checked, Cancel moves on once, and a version
 * without its number or a failed download moves on.
 */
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
	public void aVersionWithoutItsNumberAndAFailedDownloadMoveOn() throws Exception {
		// The version check answers without version_num.
		HttpServer http = (HttpServer) field(server, "http");
		http.createContext("/phone/get_latestversion.do", ex -> {
			byte[] reply = "{\"code\":0,\"text\":\"\",\"target\":{\"package_name\":\"android-teacher\",\"download_list\":[]}}"
					.getBytes("UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), Login.class);
		http.removeContext("/phone/get_latestversion.do");

		server.offerUpdate(5);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		server.offerUpdate(0); // the package is no longer served: its download answers 404
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(loading, Login.class);
	}

	@Test
	public void cancelOpensTheNextPageOnce() throws Exception {
		LoadingActivity loading = answerUpdate(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
