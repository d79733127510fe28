/*
 * Drives the profile screen opened from the user centre against the test shop server, checking
 * what it shows and what each edit saves or refuses. Every test logs in on the server first, opens
 * the user centre, then enters the profile with openProfile. Changes are checked on both sides: on
 * screen through the text views, and on the server through its users table. The avatar test walks
 * the whole path from a file on the device, through the gallery picker and the upload fragment, to
 * the saved photo name and the image URL.
 */
package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.finalteam.galleryfinal.PhotoSelectActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.fragment.PhotoUploadFragment;
import com.galvoza.b2b2c2016.fragment.UCInformationModify;
import com.galvoza.b2b2c2016.fragment.UserCenterFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The profile screen (UCInformationModify) from the user centre's user_info row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AccountTestSupport {

	/**
	 * The view returned belongs to the profile fragment and is still read after the test leaves
	 * the screen and comes back to it.
	 */
	private View openProfile(MainActivity a) throws Exception {
		tap(UserCenterFragment.getInstance().getView().findViewById(R.id.user_info));
		waitShown(a, UCInformationModify.class);
		return current(a).getView();
	}

	/** Picks a row of the MyDialog list that is showing. */
	private static void pick(int position) {
		// The list is taken from the latest dialog, so this must be called right after the tap
		// that opened the dialog.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_my_dialog);
		// Idles 600 ms first, as tap does, so the item click is not dropped as a double click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The row view comes from the adapter rather than from the list's laid-out children.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void profileLoadsAndGenderAndAvatarChangesAreSaved() throws Exception {
		login("zhangsan", "123456");
		MainActivity a = userCentre();
		View v = openProfile(a);
		waitText(v, R.id.tv_gender, "男");
		assertEquals("1990-5-20", text(v, R.id.tv_birthday));
		assertEquals("张三", text(v, R.id.tv_real_name));
		assertEquals("未设置", text(v, R.id.tv_person_card_index_number));
		assertEquals(View.GONE, v.findViewById(R.id.other_layout).getVisibility());

		tap(v.findViewById(R.id.rl_tv_gender));
		// Row 1 is stored on the server as gender 0, and row 0 as 1, as the assertions here and in
		// the refused-save test show.
		pick(1);
		waitText(v, R.id.tv_gender, "女");
		assertEquals(0, server.find("users", "user_id", 1).getInt("gender"));

		// a photo on the device, picked in the gallery, uploaded and saved as the avatar
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(new File(dir, "me.png"));
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The permission is granted before the avatar row is tapped.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		tap(v.findViewById(R.id.rl_head_image_change));
		pick(0);
		waitShown(a, PhotoUploadFragment.class);
		tap(current(a).getView().findViewById(R.id.btn_photo_upload_select));
		// The picker is built by hand from the Intent that the activity asked to start.
		PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
				started(a, PhotoSelectActivity.class)).setup().get();
		// The picker's controls are found by position under its content view: child 0 is the photo
		// list and child 1 is the control that confirms the choice.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		((ListView) root.getChildAt(0)).performItemClick(null, 0, 0);
		root.getChildAt(1).performClick();
		final JSONObject user = server.find("users", "user_id", 1);
		// Polls the server's user record until its photo field names the first upload.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "up1.jpg".equals(user.optString("photo"));
			}
		});
		waitShown(a, UCInformationModify.class);
		// The upload is checked to have stored bytes, not just a name.
		assertTrue(server.uploads.get("up1.jpg").length > 0);
		final SimpleDraweeView head = (SimpleDraweeView) v.findViewById(R.id.iv_head_icon);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The drawee controller's string form carries the image URI, so this waits until
				// the head view loads the uploaded file from the server's img path.
				return String.valueOf(head.getController()).contains("/img/up1.jpg");
			}
		});
	}

	@Test
	public void anAnswerAfterTheScreenIsLeftIsDropped() throws Exception {
		login("zhangsan", "123456");
		MainActivity a = userCentre();
		CountDownLatch left = new CountDownLatch(1);
		// Holds the profile request's answer until the screen has been left, so it arrives at a
		// fragment that is gone.
		server.route((path, c) -> {
			left.await();
			return ShopServer.json("code", "100", "result", ShopServer.json("gender", 1));
		}, "/app/buyer/getUserMsg.htm");
		openProfile(a);
		a.onBackPressed();
		waitShown(a, UserCenterFragment.class);
		left.countDown();
		// The test passes if this late answer is delivered without failing.
		waitAnswered();
	}

	@Test
	public void aRefusedSaveSaysItFailed() throws Exception {
		login("zhangsan", "123456");
		View v = openProfile(userCentre());
		waitText(v, R.id.tv_gender, "男");
		post("/app/galvoza_user_login.htm", "userName", "zhangsan", "password", "123456"); // logged in elsewhere
		tap(v.findViewById(R.id.rl_tv_gender));
		pick(1);
		waitToast("修改失败");
		// After the refusal the screen keeps the old gender and the server still has 1.
		assertEquals("男", text(v, R.id.tv_gender));
		assertEquals(1, server.find("users", "user_id", 1).getInt("gender"));
	}

	@Test
	public void identityRowsOfAType3UserEditNameIdNumberAndBirthday() throws Exception {
		login("wangwu", "888888");
		View v = openProfile(userCentre());
		// User 3 starts with no real name.
		waitText(v, R.id.tv_real_name, "未设置");
		assertEquals(View.VISIBLE, v.findViewById(R.id.rl_birthday).getVisibility());

		tap(v.findViewById(R.id.rl_real_name));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_input_name)).setText("王五");
		tap(d.findViewById(R.id.b_diglog_commit));
		waitText(v, R.id.tv_real_name, "王五");
		assertEquals("王五", server.find("users", "user_id", 3).getString("true_name"));

		// an empty id number gets its one message
		tap(v.findViewById(R.id.rl_person_card_index_number));
		// The count is taken before the tap, so the check below proves exactly one toast.
		int toasts = ShadowToast.shownToastCount();
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.b_diglog_commit));
		assertEquals("请输入真实身份证号码", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Dismissed so that the next latest dialog is the date picker.
		ShadowDialog.getLatestDialog().dismiss();

		tap(v.findViewById(R.id.rl_birthday));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 with day 9 is shown as 1985-3-9.
		picker.updateDate(1985, 2, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitText(v, R.id.tv_birthday, "1985-3-9");
		tap(v.findViewById(R.id.rl_birthday));
		// Reopening the picker puts it back on month index 2, so the saved month is turned back to
		// zero-based.
		assertEquals(2, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMonth());
	}
}
