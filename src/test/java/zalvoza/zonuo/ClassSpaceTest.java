/*
 * Drives the class space tab through Robolectric for a confirmed parent, an unconfirmed parent and
 * a teacher, and checks each of its five screens against the stub server: rows, paging, detail
 * pages, comments, uploads and new posts. The helpers at the end chain together. `tab` logs in and
 * shows the tab, `space` clicks an entry, and `open` builds whatever activity was started last.
 * `list`, `ptr` and `find` locate a screen's pull-to-refresh view, `rows` renders every data row
 * through the adapter, and `pull` and `paging` drive the refresh listener and then advance the
 * main looper's clock.
 */
package zalvoza.zonuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jhf.IndexActivity;
import com.example.jhf.MyContentDetailActivity;
import com.example.space.*;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The class space tab: its confirmation gate and the five screens behind it, against the stub server. */
public class ClassSpaceTest extends AppTest {

	@Test
	public void confirmedParentOpensEachOfTheFiveEntries() throws Exception {
		IndexActivity index = tab(PARENT);
		ListView lv = (ListView) index.findViewById(R.id.lvcp);
		// The loop below pairs click position k with screens[k], so this order and the screens
		// array have to stay aligned.
		assertEquals(Arrays.asList("班级博客", "教师成员", "班级相册", "作业", "知识回答"), texts(lv));
		// a recycled row is drawn as the entry it is given
		assertEquals(Arrays.asList("教师成员"), texts(lv.getAdapter().getView(1, lv.getChildAt(0), lv)));
		// Index k here is the entry at position k of the list asserted above: 0 is the blog and 4
		// is the questions screen.
		Class<?>[] screens = { ClassBlogActivity.class, ClassNumber.class, ClassAlbum.class, ClassHomeWork.class,
				ClassQuestionActivity.class };
		for (int k = 0; k < 5; k++) {
			click(lv, k);
			assertEquals(screens[k].getName(), nextStarted(index).getComponent().getClassName());
		}
	}

	@Test
	public void unconfirmedParentGetsTheDialogUntilVerified() throws Exception {
		IndexActivity index = tab(UNCONFIRMED);
		ListView lv = (ListView) index.findViewById(R.id.lvcp);
		// Without confirmation, a tap on a row only raises the dialog: no activity is started, and
		// the list is hidden and disabled.
		tap(lv.getChildAt(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未认证，请去个人中心进行验证", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(index).getNextStartedActivity());
		assertEquals(View.GONE, lv.getVisibility());
		assertFalse(lv.isEnabled());
		// 在个人中心认证(Personal 写 confirm/isConfirm)之后回到同一个班级空间页，五项又显示并能打开
		index.getSharedPreferences("confirm", 0).edit().putString("isConfirm", "true").commit();
		// The test leaves the tab and comes back after the flag is written, so the class space tab
		// is shown anew with the new value.
		tap(index.findViewById(R.id.grzx));
		tap(index.findViewById(R.id.bjkj));
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(Arrays.asList("班级博客", "教师成员", "班级相册", "作业", "知识回答"), texts(lv));
		// Position 3 in the entry order is homework.
		tap(lv.getChildAt(3));
		assertEquals(ClassHomeWork.class.getName(), nextStarted(index).getComponent().getClassName());
	}

	@Test
	public void blogListsPostsByPagesWithOwnerTextImageAuthorDateAndComments() throws Exception {
		Activity blog = space(PARENT, 0);
		AbsListView lv = list(blog);
		// With 8, page one must hold five posts and the pull-up must bring the total to eight.
		List<String> rows = paging(blog, 8);
		assertTrue(texts(blog.getWindow().getDecorView()).contains("王芳"));
		// A row's texts are joined by "|". The post's comments arrive as one text, with
		// name:comment pairs separated by a newline.
		assertEquals("老师|2016-10-12 19:00:00|三年级二班|今天的班会主题是“感恩”。|评论 |2|王芳:谢谢老师！\n李强:孩子回家讲了很多。",
				rows.get(0));
		assertEquals("王小明家长|2016-10-10 19:00:00|三年级二班|周末去了科技馆。|评论 |0", rows.get(2));
		// The photo view is visible for a post that has an image and gone for one that has none,
		// as row 2 shows.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_item_blog_photo).getVisibility());
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.iv_item_blog_photo).getVisibility());
	}

	@Test
	public void postDetailShowsTextImagesZoomAndTakesAComment() throws Exception {
		Activity blog = space(PARENT, 0);
		waitRows(list(blog), 5);
		// The detail opens from a click on the row's content area, not from an item click on the
		// list.
		row(list(blog), 0).findViewById(R.id.ll_blog_content).performClick();
		// The controller is kept so the lifecycle can be driven through a leave-and-return cycle
		// at the end.
		ActivityController<ClassBlogDetail> c = Robolectric.buildActivity(ClassBlogDetail.class, nextStarted(blog)).setup();
		Activity detail = c.get();
		WebView note = (WebView) detail.findViewById(R.id.tv_class_blog_detail_note);
		// The note arrives asynchronously, so the test waits for the WebView's loadDataWithBaseURL
		// before reading its data.
		waitUntil(() -> shadowOf(note).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(note).getLastLoadDataWithBaseURL().data.contains("今天的班会主题是“感恩”。"));
		ListView comments = (ListView) detail.findViewById(R.id.lv_blog_detail);
		assertEquals(Arrays.asList("王芳|2016-10-12 20:00:00|谢谢老师！", "李强|2016-10-12 21:00:00|孩子回家讲了很多。"),
				rows(comments));
		AbsListView grid = (AbsListView) detail.findViewById(R.id.gv_blog);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping the second thumbnail opens the zoom container with the pager on that same index,
		// 1.
		grid.getAdapter().getView(1, null, grid).performClick();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.detail_view);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.container).getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// An empty comment only shows the toast. The list keeps its two rows until a real text is
		// sent.
		detail.findViewById(R.id.btn_post_msg).performClick();
		assertEquals("亲，先输点内容吧", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.et_blg_leave_msg)).setText("老师辛苦了");
		detail.findViewById(R.id.btn_post_msg).performClick();
		waitToast("评论成功！");
		assertEquals(3, rows(comments).size());
		// The new comment goes last and carries the logged-in parent's name.
		assertTrue(rows(comments).get(2).matches("王芳\\|.+\\|老师辛苦了"));
		// the user leaves the app and comes back: the screen still draws, with its images and comments
		c.pause().stop().restart().start().resume();
		idle(1);
		View root = detail.getWindow().getDecorView();
		// The restarted screen is drawn into a bitmap of its own size, so any failure while
		// drawing after the restart would throw here.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		waitUntil(() -> rows(comments).size() == 3 && grid.getAdapter().getCount() == 2);
	}

	@Test
	public void postDetailOfAGonePostOrLoadedWithTheServerDownStillTakesAComment() throws Exception {
		Activity blog = space(PARENT, 0);
		waitRows(list(blog), 5);
		row(list(blog), 0).findViewById(R.id.ll_blog_content).performClick();
		Intent post = nextStarted(blog);
		// A detail for space id "99" is built first and left alone. The real sleep gives the
		// requests made off the main thread time to answer, and idle(1) then runs what they posted
		// back.
		Robolectric.buildActivity(ClassBlogDetail.class, new Intent(post).putExtra("spaceId", "99")).setup();
		Thread.sleep(500);
		idle(1);
		// The second detail is built while the server is stopped, so its first load fails. The
		// server is started again before the comment is sent.
		server.stop();
		Activity detail = Robolectric.buildActivity(ClassBlogDetail.class, post).setup().get();
		Thread.sleep(500);
		idle(1);
		startServer();
		((EditText) detail.findViewById(R.id.et_blg_leave_msg)).setText("老师辛苦了");
		detail.findViewById(R.id.btn_post_msg).performClick();
		waitToast("评论成功！");
		// Three rows means the two seeded comments plus the new one, so the list is filled after
		// posting even though its first load failed.
		assertEquals(3, rows((ListView) detail.findViewById(R.id.lv_blog_detail)).size());
	}

	@Test
	public void headerPortraitOpensMyPosts() throws Exception {
		Activity blog = space(PARENT, 0);
		blog.findViewById(R.id.civ_header_dynamic).performClick();
		Activity mine = open(blog);
		assertEquals(MyBlog.class, mine.getClass());
		List<String> rows = waitRows(list(mine), 5);
		// The first row is this parent's newest post, and the loop checks that every row has the
		// same author.
		assertTrue(rows.get(0).startsWith("王小明家长|2016-10-11 19:00:00|三年级二班|和孩子一起做了手工风筝。"));
		for (String r : rows) {
			assertTrue(r.startsWith("王小明家长|"));
		}
	}

	@Test
	public void cameraPostWithAPickedImageHeadsTheList() throws Exception {
		Activity blog = space(PARENT, 0);
		waitRows(list(blog), 5);
		blog.findViewById(R.id.iv_camera_list).performClick();
		Activity show = open(blog);
		// The picked PNG becomes the image shown in iv_show_image.
		pick(show, R.id.btn_show_pick);
		assertEquals(View.VISIBLE, show.findViewById(R.id.iv_show_image).getVisibility());
		((EditText) show.findViewById(R.id.et_show_note)).setText("<b>风筝</b>比赛");
		show.findViewById(R.id.btn_show_send).performClick();
		waitToast("发表成功");
		assertTrue(show.isFinishing());
		// The list still holds five rows after the post, with the new post at the top.
		waitUntil(() -> rows(list(blog)).size() == 5 && rows(list(blog)).get(0).contains("风筝比赛"));
		assertTrue(rows(list(blog)).get(0).startsWith("王小明家长|"));
		assertEquals(View.VISIBLE, row(list(blog), 0).findViewById(R.id.iv_item_blog_photo).getVisibility());
	}

	@Test
	public void teacherMembersAreListedAndOneOpensItsText() throws Exception {
		Activity members = space(PARENT, 1);
		ListView lv = (ListView) members.findViewById(R.id.lv_class_number);
		// The members list is not paged: exactly four rows of name|subject.
		assertEquals(Arrays.asList("陈老师|语文", "刘老师|数学", "张老师|英语", "赵老师|体育"), waitRows(lv, 4));
		click(lv, 1);
		Activity detail = open(members);
		assertEquals(MyContentDetailActivity.class, detail.getClass());
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("刘老师", "数学")));
		WebView note = (WebView) detail.findViewById(R.id.wv_content);
		assertTrue(shadowOf(note).getLastLoadDataWithBaseURL().data.contains("刘老师，数学老师，教龄8年。"));
	}

	@Test
	public void albumsByPagesWithCoverTitleAuthorAndReadCount() throws Exception {
		Activity albums = space(PARENT, 2);
		List<String> rows = paging(albums, 6);
		assertEquals("秋季运动会|作者：陈老师|阅读：12", rows.get(0));
		assertEquals("春游|作者：陈老师|阅读：7", rows.get(5));
		// A parent does not see the upload icon.
		assertEquals(View.GONE, albums.findViewById(R.id.cr_id).getVisibility());
	}

	@Test
	public void uploadIconShowsOnlyForOfficePresidentTeacherOrDirector() throws Exception {
		Activity albums = space(PARENT, 2);
		// clear() removes the previous role, so each pass holds exactly one flag. A fresh
		// ClassAlbum is built each time so the icon reflects the flag just written.
		for (String role : new String[] { "isOffice", "isPresident", "isTeacher", "isDirector", "isParent" }) {
			albums.getSharedPreferences("chmod", 0).edit().clear().putBoolean(role, true).commit();
			View icon = Robolectric.buildActivity(ClassAlbum.class).setup().get().findViewById(R.id.cr_id);
			// The role is the assertion message, so a failure names the role that broke it.
			assertEquals(role, role.equals("isParent") ? View.GONE : View.VISIBLE, icon.getVisibility());
		}
	}

	@Test
	public void teacherMakesANewAlbumThatHeadsTheGrid() throws Exception {
		Activity albums = space(TEACHER, 2);
		waitRows(list(albums), 5);
		albums.findViewById(R.id.cr_id).performClick();
		Activity create = open(albums);
		assertEquals(FoundMainActivitypoth.class, create.getClass());
		((EditText) create.findViewById(R.id.et_album_title)).setText("元旦联欢");
		create.findViewById(R.id.btn_album_create).performClick();
		waitToast("相册创建成功");
		// Three seconds of looper time let the album list reload after the screen closes.
		idle(3);
		// The new album, with zero reads, heads the grid, and the former first album moves to
		// position 1.
		assertEquals("元旦联欢|作者：陈老师|阅读：0", waitRows(list(albums), 5).get(0));
		assertEquals("秋季运动会|作者：陈老师|阅读：12", rows(list(albums)).get(1));
	}

	@Test
	public void albumShowsItsPhotosZoomsOneAndUploadsAPickedImage() throws Exception {
		Activity albums = space(PARENT, 2);
		AbsListView grid = list(albums);
		waitRows(grid, 5);
		// The album at position 1 is the one whose title the photo screen shows.
		click(grid, 1);
		Activity photos = open(albums);
		assertEquals("国庆手抄报", ((TextView) photos.findViewById(R.id.title_MSG_id)).getText().toString());
		AbsListView pics = list(photos);
		waitUntil(() -> pics.getAdapter().getCount() == 1);
		pics.getAdapter().getView(0, null, pics).performClick();
		assertEquals(View.VISIBLE, photos.findViewById(R.id.container_classalbum).getVisibility());
		assertEquals(1, ((ViewPager) photos.findViewById(R.id.detail_view_classalbum)).getAdapter().getCount());

		photos.findViewById(R.id.cr_id).performClick();
		Activity upload = open(photos);
		assertEquals(AlbumMsgSendToNet.class, upload.getClass());
		upload.findViewById(R.id.btn_album_upload).performClick();
		// Uploading before any image is picked only shows this toast.
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
		pick(upload, R.id.btn_album_pick);
		upload.findViewById(R.id.btn_album_upload).performClick();
		waitToast("上传成功");
		idle(3);
		// After the upload, the photo grid goes from one image to two.
		waitUntil(() -> pics.getAdapter().getCount() == 2);
	}

	@Test
	public void homeworkByPagesWithDatesAndEachRowOpensItsText() throws Exception {
		Activity work = space(PARENT, 3);
		List<String> rows = paging(work, 6);
		assertEquals("语文：背诵古诗两首|2016-10-20", rows.get(0));
		assertEquals("语文：写日记|2016-10-05", rows.get(5));
		// Paging ends on a pull-down back to five rows, so one more pull-up is needed to bring
		// back row 5 for the second case below.
		pull(work, true);
		waitRows(list(work), 6);
		// Each entry holds the row position, the id extra the detail must receive and its title.
		// Row 0 maps to id "1" and row 5 to id "6".
		String[][] opens = { { "0", "1", "语文：背诵古诗两首" }, { "5", "6", "语文：写日记" } };
		for (String[] o : opens) {
			click(list(work), Integer.parseInt(o[0]));
			Activity detail = open(work);
			assertEquals(o[1], detail.getIntent().getStringExtra("id_studentwork"));
			waitForText(detail, o[2] + "：明天上课前交。");
		}
	}

	@Test
	public void questionsByPagesAndADetailTakesAComment() throws Exception {
		Activity questions = space(PARENT, 4);
		List<String> rows = paging(questions, 6);
		assertEquals("孩子不爱写作业怎么办？|王芳  2016-10-09", rows.get(0));
		click(list(questions), 0);
		Activity detail = open(questions);
		ListView comments = (ListView) detail.findViewById(R.id.lv_question_comment);
		// Comments load asynchronously: two seeded ones are expected.
		waitUntil(() -> rows(comments).size() == 2);
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("孩子不爱写作业怎么办？",
				"王芳  2016-10-09 18:00:00", "每天写作业都要催。", "陈老师：可以和孩子约定固定的作业时间。")));
		detail.findViewById(R.id.btn_question_send).performClick();
		assertEquals("亲，先输点内容吧", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.et_question_comment)).setText("坚持就好");
		detail.findViewById(R.id.btn_question_send).performClick();
		waitUntil(() -> rows(comments).size() == 3);
		// A comment row starts with "name：text" and is followed by more fields after "|".
		assertTrue(rows(comments).get(2).startsWith("王芳：坚持就好|"));
	}

	@Test
	public void quickQuestionHeadsTheList() throws Exception {
		Activity index = tab(PARENT);
		click((ListView) index.findViewById(R.id.lvcp), 4);
		// The list screen is kept in a controller so it can be paused while the ask screen is up
		// and resumed after it finishes, as on a phone.
		ActivityController<ClassQuestionActivity> c = Robolectric.buildActivity(ClassQuestionActivity.class,
				nextStarted(index)).setup();
		waitRows(list(c.get()), 5);
		c.get().findViewById(R.id.tv_quick_question).performClick();
		c.pause();
		Activity ask = open(c.get());
		assertEquals(QuickQuestion.class, ask.getClass());
		((EditText) ask.findViewById(R.id.et_quick_title)).setText("怎样练字？");
		ask.findViewById(R.id.btn_quick_submit).performClick();
		assertEquals("标题和内容都不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.et_quick_note)).setText("字写得太乱。");
		ask.findViewById(R.id.btn_quick_submit).performClick();
		waitToast("提问成功");
		assertTrue(ask.isFinishing());
		c.resume();
		// After resuming, the new question heads the list and the list stays at five rows.
		waitUntil(() -> rows(list(c.get())).get(0).startsWith("怎样练字？|王芳  "));
		assertEquals(5, rows(list(c.get())).size());
	}

	@Test
	public void myAnswerRowsLeadToQuestionDetailAndQuickQuestion() throws Exception {
		Activity questions = space(PARENT, 4);
		questions.findViewById(R.id.tv_my_answer).performClick();
		Activity mine = open(questions);
		assertEquals(MyAnswer.class, mine.getClass());
		// 我的提问: the parent's latest question with its comments, and a comment goes to it
		tap(mine.findViewById(R.id.ll_my_answer));
		Activity detail = open(mine);
		assertEquals(QuestionDetail2.class, detail.getClass());
		ListView comments = (ListView) detail.findViewById(R.id.lv_question_comment);
		waitUntil(() -> rows(comments).size() == 2);
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("孩子不爱写作业怎么办？",
				"王芳  2016-10-09 18:00:00", "陈老师：可以和孩子约定固定的作业时间。")));
		((EditText) detail.findViewById(R.id.et_question_comment)).setText("谢谢大家");
		tap(detail.findViewById(R.id.btn_question_send));
		waitUntil(() -> rows(comments).size() == 3);
		assertTrue(rows(comments).get(2).startsWith("王芳：谢谢大家|"));
		// The same screen also offers a quick question.
		tap(mine.findViewById(R.id.tv_quick_question));
		assertEquals(QuickQuestion.class.getName(), nextStarted(mine).getComponent().getClassName());
	}

	@Test
	public void myQuestionSaysSoWhenTheUserHasAskedNone() throws Exception {
		// The teacher has asked nothing, so QuestionDetail2, built without extras, shows the
		// empty-state text.
		logIn(TEACHER, PASSWORD);
		Activity detail = Robolectric.buildActivity(QuestionDetail2.class).setup().get();
		waitForText(detail, "暂无提问");
	}

	// ---- helpers ----

	/** Logs in and shows the class space tab. */
	static IndexActivity tab(String phone) {
		// idle(0) runs tasks that are already due without moving the clock.
		IndexActivity index = logIn(phone, PASSWORD);
		index.findViewById(R.id.bjkj).performClick();
		idle(0);
		return index;
	}

	/** Opens the k-th entry of the class space tab. */
	static Activity space(String phone, int k) throws Exception {
		// k follows the entry order checked in the first test.
		IndexActivity index = tab(phone);
		click((ListView) index.findViewById(R.id.lvcp), k);
		return open(index);
	}

	/** Builds and shows the activity the given one started last. */
	static Activity open(Activity from) throws Exception {
		// The class is resolved from the intent's component. setup() takes the activity through
		// create, start and resume.
		Intent next = nextStarted(from);
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
				next).setup().get();
	}

	/**
	 * Only ListView has header rows. For grids the data starts at adapter position 0.
	 */
	static int headers(AbsListView lv) {
		return lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0;
	}

	/** The k-th data row (after the headers) as the adapter draws it. */
	static View row(AbsListView lv, int k) {
		// A fresh view is built (convertView null) at adapter position headers + k, so rows
		// scrolled off screen are drawn too.
		return lv.getAdapter().getView(headers(lv) + k, null, lv);
	}

	static void click(AbsListView lv, int k) {
		// The adapter position includes headers, which matches what the list passes to its
		// item-click listener.
		int p = headers(lv) + k;
		lv.performItemClick(row(lv, k), p, lv.getAdapter().getItemId(p));
		idle(0);
	}

	/** The shown texts of each data row, joined by "|". */
	static List<String> rows(AbsListView lv) {
		List<String> out = new ArrayList<String>();
		// When a ListView has headers or footers, its adapter counts them, so both are subtracted.
		// For example, with 1 header, 1 footer and a count of 7, there are 5 data rows. With no
		// adapter yet the result is 0, so polling before data arrives is harmless.
		int end = lv.getAdapter() == null ? 0 : lv.getAdapter().getCount()
				- (lv instanceof ListView ? ((ListView) lv).getFooterViewsCount() : 0) - headers(lv);
		for (int k = 0; k < end; k++) {
			out.add(String.join("|", texts(row(lv, k))));
		}
		return out;
	}

	static List<String> waitRows(AbsListView lv, int n) {
		// Polls until the count equals n exactly, then renders the rows again.
		waitUntil(() -> rows(lv).size() == n);
		return rows(lv);
	}

	static PullToRefreshBase<?> ptr(Activity a) {
		// Takes the first pull-to-refresh view found depth-first in the window.
		return find(a.getWindow().getDecorView());
	}

	static AbsListView list(Activity a) {
		// Returned as AbsListView because a screen's refreshable view may be a list or a grid.
		return (AbsListView) ptr(a).getRefreshableView();
	}

	static PullToRefreshBase<?> find(View v) {
		// Depth-first, pre-order search that returns the first match, or null when the tree has
		// none.
		if (v instanceof PullToRefreshBase) {
			return (PullToRefreshBase<?>) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			PullToRefreshBase<?> p = find(((ViewGroup) v).getChildAt(i));
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/** Calls the screen's own refresh listener as a pull does and lets its delay pass. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pull(Activity a, boolean up) throws Exception {
		// The library's private listener field is read by reflection, so this works only for
		// screens that registered a two-way listener. The listener is called directly instead of
		// simulating a drag.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(ptr(a));
		if (up) {
			l.onPullUpToRefresh(ptr(a));
		} else {
			l.onPullDownToRefresh(ptr(a));
		}
		// Three seconds of looper time let the listener's delayed completion run.
		idle(3);
	}

	/** Page 1 shows five rows, a pull-up appends the rest, a pull-down reloads page 1; returns all rows. */
	static List<String> paging(Activity a, int all) throws Exception {
		// Page one is assumed to hold exactly five rows.
		List<String> first = waitRows(list(a), 5);
		pull(a, true);
		List<String> rows = waitRows(list(a), all);
		// A pull-up appends: the first five rows must not change.
		assertEquals(first, rows.subList(0, 5));
		pull(a, false);
		assertEquals(first, waitRows(list(a), 5));
		return rows;
	}

	/** Taps the pick button and answers the picker with a real PNG. */
	static void pick(Activity a, int button) throws Exception {
		// The button has to start an ACTION_GET_CONTENT intent. The answer points at a temp copy
		// of a resource PNG, whose path is resolved from the working directory.
		a.findViewById(button).performClick();
		Intent get = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		File png = File.createTempFile("pick", ".png");
		png.deleteOnExit();
		Files.copy(new File("src/main/res/drawable/loading.png").toPath(), png.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	static void waitToast(String text) {
		// Only the latest toast is compared, so a later toast would hide this one.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void idle(int seconds) {
		// Advances the main looper's clock by the given seconds and runs every task due in that
		// span. 0 runs only those due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
