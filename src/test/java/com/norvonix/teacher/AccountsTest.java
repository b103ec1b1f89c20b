/*
 * Tests the teacher's profile screen and the guardian accounts screen against the school server,
 * reading the server's own state by reflection (its accounts, students, guardians and picUrl
 * fields). Photos are produced by answerCamera or by the pictureStore provider. They pass through
 * ImageOperationActivity, the optional album and image grids, and ClipImageActivity. returnResult
 * then hands each result back one screen at a time, innermost first. A restart is simulated by
 * clearing the UserDataManager singleton and launching LoadingActivity with a remembered login, so
 * every check after a restart reads what the app stored.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.norvonix.teacher.activity.AlbumGridActivity;
import com.norvonix.teacher.activity.DetailSettingAccountinfoActivity;
import com.norvonix.teacher.activity.DetailTeacherActivity;
import com.norvonix.teacher.activity.ImageGridActivity;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.MainSettingActivity;
import com.norvonix.teacher.activity.NewAccountActivity;
import com.norvonix.teacher.activity.image.ClipImageActivity;
import com.norvonix.teacher.activity.image.ImageOperationActivity;
import com.norvonix.teacher.common.util.Macro;
import com.norvonix.teacher.manager.UserDataManager;
import com.norvonix.teacher.model.GuardianBean;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J38 a teacher's own profile, J37 the guardian accounts of the first guardian 陈妈妈 (child 101); the
 * photos come from the host's camera and picture store.
 */
public class AccountsTest extends AppTestCase {

	/** Logs in remembered (or, for null, relaunches the app as a new process) and opens a settings entry. */
	private <T extends Activity> T entry(String account, String entry, Class<T> screen) throws Exception {
		MainSettingActivity settings;
		// A non-null account logs in with remember set. A later null call can then rely on that
		// stored login when it relaunches the app.
		if (account != null) {
			settings = settingsTab(account, true);
		} else {
			// Without the singleton the app has to rebuild its user from stored data, as a fresh
			// process would.
			setStatic(UserDataManager.class, "instance", null);
			MainDynamicActivity home = next(start(LoadingActivity.class, new Intent()), MainDynamicActivity.class);
			click(home, R.id.img_settings);
			settings = next(home, MainSettingActivity.class);
		}
		clickText(settings, entry);
		return next(settings, screen);
	}

	private DetailSettingAccountinfoActivity guardians(String account) throws Exception {
		// Role 3 stays in effect for the rest of the test; startServer sets role 2 again before
		// the next test.
		setRole(3);
		DetailSettingAccountinfoActivity screen = entry(account, "账号信息", DetailSettingAccountinfoActivity.class);
		// The adapter is only set once the guardian list has arrived, so a non-null adapter marks
		// the server's answer.
		waitUntil("the guardians", () -> list(screen).getAdapter() != null);
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.add_account_list);
	}

	private static GuardianBean row(Activity screen, int position) {
		return (GuardianBean) list(screen).getAdapter().getItem(position);
	}

	private Object account(String no) throws Exception {
		// Linear search over the server's accounts map, matching on the no field. It returns null
		// when no account has that number.
		for (Object a : ((Map<?, ?>) field(server, "accounts")).values()) {
			if (no.equals(field(a, "no"))) {
				return a;
			}
		}
		return null;
	}

	private List<?> guardiansOf101() throws Exception {
		// The students map is keyed by Long, so the key must be 101L; an Integer 101 would find
		// nothing.
		return (List<?>) field(((Map<?, ?>) field(server, "students")).get(101L), "guardians");
	}

	/** The view shows the picture that UIL loaded from url. */
	private static boolean shows(ImageView view, String url) {
		// True only when the shown bitmap is among those UIL cached in memory for that exact url.
		// A layout default, or a picture loaded from another url, does not count.
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && MemoryCacheUtils
				.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) d).getBitmap());
	}

	/** The host's camera writes its photo where the picker asked; the photo is cropped and returned. */
	private static void takePhoto(Activity screen, int photoView) throws Exception {
		// The steps must run in this order: the picker opens, its take button starts the camera
		// intent, the camera writes a 640 by 480 JPEG where the intent asked, and the result goes
		// back to the picker. The picker then opens the clip screen, whose OK finishes it.
		click(screen, photoView);
		ImageOperationActivity operation = next(screen, ImageOperationActivity.class);
		click(operation, R.id.operation_image_take);
		Intent camera = answerCamera(shadowOf(operation).getNextStartedActivity(), 640, 480);
		shadowOf(operation).receiveResult(camera, Activity.RESULT_OK, null);
		ClipImageActivity clip = next(operation, ClipImageActivity.class);
		click(clip, R.id.clip_image_ok);
		// Results travel back innermost first. Each returnResult also checks that the inner screen
		// has finished.
		returnResult(operation, clip);
		returnResult(screen, operation);
	}

	private static void save(DetailSettingAccountinfoActivity screen, NewAccountActivity edit) throws Exception {
		click(edit, R.id.add_account_btn);
		// The edit screen finishes only after the save succeeds, so its finishing marks the
		// server's acknowledgement.
		waitUntil("the guardian to be saved", () -> edit.isFinishing());
		assertEquals(edit.getString(R.string.add_account_success), lastToast());
		// Dropping the adapter makes the wait below pass only after a refetch. Otherwise the old
		// adapter would satisfy it at once.
		list(screen).setAdapter(null);
		returnResult(screen, edit);
		waitUntil("the guardians to be fetched again", () -> list(screen).getAdapter() != null);
	}

	@Test
	public void aTeachersPhotoFromTheCameraShowsAlsoAfterARestart() throws Exception {
		DetailTeacherActivity profile = entry("13800000001", "教师资料", DetailTeacherActivity.class);
		assertEquals("王老师", text(profile, R.id.accoutinfo_pic_name));
		assertEquals("老师", text(profile, R.id.accoutinfo_sex_value));
		assertEquals("13800000001", text(profile, R.id.accoutinfo_account_value));
		assertEquals("阳光幼儿园", text(profile, R.id.accoutinfo_school_value));
		assertEquals("大一班", text(profile, R.id.accoutinfo_class_value));
		ImageView photo = (ImageView) profile.findViewById(R.id.accoutinfo_pic_info);
		// The seeded url is captured before the change so it can be checked while the photo loads.
		String seeded = UserDataManager.getInstance().getUser().picture_url;
		waitUntil("the photo to show", () -> shows(photo, seeded));

		takePhoto(profile, R.id.accoutinfo_pic_info);
		waitUntil("the photo to be linked", () -> "头像修改成功".equals(lastToast()));
		// The new url is read from the server's own account record. The app's user must hold the
		// same url.
		String url = (String) field(account("13800000001"), "picUrl");
		assertEquals(url, UserDataManager.getInstance().getUser().picture_url);
		// The view must show the very bitmap kept on the user object, not a copy loaded again.
		assertSame(UserDataManager.getInstance().getUser().bitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());

		// A null account relaunches the app, so the photo must come back from stored data under
		// the new url.
		ImageView again = (ImageView) entry(null, "教师资料", DetailTeacherActivity.class).findViewById(R.id.accoutinfo_pic_info);
		waitUntil("the new photo to show", () -> shows(again, url));
	}

	@Test
	public void anErrorReplyToTheTeachersPhotoUploadIsShownAsAFailure() throws Exception {
		DetailTeacherActivity profile = entry("13800000001", "教师资料", DetailTeacherActivity.class);
		// Macro.uploadUrl is static and outlives the test, so it is saved here and restored in
		// finally even if the wait fails.
		String upload = Macro.uploadUrl;
		// The server refuses the upload; its error reply, like any, has a code and a text but no target.
		Macro.uploadUrl = Macro.getApiUrl() + "phone/forget_password.do";
		try {
			takePhoto(profile, R.id.accoutinfo_pic_info);
			waitUntil("the failure to be shown", () -> "上传头像失败".equals(lastToast()));
		} finally {
			Macro.uploadUrl = upload;
		}
	}

	@Test
	public void thePickerReturnsARecordedVideoAndAPhotoTakenWhileItWasRecreated() throws Exception {
		// Any operate_type other than the three named ones shows every button.
		ImageOperationActivity video = start(ImageOperationActivity.class, new Intent().putExtra("operate_type", 3));
		click(video, R.id.operation_video_take);
		Intent camera = shadowOf(video).getNextStartedActivity();
		// The video button must start a video capture rather than an image capture.
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		shadowOf(video).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("file://" + ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
				shadowOf(video).getResultIntent().getStringArrayListExtra("select_images").get(0));

		// Built directly rather than through start() so that recreate() is available. It is not
		// added to screens, so stopServer does not close it.
		ActivityController<ImageOperationActivity> photo = Robolectric.buildActivity(ImageOperationActivity.class,
				new Intent().putExtra("operate_type", Constants.TYPE_OPERATE_HEAD)).setup();
		click(photo.get(), R.id.operation_image_take);
		camera = answerCamera(shadowOf(photo.get()).getNextStartedActivity(), 640, 480);
		// The system recreates the picker while the camera app is open.
		shadowOf(photo.recreate().get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
				shadowOf(photo.get()).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void theChildsGuardiansShowAndItsPhotoFromThePictureStoreStaysAfterARestart() throws Exception {
		// A real 640 by 480 JPEG is needed because the grid and clip screens read the file named
		// in the DATA column.
		File photo = File.createTempFile("photo", ".jpg");
		writeJpeg(photo, 640, 480);
		// The single seeded row's values follow the column order given here: id 7, path, name,
		// size, modified time.
		pictureStore(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED },
				new Object[] { 7, photo.getPath(), photo.getName(), photo.length(), 1700000000L });
		DetailSettingAccountinfoActivity screen = guardians("13900000001");
		assertEquals("陈小明", text(screen, R.id.baby_name));
		assertEquals("阳光幼儿园---大一班", text(screen, R.id.school_class));
		assertEquals("陈妈妈", text(screen, R.id.user_name_txt));
		assertEquals("妈妈", text(screen, R.id.role_txt));
		assertEquals("13900000001", text(screen, R.id.phone_txt));
		// The list holds only the other guardian; the logged-in guardian is shown in the header
		// views above it.
		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals("陈奶奶", row(screen, 0).account_name);
		Object child = ((Map<?, ?>) field(server, "students")).get(101L);
		String seeded = (String) field(child, "picUrl");
		waitUntil("the child's photo to show", () -> shows((ImageView) screen.findViewById(R.id.photo_view), seeded));

		click(screen, R.id.photo_view);
		ImageOperationActivity operation = next(screen, ImageOperationActivity.class);
		click(operation, R.id.operation_image);
		AlbumGridActivity albums = next(operation, AlbumGridActivity.class);
		GridView grid = (GridView) albums.findViewById(R.id.grid_view);
		waitUntil("the picture store to be listed", () -> grid.getAdapter() != null);
		// Opens the first album, which holds the single seeded picture.
		grid.performItemClick(null, 0, 0);
		ImageGridActivity images = next(albums, ImageGridActivity.class);
		// Confirming with nothing selected must only toast and stay on the grid.
		click(images, R.id.setting_image_grid_sure);
		assertEquals("请选择一张图片", lastToast());
		((GridView) images.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
		ClipImageActivity clip = next(images, ClipImageActivity.class);
		click(clip, R.id.clip_image_ok);
		returnResult(images, clip);
		returnResult(albums, images);
		returnResult(operation, albums);
		returnResult(screen, operation);
		// The child's url on the server changes only once the upload and the link have both
		// succeeded.
		waitUntil("the child's photo to be linked", () -> !seeded.equals(field(child, "picUrl")));
		String url = (String) field(child, "picUrl");
		// The app's cached student record must carry the same url as the server.
		assertEquals(url, UserDataManager.getInstance().getStudentiterm().picture_url);

		// Relaunches with the remembered login and reopens the screen, so the new photo has to
		// come from stored data.
		ImageView head = (ImageView) guardians(null).findViewById(R.id.photo_view);
		waitUntil("the child's new photo to show", () -> shows(head, url));
	}

	@Test
	public void theFirstGuardianAddsAGuardianWithPhotoAndPermission() throws Exception {
		DetailSettingAccountinfoActivity screen = guardians("13900000001");
		click(screen, R.id.add_account_btn);
		NewAccountActivity add = next(screen, NewAccountActivity.class);
		type(add, R.id.text_edit_name, "陈爸爸");
		type(add, R.id.text_edit_relation, "爸爸");
		type(add, R.id.text_edit_phone, "13900000005");
		// takePhoto returns once the results are handed back, so the upload is already in flight
		// while the server's monitor is held. This makes the visible progress view a fixed state
		// rather than a race.
		synchronized (server) { // the server answers the upload only after this block
			takePhoto(add, R.id.add_image_head);
			assertEquals(View.VISIBLE, add.findViewById(R.id.layout_progress).getVisibility());
		}
		// The progress view goes away once the upload reply has been handled.
		answered("the photo to be uploaded", add);
		// A non-zero headfileId shows the upload reply's file id was kept for the save.
		assertTrue((Long) field(add, "headfileId") != 0);
		// Sets the new guardian's permission, which the checks below find as inout.
		click(add, R.id.enable_img);
		save(screen, add);

		assertEquals(2, list(screen).getAdapter().getCount());
		GuardianBean added = row(screen, 1);
		assertEquals("陈爸爸", added.account_name);
		assertEquals("爸爸", added.relation);
		assertTrue(added.inout);
		Object account = account("13900000005");
		assertTrue(guardiansOf101().contains(field(account, "id")));
		assertEquals(true, field(account, "inout"));
		// The saved account must reference exactly the file id the upload returned.
		assertEquals(field(add, "headfileId"), field(account, "picId"));
	}

	@Test
	public void editingAGuardianChangesWhatIsShownAndSavingUntouchedKeepsThePermission() throws Exception {
		DetailSettingAccountinfoActivity screen = guardians("13900000001");
		// Position 0 is the only other guardian; this ListView has no header row.
		list(screen).performItemClick(null, 0, 0);
		NewAccountActivity edit = next(screen, NewAccountActivity.class);
		assertEquals("陈奶奶", text(edit, R.id.text_edit_name));
		assertEquals("13900000003", text(edit, R.id.text_edit_phone));
		type(edit, R.id.text_edit_relation, "外婆");
		click(edit, R.id.enable_img);
		save(screen, edit);
		assertEquals("外婆", row(screen, 0).relation);
		assertTrue(row(screen, 0).inout);

		// Reopens the same guardian and saves without touching anything. The stored permission
		// must not be toggled off.
		list(screen).performItemClick(null, 0, 0);
		save(screen, next(screen, NewAccountActivity.class));
		assertTrue(row(screen, 0).inout);
		Object grandma = account("13900000003");
		assertEquals("外婆", field(grandma, "relation"));
		assertEquals(true, field(grandma, "inout"));
	}

	@Test
	public void aLongPressDeletesAGuardian() throws Exception {
		ListView list = list(guardians("13900000001"));
		// The listener is called directly with no row view; only the position is needed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the confirm button's handler, which removes the row locally at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		// The server's removal happens later on a worker thread, so it is waited for.
		waitUntil("the guardian to be removed", () -> guardiansOf101().size() == 1);
		// Only the first guardian, id 21, remains linked to the child.
		assertEquals(21L, guardiansOf101().get(0));
	}

	@Test
	public void aRefusedUploadOfTheChildsPhotoIsReported() throws Exception {
		DetailSettingAccountinfoActivity screen = guardians("13900000001");
		((HttpServer) field(server, "http")).createContext("/phone/upload.do", ex -> {
			byte[] reply = "{\"code\":2,\"text\":\"没有上传文件\"}".getBytes("UTF-8");
			// The content length is the byte count of the UTF-8 reply, not its character count.
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		takePhoto(screen, R.id.photo_view);
		waitUntil("the failure to be shown", () -> "上传头像失败".equals(lastToast()));
	}

	@Test
	public void emptyNameEmptyRelationAWrongPhoneAndANetworkErrorShowTheirMessages() throws Exception {
		DetailSettingAccountinfoActivity screen = guardians("13900000001");
		click(screen, R.id.add_account_btn);
		NewAccountActivity add = next(screen, NewAccountActivity.class);
		type(add, R.id.text_edit_relation, "爸爸");
		type(add, R.id.text_edit_phone, "13900000005");
		// Validation runs name first, then relation, then phone; each failing field stops the save
		// with its own toast.
		click(add, R.id.add_account_btn);
		assertEquals("姓名不能够为空", lastToast());
		type(add, R.id.text_edit_name, "陈爸爸");
		type(add, R.id.text_edit_relation, "");
		click(add, R.id.add_account_btn);
		assertEquals("关系未填写", lastToast());
		type(add, R.id.text_edit_relation, "爸爸");
		// Ten digits, one short, must be refused.
		type(add, R.id.text_edit_phone, "1390000000");
		click(add, R.id.add_account_btn);
		assertEquals("电话号码错误", lastToast());
		// None of the refused attempts reached the server, so the child still has its two
		// guardians.
		assertEquals(2, guardiansOf101().size());

		// With the server stopped, the next valid submit fails on the network.
		server.stop();
		type(add, R.id.text_edit_phone, "13900000005");
		click(add, R.id.add_account_btn);
		waitUntil("the network error", () -> add.getString(R.string.net_error).equals(lastToast()));
		// The progress view must be hidden again after the failure.
		assertEquals(View.GONE, add.findViewById(R.id.layout_progress).getVisibility());
	}
}
