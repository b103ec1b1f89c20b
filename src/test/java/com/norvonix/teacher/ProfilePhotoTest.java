package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.norvonix.teacher.activity.AlbumGridActivity;
import com.norvonix.teacher.activity.DetailTeacherActivity;
import com.norvonix.teacher.activity.ImageGridActivity;
import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainSettingActivity;
import com.norvonix.teacher.activity.image.ClipImageActivity;
import com.norvonix.teacher.activity.image.ImageOperationActivity;
import com.norvonix.teacher.manager.UserDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** J38: a teacher's own profile and replacing its photo from the host's camera or picture store. */
public class ProfilePhotoTest extends AppTestCase {

	private DetailTeacherActivity profile(boolean login) throws Exception {
		MainDynamicActivity home;
		if (login) {
			Login screen = Robolectric.buildActivity(Login.class).setup().get();
			type(screen, R.id.login_user_edit, "13800000001");
			type(screen, R.id.login_passwd_edit, "123456");
			((CheckBox) screen.findViewById(R.id.remember_pwd)).setChecked(true);
			click(screen, R.id.login_login_btn);
			home = next(screen, MainDynamicActivity.class);
		} else {
			home = next(start(LoadingActivity.class, new Intent()), MainDynamicActivity.class);
		}
		click(home, R.id.img_settings);
		MainSettingActivity settings = next(home, MainSettingActivity.class);
		clickText(settings, "教师资料");
		return next(settings, DetailTeacherActivity.class);
	}

	/** Hands a finished screen's result to the screen that started it, as the host does. */
	private static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The view shows the picture UIL loaded from url. */
	private static boolean shows(ImageView view, String url) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && MemoryCacheUtils
				.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) d).getBitmap());
	}

	@Test
	public void aPhotoFromTheCameraBecomesTheProfilePhotoAlsoAfterARestart() throws Exception {
		DetailTeacherActivity profile = profile(true);
		assertEquals("王老师", text(profile, R.id.accoutinfo_pic_name));
		assertEquals("老师", text(profile, R.id.accoutinfo_sex_value));
		assertEquals("13800000001", text(profile, R.id.accoutinfo_account_value));
		assertEquals("阳光幼儿园", text(profile, R.id.accoutinfo_school_value));
		assertEquals("大一班", text(profile, R.id.accoutinfo_class_value));
		ImageView photo = (ImageView) profile.findViewById(R.id.accoutinfo_pic_info);
		String seeded = UserDataManager.getInstance().getUser().picture_url;
		waitUntil("the photo to show", () -> shows(photo, seeded));

		click(profile, R.id.accoutinfo_pic_info);
		ImageOperationActivity operation = next(profile, ImageOperationActivity.class);
		click(operation, R.id.operation_image_take);
		Intent camera = shadowOf(operation).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		FileOutputStream file = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		shadowOf(operation).receiveResult(camera, Activity.RESULT_OK, null);
		ClipImageActivity clip = next(operation, ClipImageActivity.class);
		click(clip, R.id.clip_image_ok);
		returnResult(operation, clip);
		returnResult(profile, operation);
		waitUntil("the photo to be linked", () -> "头像修改成功".equals(lastToast()));

		Map<?, ?> accounts = (Map<?, ?>) field(server, "accounts");
		String url = (String) field(accounts.get(1L), "picUrl");
		assertEquals(url, UserDataManager.getInstance().getUser().picture_url);
		assertSame(UserDataManager.getInstance().getUser().bitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());

		setStatic(UserDataManager.class, "instance", null);
		DetailTeacherActivity again = profile(false);
		ImageView head = (ImageView) again.findViewById(R.id.accoutinfo_pic_info);
		waitUntil("the new photo to show", () -> shows(head, url));
	}

	@Test
	public void thePictureStoreWithNothingChosenShowsItsMessage() throws Exception {
		final File photo = File.createTempFile("photo", ".jpg");
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED });
				cursor.addRow(new Object[] { 7, photo.getPath(), photo.getName(), photo.length(), 1700000000L });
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
		DetailTeacherActivity profile = profile(true);
		click(profile, R.id.accoutinfo_pic_info);
		ImageOperationActivity operation = next(profile, ImageOperationActivity.class);
		click(operation, R.id.operation_image);
		AlbumGridActivity albums = next(operation, AlbumGridActivity.class);
		GridView grid = (GridView) albums.findViewById(R.id.grid_view);
		waitUntil("the picture store to be listed", () -> grid.getAdapter() != null);
		grid.performItemClick(null, 0, 0);
		ImageGridActivity images = next(albums, ImageGridActivity.class);
		click(images, R.id.setting_image_grid_sure);
		assertEquals("请选择一张图片", lastToast());
	}
}
