/*
 * Hosts the chat screen by supplying a ChatFragment to the single-fragment activity base.
 */
package com.galvoza.b2b2c2016.activity;

import android.app.Fragment;

import com.galvoza.b2b2c2016.fragment.ChatFragment;

/**
 * 聊天界面
 */
public class ChattingActivity extends SingleFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new ChatFragment();
	}
}
