/*
 * Builds a list-selection Dialog from a title and string items in one static call. It returns the
 * dialog already shown, so the caller can dismiss it from its item listener.
 */
package com.galvoza.b2b2c2016.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvoza.b2b2c2016.R;

public class MyDialog {

	/**
	 * 带标题的选择列表弹框，创建后即显示；点击行交给listener，关闭由调用者决定
	 */
	public static Dialog showAlert(Context context, String title,
			String[] items, AdapterView.OnItemClickListener listener) {
		Dialog dlg = new Dialog(context, R.style.AlertDialog);
		View layout = LayoutInflater.from(context).inflate(
				R.layout.dialog_my_list, null);
		((TextView) layout.findViewById(R.id.tv_my_dialog_title)).setText(title);
		ListView listView = (ListView) layout.findViewById(R.id.lv_my_dialog);
		listView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.item_dialog_text, items));
		// The listener's position indexes items directly: position 0 is items[0].
		listView.setOnItemClickListener(listener);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}
}
