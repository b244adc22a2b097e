/*
 * Tests login, registration, password recovery and the login screen's back key by driving the real
 * screens under Robolectric against the school server that AppTest starts for each test. The
 * helpers type into fields, click views, and wait through AppTest.waitUntil, which runs the main
 * looper until replies from worker threads arrive. `open` checks that an intent targets the
 * expected screen before building it. `fromLogin` follows a link on the login screen, and
 * `askCode` reads the sent verification code from a private field. Inside each test the steps
 * change server state, such as registering a phone or changing a password, so their order matters.
 */
package zalvoza.zonuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.example.jhf.ChangePassword;
import com.example.jhf.FindPasswordActivity;
import com.example.jhf.IndexActivity;
import com.example.jhf.MainActivity;
import com.example.jhf.ResetPassword;
import com.example.jhf.yanzheng1;
import com.example.jhf.yanzheng2;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, find password and the back key on the login screen. */
public class AccountTest extends AppTest {
	/**
	 * A phone the seed data does not hold: logging in with it is refused as unregistered, so it
	 * can be registered here.
	 */
	static final String NEW_PHONE = "13912345678";

	/**
	 * Reads the same preference files the screens write, from the Robolectric application.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when the field shows no error, so assertNull can check that no error appeared.
	 */
	static String error(Activity screen, int id) {
		CharSequence error = ((EditText) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/**
	 * Compares only the latest toast, so a test waits for the answer to its own step and not for
	 * an earlier message.
	 */
	static void waitForToast(final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// A screen that opened the wrong activity fails here with both class names, not later
		// during the build.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The login screen's link (注册 or 忘记密码) followed to the screen it opens. */
	static <T extends Activity> T fromLogin(int link, Class<T> type) {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		login.findViewById(link).performClick();
		// getNextStartedActivity consumes the intent, so this screen's next call sees only
		// activities started afterwards.
		return open(type, shadowOf(login).getNextStartedActivity());
	}

	/** Asks the register screen for a code; returns the code the server sent (the SMS the user reads). */
	static String askCode(final yanzheng1 register, String phone) throws Exception {
		type(register, R.id.ver_phone, phone);
		register.findViewById(R.id.getVerCode).performClick();
		// The private field verCodeStrback is read by reflection. Polling until it is non-empty
		// waits for the server's reply, which arrives on a worker thread.
		final Field sent = yanzheng1.class.getDeclaredField("verCodeStrback");
		sent.setAccessible(true);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((String) sent.get(register)).length() > 0;
			}
		});
		return (String) sent.get(register);
	}

	/** Clicks the login button and waits for its answer. */
	static void clickLogin(MainActivity login, String phone, String password, String toast) {
		type(login, R.id.log_phone, phone);
		type(login, R.id.log_password, password);
		login.findViewById(R.id.login).performClick();
		// The login answer comes from a worker thread, so the check waits for the expected toast
		// text instead of reading the toast at once.
		waitForToast(toast);
	}

	@Test
	public void logInSavesAccountRolesAndUserAndOpensIndex() {
		assertNotNull(logIn(PARENT, PASSWORD));
		assertTrue(ShadowToast.showedToast("登陆成功"));
		assertEquals(PARENT, prefs("userInfo").getString("username", null));
		assertEquals(PASSWORD, prefs("userInfo").getString("password", null));
		// The uid and the role flags come from the server's seed data for this parent.
		assertEquals("1", prefs("UserId").getString("uid", null));
		assertTrue(prefs("chmod").getBoolean("isParent", false));
		assertFalse(prefs("chmod").getBoolean("isTeacher", true));
		assertEquals("王芳", prefs("user").getString("userName", null));
		assertEquals("true", prefs("user").getString("isConfirm", null));
		assertTrue(prefs("user").getString("portrait", "").startsWith("http"));
	}

	@Test
	public void logInRefusesEmptyFieldsUnknownPhoneWrongPasswordAndServerDown() {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		// All attempts use one login screen. The server is stopped last because it cannot be
		// restarted within the test.
		clickLogin(login, PARENT, "", "亲，忘了填写帐号密码了哦");
		clickLogin(login, NEW_PHONE, PASSWORD, "您未注册！");
		clickLogin(login, PARENT, "654321", "登录失败");
		server.stop();
		clickLogin(login, PARENT, PASSWORD, "网络中断");
		// No attempt opens another screen, and none of them saves an account or a uid.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs("userInfo").contains("username"));
		assertFalse(prefs("UserId").contains("uid"));
	}

	@Test
	public void registerWithTheCodeSentThenLogIn() throws Exception {
		yanzheng1 register = fromLogin(R.id.log_signUp, yanzheng1.class);
		String code = askCode(register, NEW_PHONE);
		final Button ask = (Button) register.findViewById(R.id.getVerCode);
		// 60秒倒计时显示在按钮上
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Matches a label such as "(58秒)", which shows that the countdown has started and
				// is still within its first ten seconds.
				return ask.getText().toString().matches("\\(5\\d秒\\)");
			}
		});
		// During the countdown the code button cannot be clicked and the phone field is locked.
		assertFalse(ask.isClickable());
		assertFalse(register.findViewById(R.id.ver_phone).isEnabled());
		assertTrue(texts(register.getWindow().getDecorView()).contains("验证码已发送，请注意查收"));
		type(register, R.id.verCode, code);
		register.findViewById(R.id.ver_next).performClick();
		yanzheng2 passwords = open(yanzheng2.class, nextStarted(register));
		// The register screen finishes once it moves on to the password screen.
		assertTrue(register.isFinishing());

		type(passwords, R.id.sign_password, "New_pw1");
		type(passwords, R.id.sure_password, "New_pw1");
		passwords.findViewById(R.id.sign_complete).performClick();
		// Completing registration opens the index screen, and the success toast follows once the
		// server replies.
		assertEquals(IndexActivity.class.getName(), nextStarted(passwords).getComponent().getClassName());
		waitForToast("注册成功");

		// The new phone and password log in, so the server stored the account.
		assertNotNull(logIn(NEW_PHONE, "New_pw1"));
		assertEquals(NEW_PHONE, prefs("userInfo").getString("username", null));
	}

	@Test
	public void registerChecksPhoneCodeAndPasswordsAndRefusesRegisteredPhones() throws Exception {
		yanzheng1 register = fromLogin(R.id.log_signUp, yanzheng1.class);
		register.findViewById(R.id.getVerCode).performClick();
		assertEquals("请先输入您的手机号！", error(register, R.id.ver_phone));
		type(register, R.id.ver_phone, "12345678901");
		register.findViewById(R.id.getVerCode).performClick();
		assertEquals("请确认您输入了正确的手机号！", error(register, R.id.ver_phone));
		// A rejected phone leaves the button on its original label, so no countdown has started.
		assertEquals("获取验证码", ((Button) register.findViewById(R.id.getVerCode)).getText().toString());

		String code = askCode(register, NEW_PHONE);
		// Picks whichever of two codes differs from the one sent, so the entry is always wrong.
		type(register, R.id.verCode, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.ver_next).performClick();
		assertEquals("验证码输入错误！", error(register, R.id.verCode));
		assertNull(shadowOf(register).getNextStartedActivity());

		// A second register screen checks the registered phone, leaving the first screen and its
		// valid code for the steps below.
		yanzheng1 registered = fromLogin(R.id.log_signUp, yanzheng1.class);
		type(registered, R.id.ver_phone, PARENT);
		registered.findViewById(R.id.getVerCode).performClick();
		waitForToast("该手机号已注册");

		// 密码：6-16位字母、数字、下划线，两次一致
		type(register, R.id.verCode, code);
		register.findViewById(R.id.ver_next).performClick();
		Intent toPasswords = nextStarted(register);
		yanzheng2 passwords = open(yanzheng2.class, toPasswords);
		// Each row gives a password, its confirmation and the error expected on the password
		// field. The cases are an empty password, 5 characters, a hyphen and 17 characters.
		String[][] wrong = { { "", "", "请输入密码" }, { "ab_12", "ab_12", "密码必须为6-16位字母、数字、下划线组成" },
				{ "abc-123", "abc-123", "密码必须为6-16位字母、数字、下划线组成" },
				{ "a234567890123456x", "a234567890123456x", "密码必须为6-16位字母、数字、下划线组成" } };
		for (String[] w : wrong) {
			type(passwords, R.id.sign_password, w[0]);
			type(passwords, R.id.sure_password, w[1]);
			passwords.findViewById(R.id.sign_complete).performClick();
			assertEquals(w[2], error(passwords, R.id.sign_password));
		}
		type(passwords, R.id.sign_password, "abc123");
		type(passwords, R.id.sure_password, "abc124");
		passwords.findViewById(R.id.sign_complete).performClick();
		// A mismatch is reported on the confirmation field, not on the password field.
		assertEquals("两次输入的密码不一致！", error(passwords, R.id.sure_password));
		assertNull(shadowOf(passwords).getNextStartedActivity());

		// 同一手机号已在另一窗口注册
		yanzheng2 twice = open(yanzheng2.class, toPasswords);
		for (yanzheng2 screen : new yanzheng2[] { passwords, twice }) {
			type(screen, R.id.sign_password, "abc123");
			type(screen, R.id.sure_password, "abc123");
			screen.findViewById(R.id.sign_complete).performClick();
			waitForToast(screen == twice ? "改账号已经被注册" : "注册成功");
		}
		// The refused screen stays open so the user can react.
		assertFalse(twice.isFinishing());
	}

	@Test
	public void findPasswordSetsANewOneThatLogsInInsteadOfTheOld() {
		FindPasswordActivity find = fromLogin(R.id.forgetPassword, FindPasswordActivity.class);
		type(find, R.id.et_find_pwd, PARENT);
		find.findViewById(R.id.btn_find_pwd).performClick();
		Intent toReset = nextStarted(find);
		assertTrue(find.isFinishing());
		ResetPassword reset = open(ResetPassword.class, toReset);
		// The reset screen shows the phone that the code was sent to.
		assertTrue(texts(reset.getWindow().getDecorView()).toString().contains(PARENT));
		// 短信里的验证码
		type(reset, R.id.et_reset_code, toReset.getStringExtra("ihone_idback"));
		reset.findViewById(R.id.btn_reset_next).performClick();
		ChangePassword change = open(ChangePassword.class, nextStarted(reset));

		type(change, R.id.et_new_pwd, "new_pw2");
		type(change, R.id.et_new_pwd2, "new_pw2");
		change.findViewById(R.id.btn_finish).performClick();
		// Saving a new password returns the user to the login screen.
		assertEquals(MainActivity.class.getName(), nextStarted(change).getComponent().getClassName());
		waitForToast("修改成功");

		assertNotNull(logIn(PARENT, "new_pw2"));
		// After the change, the old password is refused.
		clickLogin(Robolectric.buildActivity(MainActivity.class).setup().get(), PARENT, PASSWORD, "登录失败");
	}

	@Test
	public void findPasswordChecksPhoneAndCode() {
		FindPasswordActivity find = fromLogin(R.id.forgetPassword, FindPasswordActivity.class);
		find.findViewById(R.id.btn_find_pwd).performClick();
		assertEquals("请先输入您的手机号！", error(find, R.id.et_find_pwd));
		// A 10-digit number is rejected before anything is sent.
		type(find, R.id.et_find_pwd, "1380000000");
		find.findViewById(R.id.btn_find_pwd).performClick();
		assertEquals("请确认您输入了正确的手机号！", error(find, R.id.et_find_pwd));
		type(find, R.id.et_find_pwd, NEW_PHONE);
		find.findViewById(R.id.btn_find_pwd).performClick();
		waitForToast("该手机号未注册");
		assertNull(shadowOf(find).getNextStartedActivity());

		type(find, R.id.et_find_pwd, PARENT);
		find.findViewById(R.id.btn_find_pwd).performClick();
		Intent toReset = nextStarted(find);
		ResetPassword reset = open(ResetPassword.class, toReset);
		reset.findViewById(R.id.btn_reset_next).performClick();
		// An empty code is refused at once without a server call, so the toast is read directly.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		String code = toReset.getStringExtra("ihone_idback");
		type(reset, R.id.et_reset_code, code.equals("000000") ? "111111" : "000000");
		reset.findViewById(R.id.btn_reset_next).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reset).getNextStartedActivity());
	}

	@Test
	public void backKeyOnLoginClearsSavedLoginAndGoesHomeOtherKeysDoNot() {
		logIn(PARENT, PASSWORD);
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A non-back key changes nothing. The back key then clears three preference files and
		// starts the home screen as a new task.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(PARENT, prefs("userInfo").getString("username", null));
		assertNull(shadowOf(login).getNextStartedActivity());
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(prefs("userInfo").getAll().isEmpty());
		assertTrue(prefs("UserId").getAll().isEmpty());
		assertTrue(prefs("chmod").getAll().isEmpty());
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
