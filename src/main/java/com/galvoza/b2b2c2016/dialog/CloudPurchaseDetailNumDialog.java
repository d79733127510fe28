/*
 * Dialog that lists the given numbers in a grid. The title shows the list size, ArrayAdapter
 * renders each element through toString into item_dialog_text, and the close button dismisses the
 * dialog.
 */
package com.galvoza.b2b2c2016.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;

import java.util.List;

/**
 * 我的夺宝号码
 */
public class CloudPurchaseDetailNumDialog extends Dialog {
	private BaseActivity mActivity;
	private List list;

	public CloudPurchaseDetailNumDialog(BaseActivity activity, int theme, List list) {
		super(activity, theme);
		this.mActivity = activity;
		this.list = list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cloud_detail_num);
		// A touch outside the window also dismisses it. For example, a three-item list gives the
		// title "我的夺宝号码(共3个)".
		setCanceledOnTouchOutside(true);
		((TextView) findViewById(R.id.tv_cloud_detail_num_title))
				.setText("我的夺宝号码(共" + list.size() + "个)");
		((GridView) findViewById(R.id.gv_cloud_detail_num))
				.setAdapter(new ArrayAdapter<Object>(mActivity,
						R.layout.item_dialog_text, list));
		findViewById(R.id.btn_cloud_detail_num_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}
}
