/*
 * Callback that ObservableScrollView calls with the new and old scroll offsets.
 */
package com.galvoza.b2b2c2016.utils;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy);
}
