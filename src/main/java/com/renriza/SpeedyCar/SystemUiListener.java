/*
 * Calls game.hideSystemUi() again whenever the system UI visibility changes, whatever the new
 * flags are.
 */
package com.renriza.SpeedyCar;

import android.view.View;

final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
	
	private Main game;
	
	SystemUiListener(Main game) {
		this.game = game;
	}

	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
		game.hideSystemUi();
	}

}
