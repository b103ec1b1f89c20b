/*
 * Walks a teacher through posting to the class space. The teacher logs in, opens the class space
 * and reaches RecordActivity. Photos are then picked through the album and image grids or taken
 * with the camera. The sent post is checked in the class space list and its pictures on the
 * server. photos puts small real JPEG files under DCIM/Camera into the picture store, and
 * ShadowStatFs sets the free space reported for FileMgr.parentPath. The fields carry screens
 * between helpers: openRecord sets space and pick sets albums, so confirm and send must come after
 * them.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.norvonix.teacher.activity.AlbumGridActivity;
import com.norvonix.teacher.activity.ImageGridActivity;
import com.norvonix.teacher.activity.ImagePagerActivity;
import com.norvonix.teacher.activity.ListClassspaceOrStudentShowActivity;
import com.norvonix.teacher.activity.Login;
import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.MainDynamicActivity;
import com.norvonix.teacher.activity.RecordActivity;
import com.norvonix.teacher.common.file.FileMgr;
import com.norvonix.teacher.model.DynamicItem;
import com.norvonix.teacher.view.NineGridView;
import com.norvonix.teacher.view.ShowView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;

/** J23: a post with text and pictures from the phone's albums or its camera, and its checks. */
public class RecordTest extends AppTestCase {

	/** Puts n photos into the phone's Camera album. */
	private static void photos(Activity a, int n) throws Exception {
		// Sets up the picture store with the columns that each insert below fills.
		pictureStore(new String[] { Media._ID, Media.DATA, Media.DISPLAY_NAME, Media.SIZE, Media.DATE_MODIFIED, Media.MIME_TYPE });
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		for (int i = 1; i <= n; i++) {
			File f = new File(dir, "IMG_" + i + ".jpg");
			// Each photo is a real 64 by 48 JPEG on disk, so the app can open and scale it.
			writeJpeg(f, 64, 48);
			ContentValues v = new ContentValues();
			v.put(Media.DATA, f.getAbsolutePath());
			v.put(Media.DISPLAY_NAME, f.getName());
			v.put(Media.SIZE, f.length());
			// Each index gets a later modified time, so IMG_n is the newest of the photos added.
			v.put(Media.DATE_MODIFIED, 1700000000L + i);
			v.put(Media.MIME_TYPE, "image/jpeg");
			a.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	private ListClassspaceOrStudentShowActivity space;
	private AlbumGridActivity albums;

	/** A teacher starts the app, opens the class space and taps "发布活动". */
	private RecordActivity openRecord() throws Exception {
		Login login = next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), Login.class);
		// The phone's storage has room for the scaled pictures.
		ShadowStatFs.registerStats(FileMgr.parentPath, 100000, 50000, 50000);
		type(login, R.id.login_user_edit, "13800000001");
		type(login, R.id.login_passwd_edit, "123456");
		click(login, R.id.login_login_btn);
		next(login, MainDynamicActivity.class);
		// Started directly, since the class space is reached from its own tab rather than from the
		// home feed.
		MainClassSpaceActivity home = start(MainClassSpaceActivity.class, new Intent());
		click(home, R.id.image_class_space);
		space = next(home, ListClassspaceOrStudentShowActivity.class);
		click(space, R.id.public_head_in);
		return next(space, RecordActivity.class);
	}

	private static View cell(Activity a, int position) {
		// getChildAt returns null until the grid has children, which is what the waits below test
		// for.
		return laidOut(a, R.id.grid_view).getChildAt(position);
	}

	/** Picks the first n photos of the Camera album: record → albums → album grid → sure. */
	private ImageGridActivity pick(RecordActivity record, int n) throws Exception {
		click(record, R.id.btn_record_photo);
		albums = next(record, AlbumGridActivity.class);
		waitUntil("the albums", () -> cell(albums, 0) != null);
		assertEquals("Camera", ((TextView) cell(albums, 0).findViewById(R.id.item_photo_textview_name)).getText());
		AbsListView grid = (AbsListView) albums.findViewById(R.id.grid_view);
		// The click passes the cell as its view, since the grid's handler may read its row from
		// it.
		grid.performItemClick(cell(albums, 0), 0, 0);
		ImageGridActivity images = next(albums, ImageGridActivity.class);
		for (int i = 0; i < n; i++) {
			// Checks the first n cells in order. With n = 0 nothing is checked.
			cell(images, i).findViewById(R.id.item_photo_checkbox).performClick();
		}
		return images;
	}

	/** Confirms the photos checked in the album grid and goes back to the post with them. */
	private void confirm(RecordActivity record, ImageGridActivity images) throws Exception {
		// Results are returned in the order the screens close: the image grid to the albums, then
		// the albums to the record.
		click(images, R.id.setting_image_grid_sure);
		returnResult(albums, images);
		returnResult(record, albums);
	}

	/** Taps the camera button and answers as the host's camera app does: the photo at EXTRA_OUTPUT. */
	private static void takePhoto(RecordActivity record) throws Exception {
		click(record, R.id.btn_record_camera);
		// Writes a 64 by 48 photo where the camera intent asked, and returns the intent for the
		// result.
		Intent camera = answerCamera(shadowOf(record).getNextStartedActivity(), 64, 48);
		shadowOf(record).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The row of the newest post in the class space. */
	private ShowView firstPost() {
		// Child 1 is the newest post, because the list's header takes child 0. It is null while
		// the list has not laid it out.
		View v = laidOut(space, R.id.listview_class_show).getChildAt(1);
		return v == null ? null : (ShowView) v.findViewById(R.id.item_babyshow_showview);
	}

	private static int picked(RecordActivity record) {
		NineGridView grid = (NineGridView) record.findViewById(R.id.addview_record);
		int n = 0;
		// Counts only visible slots, so hidden empty cells in the nine-grid do not count as
		// pictures.
		for (int i = 0; i < grid.getChildCount(); i++) {
			n += grid.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	private static int serverStatus(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		int status = c.getResponseCode();
		// Reading a byte checks that the server sent a body, not only a status.
		assertTrue(c.getInputStream().read() >= 0);
		return status;
	}

	@Test
	public void teacherPostsTextWithAlbumAndCameraPicturesToTheClassSpace() throws Exception {
		final RecordActivity record = openRecord();
		photos(record, 3);
		type(record, R.id.edittext_record, "秋游照片");
		ImageGridActivity images = pick(record, 2);
		((AbsListView) images.findViewById(R.id.grid_view)).performItemClick(cell(images, 1), 1, 0);
		ImagePagerActivity preview = next(images, ImagePagerActivity.class);
		assertEquals(1, ((android.support.v4.view.ViewPager) preview.findViewById(R.id.pager)).getCurrentItem());
		confirm(record, images);
		takePhoto(record);
		// Two from the album plus one from the camera makes three.
		assertEquals(3, picked(record));

		send(record, "秋游照片");
		assertEquals(3, firstPost().images.getChildCount());
		// The post's content is a comma-separated list of picture URLs, and each must be served
		// with status 200.
		for (String url : ((DynamicItem) laidOut(space, R.id.listview_class_show).getAdapter().getItem(1)).content.split(",")) {
			assertEquals(200, serverStatus(url));
		}
	}

	/** Sends the post and waits until the class space shows it first. */
	private void send(RecordActivity record, String title) throws Exception {
		click(record, R.id.public_head_in);
		waitUntil("the post sent", () -> record.isFinishing());
		// Hands the record's result to the class space, which then shows the new post.
		returnResult(space, record);
		waitUntil("the new post in the class space", () -> {
			ShowView r = firstPost();
			return r != null && text(r, R.id.item_babyshow_title).equals(title);
		});
	}

	@Test
	public void aDamagedPictureAndAPhoneWithoutRoomForCopiesStillPostEveryPicture() throws Exception {
		final RecordActivity record = openRecord();
		photos(record, 2);
		type(record, R.id.edittext_record, "运动会");
		ImageGridActivity images = pick(record, 2);
		confirm(record, images);
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		// The phone can no longer decode one picture, and has no room left for copies.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// IMG_1 is overwritten after it was picked, so the file the post later reads is no longer
		// a picture.
		Files.write(new File(dir, "IMG_1.jpg").toPath(), "no picture".getBytes());
		// Leaves a single free block, so scaled copies cannot be stored.
		ShadowStatFs.registerStats(FileMgr.parentPath, 100000, 1, 1);

		send(record, "运动会");
		// Both pictures are still in the post.
		assertEquals(2, firstPost().images.getChildCount());
	}

	@Test
	public void theAlbumsCloseWhatTheyReadFromThePictureStore() throws Exception {
		// A bare activity is enough here, because only its content resolver is used to fill the
		// store.
		photos(Robolectric.buildActivity(Activity.class).get(), 1);
		ContentProvider store = ShadowContentResolver.getProvider(Media.EXTERNAL_CONTENT_URI);
		List<Cursor> read = new ArrayList<Cursor>();
		// Replaces the picture store with a wrapper that forwards queries and keeps every cursor
		// it hands out.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] asked, String selection, String[] args, String order) {
				Cursor c = store.query(uri, asked, selection, args, order);
				read.add(c);
				return c;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues v) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		AlbumGridActivity albums = start(AlbumGridActivity.class, new Intent().putExtra("operate_type", Constants.TYPE_OPERATE_PIC));
		waitUntil("the albums", () -> cell(albums, 0) != null);
		// The first cursor the albums read is closed by the time they are shown.
		assertTrue(read.get(0).isClosed());
	}

	@Test
	public void emptyPostsAndPicturesPastTheLimitShowTheirMessagesAndARemovedPictureFreesItsSlot() throws Exception {
		RecordActivity record = openRecord();
		// An empty post is refused with toast_show_notnull, and the progress view stays gone.
		click(record, R.id.public_head_in);
		assertEquals(record.getString(R.string.toast_show_notnull), lastToast());
		assertEquals(View.GONE, record.findViewById(R.id.progress_record_create).getVisibility());

		photos(record, 10);
		// Confirming with nothing checked is refused with 请选择一张图片.
		ImageGridActivity images = pick(record, 0);
		click(images, R.id.setting_image_grid_sure);
		assertEquals("请选择一张图片", lastToast());
		// Backs out of both screens, passing their results on, so the record still holds no
		// picture.
		images.onBackPressed();
		returnResult(albums, images);
		albums.onBackPressed();
		returnResult(record, albums);
		assertEquals(0, picked(record));
		// Ten photos are clicked but the tenth is refused, which leaves nine.
		images = pick(record, 10);
		assertEquals("最多只能选择9个", lastToast());
		confirm(record, images);
		assertEquals(9, picked(record));
		// With nine pictures, both the album and camera buttons are refused, and no screen starts.
		click(record, R.id.btn_record_photo);
		assertEquals(record.getString(R.string.toast_max_pic), lastToast());
		click(record, R.id.btn_record_camera);
		assertEquals(record.getString(R.string.toast_max_pic), lastToast());
		assertNull(shadowOf(record).getNextStartedActivity());

		// Removing a picture gives its slot back: the album opens again and takes one more.
		((ViewGroup) ((ViewGroup) record.findViewById(R.id.addview_record)).getChildAt(0)).getChildAt(1).performClick();
		// Removing a picture leaves eight.
		assertEquals(8, picked(record));
		images = pick(record, 2);
		// Only 9 − 8 = 1 more fits, so the second check is refused with 最多只能选择1个.
		assertEquals("最多只能选择1个", lastToast());
	}
}
