package com.sybenex.slidingpuzzle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenex.slidingpuzzle.MyPubli.AppParams;
import com.sybenex.slidingpuzzle.classes.Game;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives MainActivity as a person would: starts it, taps, swipes and waits.
 */
class Driver {

	/** Points the ad servers at a closed port of this machine, so that no test asks an outside host. */
	static void offline() {
		String urls[] = ReflectionHelpers.getStaticField(AppParams.class, "URLS");
		urls[0] = urls[1] = "http://127.0.0.1:9/publicitat2";
	}

	/** Starts the app and lets the logo run out: the main menu shows. */
	static MainActivity start() {
		offline();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(3);
		return activity;
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap at the middle of this view, sent to the window as the screen would. */
	static void tap(Activity activity, View view) {
		int at[] = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The view at these child positions under the view with this id (the rows lose their ids). */
	static View child(Activity activity, int id, int... path) {
		View view = activity.findViewById(id);
		for (int i : path)
			view = ((ViewGroup) view).getChildAt(i);
		return view;
	}

	/** Gallery, folder, puzzle, size and Play: the game page, drawn once as the host would. */
	static GameView play(Activity activity, int folder, int puzzle, int size) {
		click(activity, R.id.btnGallery);
		child(activity, R.id.foldersLayout, folder / 3, folder % 3).performClick();
		child(activity, R.id.puzzlesLayout, puzzle / 3, puzzle % 3).performClick();
		click(activity, new int[] {R.id.imDificultat1b, R.id.imDificultat2b, R.id.imDificultat3b, R.id.imDificultat4b, R.id.imDificultat5b}[size]);
		click(activity, R.id.btnPlay);
		return draw(activity);
	}

	/** Draws the game once onto a bitmap of its size, as the surface would: the game starts. */
	static GameView draw(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		GameView view = (GameView) child(activity, R.id.gameSurface, 0);
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return view;
	}

	/** Lays out the solved board, then applies these cells: {row, column, value}. */
	static void board(Game game, int[]... cells) {
		int n = game.mapa.length;
		for (int y = 0; y < n; y++)
			for (int x = 0; x < n; x++)
				game.mapa[y][x].value = (y == n - 1 && x == n - 1) ? 0 : x * n + y + 1;
		for (int[] cell : cells)
			game.mapa[cell[0]][cell[1]].value = cell[2];
	}

	/** A swipe of dx, dy pixels on the board, then the wait for its slide to end. */
	static void swipe(Activity activity, int dx, int dy) {
		View touch = activity.findViewById(R.id.touchSurface);
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
		Game game = ((GameView) child(activity, R.id.gameSurface, 0)).getGame();
		waitFor(() -> game.noMove());
	}

	/** Runs the main looper until the condition holds, on real time: the game's timers tick meanwhile. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				throw new RuntimeException(ex);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static ShadowSoundPool sounds(MainActivity activity) {
		return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
	}
}
