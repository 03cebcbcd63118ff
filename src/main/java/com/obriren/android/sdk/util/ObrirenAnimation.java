/*
 * Builds half-second slide and fade animations, a new object on each call. The slide pairs match
 * in direction: in from bottom goes with out to top, and in from top with out to bottom, so two
 * ads move together.
 */
package com.obriren.android.sdk.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Transitions between two ads of an ObrirenAdView.
 */
public final class ObrirenAnimation {
	private static final long DURATION = 500;

	public static Animation inFromBottomAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToTopAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation outToBottomAnimation() {
		return slide(0.0f, 1.0f);
	}

	public static Animation inFromTopAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation fadeIn() {
		return fade(0.0f, 1.0f);
	}

	public static Animation fadeOut() {
		return fade(1.0f, 0.0f);
	}

	/**
	 * Y offsets are fractions of the parent's height: 1.0 starts one full parent height below,
	 * -1.0 ends one above, and 0 is the view's own place; X never moves.
	 */
	private static Animation slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
		animation.setDuration(DURATION);
		return animation;
	}

	private static Animation fade(float from, float to) {
		Animation animation = new AlphaAnimation(from, to);
		animation.setDuration(DURATION);
		return animation;
	}
}
