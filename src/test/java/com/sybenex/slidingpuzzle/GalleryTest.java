/*
 * Checks the gallery through Robolectric: the folder list, a folder's puzzle grid and a puzzle's
 * own page, reached by Driver clicks on a MainActivity whose ad servers point at a closed local
 * port. Rows carry no ids, so cells and their parts are found by child positions. Starting a game
 * sets the game view's timers going, so that view is kept in a field and stopped after each test.
 * The last test stores levels in the shared preferences before the app starts, to check how they
 * turn into stars and counts.
 */
package com.sybenex.slidingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The gallery, a folder's puzzles and a puzzle's page.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * Set only by the test that starts a game; stays null otherwise, and stopTimers then has
	 * nothing to stop.
	 */
	private GameView view = null;

	@After
	public void stopTimers() {
		if (view != null)
			view.stop();
	}

	/** The puzzle cell at this position on the puzzles page, then its views by position. */
	private static View puzzle(MainActivity activity, int puzzle, int... path) {
		// Puzzles sit three to a row: puzzle 5 is row 1, column 2.
		View view = Driver.child(activity, R.id.puzzlesLayout, puzzle / 3, puzzle % 3);
		for (int i : path)
			view = ((ViewGroup) view).getChildAt(i);
		return view;
	}

	@Test
	public void galleryListsTheFoldersAndOpensThem() {
		MainActivity activity = Driver.start();
		Driver.click(activity, R.id.btnGallery);
		// Folders are also three to a row, and each title is the first child of the cell's second
		// child.
		String titles[] = {"Fruits", "Animals", "Landscapes", "Cities", "Flowers", "Download"};
		for (int f = 0; f < 6; f++)
			assertEquals(titles[f], ((TextView) Driver.child(activity, R.id.foldersLayout, f / 3, f % 3, 1, 0)).getText().toString());

		// Folder 0 opens as FRUITS with a star count of 0, as nothing has been stored.
		Driver.child(activity, R.id.foldersLayout, 0, 0).performClick();
		assertEquals("FRUITS", Driver.text(activity, R.id.eFolderName));
		assertEquals("0", Driver.text(activity, R.id.eNumStars));
		// With nothing played the first five puzzles open and the view at 0,0,1 of each is hidden;
		// the sixth has no listener, shows that view, and shows "1" at 0,1,5 with 0,1,1 hidden.
		for (int p = 0; p < 5; p++) {
			assertTrue(puzzle(activity, p).hasOnClickListeners());
			assertEquals(View.GONE, puzzle(activity, p, 0, 0, 1).getVisibility());
		}
		assertFalse(puzzle(activity, 5).hasOnClickListeners());
		assertEquals(View.VISIBLE, puzzle(activity, 5, 0, 0, 1).getVisibility());
		assertEquals("1", ((TextView) puzzle(activity, 5, 0, 1, 5)).getText().toString());
		assertEquals(View.GONE, puzzle(activity, 5, 0, 1, 1).getVisibility());

		Driver.back(activity);
		// Cell 1,2 is the sixth folder, Download; the final back returns to the folder list.
		Driver.child(activity, R.id.foldersLayout, 1, 2).performClick();
		assertEquals("DOWNLOAD", Driver.text(activity, R.id.eFolderName));
		Driver.back(activity);
		assertTrue(activity.findViewById(R.id.foldersLayout) != null);
	}

	@Test
	public void puzzlePageShowsTheTitleStepsTheSizeAndPlays() {
		MainActivity activity = Driver.start();
		Driver.click(activity, R.id.btnGallery);
		Driver.child(activity, R.id.foldersLayout, 0, 0).performClick();
		puzzle(activity, 0).performClick();
		// A one-word title hides the second name line; "Orange - Valencia" is split at the dash
		// over both lines, padded, so the checks trim.
		assertEquals("LEMON", Driver.text(activity, R.id.ePuzzleName));
		assertEquals(View.GONE, activity.findViewById(R.id.ePuzzleName2).getVisibility());
		Driver.back(activity);
		puzzle(activity, 1).performClick();
		assertEquals("ORANGE", Driver.text(activity, R.id.ePuzzleName).trim());
		assertEquals("VALENCIA", Driver.text(activity, R.id.ePuzzleName2).trim());

		// The grids are ordered by size index, from 3x3 at 0 to 8x8 at 4.
		int grids[] = {R.drawable.grid3x3, R.drawable.grid4x4, R.drawable.grid5x5, R.drawable.grid6x6, R.drawable.grid8x8};
		int bars[] = {R.id.imDificultat1, R.id.imDificultat2, R.id.imDificultat3, R.id.imDificultat4, R.id.imDificultat5};
		int stars[] = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
		// The page opens on size 1 (4x4) and each tap on the image steps to the next size,
		// wrapping after the last: 1, 2, 3, 4, 0, 1.
		int expected[] = {2, 3, 4, 0, 1};
		for (int step = 0; step < 6; step++) {
			int size = step == 0 ? 1 : expected[step - 1];
			assertEquals(grids[size], Driver.image(activity, R.id.imPuzzleGrid));
			for (int i = 0; i < 5; i++) {
				// Only the selected bar shows the knob, and stars fill up to and including the
				// selected size.
				assertEquals(i == size ? R.drawable.puzzle_select_btn_scroll : R.drawable.seekbar_line, Driver.image(activity, bars[i]));
				assertEquals(i <= size ? R.drawable.star_awards : R.drawable.star_empty_awards, Driver.image(activity, stars[i]));
			}
			Driver.click(activity, R.id.imPuzzle);
		}
		// A size can also be picked by a bar's button, by the bar itself or by a star: these give
		// 6x6, 8x8 and 4x4.
		Driver.click(activity, R.id.imDificultat4b);
		assertEquals(grids[3], Driver.image(activity, R.id.imPuzzleGrid));
		Driver.click(activity, R.id.imDificultat5);
		assertEquals(grids[4], Driver.image(activity, R.id.imPuzzleGrid));
		Driver.click(activity, R.id.star2);
		assertEquals(grids[1], Driver.image(activity, R.id.imPuzzleGrid));

		// Playing Orange at 4x4 gives a game for puzzle 1 of folder 0 with a 4 by 4 map, running
		// once drawn.
		Driver.click(activity, R.id.btnPlay);
		view = Driver.draw(activity);
		assertEquals(1, view.getGame().puzzle.id);
		assertEquals(0, view.getGame().puzzle.idFolder);
		assertEquals(4, view.getGame().mapa.length);
		assertTrue(view.isPlaying());
	}

	@Test
	public void aFolderCountsTheHighestLevelOfEachPuzzle() {
		// Levels stored before start, keyed by folder, puzzle and level: puzzle 0 reaches level 4,
		// puzzle 1 levels 0 and 2, and folder 1's entry must not count toward folder 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
			.putInt("com.sybenex.slidingpuzzle.folder0.puzzle0.level4", 90).putInt("com.sybenex.slidingpuzzle.folder0.puzzle1.level0", 8)
			.putInt("com.sybenex.slidingpuzzle.folder0.puzzle1.level2", 30).putInt("com.sybenex.slidingpuzzle.folder1.puzzle0.level1", 9).commit();
		MainActivity activity = Driver.start();
		Driver.click(activity, R.id.btnGallery);
		Driver.child(activity, R.id.foldersLayout, 0, 0).performClick();
		// Each puzzle counts its highest level plus one: 4+1 for puzzle 0 and 2+1 for puzzle 1
		// give 8, and the gold stars read 5, 3 and 0.
		assertEquals("8", Driver.text(activity, R.id.eNumStars));
		int gold[] = {5, 3, 0};
		for (int p = 0; p < 3; p++)
			for (int s = 0; s < 5; s++)
				assertEquals(s < gold[p] ? R.drawable.star_gold : R.drawable.star_empty,
					shadowOf(((ImageView) puzzle(activity, p, 0, 1, s)).getDrawable()).getCreatedFromResId());
		// With these stars the sixth puzzle, locked on an empty record, now has a click listener.
		assertTrue(puzzle(activity, 5).hasOnClickListeners());
	}
}
