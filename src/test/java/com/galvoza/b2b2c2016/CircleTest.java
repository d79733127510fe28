package com.galvoza.b2b2c2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galvoza.b2b2c2016.activity.MainActivity;
import com.galvoza.b2b2c2016.fragment.CaiShenMainFragment;
import com.galvoza.b2b2c2016.fragment.CaishenFragment;
import com.galvoza.b2b2c2016.fragment.IndexFragment;
import com.galvoza.b2b2c2016.fragment.MyCircleFragment1;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Caishen and hui life: the containers, the invite QR and shares, the circle levels, the family circle and the coupon transfer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTest extends ShopTestSupport {

	/** The support-fragment page of the given class that the activity holds. */
	private static <T extends Fragment> T page(MainActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** What the QR code in the image view says. */
	private static String qr(View view) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private MainActivity openFromHome(String user, String pass, int entry) throws Exception {
		login(user, pass);
		MainActivity a = launch();
		tap(IndexFragment.getInstance().getView().findViewById(entry));
		return a;
	}

	@Test
	public void caishenHomeShowsStatsQrAndInvitesAndOpensTheCircle() throws Exception {
		final MainActivity a = openFromHome("lisi", "654321", R.id.ll_caishen);
		View main = ((CaiShenMainFragment) current(a)).getView();
		final ViewPager vp = (ViewPager) main.findViewById(R.id.fl_contaner);
		RadioGroup bar = (RadioGroup) main.findViewById(R.id.rl_buttom_caishen);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(View.VISIBLE, bar.getVisibility());
		tap(bar.getChildAt(1));
		assertEquals(1, vp.getCurrentItem());
		vp.setCurrentItem(0);
		assertTrue(((RadioButton) bar.getChildAt(0)).isChecked());
		vp.setCurrentItem(1);
		assertTrue(((RadioButton) bar.getChildAt(1)).isChecked());

		final View home = page(a, CaishenFragment.class).getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(home, R.id.tv_caishen_renshu).equals("4");
			}
		});
		assertEquals("120", text(home, R.id.tv_daijinquan));
		assertEquals("1", text(home, R.id.tv_caishen_orderNum));
		assertEquals("2", text(home, R.id.tv_caishen_invetedId));
		assertEquals("普通会员", text(home, R.id.userLevel));

		// the enlarged QR and back
		tap(home.findViewById(R.id.iv_inveted));
		assertEquals(View.GONE, home.findViewById(R.id.iv_inveted).getVisibility());
		ViewGroup row = (ViewGroup) home.findViewById(R.id.rl_inveted);
		View big = row.getChildAt(row.getChildCount() - 1);
		assertEquals(server.base() + "/app/user_invite.htm?user_id=2&type=hsh", qr(big.findViewById(R.id.erweima)));
		tap(big.findViewById(R.id.erweima));
		assertEquals(View.GONE, big.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_inveted).getVisibility());

		// the invite dialog and its buttons
		tap(home.findViewById(R.id.btn_caishen_invetedId));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("2", text(d.getWindow().getDecorView(), R.id.myCode));
		assertTrue(qr(d.findViewById(R.id.dialog_erweima)).endsWith("user_id=2&type=hsh"));
		tap(d.findViewById(R.id.share_to_wxchat));
		assertEquals("您还未安装微信客户端,无法进行分享", toast());
		tap(d.findViewById(R.id.share_to_qqfriends));
		assertEquals("分享失败", toast());
		tap(d.findViewById(R.id.share_to_xinlang));
		assertEquals("您还未安装新浪微博客户端,无法进行分享", toast());
		tap(d.findViewById(R.id.share_to_message));
		assertEquals("暂不支持此功能哦！", toast());
		d.dismiss();

		tap(home.findViewById(R.id.rl_caishen_circle));
		assertTrue(current(a) instanceof MyCircleFragment1);
	}
}
