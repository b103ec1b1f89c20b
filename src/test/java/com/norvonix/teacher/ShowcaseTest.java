package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.norvonix.teacher.activity.DetailPhotoEditActivity;
import com.norvonix.teacher.activity.DetailPhotoSelectActivity;
import com.norvonix.teacher.activity.DetailTakePhotoActivity;
import com.norvonix.teacher.activity.Login;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** School showcase: photos from the host's camera get a description and are uploaded with it. */
public class ShowcaseTest extends AppTestCase {

	private DetailTakePhotoActivity startedApp() throws Exception {
		next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), Login.class);
		return start(DetailTakePhotoActivity.class, new Intent());
	}

	/** Answers the camera as the host does: the picture is written where the app asked. */
	private Intent takePicture(DetailTakePhotoActivity take) throws Exception {
		click(take, R.id.layout_add);
		Intent camera = shadowOf(take).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream file = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		return camera;
	}

	@Test
	public void aPhotoTakenIsUploadedWithItsDescription() throws Exception {
		DetailTakePhotoActivity take = startedApp();
		shadowOf(take).receiveResult(takePicture(take), Activity.RESULT_OK, null);
		click(take, R.id.btn_next);
		DetailPhotoEditActivity edit = next(take, DetailPhotoEditActivity.class);
		type(edit, R.id.edit_add_desc, "运动会");
		click(edit, R.id.btn_send);
		waitUntil("the upload to end the flow", () -> edit.isFinishing());
		assertEquals(edit.getString(R.string.bbshow_all_success), lastToast());

		Field pictures = server.getClass().getDeclaredField("pictures");
		pictures.setAccessible(true);
		boolean stored = false;
		for (Object picture : ((Map<?, ?>) pictures.get(server)).values()) {
			Field desc = picture.getClass().getDeclaredField("desc");
			desc.setAccessible(true);
			stored |= "运动会".equals(desc.get(picture));
		}
		assertTrue(stored);
	}

	@Test
	public void photosPickedFromTheHostsPictureStoreReachTheEditScreen() throws Exception {
		startedApp();
		final File photo = File.createTempFile("photo", ".jpg");
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[] { photo.getName(), "7", photo.getPath(), "1700000000000" });
				return cursor;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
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
