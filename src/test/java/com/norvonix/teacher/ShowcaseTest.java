package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.GridView;

import com.norvonix.teacher.activity.DetailPhotoEditActivity;
import com.norvonix.teacher.activity.DetailPhotoSelectActivity;
import com.norvonix.teacher.activity.DetailTakePhotoActivity;
import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.common.util.Macro;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** School showcase: photos from the host's camera get a description and are uploaded with it. */
public class ShowcaseTest extends AppTestCase {

	private DetailTakePhotoActivity startedApp() throws Exception {
		next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), Login.class);
		return start(DetailTakePhotoActivity.class, new Intent());
	}

	/** Answers the camera as the host does: the picture is written where the app asked. */
	private Intent takePicture(DetailTakePhotoActivity take) throws Exception {
		click(take, R.id.layout_add);
		return answerCamera(shadowOf(take).getNextStartedActivityForResult().intent, 64, 48);
	}

	@Test
	public void aPhotoTakenIsUploadedWithItsDescription() throws Exception {
		DetailTakePhotoActivity take = startedApp();
		shadowOf(take).receiveResult(takePicture(take), Activity.RESULT_OK, null);
		shadowOf(take).receiveResult(takePicture(take), Activity.RESULT_OK, null);
		click(take, R.id.btn_next);
		DetailPhotoEditActivity edit = next(take, DetailPhotoEditActivity.class);
		type(edit, R.id.edit_add_desc, "运动会");
		((Gallery) edit.findViewById(R.id.main_gallery)).setSelection(1);
		waitUntil("the second photo", () -> text(edit, R.id.text_nums).equals("2/2"));
		type(edit, R.id.edit_add_desc, "合唱");
		click(edit, R.id.btn_send);
		waitUntil("the upload to end the flow", () -> edit.isFinishing());
		assertEquals(edit.getString(R.string.bbshow_all_success), lastToast());

		List<Object> stored = new ArrayList<Object>();
		for (Object picture : ((Map<?, ?>) field(server, "pictures")).values()) {
			stored.add(field(picture, "desc"));
		}
		assertTrue(stored.containsAll(Arrays.asList("运动会", "合唱")));
	}

	@Test
	public void aRetryResendsOnlyTheFailedPhotoAndEndsEachTime() throws Exception {
		DetailTakePhotoActivity take = startedApp();
		Intent lost = takePicture(take);
		shadowOf(take).receiveResult(lost, Activity.RESULT_OK, null);
		shadowOf(take).receiveResult(takePicture(take), Activity.RESULT_OK, null);
		click(take, R.id.btn_next);
		DetailPhotoEditActivity edit = next(take, DetailPhotoEditActivity.class);
		File first = new File(((Uri) lost.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(first.delete());
		int stored = ((Map<?, ?>) field(server, "pictures")).size();
		String retry = edit.getString(R.string.bbshow_failed, "1") + edit.getString(R.string.retry_info);
		for (int send = 0; send < 2; send++) {
			ShadowToast.reset();
			click(edit, R.id.btn_send);
			waitUntil("the failure of the first photo", () -> retry.equals(ShadowToast.getTextOfLatestToast()));
		}
		writeJpeg(first, 64, 48);
		click(edit, R.id.btn_send);
		waitUntil("the upload to end the flow", () -> edit.isFinishing());
		assertEquals(stored + 2, ((Map<?, ?>) field(server, "pictures")).size());
	}

	@Test
	public void aPickedPhotoStaysOnThePhoneAfterItsUpload() throws Exception {
		startedApp();
		File photo = File.createTempFile("photo", ".jpg");
		writeJpeg(photo, 64, 48);
		DetailPhotoEditActivity edit = start(DetailPhotoEditActivity.class,
				new Intent().putStringArrayListExtra("pics", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		click(edit, R.id.btn_send);
		waitUntil("the upload to end the flow", () -> edit.isFinishing());
		assertTrue(photo.exists());
	}

	@Test
	public void anErrorReplyToAnUploadIsShownAsAFailure() throws Exception {
		DetailTakePhotoActivity take = startedApp();
		shadowOf(take).receiveResult(takePicture(take), Activity.RESULT_OK, null);
		click(take, R.id.btn_next);
		DetailPhotoEditActivity edit = next(take, DetailPhotoEditActivity.class);
		String upload = Macro.uploadUrl;
		// The server refuses the upload; its error reply, like any, has a code and a text but no target.
		Macro.uploadUrl = Macro.getApiUrl() + "phone/forget_password.do";
		try {
			click(edit, R.id.btn_send);
			String failed = edit.getString(R.string.bbshow_failed, "1") + edit.getString(R.string.retry_info);
			waitUntil("the failure to be shown", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Macro.uploadUrl = upload;
		}
		assertFalse(edit.isFinishing());
	}

	@Test
	public void selectAllBeforeAPhotoIsShownSelectsTheClass() throws Exception {
		DetailPhotoEditActivity edit = start(DetailPhotoEditActivity.class, new Intent());
		click(edit, R.id.btn_selectall);
		assertEquals(edit.getString(R.string.unselect_all), text(edit, R.id.btn_selectall));
	}

	@Test
	public void photosPickedFromTheHostsPictureStoreReachTheEditScreen() throws Exception {
		startedApp();
		File photo = File.createTempFile("photo", ".jpg");
		pictureStore(null, new Object[] { photo.getName(), "7", photo.getPath(), "1700000000000" });
		DetailPhotoSelectActivity select = start(DetailPhotoSelectActivity.class, new Intent());
		GridView grid = (GridView) select.findViewById(R.id.photo_gridview);
		waitUntil("the picture store to be listed", () -> grid.getAdapter().getCount() == 1);
		click(select, R.id.btn_confirm);
		assertEquals(select.getString(R.string.no_pic_select), lastToast());
		grid.performItemClick(null, 0, 0);
		click(select, R.id.btn_confirm);
		DetailPhotoEditActivity edit = next(select, DetailPhotoEditActivity.class);
		assertEquals(photo.getPath(), edit.getIntent().getStringArrayListExtra("pics").get(0));
	}

	@Test
	public void pickedPhotosComeNewestFirstAndThoseWithoutADateAhead() throws Exception {
		startedApp();
		File old = File.createTempFile("old", ".jpg"), undated = File.createTempFile("undated", ".jpg"),
				recent = File.createTempFile("recent", ".jpg");
		pictureStore(null, new Object[] { old.getName(), "1", old.getPath(), "1600000000000" },
				new Object[] { undated.getName(), "2", undated.getPath(), null },
				new Object[] { recent.getName(), "3", recent.getPath(), "1700000000000" });
		DetailPhotoSelectActivity select = start(DetailPhotoSelectActivity.class, new Intent());
		GridView grid = (GridView) select.findViewById(R.id.photo_gridview);
		waitUntil("the picture store to be listed", () -> grid.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(null, i, 0);
		}
		click(select, R.id.btn_confirm);
		DetailPhotoEditActivity edit = next(select, DetailPhotoEditActivity.class);
		assertEquals(Arrays.asList(undated.getPath(), recent.getPath(), old.getPath()), edit.getIntent().getStringArrayListExtra("pics"));
	}

	@Test
	public void aPhotoReturnedWithDataIsCroppedAndListed() throws Exception {
		DetailTakePhotoActivity take = startedApp();
		Intent camera = takePicture(take);
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK,
				new Intent().setData((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		Intent crop = shadowOf(take).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(take).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		assertEquals(1, ((GridView) take.findViewById(R.id.img_gridview)).getAdapter().getCount());
	}
}
