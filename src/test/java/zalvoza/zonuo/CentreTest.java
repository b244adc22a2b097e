/*
 * Tests the personal centre tab of the index screen and the screens it opens: profile, nickname,
 * parent verification, settings, common questions and the double back press to exit. Every test
 * logs in through AppTest, which provides the server, the waiting helpers and the text collector.
 * `centreRow` switches to the tab and clicks a row, `clickRow` makes a list row fire its click
 * listener, and `start` builds whatever activity an intent names. Some steps reach the server
 * through worker threads, so assertions on their results wait for text or toasts; steps that
 * answer locally are checked at once.
 */
package zalvoza.zonuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.centre.ChangeNickName;
import com.example.centre.CommQuestionDetail;
import com.example.centre.CommonQuestion;
import com.example.centre.Personal;
import com.example.centre.Setting;
import com.example.jhf.ChangePassword;
import com.example.jhf.IndexActivity;
import com.example.jhf.MainActivity;
import com.example.notice.Notice;
import com.example.space.ClassBlogActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The personal centre tab: profile, nickname, parent verification, settings, leaving. */
public class CentreTest extends AppTest {

	/** Clicks a row of a list as the user does and returns the intent it starts. */
	private static Intent clickRow(Activity activity, int listId, int row) {
		// The row view comes straight from the adapter, so the click works even if the list has
		// not laid out its rows.
		ListView list = (ListView) activity.findViewById(listId);
		// The row index is passed as both the position and the id the item listener receives.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return nextStarted(activity);
	}

	/** Starts the activity an intent names. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		// The cast is unchecked: a caller that assigns the result to a different activity type
		// fails with a ClassCastException at that assignment.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the personal centre tab of the index screen and one of its rows. */
	private static Intent centreRow(IndexActivity index, int row) {
		index.findViewById(R.id.grzx).performClick();
		// Idling the looper lets the tab switch finish before the tab's list is read.
		shadowOf(Looper.getMainLooper()).idle();
		return clickRow(index, R.id.lv_four, row);
	}

	private static void waitForToast(String text) {
		// The latest toast must equal the text exactly, so an earlier toast does not satisfy the
		// wait.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void tabShowsUserAndItsRowsOpenTheirScreens() {
		IndexActivity index = logIn(PARENT, PASSWORD);
		// Rows 0, 1 and 2 of the centre list open the profile, notices and settings.
		assertEquals(Personal.class.getName(), centreRow(index, 0).getComponent().getClassName());
		List<String> shown = texts(index.findViewById(R.id.lv_four).getRootView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("王芳", "个人资料", "消息", "设置")));
		// A controller on the portrait view shows that the screen gave it an image to load.
		assertTrue(((SimpleDraweeView) index.findViewById(R.id.civ_four_portrait)).hasController());
		assertEquals(Notice.class.getName(), clickRow(index, R.id.lv_four, 1).getComponent().getClassName());
		assertEquals(Setting.class.getName(), clickRow(index, R.id.lv_four, 2).getComponent().getClassName());
	}

	@Test
	public void personalShowsProfileAndTheSavedNickname() throws Exception {
		Personal personal = start(centreRow(logIn(PARENT, PASSWORD), 0));
		// Waiting for the phone number means the profile reply has arrived.
		waitForText(personal, PARENT);
		List<String> shown = texts(personal.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("王芳") && shown.contains("已认证"));
		// a confirmed parent is not asked to verify
		assertEquals(View.GONE, personal.findViewById(R.id.ll_personal_confirm).getVisibility());

		personal.findViewById(R.id.rl_personal_nickname).performClick();
		ChangeNickName change = start(nextStarted(personal));
		type(change, R.id.et_change_nickname, "芳芳妈妈");
		change.findViewById(R.id.btn_save_nick).performClick();
		// The save toast is read without waiting, so saving answers on the main thread.
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		// Saving a nickname finishes the edit screen and opens a fresh profile that shows the new
		// name in place of the old one.
		Personal again = start(nextStarted(change));
		waitForText(again, "芳芳妈妈");
		assertFalse(texts(again.getWindow().getDecorView()).contains("王芳"));

		again.findViewById(R.id.rl_personal_nickname).performClick();
		ChangeNickName reopened = start(nextStarted(again));
		// Reopening the edit screen prefills the saved nickname.
		assertEquals("芳芳妈妈", ((EditText) reopened.findViewById(R.id.et_change_nickname)).getText().toString());
	}

	@Test
	public void verifiedParentIsConfirmedAndClassSpaceOpens() throws Exception {
		IndexActivity index = logIn(UNCONFIRMED, PASSWORD);
		Personal personal = start(centreRow(index, 0));
		waitForText(personal, "未认证");
		assertEquals(View.VISIBLE, personal.findViewById(R.id.ll_personal_confirm).getVisibility());
		type(personal, R.id.et_personal_student_name, "李小红");
		personal.findViewById(R.id.btn_personal_confirm).performClick();
		waitForToast("认证成功");
		// Verification is stored as the string "true" in the "confirm" preferences.
		assertEquals("true", personal.getSharedPreferences("confirm", 0).getString("isConfirm", ""));
		assertTrue(texts(personal.getWindow().getDecorView()).contains("已认证"));
		assertEquals(View.GONE, personal.findViewById(R.id.ll_personal_confirm).getVisibility());
		personal.findViewById(R.id.shooll_GK).performClick();
		assertTrue(personal.isFinishing());

		// back on the index screen, the class space tab now opens its entries
		index.findViewById(R.id.bjkj).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 of the class space list now opens a class blog.
		assertEquals(ClassBlogActivity.class.getName(), clickRow(index, R.id.lvcp, 0).getComponent().getClassName());
		// and the server keeps it: the profile says so on the next visit
		Personal later = start(centreRow(index, 0));
		waitForText(later, "已认证");
	}

	@Test
	public void verificationRefusesEmptyAndUnknownChildNames() throws Exception {
		Personal personal = start(centreRow(logIn(UNCONFIRMED, PASSWORD), 0));
		waitForText(personal, "未认证");
		personal.findViewById(R.id.btn_personal_confirm).performClick();
		// An empty child name is refused at once, without a server call.
		assertEquals("请输入孩子的姓名", ShadowToast.getTextOfLatestToast());
		type(personal, R.id.et_personal_student_name, "张三");
		personal.findViewById(R.id.btn_personal_confirm).performClick();
		waitForToast("没有找到该学生");
		// After the refusal nothing is saved, and the verification form stays shown.
		assertEquals("", personal.getSharedPreferences("confirm", 0).getString("isConfirm", ""));
		assertTrue(texts(personal.getWindow().getDecorView()).contains("未认证"));
		assertEquals(View.VISIBLE, personal.findViewById(R.id.ll_personal_confirm).getVisibility());
	}

	@Test
	public void settingChangesThePasswordOfTheLoggedInPhone() throws Exception {
		Setting setting = start(centreRow(logIn(PARENT, PASSWORD), 2));
		setting.findViewById(R.id.tv_setting_change_pwd).performClick();
		Intent intent = nextStarted(setting);
		assertEquals(ChangePassword.class.getName(), intent.getComponent().getClassName());
		// The settings screen passes the logged-in phone to the password screen in the
		// "phoneNum_back" extra.
		assertEquals(PARENT, intent.getStringExtra("phoneNum_back"));
		ChangePassword change = start(intent);
		type(change, R.id.et_new_pwd, "new_pass1");
		type(change, R.id.et_new_pwd2, "new_pass1");
		change.findViewById(R.id.btn_finish).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(change).getComponent().getClassName());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(logIn(PARENT, "new_pass1").isFinishing());
	}

	@Test
	public void commonQuestionsListFiveAndARowOpensTheDetail() throws Exception {
		Setting setting = start(centreRow(logIn(PARENT, PASSWORD), 2));
		setting.findViewById(R.id.tv_setting_question).performClick();
		CommonQuestion questions = start(nextStarted(setting));
		ListView list = (ListView) questions.findViewById(R.id.lv_common_question);
		// The common questions list holds exactly five entries, and the last of them is read from
		// the adapter's row view.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("班级认证步骤说明", texts(list.getAdapter().getView(4, null, list)).get(0));
		// Row 3 opens a detail screen whose text includes the matching title.
		Intent detail = clickRow(questions, R.id.lv_common_question, 3);
		assertEquals(CommQuestionDetail.class.getName(), detail.getComponent().getClassName());
		CommQuestionDetail page = start(detail);
		assertTrue(texts(page.getWindow().getDecorView()).contains("修改个人信息说明"));
		page.findViewById(R.id.shooll_GK).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void firstBackPressOnlyWarnsUntilTwoSecondsPass() throws Exception {
		IndexActivity index = logIn(PARENT, PASSWORD);
		// The private static flag is read by reflection, so `get(null)` needs no instance.
		Field isExit = IndexActivity.class.getDeclaredField("isExit");
		isExit.setAccessible(true);
		// Two rounds check that the warning shows again once the flag resets.
		for (int press = 0; press < 2; press++) {
			// Clearing the toasts ensures the toast read below comes from this press.
			ShadowToast.reset();
			index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(index.isFinishing());
			// a press after two seconds warns again (a second press within them would exit the VM)
			waitUntil(() -> !(Boolean) isExit.get(null));
		}
	}
}
