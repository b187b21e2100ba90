/*
 * Drives MainActivity through the Driver helper to check the game page end to end: swipes move
 * tiles, a move plays a sound, a blocked swipe vibrates, the help, sound and vibration buttons
 * toggle, a winning swipe saves stars, and a game left with Back resumes. Sound is checked through
 * Driver.sounds and vibration through Robolectric's vibrator shadow. The view is kept in a field
 * so @After can stop it.
 */
package com.sybenex.slidingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenex.slidingpuzzle.classes.Game;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The game page: swipes, the help, sound and vibration buttons, winning, and save and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * Set by each test as soon as a game is shown, so stopTimers can halt it even when an
	 * assertion fails midway.
	 */
	private GameView view = null;

	@After
	public void stopTimers() {
		if (view != null)
			view.stop();
	}

	private static ShadowVibrator vibrator(MainActivity activity) {
		// getMilliseconds on this shadow reports the length of the last vibration the app asked
		// for, or 0 if none.
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
	}

	@Test
	public void swipeMovesTheTileBesideTheBlank() {
		MainActivity activity = Driver.start();
		view = Driver.play(activity, 0, 0, 0);
		Game game = view.getGame();
		// Difficulty 0 is the 3 x 3 board.
		assertEquals(3, game.mapa.length);
		Driver.board(game);
		Driver.sounds(activity).clearPlayed();

		// The blank is at the bottom right: a swipe to the left finds the wall.
		Driver.swipe(activity, -60, 0);
		// A blocked swipe leaves the blank in place, vibrates for 10 ms and plays no move sound.
		assertEquals(0, game.mapa[2][2].value);
		assertEquals(10, vibrator(activity).getMilliseconds());
		assertFalse(Driver.sounds(activity).wasResourcePlayed(R.raw.boto));

		// A swipe to the right slides 6, the tile left of the blank, into the blank and counts one
		// move.
		Driver.swipe(activity, 60, 0);
		assertEquals(6, game.mapa[2][2].value);
		assertEquals(0, game.mapa[2][1].value);
		assertTrue(Driver.sounds(activity).wasResourcePlayed(R.raw.boto));
		assertEquals("1", Driver.text(activity, R.id.eBox1Value));
		assertEquals("-", Driver.text(activity, R.id.eBox2Value));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void helpSoundAndVibrationButtons() {
		MainActivity activity = Driver.start();
		view = Driver.play(activity, 0, 0, 0);
		Game game = view.getGame();
		Driver.board(game, new int[] {2, 1, 0}, new int[] {2, 2, 6});
		assertEquals(R.drawable.help1_on, Driver.image(activity, R.id.btnHelp));

		// One use brings the help counter to 0 and switches to the used-up icon; a second click
		// leaves it at 0.
		Driver.click(activity, R.id.btnHelp);
		assertEquals(0, view.getHelpCounter());
		assertEquals(R.drawable.help_off, Driver.image(activity, R.id.btnHelp));
		Bitmap board = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(board));
		// Three cells and four 2-pixel gaps share the width: at width 308 a cell is 100, the third
		// row's middle is 2 + 2 * 102 + 50 = 256, and the red mark sits at x = 207, just inside
		// the third column.
		int cell = (view.getWidth() - 4 * 2) / 3;
		int middle = 2 + 2 * (cell + 2) + cell / 2;
		assertEquals(Color.RED, board.getPixel(2 + 2 * (cell + 2) + 1, middle));
		assertTrue(board.getPixel(3, middle) != Color.RED);
		Driver.click(activity, R.id.btnHelp);
		assertEquals(0, view.getHelpCounter());

		String words[] = {"Sound", "Vibration", "Help"};
		int buttons[] = {R.id.btnAudio, R.id.btnVibration, R.id.btnHelp};
		// Each button's label is the second child of the button's parent and is visible.
		for (int i = 0; i < 3; i++) {
			TextView word = (TextView) ((ViewGroup) activity.findViewById(buttons[i]).getParent()).getChildAt(1);
			assertEquals(words[i], word.getText().toString());
			assertTrue(word.isShown());
		}
		// A tap on the word under the button reaches the button.
		Driver.tap(activity, ((ViewGroup) activity.findViewById(R.id.btnAudio).getParent()).getChildAt(1));
		// Sounds are off, so the next move plays nothing.
		assertEquals("Sounds off", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.audio_off, Driver.image(activity, R.id.btnAudio));
		Driver.sounds(activity).clearPlayed();
		Driver.swipe(activity, 60, 0);
		assertEquals(3, game.mapa[2][1].value);
		assertFalse(Driver.sounds(activity).wasResourcePlayed(R.raw.boto));
		Driver.click(activity, R.id.btnAudio);
		assertEquals("Sounds on", ShadowToast.getTextOfLatestToast());

		// With vibration off and no blocked swipe in this test, no vibration was ever requested,
		// so the shadow reports 0.
		Driver.click(activity, R.id.btnVibration);
		assertEquals("Vibration off", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.vibration_off, Driver.image(activity, R.id.btnVibration));
		Driver.swipe(activity, 60, 0);
		assertEquals(0, game.mapa[2][0].value);
		assertEquals(0, vibrator(activity).getMilliseconds());
	}

	@Test
	public void lastSwipeWinsAndRaisesTheFolderStars() {
		// Commits a saved game before the activity starts: folder 0, puzzle 0, difficulty 0, score
		// 4, and a board one move from the solved 1,4,7 / 2,5,8 / 3,6,0.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		prefs.edit().putInt(MainActivity.SETTING_PLAYING_FOLDER, 0).putInt(MainActivity.SETTING_PLAYING_PUZZLE, 0)
			.putInt(MainActivity.SETTING_GAME_DIFICULTAT, 0).putInt(MainActivity.SETTING_GAME_SCORE, 4)
			.putString(MainActivity.SETTING_GAME_LINE + "_0", "1,4,7").putString(MainActivity.SETTING_GAME_LINE + "_1", "2,5,8")
			.putString(MainActivity.SETTING_GAME_LINE + "_2", "3,0,6").commit();
		MainActivity activity = Driver.start();
		Driver.click(activity, R.id.btnPlay);
		view = Driver.draw(activity);

		// The swipe slides 6 into the blank and solves the board; the following effects are
		// awaited with waitFor because they arrive after the swipe.
		Driver.swipe(activity, -60, 0);
		Driver.waitFor(() -> view.isGameOver());
		assertTrue(view.getGame().checkGameOver());
		// Once won, the blank cell holds 9, the board's cell count.
		assertEquals(9, view.getGame().mapa[2][2].value);
		Driver.waitFor(() -> prefs.getInt("com.sybenex.slidingpuzzle.folder0.puzzle0.level0", -1) == 5);
		// The won game is no longer kept to resume.
		Driver.waitFor(() -> prefs.getInt(MainActivity.SETTING_PLAYING_FOLDER, 0) == -1);
		assertTrue(Driver.sounds(activity).wasResourcePlayed(R.raw.excellent));

		Driver.idle(3);
		// The folder now shows one star, and the puzzle entry at that position gets a click
		// listener.
		assertEquals("1", Driver.text(activity, R.id.eNumStars));
		assertTrue(Driver.child(activity, R.id.puzzlesLayout, 1, 2).hasOnClickListeners());
	}

	@Test
	public void backSavesTheGameAndPlayResumesIt() {
		MainActivity activity = Driver.start();
		// Difficulty 1 gives a board of four lines; they are copied after a move and a help use,
		// for comparison after resuming.
		view = Driver.play(activity, 0, 2, 1);
		Driver.board(view.getGame());
		Driver.swipe(activity, 0, 60);
		Driver.click(activity, R.id.btnHelp);
		String lines[] = new String[4];
		for (int i = 0; i < 4; i++)
			lines[i] = view.getGame().getMapaLineAsStrig(i);

		// Back returns to the main menu, whose gallery button shows it is on screen.
		Driver.back(activity);
		assertTrue(activity.findViewById(R.id.btnGallery) != null);

		MainActivity again = Driver.start();
		// A new activity's Play resumes puzzle 2 at difficulty 1 with the same lines, help counter
		// and move count.
		Driver.click(again, R.id.btnPlay);
		view = Driver.draw(again);
		Game game = view.getGame();
		assertEquals(2, game.puzzle.id);
		assertEquals(1, game.dificultat);
		for (int i = 0; i < 4; i++)
			assertEquals(lines[i], game.getMapaLineAsStrig(i));
		assertEquals(2, game.getHelpCounter());
		assertEquals("1", Driver.text(again, R.id.eBox1Value));
	}

	@Test
	public void aGamePlaysOnWhenItsSurfaceComesBackAndWhenItsPageIsRefreshed() {
		MainActivity activity = Driver.start();
		view = Driver.play(activity, 0, 0, 0);
		Driver.board(view.getGame());
		// Losing the surface stops play; once it is created again, swipes move tiles as before.
		view.surfaceDestroyed(view.getHolder());
		assertFalse(view.isPlaying());
		view.surfaceCreated(view.getHolder());
		Driver.swipe(activity, 60, 0);
		assertEquals(6, view.getGame().mapa[2][2].value);

		// A REFRESH rebuilds the page once the main looper is idled, yet the same view stays the
		// game surface's first child and the game goes on.
		activity.onHandle(null, "REFRESH", null);
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(view == Driver.child(activity, R.id.gameSurface, 0));
		Driver.swipe(activity, 0, 60);
		assertEquals(5, view.getGame().mapa[2][1].value);
	}
}
