/*
 * Callbacks the game code needs from its host screen: refresh from a Bundle, score and game-over
 * updates, vibration and sound, resource lookup by name, and dip-to-pixel conversion.
 */
package com.sybenex.slidingpuzzle;

import android.os.Bundle;

public abstract interface AppActivity {
	public abstract void refresh(Bundle b);
	public abstract void refreshScore();
	public abstract boolean getDevelopMode();
	public abstract void vibrate(int miliseconds);
	public abstract void playSound(int soundResourceId);
	public abstract void onGameOver();
	public abstract int getResourceByName(String className, String resourceName);
	public abstract int calcNumResources(String className);
	public abstract int getPixels(int dipValue);
}
