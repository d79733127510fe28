/*
 * Drives the login screen the way a logged-out user reaches it. Tapping the bill row of the user
 * centre must start LoginActivity, which is then built from that started intent. One test checks
 * that a correct password stores the user name, id, token, verify and type in preferences and
 * finishes the screen. Another walks empty and wrong inputs through their toasts, then a reply
 * with an unknown code, after which nothing is stored. The third covers the password eye, the
 * three social buttons, forget-password and register.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.InputType;
import android.widget.EditText;

import com.galvoza.b2b2c2016.activity.ForgetPasswordActivity;
import com.galvoza.b2b2c2016.activity.LoginActivity;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.fragment.RegistFragment;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** LoginFragment in LoginActivity, reached from a login-gated row of the user centre. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestSupport {

	/** Logged out, the bill row of the user centre is login-gated: it starts LoginActivity. */
	private LoginActivity openLogin() throws Exception {
		MainActivity a = userCentre();
		tap(a.findViewById(R.id.bill_layout));
		// Building from the intent MainActivity actually started gives the login screen the same
		// extras the app sent.
		return Robolectric.buildActivity(LoginActivity.class, started(a, LoginActivity.class)).setup().get();
	}

	@Test
	public void rightPasswordStoresTheLoginAndCloses() throws Exception {
		final LoginActivity l = openLogin();
		submit(l, "zhangsan", "123456");
		// The login reply arrives asynchronously, and finishing marks it as handled, so the
		// preference checks wait for that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.isFinishing();
			}
		});
		JSONObject user = server.find("users", "userName", "zhangsan");
		assertEquals("zhangsan", prefs().getString("userName", ""));
		// The seed user zhangsan is expected to carry id 1 and user type 0.
		assertEquals("1", prefs().getString("user_id", ""));
		assertEquals(user.getString("token"), prefs().getString("token", ""));
		assertEquals(user.getString("verify"), prefs().getString("verify", ""));
		assertEquals("0", prefs().getString("user_type", ""));
	}

	@Test
	public void emptyFieldsAreCaughtAndRefusalsStoreNothing() throws Exception {
		LoginActivity l = openLogin();
		submit(l, "", "");
		waitToast("用户名不能为空！");
		// A password of a single space must be refused with the same message as an empty one.
		submit(l, "zhangsan", " ");
		waitToast("密码不能为空！");
		submit(l, "zhangsan", "654321");
		waitToast("密码不正确！");
		submit(l, "nobody", "123456");
		waitToast("账号不存在！");
		// a reply it cannot read closes the loading dialog as a failed request does
		server.route((path, c) -> ShopServer.json("code", -200), "/app/galvoza_user_login.htm");
		submit(l, "zhangsan", "654321");
		waitAnswered();
		// The closed dialog, the open screen and the empty preferences together show the unknown
		// code counted as a failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(l.isFinishing());
		assertFalse(prefs().contains("user_id"));
		assertFalse(prefs().contains("token"));
	}

	@Test
	public void eyeRegisterForgetAndSocialLogins() throws Exception {
		LoginActivity l = openLogin();
		EditText password = (EditText) l.findViewById(R.id.edittext_login_password);
		tap(l.findViewById(R.id.show_pass_icon));
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		tap(l.findViewById(R.id.show_pass_icon));
		// A second tap must restore the combined class and variation flags, not the password
		// variation alone.
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());

		// no sign-in app on this device: each button ends in its not-available message, the loading dialog closed
		int[] buttons = { R.id.textview_login_wechatlogin, R.id.textview_login_qqlogin, R.id.textview_login_sinalogin };
		String[] messages = { "您还未安装微信客户端", "QQ登录失败", "您还未安装新浪微博客户端" };
		for (int i = 0; i < buttons.length; i++) {
			tap(l.findViewById(buttons[i]));
			waitToast(messages[i]);
			assertFalse(messages[i], ShadowDialog.getLatestDialog().isShowing());
		}

		tap(l.findViewById(R.id.textview_login_forgetpassword));
		started(l, ForgetPasswordActivity.class);
		tap(l.findViewById(R.id.textview_login_regist));
		// Register swaps a fragment into the same activity instead of starting one, so the login
		// button is hidden rather than gone.
		waitShown(l, RegistFragment.class);
		assertFalse(l.findViewById(R.id.button_login).isShown());
	}
}
