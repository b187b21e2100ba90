/*
 * Drives the main menu and the rating screen through Robolectric and checks what each action
 * leaves: drawables on the buttons, intents started, dialogs shown and values in the MainActivity
 * shared preferences. Every test starts the app through Driver, so the ad servers point at a
 * closed local port. The develop-mode test runs with native graphics at a fixed phone size, so
 * text really wraps and line counts mean something. The rating test builds the vote screen from
 * the intent the menu launched, then feeds each result code back into a fresh menu.
 */
package com.sybenex.slidingpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main menu: language, the bottom panel, develop mode, the back key and the rating screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The preferences file MainActivity uses, so the tests can read or clear what it stored.
	 */
	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
	}

	@Test
	public void languageButtonCyclesAndIsKept() {
		// Both arrays follow the language index, so one idioma indexes each.
		int idiomes[] = {R.drawable.boto_idioma_ca_selector, R.drawable.boto_idioma_es_selector, R.drawable.boto_idioma_en_selector,
			R.drawable.boto_idioma_it_selector, R.drawable.boto_idioma_fr_selector, R.drawable.boto_idioma_pt_selector};
		int plays[] = {R.drawable.boto_play_ca_selector, R.drawable.boto_play_es_selector, R.drawable.boto_play_en_selector,
			R.drawable.boto_play_it_selector, R.drawable.boto_play_fr_selector, R.drawable.boto_play_pt_selector};
		MainActivity activity = Driver.start();
		// Robolectric's device speaks English.
		for (int i = 0; i <= 6; i++) {
			// Seven taps go once round the six languages, wrapping mod 6, and one further, so the
			// stored language is the one after English.
			int idioma = (MainActivity.IDIOMA_ANGLES + i) % 6;
			assertEquals(idiomes[idioma], Driver.background(activity, R.id.btnLanguage));
			assertEquals(plays[idioma], Driver.background(activity, R.id.btnPlay));
			Driver.click(activity, R.id.btnLanguage);
		}
		assertEquals(MainActivity.IDIOMA_ITALIA, settings().getInt(MainActivity.SETTING_IDIOMA, -1));
		// A fresh start reads the stored language back instead of the device's.
		assertEquals(R.drawable.boto_idioma_it_selector, Driver.background(Driver.start(), R.id.btnLanguage));
	}

	@Test
	public void bottomPanelOpensTheLinksAndShares() {
		MainActivity activity = Driver.start();
		Driver.click(activity, R.id.botoSybenex);
		assertEquals(MainActivity.SYBENEX_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
		Driver.click(activity, R.id.btnFacebook);
		assertEquals(MainActivity.FACEBOOK_LINK, shadowOf(activity).getNextStartedActivity().getDataString());

		// Share opens a chooser that wraps a send intent; its text ends in the store link.
		Driver.click(activity, R.id.btnShare);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Try Sliding Puzzle, a sliding puzzle game: " + MainActivity.GOOGLE_PLAY, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Each word that shows in the bottom panel stands whole on one line. */
	private static void bottomWordsOnOneLine(Activity activity) {
		// A second of idle lets posted work run before the line counts are read; hidden words
		// pass.
		Driver.idle(1);
		for (int id : new int[] {R.id.btnInfo, R.id.botoSybenex, R.id.btnShare, R.id.btnFacebook, R.id.btnLanguage}) {
			TextView word = (TextView) activity.findViewById(id);
			assertTrue(!word.isShown() || word.getLineCount() == 1);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp")
	public void tenTapsOnTheVersionTurnOnDevelopMode() {
		MainActivity activity = Driver.start();
		assertEquals(View.GONE, activity.findViewById(R.id.infoLayout).getVisibility());
		bottomWordsOnOneLine(activity);
		// Nine taps leave develop mode off; the tenth turns it on, marks the version Debug and
		// shows the info panel.
		for (int i = 0; i < 9; i++)
			Driver.click(activity, R.id.eVersion);
		assertFalse(activity.getDevelopMode());
		Driver.click(activity, R.id.eVersion);
		assertEquals("Sliding puzzle v2.0a (Debug)", Driver.text(activity, R.id.eVersion));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.infoLayout).getVisibility());
		bottomWordsOnOneLine(activity);
		// The tap that switches the mode opens no dialog; the next tap on the version opens one
		// listing variables.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

		Driver.click(activity, R.id.eVersion);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String variables = shadowOf(dialog).getMessage().toString();
		assertTrue(variables.contains("developer = Sample Studio"));
		assertTrue(variables.contains("banner_status = Admob banner loaded"));
	}

	@Test
	public void backGoesToTheParentPageAndLeavesFromTheMenu() {
		MainActivity activity = Driver.start();
		// Folder 0, puzzle 0, size 0; the audio tap before back is why the sounds setting is read
		// as false at the end.
		GameView view = Driver.play(activity, 0, 0, 0);
		Driver.click(activity, R.id.btnAudio);
		Driver.back(activity);
		// Stops the game view's timers so they don't tick on through the rest of the test.
		view.stop();
		assertNotNull(activity.findViewById(R.id.btnGallery));

		Driver.click(activity, R.id.btnGallery);
		Driver.child(activity, R.id.foldersLayout, 0, 0).performClick();
		Driver.child(activity, R.id.puzzlesLayout, 0, 0).performClick();
		// Each back leaves a page for its parent, puzzle page to puzzles to folders to menu, and
		// the back from the menu finishes the activity.
		int pages[] = {R.id.ePuzzleName, R.id.puzzlesLayout, R.id.foldersLayout, R.id.btnGallery};
		for (int page : pages) {
			assertNotNull(activity.findViewById(page));
			Driver.back(activity);
		}
		assertTrue(activity.isFinishing());
		assertFalse(settings().getBoolean(MainActivity.SETTING_SOUNDS, true));
	}

	@Test
	public void ratingScreenAnswersWithItsResults() {
		MainActivity activity = Driver.start();
		activity.openVotaGooglePlay();
		// The shadow records the intent started for a result, which then builds each vote screen.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(GooglePlayVoteActivity.class.getName(), intent.getComponent().getClassName());

		int buttons[] = {R.id.btnGotoGoogle, R.id.btnAnotherDay, R.id.btnAlreadyVoted};
		// The three buttons answer 1, 2 and 3 and close the screen; only the first opens the app's
		// store page.
		for (int i = 0; i < 3; i++) {
			Activity vote = Robolectric.buildActivity(GooglePlayVoteActivity.class, intent).setup().get();
			Driver.click(vote, buttons[i]);
			assertEquals(i + 1, shadowOf(vote).getResultCode());
			assertTrue(vote.isFinishing());
			if (i == 0)
				assertEquals("https://play.google.com/store/apps/details?id=com.sybenex.slidingpuzzle", shadowOf(vote).getNextStartedActivity().getDataString());
		}
		Activity vote = Robolectric.buildActivity(GooglePlayVoteActivity.class, intent).setup().get();
		// Back answers 2, the same as another day.
		vote.onBackPressed();
		assertEquals(2, shadowOf(vote).getResultCode());

		// Results 1 and 3 record a vote and 2 does not; the preferences are cleared after each
		// round so no result carries into the next.
		for (int result = 1; result <= 3; result++) {
			MainActivity main = Driver.start();
			shadowOf(main).receiveResult(intent, result, null);
			main.finish();
			assertEquals(result != 2, settings().getBoolean(MainActivity.SETTING_GOOGLE_PLAY_VOTED, false));
			settings().edit().clear().commit();
		}
	}
}
