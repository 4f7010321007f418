/*
 * Calls onHide or onShow once the list has scrolled more than 20 pixels in one direction, counting
 * only the movement that would change the controls' state.
 */
package com.prinorix.forexpedia.ui.scroll;

import android.support.v7.widget.RecyclerView;

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener {

	private int scrolledDistance = 0;

	private boolean controlsVisible = true;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		// The threshold is checked before dy is added: while visible, with dy 8 per event, the
		// distance reaches 24 on the third event and onHide fires on the fourth.
		if (scrolledDistance > 20 && controlsVisible) {
			onHide();
			controlsVisible = false;
			scrolledDistance = 0;

		} else if (scrolledDistance < -20 && !controlsVisible) {
			onShow();
			controlsVisible = true;
			scrolledDistance = 0;
		}

		if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
			scrolledDistance += dy;
		}
	}

	public abstract void onHide();

	public abstract void onShow();

}
