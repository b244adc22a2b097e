/*
 * Exercises the home tab against the stub server: the banner pager, the list of the three latest
 * notices and the six grid tiles with the list and detail screens behind them. Most list screens
 * are checked with `paging`, which pulls up, down and up again on the refresh listener by
 * reflection and checks that page one stays five rows and that the appended rows come back. Detail
 * pages are checked through the last data loaded into their WebView. `home` and some tests hold
 * the `server` monitor so the stub server's answers wait while taps or pulls happen first.
 * `reseed` restarts the server from an altered copy of its seed.
 */
package zalvoza.zonuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jhf.FlashViewDetail;
import com.example.jhf.IndexActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The home tab's banner, latest notices and its six tiles, against the stub server. */
public class HomeTest extends AppTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bannerShowsTheServedImagesPagesByItselfAndATapShowsThatCarouselsNote() throws Exception {
		IndexActivity index = home();
		// The pager is found inside the banner view by the banner library's own id.
		ViewPager vp = (ViewPager) index.findViewById(R.id.kanner).findViewById(welriro.view.kanner.R.id.vp);
		waitUntil(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 3);
		// the first page draws the image that the server serves for the first carousel
		int served = BitmapFactory.decodeStream(new URL(server.url() + "/files/carousel1.png").openStream()).getPixel(0, 0);
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // Volley hands on images 100 ms late
			View page = shown(vp);
			// The page is drawn into a bitmap at its laid-out size so the loaded image can be read
			// back.
			Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
			page.draw(new Canvas(drawn));
			return drawn.getPixel(page.getWidth() / 2, page.getHeight() / 2) == served;
		});
		// the pages turn every 3 s and the last one wraps to the first
		List<Integer> pages = new ArrayList<Integer>(Arrays.asList(vp.getCurrentItem()));
		// The looper moves in 500 ms steps, at most 30 of them (15 s), and each change of page is
		// recorded until four are seen. At 3 s a page, 0→1→2→0 takes about 9 s.
		for (int k = 0; k < 30 && pages.size() < 4; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			if (vp.getCurrentItem() != pages.get(pages.size() - 1)) {
				pages.add(vp.getCurrentItem());
			}
		}
		assertEquals(Arrays.asList(0, 1, 2, 0), pages);
		// After the wrap, the shown page is item 0, and tapping it starts FlashViewDetail for that
		// carousel.
		tap(shown(vp));
		Intent flash = nextStarted(index);
		assertEquals(FlashViewDetail.class.getName(), flash.getComponent().getClassName());
		waitForPage(Robolectric.buildActivity(FlashViewDetail.class, flash).setup().get(), "春季运动会圆满落幕");
	}

	@Test
	public void noCarouselImagesShowsDemoImageThatStaysAndOpensNothing() throws Exception {
		// An empty carousel array leaves the pager with just the demo image.
		reseed(seed -> seed.putArray("carousel"));
		IndexActivity index = home();
		ViewPager vp = (ViewPager) index.findViewById(R.id.kanner).findViewById(welriro.view.kanner.R.id.vp);
		waitUntil(() -> vp.getAdapter() != null && vp.getChildCount() == 1);
		ImageView demo = (ImageView) vp.getChildAt(0);
		assertEquals(R.drawable.demo_img, shadowOf(demo.getDrawable()).getCreatedFromResId());
		// After 3 s the pager is still on item 0, and a click starts nothing.
		idle(3);
		assertEquals(0, vp.getCurrentItem());
		shown(vp).performClick();
		idle(0);
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	@Test
	public void homeListShowsTheThreeLatestNoticesWithDatesAndOpensOne() {
		IndexActivity index = home();
		ListView home = (ListView) index.findViewById(R.id.LV_home);
		// The test waits for any rows and then asserts exactly three, so a wrong count fails
		// instead of waiting until timeout.
		List<String> rows = waitRows(home, n -> n > 0);
		assertEquals(3, rows.size());
		assertEquals("开学通知 2016-09-20 08:00:00", rows.get(0));
		assertEquals("国庆放假通知 2016-09-14 08:00:00", rows.get(2));
		Activity detail = row(index, home, 1);
		waitForPage(detail, "家长会安排：请家长留意。");
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("家长会安排", "2016-09-17")));
	}

	@Test
	public void schoolOverviewShowsTheSynopsisAndPagesTheHistory() throws Exception {
		IndexActivity index = home();
		Activity broad = tile(index, 0);
		ListView lv = (ListView) broad.findViewById(R.id.lv_shool_broad);
		// No row view is passed: position 0 opens the synopsis page and position 1 opens the
		// history list.
		lv.performItemClick(null, 0, 0);
		waitForPage(open(broad), "阳光小学创办于1956年");
		lv.performItemClick(null, 1, 1);
		Activity history = open(broad);
		List<String> rows = paging(history);
		// Rows 0 and 5 are the first row of page one and the last row after the pull-up.
		assertEquals(Arrays.asList("1956年 建校", "2015年 数字化校园"), Arrays.asList(rows.get(0), rows.get(5)));
		waitForPage(row(history, 5), "2015年 数字化校园：学校发展的重要一年");
	}

	@Test
	public void monthlyStarsGoFromMonthToTitleToClassToTheStar() throws Exception {
		IndexActivity index = home();
		Activity months = tile(index, 1);
		assertEquals("2016年4月", paging(months).get(5));
		Activity titles = row(months, 0);
		assertEquals("进步之星", paging(titles).get(5));
		Activity classes;
		synchronized (server) { // pulled down before its first page came
			classes = row(titles, 0);
			// The pull-down is made while the answers are held, so it overlaps the first page's
			// load.
			pull(find(classes.getWindow().getDecorView(), PullToRefreshListView.class), false);
		}
		assertEquals("三年级二班 王小明", paging(classes).get(5));
		Activity star = row(classes, 5);
		waitForPage(star, "王小明同学本月表现优秀，特此表扬。");
		assertTrue(texts(star.getWindow().getDecorView()).containsAll(Arrays.asList("三年级二班 王小明", "2016-09-25")));
		// The latest toast must not be the login error text.
		assertNoErrorToast();
	}

	@Test
	public void noticesShowUnreadBlackAndReadGrayAndAnOpenedOneStaysRead() throws Exception {
		IndexActivity index = home();
		Activity notices = tile(index, 2);
		// Seven notices in all. Of the first three, the first has been read and is gray, the other
		// two are black.
		assertEquals(7, paging(notices).size());
		assertEquals(Arrays.asList(Color.GRAY, Color.BLACK, Color.BLACK), colors(notices));
		// the school publishes a notice: after a pull-down it heads the list, and each row takes its own colour
		reseed(seed -> ((ArrayNode) seed.get("notices")).insertObject(0).put("id", 8).put("name", "期末考试通知")
				.put("date", "2016-09-23 08:00:00").put("note", "<p>期末考试通知</p>").putArray("read_by"));
		pull(find(notices.getWindow().getDecorView(), PullToRefreshListView.class), false);
		assertEquals("期末考试通知", waitRows(list(notices), n -> n == 5).get(0));
		// The new notice, with an empty read_by, is black, and the older rows keep their colours
		// one place down.
		assertEquals(Arrays.asList(Color.BLACK, Color.GRAY, Color.BLACK), colors(notices));
		Activity detail = row(notices, 2);
		waitForPage(detail, "家长会安排：请家长留意。");
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("家长会安排", "2016-09-17")));
		// Opening row 2 turns it gray on this list without a reload.
		assertEquals(Arrays.asList(Color.BLACK, Color.GRAY, Color.GRAY), colors(notices));
		Activity again = tile(index, 2);
		waitRows(list(again), n -> n == 5);
		// A screen freshly opened from the tile shows the same colours, so the read state outlives
		// the screen.
		assertEquals(Arrays.asList(Color.BLACK, Color.GRAY, Color.GRAY), colors(again));
	}

	@Test
	public void noticesTappedOrReloadedWithTheServerDownOpenNothing() throws Exception {
		IndexActivity index = home();
		Activity notices = tile(index, 2);
		ListView lv = list(notices);
		waitRows(lv, n -> n == 5);
		server.stop();
		ListView home = (ListView) index.findViewById(R.id.LV_home);
		int p = home.getHeaderViewsCount();
		// The home row is clicked while the server is down, and so are the first notice and a
		// pull-down. After the real sleep and a second of looper time, neither screen has started
		// anything.
		home.performItemClick(home.getAdapter().getView(p, null, home), p, home.getAdapter().getItemId(p));
		tap(lv.getChildAt(lv.getHeaderViewsCount()));
		pull(find(notices.getWindow().getDecorView(), PullToRefreshListView.class), false);
		Thread.sleep(500);
		idle(1);
		assertNull(shadowOf(index).getNextStartedActivity());
		assertNull(shadowOf(notices).getNextStartedActivity());
	}

	@Test
	public void publicColumnsListByPagesAndOpenAnEntrysTextAndDate() throws Exception {
		IndexActivity index = home();
		Activity open = tile(index, 3);
		ListView lv = (ListView) open.findViewById(R.id.lv_open);
		// Each entry holds the column position, the title expected at row 5 and that entry's date.
		// Position 1, the courses, is tested separately.
		String[][] columns = { { "0", "春节祝福", "2016-09-05" }, { "2", "体育 每周3课时", "2016-09-05" },
				{ "3", "体检总结", "2016-06-05" }, { "4", "作业量说明", "2016-10-05" } };
		for (String[] c : columns) {
			lv.performItemClick(null, Integer.parseInt(c[0]), 0);
			Activity column = open(open);
			assertEquals(c[1], paging(column).get(5));
			Activity detail = row(column, 5);
			// The detail page text starts with the entry's title followed by "：".
			waitForPage(detail, c[1] + "：");
			assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList(c[1], c[2])));
		}
	}

	@Test
	public void publicEntriesTappedDuringAReloadOpenThemselvesAndWithTheServerDownOpenNothing() throws Exception {
		IndexActivity index = home();
		Activity open = tile(index, 3);
		ListView columns = (ListView) open.findViewById(R.id.lv_open);
		List<Activity> screens = new ArrayList<Activity>();
		// Position 1 (courses) is opened last so index 4 can be replaced by the grade's line list
		// reached through grid position 2.
		for (int c : new int[] { 0, 2, 3, 4, 1 }) {
			columns.performItemClick(null, c, 0);
			screens.add(open(open));
		}
		GridView grid = (GridView) screens.get(4).findViewById(R.id.gv_openkc);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		grid.performItemClick(null, 2, 2);
		screens.set(4, open(screens.get(4)));
		for (Activity screen : screens) {
			ListView lv = list(screen);
			String first = waitRows(lv, n -> n == 5).get(0);
			// With answers held, the tap and the pull-down both happen before the reload returns.
			// The started intent must still carry the title of the row loaded before.
			synchronized (server) {
				tap(lv.getChildAt(lv.getHeaderViewsCount()));
				pull(find(screen.getWindow().getDecorView(), PullToRefreshListView.class), false);
			}
			Thread.sleep(500);
			assertTrue(first.contains(nextStarted(screen).getStringExtra("title")));
			waitRows(lv, n -> n == 5);
		}
		// With the server down, a tap on the first row of every screen starts nothing.
		server.stop();
		for (Activity screen : screens) {
			ListView lv = list(screen);
			tap(lv.getChildAt(lv.getHeaderViewsCount()));
		}
		Thread.sleep(500);
		idle(1);
		for (Activity screen : screens) {
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void coursesShowTheGradesAndACourseListsItsLinesByPages() throws Exception {
		IndexActivity index = home();
		Activity open = tile(index, 3);
		((ListView) open.findViewById(R.id.lv_open)).performItemClick(null, 1, 1);
		Activity courses = open(open);
		GridView grid = (GridView) courses.findViewById(R.id.gv_openkc);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		// Grid position 2 shows a single text, the grade.
		assertEquals(Arrays.asList("三年级"), texts(grid.getAdapter().getView(2, null, grid)));
		grid.performItemClick(null, 2, 2);
		Activity lines = open(courses);
		assertEquals("三年级六班课表", paging(lines).get(5));
		Activity detail = row(lines, 5);
		waitForPage(detail, "三年级六班课表：语文 数学 英语 体育 音乐");
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("三年级六班课表", "2016-09-01")));
	}

	@Test
	public void pupilsWorksListByPagesAndOpenTheirText() throws Exception {
		IndexActivity index = home();
		Activity works = tile(index, 4);
		assertEquals("科学观察日记", paging(works).get(5));
		Activity work = row(works, 5);
		waitForPage(work, "科学观察日记：三年级二班同学作品。");
		assertTrue(texts(work.getWindow().getDecorView()).contains("科学观察日记"));
		assertNoErrorToast();
	}

	@Test
	public void parentsMessagesAreListedAndASentOneAppears() {
		IndexActivity index = home();
		Activity words = tile(index, 5);
		ListView lv = list(words);
		// A message row joins name, date and text with spaces, newest first.
		assertEquals("王芳 2016-10-10 希望学校多组织户外活动。", waitRows(lv, n -> n == 5).get(0));
		words.findViewById(R.id.btn_leave_word_send).performClick();
		assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) words.findViewById(R.id.et_leave_word)).setText("运动会几点开始？");
		words.findViewById(R.id.btn_leave_word_send).performClick();
		// The sent message heads the list, attributed to the logged-in parent.
		waitUntil(() -> rows(lv).get(0).endsWith("运动会几点开始？"));
		assertTrue(rows(lv).get(0).startsWith("王芳 "));
		assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads the text colour of R.id.content in the first three data rows, counted after the
	 * headers.
	 */
	static List<Integer> colors(Activity notices) {
		List<Integer> out = new ArrayList<Integer>();
		ListView lv = list(notices);
		for (int k = 0; k < 3; k++) {
			View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + k, null, lv);
			out.add(((TextView) row.findViewById(R.id.content)).getCurrentTextColor());
		}
		return out;
	}

	/**
	 * Logs in as the parent. The server's answers wait until the home page is laid out, so the
	 * latest notices arrive after the first layout, as they do on a phone.
	 */
	IndexActivity home() {
		// idle(1) runs inside the lock, so the first layout happens before any held answer can be
		// delivered.
		Intent next = loggedIn(PARENT, PASSWORD);
		synchronized (server) {
			IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
			idle(1);
			return index;
		}
	}

	/** Starts the stub server anew from its seed data as {@code change} alters it. */
	void reseed(Consumer<ObjectNode> change) throws Exception {
		ObjectMapper m = new ObjectMapper();
		// The seed path is relative to the working directory. The altered copy goes to a temp file
		// that is deleted at exit.
		ObjectNode seed = (ObjectNode) m.readTree(new File("stubs/server/seed.json"));
		change.accept(seed);
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		m.writeValue(file, seed);
		server.stop();
		// The property is set only around this start and cleared right after, so it affects only
		// this start.
		System.setProperty("school.seed", file.getPath());
		startServer();
		System.clearProperty("school.seed");
	}

	/** Touches the k-th tile of the home grid once the latest notices are in, and opens what it starts. */
	static Activity tile(IndexActivity index, int k) {
		// The test waits for exactly three home rows before touching the grid.
		waitRows((ListView) index.findViewById(R.id.LV_home), n -> n == 3);
		tap(((GridView) index.findViewById(R.id.homepagegridviewid)).getChildAt(k));
		return open(index);
	}

	/** Builds the activity the given one started last. */
	static Activity open(Activity from) {
		Intent next = nextStarted(from);
		try {
			// ClassNotFoundException is turned into an AssertionError so callers need not declare
			// a checked exception.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the row k (after the list's headers) and opens what it starts. */
	static Activity row(Activity a, ListView lv, int k) {
		// Adds the header count to k to get the adapter position, builds a fresh row view and
		// clicks it.
		int p = lv.getHeaderViewsCount() + k;
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
		return open(a);
	}

	static Activity row(Activity a, int k) {
		return row(a, list(a), k);
	}

	static ListView list(Activity a) {
		// The first PullToRefreshListView found depth-first in the window.
		return find(a.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
	}

	/** The texts of each data row of a list, joined by spaces. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Stops at once when there is no adapter, and skips headers and footers, because the
		// adapter counts both.
		for (int p = lv.getHeaderViewsCount(); a != null && p < a.getCount() - lv.getFooterViewsCount(); p++) {
			out.add(TextUtils.join(" ", texts(a.getView(p, null, lv))));
		}
		return out;
	}

	static List<String> waitRows(ListView lv, IntPredicate count) {
		waitUntil(() -> count.test(rows(lv).size()));
		return rows(lv);
	}

	/**
	 * Pulls up, down and up again on the screen's list: the pull-ups append page 2 to page 1, the
	 * pull-down reloads page 1. Returns all rows.
	 */
	static List<String> paging(Activity a) throws Exception {
		// The second pull-up must give exactly the same rows as the first, so page two is loaded
		// again after the reload.
		PullToRefreshListView ptr = find(a.getWindow().getDecorView(), PullToRefreshListView.class);
		ListView lv = ptr.getRefreshableView();
		List<String> first = waitRows(lv, n -> n == 5);
		pull(ptr, true);
		List<String> all = waitRows(lv, n -> n > 5);
		assertEquals(first, all.subList(0, 5));
		pull(ptr, false);
		assertEquals(first, waitRows(lv, n -> n == 5));
		pull(ptr, true);
		assertEquals(all, waitRows(lv, n -> n > 5));
		return all;
	}

	/** Calls the screen's own refresh listener as a pull does, and lets its delay pass. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView ptr, boolean up) throws Exception {
		// Same reflective call as in the class space tests, typed for list views.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr);
		if (up) {
			l.onPullUpToRefresh(ptr);
		} else {
			l.onPullDownToRefresh(ptr);
		}
		idle(3);
	}

	static void waitForPage(Activity a, String part) {
		// Uses the first WebView in the window and polls until its last loaded data contains part.
		WebView wv = find(a.getWindow().getDecorView(), WebView.class);
		waitUntil(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null
				&& shadowOf(wv).getLastLoadDataWithBaseURL().data.contains(part));
	}

	static void assertNoErrorToast() {
		assertNotEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The page a ViewPager shows (laid out at its current item's offset). */
	static View shown(ViewPager vp) {
		for (int k = 0; k < vp.getChildCount(); k++) {
			// A page is laid out at item × width, so with a width of 480 the page for item 2 has
			// left 960. Without a match the call fails.
			if (vp.getChildAt(k).getLeft() == vp.getCurrentItem() * vp.getWidth()) {
				return vp.getChildAt(k);
			}
		}
		throw new AssertionError("no page shown");
	}

	static <T extends View> T find(View v, Class<T> type) {
		// Depth-first, pre-order search for the first view of the given type, or null when the
		// tree has none.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
