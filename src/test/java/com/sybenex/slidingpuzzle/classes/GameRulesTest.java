/*
 * Plain JUnit checks, run without the activity, on Game's moves, its shuffle's solvability and its
 * solved-board checks, and on how many stars each puzzle of a Folder needs. board() and values()
 * convert between a Game's mapa and a flat list, so boards and results can be written inline.
 */
package com.sybenex.slidingpuzzle.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sybenex.slidingpuzzle.AppActivity;

import org.junit.Test;

/**
 * The rules of the board and of the folders' stars.
 */
public class GameRulesTest {

	/** A board of n x n laid out from its rows. */
	private static Game board(int... rows) {
		// 9 values give n = 3 and difficulty 0; any other count is built at difficulty 1.
		int n = (int) Math.sqrt(rows.length);
		Game game = new Game(null, n == 3 ? 0 : 1, 0);
		for (int i = 0; i < rows.length; i++)
			game.mapa[i / n][i % n].value = rows[i];
		return game;
	}

	private static int[] values(Game game) {
		int n = game.mapa.length;
		int result[] = new int[n * n];
		for (int i = 0; i < result.length; i++)
			result[i] = game.mapa[i / n][i % n].value;
		return result;
	}

	@Test
	public void aMoveSlidesTheOneTileBesideTheBlank() {
		// The blank starts at mapa[3][0]: right and up are refused. LEFT pulls the tile at [3][1]
		// into the blank, DOWN pulls the tile above it at [2][1], and LEFT then pulls 11 from
		// [2][2]; three moves give a score of 3.
		Game game = board(1, 5, 9, 13, 2, 6, 10, 14, 3, 7, 11, 15, 0, 4, 8, 12);
		assertFalse(game.calcDistancies(Game.MOVE_RIGHT));
		assertFalse(game.calcDistancies(Game.MOVE_UP));
		assertTrue(game.calcDistancies(Game.MOVE_LEFT));
		game.finishMoviment(1);
		assertArrayEquals(new int[] {1, 5, 9, 13, 2, 6, 10, 14, 3, 7, 11, 15, 4, 0, 8, 12}, values(game));
		assertTrue(game.calcDistancies(Game.MOVE_DOWN));
		game.finishMoviment(1);
		assertArrayEquals(new int[] {1, 5, 9, 13, 2, 6, 10, 14, 3, 0, 11, 15, 4, 7, 8, 12}, values(game));
		assertTrue(game.calcDistancies(Game.MOVE_LEFT));
		game.finishMoviment(1);
		assertArrayEquals(new int[] {1, 5, 9, 13, 2, 6, 10, 14, 3, 11, 0, 15, 4, 7, 8, 12}, values(game));
		assertEquals(3, game.score.getValue());
	}

	@Test
	public void shuffleKeepsTheBoardSolvable() {
		// One shuffled game for each of the five difficulties, with n taken from NUM_CELLS.
		for (int dificultat = 0; dificultat < 5; dificultat++) {
			Game game = new Game(null, dificultat, 0);
			int n = Game.NUM_CELLS[dificultat];
			int cells[] = values(game);
			// A legal move swaps the blank with a neighbour: the parity of the permutation stays
			// that of the blank's distance from its home.
			int blank = 0;
			int inversions = 0;
			for (int i = 0; i < cells.length; i++) {
				// The blank counts as n * n so it ranks last, and its distance is measured to the
				// bottom-right corner.
				int a = cells[i] == 0 ? n * n : cells[i];
				if (cells[i] == 0)
					blank = (n - 1 - i / n) + (n - 1 - i % n);
				for (int j = i + 1; j < cells.length; j++)
					if (a > (cells[j] == 0 ? n * n : cells[j]))
						inversions++;
			}
			int sorted[] = cells.clone();
			java.util.Arrays.sort(sorted);
			// After sorting, the cells must be exactly 0 to n * n - 1, each once.
			for (int i = 0; i < sorted.length; i++)
				assertEquals(i, sorted[i]);
			assertTrue(game.noMove());
			// The shuffled board's parity must match the solved board's, as a board reached by
			// legal moves keeps it.
			assertEquals(inversionsOfSolved(n) % 2, (inversions + blank) % 2);
		}
	}

	/** The solved board is numbered down each column, so it has inversions of its own. */
	private static int inversionsOfSolved(int n) {
		// For n = 3 the keys in cell order are 0, 3, 6, 1, 4, 7, 2, 5, 8, which hold 9 inversions,
		// an odd count.
		int inversions = 0;
		for (int i = 0; i < n * n; i++)
			for (int j = i + 1; j < n * n; j++)
				if ((i % n) * n + i / n > (j % n) * n + j / n)
					inversions++;
		return inversions;
	}

	@Test
	public void checksOfASolvedBoardAndOfEachPiece() {
		// gameOver fills the blank with 9 and marks it born, and the board still counts as solved.
		Game game = board(1, 4, 7, 2, 5, 8, 3, 6, 0);
		assertTrue(game.checkGameOver());
		game.gameOver();
		assertEquals(9, game.mapa[2][2].value);
		assertTrue(game.mapa[2][2].born);
		assertTrue(game.cellIsBorning());
		assertTrue(game.checkGameOver());

		game = board(1, 4, 7, 2, 5, 8, 3, 0, 6);
		assertFalse(game.checkGameOver());
		// Among the three cells checked, only the one holding 6, beside the blank at [2][1],
		// passes checkPiece.
		assertTrue(game.checkPiece(2, 2));
		assertFalse(game.checkPiece(2, 1));
		assertFalse(game.checkPiece(0, 1));
		// With 1 and 4 swapped the board is not solved, even with the blank at home.
		assertFalse(board(4, 1, 7, 2, 5, 8, 3, 6, 0).checkGameOver());
	}

	@Test
	public void eachPuzzleOfAFolderNeedsMoreStars() {
		// No-op hooks, except that 22 resources are reported, which gives the folder 22 puzzles.
		AppActivity activity = new AppActivity() {
			public void refresh(Bundle b) {}
			public void refreshScore() {}
			public boolean getDevelopMode() { return false; }
			public void vibrate(int miliseconds) {}
			public void playSound(int soundResourceId) {}
			public void onGameOver() {}
			public int getResourceByName(String className, String resourceName) { return 0; }
			public int calcNumResources(String className) { return 22; }
			public int getPixels(int dipValue) { return dipValue; }
		};
		Folder folder = new Folder(activity, 3, "folder4");
		// The first five puzzles need no stars, then 1, rising by 3 up to 43, and then by 7 to 50
		// and 57.
		int expected[] = {0, 0, 0, 0, 0, 1, 4, 7, 10, 13, 16, 19, 22, 25, 28, 31, 34, 37, 40, 43, 50, 57};
		for (int p = 0; p < expected.length; p++) {
			assertEquals(expected[p], folder.puzzles[p].requieredStars);
			assertEquals(3, folder.puzzles[p].idFolder);
			assertEquals(p, folder.puzzles[p].id);
		}
	}
}
