// Stands in for the pull-to-refresh library's handler interface (refresh plus load-more).
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 {
	/** Whether a pull down from here may start a refresh. */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/** Whether a pull up from here may start a load-more. */
	boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

	void onRefreshBegin(PtrFrameLayout frame);

	void onLoadMoreBegin(PtrFrameLayout frame);
}
