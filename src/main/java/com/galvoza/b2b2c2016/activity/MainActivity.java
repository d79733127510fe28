/*
 * Main screen: puts IndexNavigatiorFragment into index_bottom, shows the first page and sets up
 * the WeChat, QQ and Weibo share APIs. Extras from the launch intent and from intents delivered
 * later to the running instance both go through do_action, which picks a page by the action extra.
 * QQ share results come back through the IUiListener callbacks and are reported as toasts.
 */
package com.galvoza.b2b2c2016.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.contants.Constants;
import com.galvoza.b2b2c2016.fragment.IndexNavigatiorFragment;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 主界面：上面是页面，下面是底部导航
 */
public class MainActivity extends BaseActivity implements IUiListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 分享用的微信、QQ、微博接口
		mwxapi = WXAPIFactory.createWXAPI(this, Constants.WECHAT_API_KEY);
		mwxapi.registerApp(Constants.WECHAT_API_KEY);
		mTencent = Tencent.createInstance(Constants.QQ_API_KEY,
				getApplicationContext());
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				Constants.WEIBO_API_KEY);
		mWeiboShareAPI.registerApp();
		final FragmentManager fragmentManager = getFragmentManager();
		// 打开子页面时隐藏底部导航，回到首层时显示
		fragmentManager
				.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						// Reads the count on every change, so the bar hides on the first pushed
						// page and shows again once the stack is empty: one entry gives GONE, zero
						// gives VISIBLE.
						findViewById(R.id.index_bottom).setVisibility(
								fragmentManager.getBackStackEntryCount() > 0 ? View.GONE
										: View.VISIBLE);
					}
				});
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// commit only schedules this add. The executePendingTransactions call below runs it,
		// together with whatever go_index queued, before the extras are handled.
		fragmentTransaction.add(R.id.index_bottom,
				IndexNavigatiorFragment.getInstance());
		fragmentTransaction.commit();
		go_index();
		IndexNavigatiorFragment.getInstance().set_index();
		// 首页加上后再处理跳转，子页面要隐藏当前页
		fragmentManager.executePendingTransactions();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			do_action(bundle);
			do_push(bundle);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance handles only the action extra; do_push is called only from onCreate.
		if (intent.getExtras() != null) {
			do_action(intent.getExtras());
		}
	}

	/**
	 * 其他界面跳回主界面：INDEX 首页，cart 购物车，DETAIL 商品详情
	 */
	private void do_action(Bundle bundle) {
		// Putting the literal first lets a missing action (null) fall through every branch.
		// Matching is case-sensitive: "cart" is lowercase while "INDEX" and "DETAIL" are
		// uppercase, so "CART" does nothing.
		String action = bundle.getString("action");
		if ("INDEX".equals(action)) {
			go_index();
		} else if ("cart".equals(action)) {
			go_cart1();
			// Marks the cart tab after switching pages, the same way set_index follows go_index in
			// onCreate.
			IndexNavigatiorFragment.getInstance().set_cart();
		} else if ("DETAIL".equals(action)) {
			go_goods(bundle.getString("goods_id"));
		}
	}

	// QQ分享结果
	@Override
	public void onComplete(Object o) {
		Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(UiError uiError) {
		Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
	}
}
