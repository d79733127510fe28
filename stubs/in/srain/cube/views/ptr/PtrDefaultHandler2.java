// Stands in for the pull-to-refresh library's PtrDefaultHandler2: pull down at the top, pull up at the end.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 implements PtrHandler2 {
	/** True when the content cannot scroll further up, i.e. it shows its top. */
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return !content.canScrollVertically(-1);
	}

	/** True when the content cannot scroll further down, i.e. it shows its end. */
	@Override
	public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
		return !content.canScrollVertically(1);
	}
}
