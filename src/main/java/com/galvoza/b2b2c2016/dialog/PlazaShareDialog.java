/*
 * Builds and shows a bottom share sheet whose rows call the given fragment's share methods:
 * share_to_wechat with 0 or 1, sina_share, and qq_share with 0 or 1. The dialog is shown before
 * its listeners are attached, then returned so the caller can keep or dismiss it.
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
import com.galvoza.b2b2c2016.fragment.PlazaMainFragment;

public class PlazaShareDialog {

	/**
	 * 微商城社交中心弹出分享选择UI，点击触发分享类型
	 */
	public static Dialog show_share_dialog(final BaseActivity mActivity, final PlazaMainFragment fragment) {
		final Dialog dlg = new Dialog(mActivity, R.style.AlertDialog);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_share, null);
		// A minimum width equal to the screen width makes the sheet fill the screen horizontally.
		layout.setMinimumWidth(mActivity.getScreenWidth());
		// dialog显示在屏幕底部
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		// The bottom gravity is pushed to the window through onWindowAttributesChanged before the
		// content is set and the dialog shown.
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();

		// Share rows leave the dialog open; only the cancel row or a tap outside it closes the
		// sheet.
		layout.findViewById(R.id.ll_wx_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.share_to_wechat(0);

			}
		});
		layout.findViewById(R.id.ll_wx_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.share_to_wechat(1);
			}
		});
		layout.findViewById(R.id.ll_sina_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.sina_share();
			}
		});
		layout.findViewById(R.id.ll_qq_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.qq_share(0);
			}
		});
		layout.findViewById(R.id.ll_qq_qzone_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.qq_share(1);
			}
		});
		layout.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		return dlg;
	}
}
