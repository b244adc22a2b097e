package zalvoza.zonuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.example.jhf.IndexActivity;
import com.example.transceiver.Class_TV;
import com.example.transceiver.Class_Transceiver;
import com.example.transceiver.Shool_TV;
import com.example.transceiver.Shool_TVPer;
import com.example.transceiver.Shool_TV_msg;
import com.example.transceiver.Shool_Transceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The campus station tab: its four entries, the TV lists with the programme screen and the radio players. */
public class StationTest extends AppTest {
	private static final int LENGTH = 10000;
	private static final int MARKED = Color.parseColor("#D6ECFF");
	/** The tab row, list id, titles and files of the school and the class radio. */
	private static final Object[][] RADIOS = {
			{ 1, R.id.listView_ST, R.id.seekbar, new String[] { "红领巾广播", "安全小课堂", "好书推荐" },
					new String[] { "radio1.wav", "radio2.wav", "radio3.wav" } },
			{ 3, R.id.listView_classid, R.id.seekbarid, new String[] { "班级故事会", "英语小广播" },
					new String[] { "cradio1.wav", "cradio2.wav" } } };

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void registerMedia() {
		for (Object[] radio : RADIOS) {
			for (String name : (String[]) radio[4]) {
				ShadowMediaPlayer.addMediaInfo(toDataSource(file(name)), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
			}
		}
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				// a call in a state the player does not allow throws, as on a phone
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
				players.add(player);
			}
		});
	}

	@Test
	public void tabOpensTheFourStations() {
		IndexActivity index = logIn(PARENT, PASSWORD);
		ListView tab = tab(index);
		String[] names = { "校园电视台", "校园广播台", "班级电视台", "班级广播台" };
		Class<?>[] screens = { Shool_TV.class, Shool_Transceiver.class, Class_TV.class, Class_Transceiver.class };
		assertEquals(Arrays.asList(names), texts(tab));
		for (int i = 0; i < names.length; i++) {
			tab.performItemClick(tab.getChildAt(i), i, i);
			assertEquals(screens[i].getName(), nextStarted(index).getComponent().getClassName());
		}
	}

	@Test
	public void tvStationsListProgrammesAndOpenOneWithItsVideo() {
		Object[][] stations = {
				{ 0, R.id.listView_vt, "校园电视台", new String[] { "开学典礼", "运动会开幕式", "校园新闻" },
						new String[] { "2016年秋季开学典礼实况", "秋季运动会开幕式", "本周校园新闻" }, "tv" },
				{ 2, R.id.class_vt, "班级电视台", new String[] { "班会实录", "课本剧" },
						new String[] { "感恩主题班会", "三年级二班课本剧表演" }, "ctv" } };
		for (Object[] station : stations) {
			String[] titles = (String[]) station[3], notes = (String[]) station[4];
			Activity screen = open((Integer) station[0]);
			ListView list = list(screen, (Integer) station[1], titles.length);
			List<String> shown = texts(list);
			for (int i = 0; i < titles.length; i++) {
				assertTrue(shown.contains(titles[i]));
				assertTrue(shown.contains(notes[i]));
				assertEquals(file(station[5] + "" + (i + 1) + ".png"),
						((Shool_TVPer) list.getAdapter().getItem(i)).getHeadStr());
			}
			list.performItemClick(list.getChildAt(1), 1, 1);
			Activity programme = launch(nextStarted(screen)).get();
			assertTrue(programme instanceof Shool_TV_msg);
			List<String> texts = texts(programme.getWindow().getDecorView());
			assertTrue(texts.contains(station[2]));
			assertTrue(texts.contains(titles[1]));
			assertTrue(texts.contains(notes[1]));
			ShadowVideoView video = shadowOf((VideoView) programme.findViewById(R.id.vv_tv_msg));
			assertEquals(file(station[5] + "2.wav"), video.getVideoURIString());
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		}
	}

	@Test
	public void radioListsTracksAndATappedTrackPlaysWithItsRowMarked() {
		for (Object[] radio : RADIOS) {
			String[] titles = (String[]) radio[3];
			Activity screen = open((Integer) radio[0]);
			ListView list = list(screen, (Integer) radio[1], titles.length);
			List<String> shown = texts(list);
			for (int i = 0; i < titles.length; i++) {
				assertTrue(shown.contains(titles[i]));
			}
			assertTrue(shown.contains(radio[0].equals(1) ? "2016-10-01" : "2016-10-05"));
			assertTrue(shown.contains("7.9K"));
			MediaPlayer player = players.get(players.size() - 1);
			tap(list, 1);
			waitForTrack(player, file(((String[]) radio[4])[1]));
			assertMarked(list, 1);
		}
	}

	@Test
	public void playButtonPausesAndResumesATappedOrNextTrackWhereItStopped() {
		for (Object[] radio : RADIOS) {
			for (int row = 0; row < 2; row++) {
				Activity screen = open((Integer) radio[0]);
				ListView list = list(screen, (Integer) radio[1], ((String[]) radio[3]).length);
				MediaPlayer player = players.get(players.size() - 1);
				if (row == 0) {
					tap(list, 0);
				} else {
					screen.findViewById(R.id.imageButton_next).performClick();
				}
				String track = file(((String[]) radio[4])[row]);
				waitForTrack(player, track);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
				screen.findViewById(R.id.btn_player).performClick();
				idle();
				assertFalse(player.isPlaying());
				int paused = player.getCurrentPosition();
				assertTrue(paused >= 400);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				assertEquals(paused, player.getCurrentPosition());
				screen.findViewById(R.id.btn_player).performClick();
				waitForTrack(player, track);
				assertTrue(player.getCurrentPosition() >= paused);
			}
		}
	}

	@Test
	public void playBeforeAnyTapPlaysTheFirstTrackMarkedAndNextGoesOnFromIt() {
		for (Object[] radio : RADIOS) {
			String[] files = (String[]) radio[4];
			Activity screen = open((Integer) radio[0]);
			ListView list = list(screen, (Integer) radio[1], files.length);
			MediaPlayer player = players.get(players.size() - 1);
			tap(screen.findViewById(R.id.btn_player));
			waitForTrack(player, file(files[0]));
			assertMarked(list, 0);
			tap(screen.findViewById(R.id.imageButton_next));
			waitForTrack(player, file(files[1]));
			assertMarked(list, 1);
		}
	}

	@Test
	public void playAndNextBeforeTheListCameDoNothingThenPlayPlaysTheFirstTrackAndClosingReleases() {
		for (Object[] radio : RADIOS) {
			String[] files = (String[]) radio[4];
			Intent intent = station((Integer) radio[0]);
			ActivityController<? extends Activity> screen;
			synchronized (server) {
				screen = launch(intent);
				tap(screen.get().findViewById(R.id.btn_player));
				tap(screen.get().findViewById(R.id.imageButton_next));
			}
			ListView list = list(screen.get(), (Integer) radio[1], files.length);
			MediaPlayer player = players.get(players.size() - 1);
			tap(screen.get().findViewById(R.id.btn_player));
			waitForTrack(player, file(files[0]));
			assertMarked(list, 0);
			screen.pause().stop().destroy();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void nextWrapsToTheFirstAndPreviousStopsAtTheFirst() {
		for (Object[] radio : RADIOS) {
			String[] files = (String[]) radio[4];
			Activity screen = open((Integer) radio[0]);
			ListView list = list(screen, (Integer) radio[1], files.length);
			MediaPlayer player = players.get(players.size() - 1);
			tap(list, files.length - 1);
			waitForTrack(player, file(files[files.length - 1]));
			int[] presses = { R.id.imageButton_next, R.id.imageButton_next, R.id.imageButton_up };
			int[] rows = { 0, 1, 0 };
			for (int i = 0; i < presses.length; i++) {
				screen.findViewById(presses[i]).performClick();
				waitForTrack(player, file(files[rows[i]]));
				assertMarked(list, rows[i]);
			}
			screen.findViewById(R.id.imageButton_up).performClick();
			idle();
			assertEquals("当前已经是第一首歌曲了", ShadowToast.getTextOfLatestToast());
			waitForTrack(player, file(files[0]));
			assertMarked(list, 0);
		}
	}

	@Test
	public void movingTheSeekBarSeeks() {
		for (Object[] radio : RADIOS) {
			Activity screen = open((Integer) radio[0]);
			ListView list = list(screen, (Integer) radio[1], ((String[]) radio[3]).length);
			MediaPlayer player = players.get(players.size() - 1);
			tap(list, 0);
			waitForTrack(player, file(((String[]) radio[4])[0]));
			SeekBar bar = (SeekBar) screen.findViewById((Integer) radio[2]);
			assertEquals(LENGTH, bar.getMax());
			SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
			listener.onStartTrackingTouch(bar);
			bar.setProgress(6000);
			listener.onStopTrackingTouch(bar);
			idle();
			assertEquals(6000, player.getCurrentPosition());
			assertTrue(player.isPlaying());
		}
	}

	private String file(String name) {
		return server.url() + "/files/" + name;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView tab(IndexActivity index) {
		index.findViewById(R.id.xydt).performClick();
		idle();
		return (ListView) index.findViewById(R.id.lv_three);
	}

	/** Logs in, opens the campus station tab and the screen of the given row. */
	private static Activity open(int row) {
		return launch(station(row)).get();
	}

	/** Logs in, opens the campus station tab and taps the given row; returns the screen's intent. */
	private static Intent station(int row) {
		IndexActivity index = logIn(PARENT, PASSWORD);
		ListView tab = tab(index);
		tab.performItemClick(tab.getChildAt(row), row, row);
		return nextStarted(index);
	}

	private static ActivityController<? extends Activity> launch(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the screen's list shows its rows from the server. */
	private static ListView list(Activity screen, int id, final int rows) {
		final ListView list = (ListView) screen.findViewById(id);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == rows;
			}
		});
		return list;
	}

	private static void tap(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static void waitForTrack(final MediaPlayer player, final String url) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return player.isPlaying() && toDataSource(url).equals(shadowOf(player).getDataSource());
			}
		});
	}

	/** Only the given row of the list is shown marked. */
	private static void assertMarked(ListView list, int row) {
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			Drawable background = list.getChildAt(i).getBackground();
			boolean marked = background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == MARKED;
			assertEquals(list.getContext() + " row " + i, i == row, marked);
		}
	}
}
