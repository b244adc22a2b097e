package zalvoza.zonuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.example.jhf.FourFragment;
import com.example.jhf.IndexActivity;
import com.example.jhf.OneFragment;
import com.example.jhf.ThreeFragment;
import com.example.jhf.TwoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The bottom menu of IndexActivity switches between the four tabs. */
public class IndexTabsTest extends AppTest {

	@Test
	public void eachTabShowsItsFragmentAndHidesTheOthers() {
		IndexActivity index = logIn(PARENT, PASSWORD);
		int[] buttons = { R.id.bjkj, R.id.xydt, R.id.grzx, R.id.homepages };
		Class<?>[] tabs = { TwoFragment.class, ThreeFragment.class, FourFragment.class, OneFragment.class };
		String[] shows = { "班级博客", "校园电视台", "个人资料", "学校概况" };
		for (int i = 0; i < buttons.length; i++) {
			index.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			int visible = 0;
			for (Fragment fragment : index.getSupportFragmentManager().getFragments()) {
				if (fragment.isVisible()) {
					visible++;
					assertEquals(tabs[i], fragment.getClass());
					assertTrue(texts(fragment.getView()).contains(shows[i]));
				}
			}
			assertEquals(1, visible);
		}
		assertFalse(index.isFinishing());
	}

	@Test
	public void recreatedIndexKeepsOneCopyOfEachTabAndShowsOnlyHome() {
		ActivityController<IndexActivity> controller = Robolectric
				.buildActivity(IndexActivity.class, loggedIn(PARENT, PASSWORD)).setup();
		tap(controller.get().findViewById(R.id.bjkj));
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		int visible = 0;
		for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
			visible += fragment.isVisible() ? 1 : 0;
		}
		assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
		assertEquals(1, visible);
		assertTrue(texts(controller.get().getWindow().getDecorView()).contains("学校概况"));
	}
}
