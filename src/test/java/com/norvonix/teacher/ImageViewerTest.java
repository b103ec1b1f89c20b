/*
 * Starts the picture viewer with two pictures at a local address. It checks that position 1 shows
 * the second picture's description, that type 7 gives the class-space title, and that the class
 * tab starts the class space.
 */
package com.norvonix.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvonix.teacher.activity.MainClassSpaceActivity;
import com.norvonix.teacher.activity.PubMyImageViewActivity;
import com.norvonix.teacher.model.ImageDetail;

import java.util.ArrayList;

import org.junit.Test;

/** PubMyImageViewActivity: pictures with their descriptions, and its tab bar. */
public class ImageViewerTest extends AppTestCase {

	@Test
	public void theGivenPictureShowsItsDescriptionAndTheTabsWork() throws Exception {
		ArrayList<ImageDetail> pictures = new ArrayList<ImageDetail>();
		for (String describe : new String[] { "春游", "画画" }) {
			ImageDetail picture = new ImageDetail();
			picture.imgUrl = "http://127.0.0.1/none.png";
			picture.describe = describe;
			pictures.add(picture);
		}
		PubMyImageViewActivity viewer = start(PubMyImageViewActivity.class,
				new Intent().putParcelableArrayListExtra("arraylist", pictures).putExtra("position", 1).putExtra("type", 7));
		// The position is zero-based, so index 1 selects the second description, "画画".
		assertEquals("画画", text(viewer, R.id.text_describe));
		assertEquals("班级空间", text(viewer, R.id.public_head_title));

		click(viewer, R.id.img_class);
		assertEquals(MainClassSpaceActivity.class.getName(),
				shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
	}
}
