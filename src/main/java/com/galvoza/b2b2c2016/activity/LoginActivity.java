/*
 * Hosts LoginFragment through SingleFragmentActivity and receives third-party login results. The
 * QQ SDK reports back through the IUiListener methods, and each of them closes the progress
 * dialog; failure and cancel also show a toast. weibo_login creates the Weibo API on first use and
 * checks whether the client app is installed.
 */
package com.galvoza.b2b2c2016.activity;

import android.app.Fragment;
import android.widget.Toast;

import com.galvoza.b2b2c2016.contants.Constants;
import com.galvoza.b2b2c2016.fragment.LoginFragment;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 登录界面
 */
public class LoginActivity extends SingleFragmentActivity implements
		IUiListener {

	@Override
	protected Fragment createFragment() {
		return new LoginFragment();
	}

	/**
	 * 微博登录
	 */
	public void weibo_login() {
		// Built only on the first call; later calls reuse the same instance.
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
					Constants.WEIBO_API_KEY);
		}
		// Closed before the install check, so the dialog is gone whether or not the toast appears.
		hideProcessDialog(0);
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Toast.makeText(this, "您还未安装新浪微博客户端", Toast.LENGTH_SHORT).show();
		}
	}

	// QQ登录结果
	@Override
	public void onComplete(Object o) {
		hideProcessDialog(0);
	}

	@Override
	public void onError(UiError uiError) {
		hideProcessDialog(0);
		Toast.makeText(this, "QQ登录失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		hideProcessDialog(0);
		Toast.makeText(this, "QQ登录取消", Toast.LENGTH_SHORT).show();
	}
}
