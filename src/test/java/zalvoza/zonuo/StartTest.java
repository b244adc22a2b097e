package zalvoza.zonuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.jhf.GuideActivity;
import com.example.jhf.IndexActivity;
import com.example.jhf.MainActivity;
import com.example.jhf.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The splash screen's choice of the next screen, and the first-run guide. */
public class StartTest extends AppTest {

	/** Starts the app, lets the splash animation end and returns the screen it opens. */
	private static Intent start() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsGuideWhoseLastPageOpensLoginAndIsSkippedNextStart() {
		Intent next = start();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
		View button = guide.findViewById(R.id.btn_start);
		assertEquals(3, pages.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			pages.setCurrentItem(page);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page == 2 ? View.VISIBLE : View.GONE, button.getVisibility());
		}
		button.performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());

		assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void savedLoginStartsAtIndex() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("is_guide_show", true).commit();
		// 上次登录留下的帐号密码
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("username", PARENT)
				.putString("password", PASSWORD).commit();
		assertEquals(IndexActivity.class.getName(), start().getComponent().getClassName());
	}
}
