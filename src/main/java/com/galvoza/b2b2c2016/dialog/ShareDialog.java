/*
 * Shows the same bottom share sheet as PlazaShareDialog, but each row routes to one of two
 * fragments: fragment when it is non-null, otherwise cloudPurchaseDetailFragment. Both targets get
 * the same arguments per row: share_to_wechat with 0 or 1, sina_share, and qq_share with 0 or 1.
 * Share rows leave the dialog open, and the cancel row dismisses it.
 */
package com.galvoza.b2b2c2016.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.fragment.CloudPurchaseDetailFragment;
import com.galvoza.b2b2c2016.fragment.GoodsDetileFragment;

/**
 * 分享弹框
 */
public class ShareDialog {
	/**
	 * 弹出分享选择UI，fragment为空时由云购详情页处理分享
	 */
	public static Dialog show_share_dialog(final BaseActivity mActivity, final GoodsDetileFragment fragment,
			final CloudPurchaseDetailFragment cloudPurchaseDetailFragment) {
		// At least one fragment must be non-null. The listeners test only fragment, so if both are
		// null, the first share tap throws NullPointerException.
		final Dialog dlg = new Dialog(mActivity, R.style.AlertDialog);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_share, null);
		// A minimum width equal to the screen width makes the sheet span the screen.
		layout.setMinimumWidth(mActivity.getScreenWidth());
		// dialog显示在屏幕底部
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		// Bottom gravity is applied through onWindowAttributesChanged so the sheet opens at the
		// bottom edge.
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();

		layout.findViewById(R.id.ll_wx_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null check runs on each click, but both references are final, so every row
				// of this dialog always goes to the same fragment.
				if (fragment == null) {
					cloudPurchaseDetailFragment.share_to_wechat(0);
				} else {
					fragment.share_to_wechat(0);
				}
			}
		});
		layout.findViewById(R.id.ll_wx_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragment == null) {
					cloudPurchaseDetailFragment.share_to_wechat(1);
				} else {
					fragment.share_to_wechat(1);
				}
				
			}
		});
		layout.findViewById(R.id.ll_sina_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragment == null) {
					cloudPurchaseDetailFragment.sina_share();
				} else {
					fragment.sina_share();
				}
				
			}
		});
		layout.findViewById(R.id.ll_qq_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragment == null) {
					cloudPurchaseDetailFragment.qq_share(0);
				} else {
					fragment.qq_share(0);
				}
				
			}
		});
		layout.findViewById(R.id.ll_qq_qzone_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragment == null) {
					cloudPurchaseDetailFragment.qq_share(1);
				} else {
					fragment.qq_share(1);
				}
			}
		});
		// Only this row or a tap outside closes the sheet; the share rows do not dismiss it.
		layout.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		return dlg;
	}
}
