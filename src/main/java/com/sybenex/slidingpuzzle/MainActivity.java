/*
 * Runs the whole sliding-puzzle app inside one activity. Each screen (logo, main menu, folder
 * gallery, puzzle list, puzzle detail, game, option list, download) is a layout that changePage
 * inflates into one container; the matching refreshXxx method then fills it in and wires it, and
 * refresh(int) is the single entry that does both. State shared by every page lives in fields:
 * current folder and puzzle, difficulty, language, sound and vibration switches, and the stored
 * unfinished game. SharedPreferences hold the settings, a best score for each puzzle level and the
 * board of an unfinished game. loadGame and loadRecords read them in onCreate; saveGame,
 * saveConfig and onGameOver write them. Touch swipes on the game page become moves on the
 * GameView's Game, and refreshScore and refreshStars switch to the UI thread before they touch
 * views.
 */
package com.sybenex.slidingpuzzle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cat.lib.utils.NumberToString;
import cat.lib.utils.StringUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sybenex.slidingpuzzle.MyPubli.AppParams;
import com.sybenex.slidingpuzzle.MyPubli.AppUtils;
import com.sybenex.slidingpuzzle.MyPubli.PubliInterface;
import com.sybenex.slidingpuzzle.classes.Folder;
import com.sybenex.slidingpuzzle.classes.Game;
import com.sybenex.slidingpuzzle.classes.Puzzle;

import java.util.Locale;

/**
 * Both interfaces are met by public methods of this class. onHandle queues incoming callbacks as
 * Messages on AppHandler instead of acting on them inline.
 */
public class MainActivity extends Activity implements AppActivity, PubliInterface{   
	/**
	 * The container every page layout is inflated into. changePage empties it before each inflate,
	 * so a view found by id belongs to the current page or to activity_main.
	 */
	private LinearLayout surface = null;
	private LinearLayout publiSurface = null;
	public static final String APP_PACKAGE = "com.sybenex.slidingpuzzle";
	public final static String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.sybenex.slidingpuzzle";
	public final static String SYBENEX_LINK = "http://www.samplestudio.example/apps/index.xml";
	public final static String FACEBOOK_LINK = "https://www.facebook.com/samplestudio";
	
	/**
	 * Set to this in onCreate and used inside anonymous listeners, where a bare this would mean
	 * the listener object.
	 */
	private MainActivity activity = null;
	private GameView gameView = null;
	private AppParams appParams = null;
	private AppHandler handler = null;
	/**
	 * Turned on at run time by tapping the version text on the main menu: debugCounter starts at
	 * 10, each tap lowers it, and at 0 the flag flips on. After that, taps show appParams
	 * variables and the bottom panel shows its info layout.
	 */
	public boolean DEVELOP_MODE = false;
	public static final String RECORDS_URL = "http://www.samplestudio.example/recordsweb";
		
	/**
	 * Page ids are stored in page and passed to refresh and changePage. Each id maps to one layout
	 * in changePage and one refresh method in refresh(int), and onKeyDown defines the Back move
	 * from each page.
	 */
	public final static int PAGE_MAIN_MENU = 0;
	public final static int PAGE_GAME = 1;
	public final static int PAGE_GALLERY = 2;
	public final static int PAGE_PUZZLES = 3;
	public final static int PAGE_PUZZLE = 4;
	public final static int PAGE_COMBOBOX = 5;
	public final static int PAGE_DOWNLOAD = 6;
	public final static int PAGE_LOGO = 7;
	
	private SharedPreferences settings = null;
	
	// Requests
	public final static int RETURN_NONE = -1;
	/**
	 * Request codes for startActivityForResult. For REQUEST_IDIOMA the result code itself is used
	 * as a language index, so that screen must return 0 to 5, or RETURN_NONE (-1) to change
	 * nothing.
	 */
	public final static int REQUEST_IDIOMA = 5;
	public final static int REQUEST_VOTAR = 6;
	
	/**
	 * Language indices; each one must match its position in CODI_IDIOMES. The language button
	 * cycles through them in this order and wraps from IDIOMA_PORTUGUES back to IDIOMA_CATALA.
	 */
	public final static int IDIOMA_CATALA = 0;
	public final static int IDIOMA_ESPANYOL = 1;
	public final static int IDIOMA_ANGLES = 2;
	public final static int IDIOMA_ITALIA = 3;
	public final static int IDIOMA_FRANCES = 4;
	public final static int IDIOMA_PORTUGUES = 5;
	/**
	 * changeIdioma lowercases the entry at idioma to build a Locale; for example, index 2 gives
	 * "en".
	 */
	public final String CODI_IDIOMES[] = {"CA", "ES", "EN", "IT", "FR", "PT"};
	
	/**
	 * Result codes from GooglePlayVoteActivity. VOTAR and JA_HE_VOTAT both set googlePlayVoted;
	 * UN_ALTRE_DIA leaves it as it is.
	 */
	public final static int GOGOLE_PLAY_VOTAR = 1;
	public final static int GOGOLE_PLAY_UN_ALTRE_DIA = 2;
	public final static int GOGOLE_PLAY_JA_HE_VOTAT = 3;
		
	// Settings
	public final static String SETTING_IDIOMA = "com.sybenex.slidingpuzzle.language";
	/**
	 * Keys for the unfinished game. Folder, puzzle, help counter, difficulty and score are ints,
	 * and the board rows are strings. A folder or puzzle of -1 tells loadGame there is no game to
	 * restore.
	 */
	public final static String SETTING_PLAYING_FOLDER = "com.sybenex.slidingpuzzle.playing_folder";	
	public final static String SETTING_PLAYING_PUZZLE = "com.sybenex.slidingpuzzle.playing_puzzle";
	public final static String SETTING_PLAYING_HELP = "com.sybenex.slidingpuzzle.game_help";
	/**
	 * Used as a prefix only. Each board row i is stored under this key plus "_" and the row index,
	 * so a 4-row board uses the suffixes _0 to _3.
	 */
	public final static String SETTING_GAME_LINE = "com.sybenex.slidingpuzzle.game_line";
	public final static String SETTING_GAME_SCORE = "com.sybenex.slidingpuzzle.game_score";
	public final static String SETTING_SCORE_LINE = "com.sybenex.slidingpuzzle.score_line";
	public final static String SETTING_GAME_DIFICULTAT = "com.sybenex.slidingpuzzle.game_dificultat";
	/**
	 * Difficulty chosen for new games on the puzzle page. It is kept apart from
	 * SETTING_GAME_DIFICULTAT, which belongs to the saved game.
	 */
	public final static String SETTING_DIFICULTAT = "com.sybenex.slidingpuzzle.dificultat";
	public final static String SETTING_RECORD = "com.sybenex.slidingpuzzle.record";	
	public final static String SETTING_GOOGLE_PLAY_VOTED = "com.sybenex.slidingpuzzle.votat";
	public final static String SETTING_SOUNDS = "com.sybenex.slidingpuzzle.sounds";
	public final static String SETTING_VIBRATION = "com.sybenex.slidingpuzzle.vibration";
	public final static int MAX_SCORES = 5;
		
	/**
	 * Non-null means there is an unfinished game, and main-menu Play resumes it. loadGame fills it
	 * at start-up; saveGame refreshes it, or sets it to null once the game is over.
	 */
	private Game storedGame = null;
	/**
	 * Entry i is built from resource tag "folder" + (i + 1), and the array length comes from
	 * calcNumResources("folder").
	 */
	private Folder folderList[] = null;
	/**
	 * Star total of the current folder, computed by calcStars. refreshPuzzles compares it with
	 * each puzzle's requieredStars to decide which puzzles are unlocked.
	 */
	private int numStarsFolder = 0;
	private SoundPool soundPool = null;
	private boolean configSounds = true;
	private boolean configVibration = true;
	/**
	 * SoundPool sample ids, in the same order as SOUNDS, so playSound(0) plays the first raw
	 * resource.
	 */
	private int sounds[] = null;
	private Gson json = null;
	/**
	 * True between onResume and onPause; isInFront reports it.
	 */
	private boolean appFocused = false;
	/**
	 * Starts at -1 so the first refresh(PAGE_LOGO) sees a page change and inflates the logo
	 * layout.
	 */
	private int page = -1;
	private int idioma = IDIOMA_CATALA;
	/**
	 * Range 0 to 4. refreshPuzzle shows grid3x3, 4x4, 5x5, 6x6 or 8x8 for it, and the same value
	 * indexes a puzzle's minScore per level.
	 */
	private int dificultat = 0;
	private boolean googlePlayVoted = false;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Lookup table from dp to px for 0 to MAX_SIZES-1, filled once by initSizes and read by
	 * getPixels.
	 */
	public int[] sizeInPx = null;
	private float SCALE = 0;
	private final int MAX_SIZES = 200;
	/**
	 * Set when the screen diagonal is at least 6.5 inches; the gallery and the puzzle list then
	 * use 4 columns instead of 3.
	 */
	private boolean isTablet = false;
	/**
	 * Touch-down position on a combo option. -1 marks a press cancelled by dragging, so the
	 * following ACTION_UP selects nothing.
	 */
	private int comboPosX = 0;
	private int comboPosY = 0;
	private String comboTema = null;
	private String comboTitle = null;
	private String[] comboOptions = null;
	/**
	 * Start point of a swipe on the game touch surface, recorded on ACTION_DOWN and compared on
	 * ACTION_UP.
	 */
	private int touchX = 0;
	private int touchY = 0;	
	/**
	 * Indices into folderList and into that folder's puzzles. They are set by clicks on the
	 * gallery and the puzzle list, and loadGame restores currentFolder.
	 */
	private int currentFolder = 0;
	private int currentPuzzle = 0;
	private int debugCounter = 10;
	private AdView mAdView;
	
	private final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
	private final String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
	private final String ADMOB_POPUP_ID = "ca-app-pub-0000000000000000/0000000000";
	private final String ADMOB_REWARDED_ID = "ca-app-pub-0000000000000000/0000000000";
	private final String STARTAPP_ID = "000000000";
	public int DEBUG_CLICKS = 10;
	
	/**
	 * Indexed by the game's help counter, clamped to the last index (10). A counter of 0 shows
	 * help_off, 3 shows help3_on, and 10 or more shows help_on.
	 */
	private final int HELP_BUTTONS[] = { 	R.drawable.help_off,
											R.drawable.help1_on,
											R.drawable.help2_on,
											R.drawable.help3_on,
											R.drawable.help4_on,
											R.drawable.help5_on,
											R.drawable.help6_on,
											R.drawable.help7_on,
											R.drawable.help8_on,
											R.drawable.help9_on,
											R.drawable.help_on };
	
	/**
	 * Order matters: playSound takes an index into this list, and this file always plays index 0.
	 */
	private final int SOUNDS[] = { 	R.raw.boto,
									R.raw.score2,
									R.raw.excellent };
		
	/**
	 * Order of steps: sizes and Gson first, then language detection and screen metrics.
	 * initPuzzles must come before loadGame and loadRecords because both index folderList, and
	 * settings must be read before either. The handler exists before refreshLogo posts to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		this.activity = this;
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		initSizes(metrics.density);
		json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		// English is the fallback for any system language the app does not support, and it only
		// applies when no language was saved before.
		int currentLang = IDIOMA_ANGLES;
		String id = StringUtils.toLowerCase(getResources().getConfiguration().locale.getLanguage());
		if (id.equals("ca"))
			currentLang = IDIOMA_CATALA;
		else if (id.equals("es"))
			currentLang = IDIOMA_ESPANYOL;
		else if (id.equals("en"))
			currentLang = IDIOMA_ANGLES;
		else if (id.equals("it"))
			currentLang = IDIOMA_ITALIA;
		else if (id.equals("fr"))
			currentLang = IDIOMA_FRANCES;
		else if (id.equals("pt"))
			currentLang = IDIOMA_PORTUGUES;
		
	    // screenWidth and screenHeight are raw pixel sizes, and all the page layout arithmetic
	    // works from them.
	    DisplayMetrics screenMetrics = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
	    screenHeight = screenMetrics.heightPixels;
	    screenWidth = screenMetrics.widthPixels;
		// Example: 1080x1920 at 420 dpi gives 2.57 by 4.57 inches, a 5.24-inch diagonal, so not a
		// tablet. 1600x2560 at 320 dpi gives 5 by 8 inches, a 9.43-inch diagonal, so isTablet is
		// set.
		float yInches= screenMetrics.heightPixels/screenMetrics.ydpi;
		float xInches= screenMetrics.widthPixels/screenMetrics.xdpi;
		double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
		if (diagonalInches>=6.5){
			isTablet = true;
		}
		else{
			isTablet = false;
		}
		
		// Must run before loadGame and loadRecords, which read folderList[...].puzzles.
		initPuzzles();
		settings = getPreferences(Activity.MODE_PRIVATE);		
		idioma = settings.getInt(SETTING_IDIOMA, currentLang);
		googlePlayVoted = settings.getBoolean(SETTING_GOOGLE_PLAY_VOTED, false);
		configSounds = settings.getBoolean(SETTING_SOUNDS, true);
		configVibration = settings.getBoolean(SETTING_VIBRATION, true);
		// New-game difficulty defaults to 1, which is the 4x4 grid.
		dificultat = settings.getInt(SETTING_DIFICULTAT, 1);			

		loadGame();
		loadRecords();
		
		surface = (LinearLayout) findViewById(R.id.surface);	
		publiSurface = (LinearLayout) findViewById(R.id.publiSurface);

		// Every page uses handler; refreshLogo posts the switch to the main menu on it.
		handler = new AppHandler(this);
		appParams = new AppParams(this, getPackageName());
		appParams.setDeveloper("Sample Studio");
		appParams.setSelfPromotion(getIntent().getStringExtra("SELF_PROMOTION"));
	    appParams.init();

	    // Applies the locale before the first layout is inflated, so its strings load in the
	    // chosen language. changeIdioma also calls saveConfig, which needs settings already set.
	    changeIdioma();
	    
	    // Allows up to 10 streams at once on the music stream. SoundPool.load is asynchronous, so
	    // a sound played right after start-up may not be ready yet.
	    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
	   
	    // Cargar los sonidos.
	    sounds = new int[SOUNDS.length];
	    for (int i = 0; i < sounds.length; i++)
	    	sounds[i] = soundPool.load(this, SOUNDS[i], 1);
	    
	    MobileAds.initialize(this, new OnInitializationCompleteListener() {
	        @Override
	        public void onInitializationComplete(InitializationStatus initializationStatus) {
	        }
	    });
	    // The banner lives in activity_main, outside the page container, so page changes leave it
	    // in place. The listener below only reports load, error and close status to appParams.
	    mAdView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    mAdView.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	        	appParams.setBannerStatus("Admob banner loaded");
	        }

	        @Override
	        public void onAdFailedToLoad(LoadAdError errorCode) {
	        	appParams.setBannerStatus("Admob banner error (" + errorCode.getCode() + ")");
	        }

	        @Override
	        public void onAdOpened() {
	        }

	        @Override
	        public void onAdClicked() {
	        }

	        @Override
	        public void onAdClosed() {
	        	appParams.setBannerStatus("Admob banner closed");
	        }
	    });

	    
	    // Start-up shows the logo page; the end of its animation moves to the main menu.
	    refresh(PAGE_LOGO);
	}
	
	/**
	 * Counts the folderN string resources, then builds one Folder per index. With strings folder1
	 * to folder6 present, six folders are created with tags folder1 to folder6.
	 */
	private void initPuzzles(){
		folderList = new Folder[calcNumResources("folder")];   
		
		for (int i = 0; i < folderList.length; i++) {
			String folderTAG = "folder" + (i + 1);
			folderList[i] = new Folder(this, i, folderTAG);
		}
	}
	
	public Gson getJson(){
		return json;
	}
	
	/**
	 * Fills the dp-to-px table once; a second call only updates SCALE. At scale 2.625, entry 10 is
	 * (int)(26.25 + 0.5) = 26.
	 */
	private void initSizes(Float scale){
		SCALE = scale;
		if (sizeInPx == null){
			sizeInPx = new int[MAX_SIZES];
			for (int i = 0; i < MAX_SIZES; i++){
				sizeInPx[i] = (int) (i * scale + 0.5f);
			}
		}
	}
	
	/**
	 * Only the game page needs a redraw on return; the other pages are static views.
	 */
	public void onResume() {
		super.onResume();
		appFocused  = true;
		if (page == PAGE_GAME)
			if (gameView != null)
				gameView.refresh();
	}
	
	/**
	 * Saves the game board whenever the activity leaves the front on the game page, so the board
	 * survives the process being stopped.
	 */
	public void onPause() {
		super.onPause();
		appFocused = false;
		if (page == PAGE_GAME && gameView != null)
			saveGame();
	}
	
	public boolean isInFront(){
		return appFocused;
	}

	/**
	 * Releases the SoundPool, after which playSound must not be called.
	 */
	public void onDestroy (){
		soundPool.release();
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Does nothing when vibration is switched off in the tools panel.
	 */
	public void vibrate(int miliseconds){
		if (configVibration)
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(miliseconds);
	}
	
	@Override
	public void onGameOver() {
		// Writes every entry of minScore, not only the level just played, under keys such as
		// ...folder2.puzzle0.level3 for idFolder 2, id 0, level 3. loadRecords reads these same
		// keys back.
		Puzzle puzzle = gameView.getGame().puzzle;
		SharedPreferences.Editor editor = settings.edit();
		for (int i = 0; i < puzzle.minScore.length; i++)			
			editor.putInt("com.sybenex.slidingpuzzle.folder" + puzzle.idFolder + ".puzzle" + puzzle.id + ".level" + i, puzzle.minScore[i]);
		// Starts the star animation for the difficulty just completed. Its last star later
		// recomputes the folder's stars and opens the puzzle list.
		refreshStars(gameView.getGame().dificultat);
		editor.commit();
		// The won game is dropped, so Play no longer resumes it.
		saveGame();
	}
	
	/**
	 * Back goes one level up the page tree; the download page goes back to the gallery. Any other
	 * page leaves the event consumed with no navigation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean ret = true;
	    if(keyCode == KeyEvent.KEYCODE_BACK) { 
	    	if(page == PAGE_MAIN_MENU)
				finish();
	    	else if(page == PAGE_GAME){
				// Stops the running view, switches to the menu, and then saves the board so
				// main-menu Play can resume it.
				gameView.stop();
	    		refresh(PAGE_MAIN_MENU);
	    		saveGame();
	    	}
	    	else if(page == PAGE_GALLERY){
	    		refresh(PAGE_MAIN_MENU);
	    	}
	    	else if(page == PAGE_PUZZLES || page == PAGE_DOWNLOAD)
	    		refresh(PAGE_GALLERY);	    	
	    	else if(page == PAGE_PUZZLE)
	    		refresh(PAGE_PUZZLES);
	    	else if(page == PAGE_COMBOBOX)
	    		refresh(PAGE_MAIN_MENU);
	    	else if(page == PAGE_LOGO)
	    		refresh(PAGE_MAIN_MENU);
	    	
	    } else {
	        // Any key other than Back gets the default handling, and its result is returned.
	        ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}
	
	/**
	 * Every finish persists the settings, whether it comes from Back on the main menu or from the
	 * INTERTITIAL_COMPLITED action.
	 */
	public void finish(){
		saveConfig();
		super.finish();
	}

	/**
	 * Packs the action, and the value when it is not empty, into a Bundle and sends it through
	 * AppHandler, so the work runs from the handler's queue. refresh(Bundle) reads the same
	 * "action" key.
	 */
	public void onHandle(AppParams appParams, String action, String str){
		Message message = handler.obtainMessage();                    
		Bundle b = new Bundle();
		b.putString("action", action);
		if (StringUtils.isNotEmpty(str))
			b.putString("value", str);
		message.setData(b);                  
		handler.sendMessage(message);
	}
			
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RETURN_NONE){
			if (requestCode == REQUEST_IDIOMA){
				// The result code is used directly as an index into CODI_IDIOMES, so it has to be
				// in the range 0 to 5.
				idioma = resultCode;
				setIdioma(idioma);
				refresh();
			} else if (requestCode == REQUEST_VOTAR){
				if (resultCode == GOGOLE_PLAY_VOTAR){ 
					googlePlayVoted = true;
				} else if (resultCode == GOGOLE_PLAY_JA_HE_VOTAT){
					googlePlayVoted = true;
				}
			} 	
		}
	}
		
	public boolean getDevelopMode(){
		return DEVELOP_MODE;
	}
	
	/**
	 * changeIdioma updates the locale, and changePage re-inflates the current page's layout so its
	 * resource strings reload. Callers then call refresh(), which sees no page change and only
	 * fills the new views.
	 */
	private void setIdioma(int idioma){
		this.idioma = idioma;
		changeIdioma();
		changePage(page);
	}
	
	/**
	 * Example: idioma 4 gives "FR", then "fr", and a French Locale becomes both the process
	 * default and the resources' configuration. From API 17 setLocale is used, and before that the
	 * locale field is set directly. saveConfig then persists the choice.
	 */
	private void changeIdioma(){
		String lang = StringUtils.toLowerCase(CODI_IDIOMES[idioma]);
		Locale locale = new Locale(lang); 
		Locale.setDefault(locale);
		Configuration config = getResources().getConfiguration();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    config.setLocale(locale);
		} 
		else 
		    config.locale = locale;
		    
		getBaseContext().getResources().updateConfiguration(config, null);
		saveConfig();
	}
		
	/**
	 * Rebuilds the unfinished game only when difficulty, folder and puzzle were all saved (none is
	 * -1). currentFolder is restored too, because main-menu Play passes that folder's first puzzle
	 * to the GameView.
	 */
	private void loadGame(){
		int playingFolder = settings.getInt(SETTING_PLAYING_FOLDER, -1);
		int playingPuzzle = settings.getInt(SETTING_PLAYING_PUZZLE, -1);
		int playingDificultat = settings.getInt(SETTING_GAME_DIFICULTAT, -1);
		int playingScore = settings.getInt(SETTING_GAME_SCORE, 0);
		int help = settings.getInt(SETTING_PLAYING_HELP, 0);
		if (playingDificultat != -1 && playingFolder != - 1 && playingPuzzle != -1){
			currentFolder = playingFolder;
			Puzzle puzzle = folderList[playingFolder].puzzles[playingPuzzle];	
			storedGame = new Game(puzzle, playingDificultat, playingScore);
			storedGame.setHelpCounter(help);
			// The number of rows comes from the rebuilt Game's mapa, so row keys match those
			// saveGame wrote for the same difficulty. A missing key passes null to setLineValues.
			for (int i = 0; i < storedGame.mapa.length; i++){
				String line = settings.getString(SETTING_GAME_LINE + "_" + i, null);				
				storedGame.setLineValues(i, line);
			}
		}
	}
	
	/**
	 * Integer.MAX_VALUE is the default and means the level was never completed. calcStars,
	 * refreshPuzzles and refreshScore all treat that value as the "no record" mark.
	 */
	private void loadRecords(){
		for (int i = 0; i < folderList.length; i++){
			Puzzle[] puzzles = folderList[i].puzzles;
			for (int p = 0; p < puzzles.length; p++){
				for (int lv = 0; lv < puzzles[p].minScore.length; lv++){
					// The key layout must match the one onGameOver writes: folder index, puzzle
					// index, then level index.
					int score = settings.getInt("com.sybenex.slidingpuzzle.folder" + i + ".puzzle" + p + ".level" + lv, Integer.MAX_VALUE);
					puzzles[p].minScore[lv] = score;
				}	
			}
		}
	}
	
	/**
	 * Needs a non-null gameView. When the game is over or there is none, folder, puzzle and help
	 * are reset to -1 and the score to 0, so loadGame restores nothing. The difficulty is kept
	 * when a game exists. Otherwise each field and each board row is written.
	 */
	private void saveGame(){
		storedGame = gameView.getGame();
		SharedPreferences.Editor editor = settings.edit();		
		if (gameView.isGameOver() || storedGame == null){
			editor.putInt(SETTING_PLAYING_FOLDER, -1);
			editor.putInt(SETTING_PLAYING_PUZZLE, -1);
			editor.putInt(SETTING_PLAYING_HELP, -1);
			if (storedGame != null)
				editor.putInt(SETTING_GAME_DIFICULTAT, storedGame.dificultat);
			editor.putInt(SETTING_GAME_SCORE, 0);	
			storedGame = null;
		} else {
			editor.putInt(SETTING_PLAYING_FOLDER, storedGame.puzzle.idFolder);
			editor.putInt(SETTING_PLAYING_PUZZLE, storedGame.puzzle.id);
			editor.putInt(SETTING_GAME_DIFICULTAT, storedGame.dificultat);
			editor.putInt(SETTING_PLAYING_HELP, storedGame.helpCounter);
			editor.putInt(SETTING_GAME_SCORE, storedGame.score.getValue());
			// One string per board row; loadGame reads them back in the same index order.
			for (int i = 0; i < storedGame.mapa.length; i++){
				String line = storedGame.getMapaLineAsStrig(i);
				editor.putString(SETTING_GAME_LINE + "_" + i, line);
			}
		}	
		editor.commit();	
	}	
	
	/**
	 * Persists language, new-game difficulty, vote flag and the sound and vibration switches. It
	 * is called from changeIdioma and finish.
	 */
	private void saveConfig(){
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SETTING_IDIOMA, idioma);
		editor.putInt(SETTING_DIFICULTAT, dificultat);	
		editor.putBoolean(SETTING_GOOGLE_PLAY_VOTED, googlePlayVoted);
		editor.putBoolean(SETTING_SOUNDS, configSounds);
		editor.putBoolean(SETTING_VIBRATION, configVibration);
		editor.commit();
	}	
	
	public void savePlayerName(){
		SharedPreferences.Editor editor = settings.edit();
		editor.commit();
	}
	
	/**
	 * Uses the package's launch intent when there is one and the package is not this app.
	 * Otherwise it opens the package's market page.
	 */
	private void openPackage(String packageName) {
		Intent i = getPackageManager().getLaunchIntentForPackage(packageName); 
		if (i == null || getPackageName().equals(packageName)){
		    // Not a launchable package: open the store page instead
		    i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
		} 
		startActivity(i);
	}
	
	/**
	 * Records the new page first, then replaces the container's content. A page id with no layout
	 * leaves the container empty. Inflating with attachToRoot set to true adds the layout straight
	 * into surface.
	 */
	public void changePage(int newPage) {
		page = newPage;
		int layoutId = -1;	

		if (newPage == PAGE_MAIN_MENU)	
			layoutId = R.layout.page_main_menu;
		else if (newPage == PAGE_GALLERY)	
			layoutId = R.layout.page_gallery;
		else if (newPage == PAGE_PUZZLES)	
			layoutId = R.layout.page_puzzles;
		else if (newPage == PAGE_PUZZLE)	
			layoutId = R.layout.page_puzzle;
		else if (newPage == PAGE_LOGO)	
			layoutId = R.layout.page_logo;
		else if (newPage == PAGE_COMBOBOX)	
			layoutId = R.layout.page_combobox;
		else if (newPage == PAGE_DOWNLOAD)	
			layoutId = R.layout.page_download;
		else if (newPage == PAGE_GAME)
			layoutId = R.layout.page_game;
		
		surface.removeAllViews();
		if (layoutId != -1){
			LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
			inflater.inflate(layoutId, surface, true);
		}
	}
		
	private void openUrl(String url){
		if (url != null){
			if (!StringUtils.copy(url, 4).equalsIgnoreCase("http"))
				url = "http://" + url;
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			startActivity(intent);
		}
	}
	
	/**
	 * The answer comes back in onActivityResult under REQUEST_VOTAR.
	 */
	public void openVotaGooglePlay(){
		Intent intent = new Intent(activity, GooglePlayVoteActivity.class);
		activity.startActivityForResult(intent, REQUEST_VOTAR);
	}
	
	/**
	 * Fills the #LINK# and #APP_NAME# placeholders of the share string with the store link and the
	 * app name before handing the text to AppUtils.
	 */
	private void shareToSocialApps(){
		String message = getResources().getString(R.string.share);
		message = StringUtils.substString(message, "#LINK#", GOOGLE_PLAY, (byte) 1, 0, true);
		message = StringUtils.substString(message, "#APP_NAME#", getResources().getString(R.string.app_name), (byte) 1, 0, true);
		AppUtils.shareToSocialApps(this, getResources().getString(R.string.app_name), message);	
	}
	
	/**
	 * Each puzzle adds the number of its highest completed level, counted from 1. Example: one
	 * puzzle done at level 4 adds 5, one with levels 0 and 1 adds 2, and one untouched adds 0, for
	 * a total of 7. Indices 0 to 4 are read, so minScore needs at least five entries.
	 */
	public void calcStars(){
		numStarsFolder = 0;
		Folder folder = folderList[currentFolder];
		for (int p = 0; p < folder.puzzles.length; p++){
			Puzzle puzzle = folder.puzzles[p];
			if (puzzle.minScore[4] != Integer.MAX_VALUE)
				numStarsFolder += 5;
			else if (puzzle.minScore[3] != Integer.MAX_VALUE)
				numStarsFolder += 4;
			else if (puzzle.minScore[2] != Integer.MAX_VALUE)
				numStarsFolder += 3;
			else if (puzzle.minScore[1] != Integer.MAX_VALUE)
				numStarsFolder += 2;
			else if (puzzle.minScore[0] != Integer.MAX_VALUE)
				numStarsFolder += 1;
		}
	}
	
	/**
	 * Probes tag1, tag2, and so on until getIdentifier returns 0. With folder1 to folder4 present,
	 * h stops at 5 and the result is 4; if tag1 is missing the result is 0.
	 */
	public int calcNumResources(String tag){
		int resId = activity.getResourceByName(tag + "1", "string");
		int h = 1;
		while (resId > 0){
			h++;
			resId = activity.getResourceByName(tag + h, "string");
		}
		return h - 1;
	}
	
	/**
	 * getIdentifier returns 0 when no resource of that name and type exists.
	 */
	public int getResourceByName(String tag, String type){
		return getResources().getIdentifier(tag, type, getPackageName());
	}
		
	/**
	 * soundId is an index into sounds, not a SoundPool id; it plays at full volume, once, at
	 * normal rate.
	 */
	public void playSound(int soundId){
		if (configSounds)
			soundPool.play(sounds[soundId], 1, 1, 1, 0, 1);
	}
	
	/**
	 * Values 0 to 199 come from the table, and any other value uses the same rounding formula. At
	 * scale 3, 354 dp gives (int)(1062 + 0.5) = 1062 px.
	 */
	public int getPixels(int dp){
		int px = 0;
		if (dp >= 0 && dp < MAX_SIZES)
			px = sizeInPx[dp];
		else
			px = (int) (dp * SCALE + 0.5f);
		return px;
	}
	
	public boolean needUpgrade(){
		return false;
	}
	
	public boolean upgradeAvailable(){
		return false;
	}
	
	public boolean newPackage(String newPack){
		return false;
	}

	/**
	 * Serves both the main menu and the option list. Each view may be missing from the current
	 * layout, so each lookup is null-checked before use.
	 */
	private void refreshBottomPanel(){
		LinearLayout infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
		Button btnInfo = (Button) findViewById(R.id.btnInfo);
		if (infoLayout != null && btnInfo != null){
			if (DEVELOP_MODE){
				infoLayout.setVisibility(View.VISIBLE);
				btnInfo.setOnClickListener(new View.OnClickListener() {                               
					@Override                                      
					public void onClick(View v) {                                                                                                                                                    
					}                                                                                     
				});    
			}else 
				infoLayout.setVisibility(View.GONE);				
		}
		
		Button botoSybenex = (Button) findViewById(R.id.botoSybenex);
		if (botoSybenex != null)
			botoSybenex.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) { 
					openUrl(SYBENEX_LINK);
				}
			});  
		
		Button btnShare = (Button) findViewById(R.id.btnShare);
		if (btnShare != null)
			btnShare.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) { 
					shareToSocialApps();
				}
			});  
		
		Button btnFacebook = (Button) findViewById(R.id.btnFacebook);
		if (btnFacebook != null)
			btnFacebook.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) { 
					openUrl(FACEBOOK_LINK);
				}
			});
				
		// The button's background shows the current language, with English as the fallback. A tap
		// moves to the next language, then setIdioma re-inflates the page and refresh fills it.
		Button btnLanguage = (Button) findViewById(R.id.btnLanguage);
		if (btnLanguage != null){
			if (idioma == IDIOMA_ESPANYOL)
				btnLanguage.setBackgroundResource(R.drawable.boto_idioma_es_selector);
			else if (idioma == IDIOMA_CATALA)
				btnLanguage.setBackgroundResource(R.drawable.boto_idioma_ca_selector);
			else if (idioma == IDIOMA_ITALIA)
				btnLanguage.setBackgroundResource(R.drawable.boto_idioma_it_selector);
			else if (idioma == IDIOMA_PORTUGUES)
				btnLanguage.setBackgroundResource(R.drawable.boto_idioma_pt_selector);
			else if (idioma == IDIOMA_FRANCES)
				btnLanguage.setBackgroundResource(R.drawable.boto_idioma_fr_selector);
			else if (idioma == IDIOMA_ANGLES)
				btnLanguage.setBackgroundResource(R.drawable.boto_idioma_en_selector);
			else
				btnLanguage.setBackgroundResource(R.drawable.boto_idioma_en_selector);
			btnLanguage.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) { 
					// Example: from idioma 5 the count goes to 6 and wraps to 0.
					idioma++;
					if (idioma > IDIOMA_PORTUGUES)
						idioma = IDIOMA_CATALA;
					setIdioma(idioma);
					refresh();
				}
			});
		}
	}
	
	/**
	 * Wires the Play and Gallery buttons with language-specific images and sets up the version
	 * text that also works as the debug switch.
	 */
	private void refreshMainMenu(){
		
		refreshBottomPanel();
		
		Button btnPlay = (Button) findViewById(R.id.btnPlay);
		if (btnPlay != null){
			if (idioma == IDIOMA_ESPANYOL)
				btnPlay.setBackgroundResource(R.drawable.boto_play_es_selector);
			else if (idioma == IDIOMA_CATALA)
				btnPlay.setBackgroundResource(R.drawable.boto_play_ca_selector);
			else if (idioma == IDIOMA_ITALIA)
				btnPlay.setBackgroundResource(R.drawable.boto_play_it_selector);
			else if (idioma == IDIOMA_PORTUGUES)
				btnPlay.setBackgroundResource(R.drawable.boto_play_pt_selector);
			else if (idioma == IDIOMA_FRANCES)
				btnPlay.setBackgroundResource(R.drawable.boto_play_fr_selector);
			else if (idioma == IDIOMA_ANGLES)
				btnPlay.setBackgroundResource(R.drawable.boto_play_en_selector);
			else
				btnPlay.setBackgroundResource(R.drawable.boto_play_en_selector);
			btnPlay.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {  
					// Resumes the stored game when there is one, passing it to GameView with the
					// current folder's first puzzle and the chosen difficulty. With no stored
					// game, the player is sent to the gallery to pick a puzzle.
					if (storedGame != null){
						// Sonido
						playSound(0);
						
						// The previous GameView is cleared before a new one replaces it.
						if (gameView != null)
							gameView.clear();
						gameView = new GameView(activity, storedGame, folderList[currentFolder].puzzles[0], dificultat);
						refresh(PAGE_GAME);
					}
					else
						refresh(PAGE_GALLERY);
					
				}                                                                                     
			});    
		}      
		
		Button btnGallery = (Button) findViewById(R.id.btnGallery);
		if (btnGallery != null){
			if (idioma == IDIOMA_ESPANYOL)
				btnGallery.setBackgroundResource(R.drawable.boto_gallery_es_selector);
			else if (idioma == IDIOMA_CATALA)
				btnGallery.setBackgroundResource(R.drawable.boto_gallery_ca_selector);
			else if (idioma == IDIOMA_ITALIA)
				btnGallery.setBackgroundResource(R.drawable.boto_gallery_it_selector);
			else if (idioma == IDIOMA_PORTUGUES)
				btnGallery.setBackgroundResource(R.drawable.boto_gallery_pt_selector);
			else if (idioma == IDIOMA_FRANCES)
				btnGallery.setBackgroundResource(R.drawable.boto_gallery_fr_selector);
			else if (idioma == IDIOMA_ANGLES)
				btnGallery.setBackgroundResource(R.drawable.boto_gallery_en_selector);
			else
				btnGallery.setBackgroundResource(R.drawable.boto_gallery_en_selector);
			btnGallery.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {  
					refresh(PAGE_GALLERY);
				}                                                                                     
			});    
		}  
	
		TextView eVersion = (TextView) findViewById(R.id.eVersion);
		if (eVersion != null){
			int versionCode = 0;
			String versionName = null;
			String text = null;
			
			try {
			   PackageInfo packInfo = getPackageManager().getPackageInfo( getPackageName(), 0);
			   versionName = packInfo.versionName;
			   versionCode = packInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {}
			
			// Builds the label from the installed versionName, and adds a debug suffix while
			// develop mode is on.
			text = "Sliding puzzle v" + versionName;
			if (DEVELOP_MODE)
				text += " (Debug)";
			
			eVersion.setText(text);
			eVersion.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {
					// Example: debugCounter starts at 10, ten taps bring it to 0, develop mode
					// turns on and the counter is set to 1. refresh() re-runs the menu so the
					// label and the bottom panel update.
					if (!DEVELOP_MODE){
						debugCounter--;
						if (debugCounter == 0){
							DEVELOP_MODE = !DEVELOP_MODE;
							debugCounter = 1;
						}
						refresh();
					} else {
						appParams.showVariables();
					}
				}                                                                                     
			});    
		}  
	}
		
	/**
	 * Sizes the folder tiles from the screen. Example: width 1080 at scale 2.625 gives side
	 * margins of 72, 3 columns, spacing 26*3 = 78, 936-78 = 858 of tile space, and tiles 286 wide.
	 * Each tile is then 286*337/322 = 299 high with an 82-pixel title.
	 */
	private void refreshGallery() {

		int margeTop = screenHeight / 9;
		int margeBottom = screenHeight / 15;
		int margeLeft = screenWidth / 15;
		int margeRight = screenWidth / 15;
		
		int columns = 3;
		if (isTablet)
			columns = 4;
		int sizeInterior = getPixels(10) * columns; 
		int layoutWidth = screenWidth - margeRight - margeLeft;
		int espaiParaFolder = layoutWidth - sizeInterior;	
		int folderContentWidth = (espaiParaFolder / columns);
		int folderContentHeight = folderContentWidth * 337 / 322;
		int folderTitleHeight = folderContentWidth * 93 / 322;
		int textSizeSubFolder = (int) (folderContentHeight / 5.5f);
	    int marginLeftSubfolder = (int) (folderContentWidth / 8.5f);
	    int textSizeFolder = (int) (folderTitleHeight / 2.5);
			  
		LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
		if (scrollLayout != null){
		    scrollLayout.setPadding(margeLeft, margeTop, margeRight, margeBottom);
		}	
		
		LinearLayout foldersLayout = (LinearLayout) findViewById(R.id.foldersLayout);
		if (foldersLayout != null){
			LinearLayout rowLayout = null;
			foldersLayout.removeAllViews();
			int xCount = 0;
			// A new row layout is inflated each time xCount is back at 0. Each tile is inflated
			// into the current row and its views are then looked up by id.
			for (int folderId = 0; folderId < folderList.length; folderId++){							
				if (xCount == 0){
					// findViewById returns the first match, so the filled row's id is set to 0
					// before a new row_folder is inflated. The next lookup then finds the new row.
					if (rowLayout != null)
						rowLayout.setId(0);
					LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
					inflater.inflate(R.layout.row_folder, foldersLayout, true);
					rowLayout = (LinearLayout) findViewById(R.id.rowLayoutFolder);
				}
				int drawableId = folderList[folderId].drawableRecourceId;
				final int folder = folderId;
				int stringId = folderList[folderId].stringRecourceId;
	
				LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
				inflater.inflate(R.layout.row_folder2, rowLayout, true);
				
				// SURFACE
				LinearLayout v = (LinearLayout) findViewById(R.id.folderSurface);	
				if (v != null){
					v.setOnClickListener(new View.OnClickListener() {                               
						@Override
						public void onClick(View v) {   
							currentFolder = folder;
							calcStars();
							// Folder index 5 opens the download page instead of a puzzle list.
							// calcStars runs first so that list knows which puzzles are unlocked.
							if (currentFolder == 5)
								refresh(PAGE_DOWNLOAD);
							else
								refresh(PAGE_PUZZLES);
						}
					});
							
					// Each filled view gets id 0 so the next tile's lookups reach the newly
					// inflated copy and not this one.
					v.setId(0);
				}
				
				// FOLDER
				LinearLayout layoutFolder = (LinearLayout) findViewById(R.id.layoutFolder1);
				LinearLayout subfolderLayout = (LinearLayout) findViewById(R.id.layoutSubfolder1);
				LinearLayout layoutFolder2 = (LinearLayout) findViewById(R.id.layoutFolder2);
				if (layoutFolder != null && subfolderLayout != null && layoutFolder2 != null){
					layoutFolder.getLayoutParams().width = folderContentWidth;
					layoutFolder.getLayoutParams().height = folderContentHeight;
					subfolderLayout.setPadding(marginLeftSubfolder, textSizeSubFolder, 0, 0);  
					layoutFolder2.getLayoutParams().width = folderContentWidth;
					layoutFolder2.getLayoutParams().height = folderTitleHeight;
					layoutFolder.setId(0);
					subfolderLayout.setId(0);
					layoutFolder2.setId(0);
				}
				
				// IMAGE	
				ImageView image = (ImageView) findViewById(R.id.imFolder);	
				if (image != null){
					// The image is a square: the tile width minus the side padding on both sides.
					image.getLayoutParams().width = folderContentWidth - marginLeftSubfolder - marginLeftSubfolder;
					image.getLayoutParams().height = folderContentWidth - marginLeftSubfolder - marginLeftSubfolder;
					image.setImageResource(drawableId);
	
					image.setId(0);
				}
				
				// FOLDER TITLE
				TextView eFolderTitle = (TextView) findViewById(R.id.eFolderTitle);	
				if (eFolderTitle != null){
					eFolderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeFolder);
					eFolderTitle.setText(getResources().getString(stringId));
	
					eFolderTitle.setId(0);
				}
				
				// Moves to the next column and wraps to 0 after the last, which makes the next
				// tile start a new row.
				xCount++;
				if (xCount >= columns){
					xCount = 0;
				}
			}			
		}			
	}
	
	/**
	 * Same grid method as the gallery. Example: with 286-wide tiles, height 286*330/304 = 310, top
	 * padding 32, side padding 44, lock and image size 198, star size 39 and star text 32.
	 */
	private void refreshPuzzles() {

		TextView eFolderName = (TextView) findViewById(R.id.eFolderName);	
		if (eFolderName != null)
			eFolderName.setText(StringUtils.toUpperCase(getResources().getString(folderList[currentFolder].stringRecourceId)));
		
		int margeTop = screenHeight / 9;
		int margeBottom = screenHeight / 15;
		int margeLeft = screenWidth / 15;
		int margeRight = screenWidth / 15;
		
		int columns = 3;
		if (isTablet)
			columns = 4;
		int sizeInterior = getPixels(10) * columns;  // anchura entre cada imagen
		int layoutWidth = screenWidth - margeRight - margeLeft;
		int espaiParaFolder = layoutWidth - sizeInterior;	
		int puzzleContentWidth = (espaiParaFolder / columns);
		int puzzleContentHeight = puzzleContentWidth * 330 / 304;
	    int paddingTop = (int) (puzzleContentHeight / 9.5f);
	    int paddingLeft = (int) (puzzleContentWidth / 6.5f);
	    int lockSize = puzzleContentWidth - paddingLeft - paddingLeft;
	    int starSize = lockSize / 5;
	    int starTextSize = (int) (starSize / 1.2);
	    
		LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
		if (scrollLayout != null){
		    scrollLayout.setPadding(margeLeft, margeTop, margeRight, margeBottom);
		}	
				
		LinearLayout puzzlesLayout = (LinearLayout) findViewById(R.id.puzzlesLayout);
		if (puzzlesLayout != null){
			LinearLayout rowLayout = null;
			puzzlesLayout.removeAllViews();
			int xCount = 0;
			for (int puzzleId = 0; puzzleId < folderList[currentFolder].puzzles.length; puzzleId++){
				Puzzle puzzle = folderList[currentFolder].puzzles[puzzleId];				
				// Unlocked when the folder's star total reaches the puzzle's requirement. It
				// relies on calcStars having run for currentFolder, which the gallery click and
				// the final star animation both do.
				boolean isUnlocked = puzzle.requieredStars <= numStarsFolder;
				
				if (xCount == 0){
					if (rowLayout != null)
						rowLayout.setId(0);
					LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
					inflater.inflate(R.layout.row_puzzles, puzzlesLayout, true);
					rowLayout = (LinearLayout) findViewById(R.id.rowLayoutPuzzles);
				}
				// Uses the thumbnail resource when it is set, and the full image when it is 0.
				int drawableId = puzzle.thumbalRecourceId;
				if (drawableId == 0)
					drawableId = puzzle.drawableRecourceId;
				final int pzl = puzzleId;
					
				LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
				inflater.inflate(R.layout.row_puzzle, rowLayout, true);
						
				// SURFACE
				LinearLayout surface = (LinearLayout) findViewById(R.id.puzzleSurface);	
				if (surface != null){
					if (isUnlocked){
						// Locked puzzles get no click listener, so tapping them does nothing.
						surface.setOnClickListener(new View.OnClickListener() {                               
							@Override
							public void onClick(View v) {  
								currentPuzzle = pzl;
								refresh(PAGE_PUZZLE);
							}
						});
					}
					surface.setId(0);
				}
				
				// PUZZLE
				LinearLayout layoutPuzzle = (LinearLayout) findViewById(R.id.layoutPuzzle1);
				RelativeLayout subpuzzleLayout = (RelativeLayout) findViewById(R.id.layoutSubpuzzle1);
				LinearLayout lockLayout = (LinearLayout) findViewById(R.id.layoutLock);
				if (layoutPuzzle != null && subpuzzleLayout != null && lockLayout != null){
					layoutPuzzle.getLayoutParams().width = puzzleContentWidth;
					layoutPuzzle.getLayoutParams().height = puzzleContentHeight;
					lockLayout.getLayoutParams().width = lockSize;
					lockLayout.getLayoutParams().height = lockSize;
					if (isUnlocked){
						lockLayout.setVisibility(View.GONE);
					} else {
						lockLayout.setVisibility(View.VISIBLE);
					}					
					subpuzzleLayout.setPadding(paddingLeft, paddingTop, 0, 0);  
					lockLayout.setId(0);
					layoutPuzzle.setId(0);
					subpuzzleLayout.setId(0);
				}
				
				// IMAGE	
				ImageView image = (ImageView) findViewById(R.id.imPuzzle);	
				if (image != null){
					image.getLayoutParams().width = lockSize;
					image.getLayoutParams().height = lockSize;
					image.setImageResource(drawableId);
					image.setId(0);
				}
				
				// STARS	
				ImageView star1 = (ImageView) findViewById(R.id.imStar1);	
				ImageView star2 = (ImageView) findViewById(R.id.imStar2);	
				ImageView star3 = (ImageView) findViewById(R.id.imStar3);	
				ImageView star4 = (ImageView) findViewById(R.id.imStar4);	
				ImageView star5 = (ImageView) findViewById(R.id.imStar5);	
				TextView required = (TextView) findViewById(R.id.eRequiered);
				if (star1 != null && star2 != null && star3 != null && star4 != null && star5 != null && required != null){  
					if (isUnlocked){
						// Counts the highest completed level. Example: minScore {12, MAX, 30, MAX,
						// MAX} gives numStars 3, so three gold stars show even though level 1 has
						// no record.
						int numStars = 0;
						for (int level = 0; level < puzzle.minScore.length; level++){
							if (puzzle.minScore[level] != Integer.MAX_VALUE)
								numStars = level + 1;
						}
				            	
						star1.setImageResource(R.drawable.star_empty);    
						star2.setImageResource(R.drawable.star_empty);    
						star3.setImageResource(R.drawable.star_empty);    
						star4.setImageResource(R.drawable.star_empty);    
						star5.setImageResource(R.drawable.star_empty);    
						if (numStars > 0)
							star1.setImageResource(R.drawable.star_gold);    
						if (numStars > 1)
							star2.setImageResource(R.drawable.star_gold);    
						if (numStars > 2)
							star3.setImageResource(R.drawable.star_gold);    
						if (numStars > 3)
							star4.setImageResource(R.drawable.star_gold);    
						if (numStars > 4)
							star5.setImageResource(R.drawable.star_gold);    
				            	
			            star1.getLayoutParams().width = starSize;
						star1.getLayoutParams().height = starSize;
						star2.getLayoutParams().width = starSize;
						star2.getLayoutParams().height = starSize;
						star3.getLayoutParams().width = starSize;
						star3.getLayoutParams().height = starSize;
						star4.getLayoutParams().width = starSize;
						star4.getLayoutParams().height = starSize;
						star5.getLayoutParams().width = starSize;
						star5.getLayoutParams().height = starSize;
			            
						star1.setVisibility(View.VISIBLE);
						star2.setVisibility(View.VISIBLE);
						star3.setVisibility(View.VISIBLE);
						star4.setVisibility(View.VISIBLE);
						star5.setVisibility(View.VISIBLE);
						
						required.setVisibility(View.GONE);
					} else {
						// A locked puzzle shows one gold star next to the number of stars it
						// needs; the other four stars are hidden.
						star1.setImageResource(R.drawable.star_gold);    
						star1.getLayoutParams().width = starSize;
						star1.getLayoutParams().height = starSize;
						required.setText(NumberToString.toString(puzzle.requieredStars));
						
						star2.setVisibility(View.GONE);
						star3.setVisibility(View.GONE);
						star4.setVisibility(View.GONE);
						star5.setVisibility(View.GONE);
						
						required.setVisibility(View.VISIBLE);
					}
					required.setTextSize(TypedValue.COMPLEX_UNIT_PX, starTextSize);			
		        
					star1.setId(0);
					star2.setId(0);
					star3.setId(0);
					star4.setId(0);
					star5.setId(0);
					required.setId(0);
				}
	
				xCount++;
				if (xCount >= columns){
					xCount = 0;
				}
			}
			
			// Shows the folder's star total from calcStars beneath the grid.
			TextView eNumStars = (TextView) findViewById(R.id.eNumStars);	
			if (eNumStars != null)
				eNumStars.setText(NumberToString.toString(numStarsFolder));
		}	
	}
	
	/**
	 * Only a real change stores the difficulty and refreshes. refresh() stays on the same page, so
	 * the views are refilled and not re-inflated.
	 */
	private void setDificultat(int oldDificultat, int newDificultat){
		if (oldDificultat != newDificultat){
			dificultat = newDificultat;
			refresh();
		}
	}
	
	/**
	 * Fills the puzzle detail page: a title split into two lines, a square preview with the grid
	 * overlay for the difficulty, five ways to pick the difficulty, and Play, which always starts
	 * a new game.
	 */
	private void refreshPuzzle() {

		int margeTop = screenHeight / 9;
		int margeBottom = screenHeight / 15;
		int margeLeft = screenWidth / 15;
		int margeRight = screenWidth / 15;		
		int selectorWidth = screenWidth / 2;
		
		LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
		if (scrollLayout != null){
		    scrollLayout.setPadding(margeLeft, margeTop, margeRight, margeBottom);
		}	
		
		// The text after the first '-' in the puzzle name goes on the second title line; a name
		// with no '-' hides that line.
		String title = getResources().getString(folderList[currentFolder].puzzles[currentPuzzle].stringRecourceId);
		String subTitle = null;
		int pos = StringUtils.charPos(title, '-');
		if (pos != -1){
			subTitle = StringUtils.copy(title, pos + 1, -1);
			title = StringUtils.copy(title, 0, pos);
		}
		
		TextView ePuzzleName = (TextView) findViewById(R.id.ePuzzleName);	
		if (ePuzzleName != null){
			ePuzzleName.setText(StringUtils.toUpperCase(title));
		}
		
		TextView ePuzzleName2 = (TextView) findViewById(R.id.ePuzzleName2);	
		if (ePuzzleName2 != null){
			if (subTitle != null){
				ePuzzleName2.setVisibility(View.VISIBLE);
				ePuzzleName2.setText(StringUtils.toUpperCase(subTitle));
			} else
				ePuzzleName2.setVisibility(View.GONE);	
		}
		
		// IMAGE puzzle
		ImageView imPuzzle = (ImageView) findViewById(R.id.imPuzzle);	
		ImageView imPuzzleGrid = (ImageView) findViewById(R.id.imPuzzleGrid);	
		if (imPuzzle != null && imPuzzleGrid != null){
			imPuzzle.setImageResource(folderList[currentFolder].puzzles[currentPuzzle].drawableRecourceId);
			imPuzzle.getLayoutParams().width = selectorWidth;
			imPuzzle.getLayoutParams().height = selectorWidth;
			
			// The overlay shows the board size for each difficulty, from 3x3 at 0 to 8x8 at 4.
			if (dificultat == 0)
				imPuzzleGrid.setImageResource(R.drawable.grid3x3);    
			else if (dificultat == 1)
				imPuzzleGrid.setImageResource(R.drawable.grid4x4);    
			else if (dificultat == 2)
				imPuzzleGrid.setImageResource(R.drawable.grid5x5);    
			else if (dificultat == 3)
				imPuzzleGrid.setImageResource(R.drawable.grid6x6);    
			else if (dificultat == 4)
				imPuzzleGrid.setImageResource(R.drawable.grid8x8);
            imPuzzleGrid.getLayoutParams().width = selectorWidth;
			imPuzzleGrid.getLayoutParams().height = selectorWidth;

			// CAMBIAR DIFICULTAT
			imPuzzle.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					// Tapping the preview steps the difficulty up by one and wraps from 4 back to
					// 0.
					int newDificultat = dificultat + 1;
					if (newDificultat > 4)
						newDificultat = 0;
					setDificultat(dificultat, newDificultat);
				}                                                                                     
			}); 
		}
		
		// TEXTS DIFICULTATS
		TextView imDificultat1b = (TextView) findViewById(R.id.imDificultat1b);	
		TextView imDificultat2b = (TextView) findViewById(R.id.imDificultat2b);	
		TextView imDificultat3b = (TextView) findViewById(R.id.imDificultat3b);	
		TextView imDificultat4b = (TextView) findViewById(R.id.imDificultat4b);	
		TextView imDificultat5b = (TextView) findViewById(R.id.imDificultat5b);	
		// The text labels, bars and stars each set one fixed difficulty, so any of them picks the
		// same level.
		if (imDificultat1b != null && imDificultat2b != null && imDificultat3b != null && imDificultat4b != null && imDificultat5b != null){
			imDificultat1b.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 0);
				}                                                                                     
			}); 
			
			imDificultat2b.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 1);
				}                                                                                     
			}); 
			
			imDificultat3b.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 2);
				}                                                                                     
			}); 
			
			imDificultat4b.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 3);
				}                                                                                     
			}); 
			
			imDificultat5b.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 4);
				}                                                                                     
			}); 
		}
		
		// BARRES DIFICULTATS
		ImageView imDificultat1 = (ImageView) findViewById(R.id.imDificultat1);	
		ImageView imDificultat2 = (ImageView) findViewById(R.id.imDificultat2);	
		ImageView imDificultat3 = (ImageView) findViewById(R.id.imDificultat3);	
		ImageView imDificultat4 = (ImageView) findViewById(R.id.imDificultat4);	
		ImageView imDificultat5 = (ImageView) findViewById(R.id.imDificultat5);	
		
		// STARS
		ImageView star1 = (ImageView) findViewById(R.id.star1);	
		ImageView star2 = (ImageView) findViewById(R.id.star2);	
		ImageView star3 = (ImageView) findViewById(R.id.star3);	
		ImageView star4 = (ImageView) findViewById(R.id.star4);	
		ImageView star5 = (ImageView) findViewById(R.id.star5);
		
		if (imDificultat1 != null && imDificultat2 != null && imDificultat3 != null && imDificultat4 != null && imDificultat5 != null && 
			star1 != null && star2 != null && star3 != null && star4 != null && star5 != null){

			
			imDificultat1.setImageResource(R.drawable.seekbar_line);   
			imDificultat2.setImageResource(R.drawable.seekbar_line);    
			imDificultat3.setImageResource(R.drawable.seekbar_line);    
			imDificultat4.setImageResource(R.drawable.seekbar_line);    
			imDificultat5.setImageResource(R.drawable.seekbar_line);
			star1.setImageResource(R.drawable.star_empty_awards);    
			star2.setImageResource(R.drawable.star_empty_awards);    
			star3.setImageResource(R.drawable.star_empty_awards);    
			star4.setImageResource(R.drawable.star_empty_awards);    
			star5.setImageResource(R.drawable.star_empty_awards);
			
			// The slider marker sits on the bar that matches the current difficulty.
			if (dificultat == 0)
				imDificultat1.setImageResource(R.drawable.puzzle_select_btn_scroll);        
			else if (dificultat == 1)
				imDificultat2.setImageResource(R.drawable.puzzle_select_btn_scroll);     
			else if (dificultat == 2)
				imDificultat3.setImageResource(R.drawable.puzzle_select_btn_scroll);     
			else if (dificultat == 3)
				imDificultat4.setImageResource(R.drawable.puzzle_select_btn_scroll);     
			else if (dificultat == 4)
				imDificultat5.setImageResource(R.drawable.puzzle_select_btn_scroll);    
	
			// Fall through: every star up to the current difficulty is lit
			switch (dificultat){
				case 4:     
					star5.setImageResource(R.drawable.star_awards);    
				case 3:  
					star4.setImageResource(R.drawable.star_awards);    
				case 2:   
					star3.setImageResource(R.drawable.star_awards);    
				case 1:  
					star2.setImageResource(R.drawable.star_awards);    
				case 0:   
					star1.setImageResource(R.drawable.star_awards);    
				default:
					break;
			}
			
			star1.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 0);
				}                                                                                     
			}); 
			
			star2.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 1);
				}                                                                                     
			}); 
			
			star3.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 2);
				}                                                                                     
			}); 
			
			star4.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 3);
				}                                                                                     
			}); 
			
			star5.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 4);
				}                                                                                     
			}); 
			
			
			
			imDificultat1.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 0);
				}                                                                                     
			}); 
			
			imDificultat2.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 1);
				}                                                                                     
			}); 
			
			imDificultat3.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 2);
				}                                                                                     
			}); 
			
			imDificultat4.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 3);
				}                                                                                     
			}); 
			
			imDificultat5.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {   
					setDificultat(dificultat, 4);
				}                                                                                     
			}); 
		}
		
		// PLAY
		Button btnPlay = (Button) findViewById(R.id.btnPlay);
		if (idioma == IDIOMA_ESPANYOL)
			btnPlay.setBackgroundResource(R.drawable.boto_play_es_selector);
		else if (idioma == IDIOMA_CATALA)
			btnPlay.setBackgroundResource(R.drawable.boto_play_ca_selector);
		else if (idioma == IDIOMA_ITALIA)
			btnPlay.setBackgroundResource(R.drawable.boto_play_it_selector);
		else if (idioma == IDIOMA_PORTUGUES)
			btnPlay.setBackgroundResource(R.drawable.boto_play_pt_selector);
		else if (idioma == IDIOMA_FRANCES)
			btnPlay.setBackgroundResource(R.drawable.boto_play_fr_selector);
		else if (idioma == IDIOMA_ANGLES)
			btnPlay.setBackgroundResource(R.drawable.boto_play_en_selector);
		else
			btnPlay.setBackgroundResource(R.drawable.boto_play_en_selector);
		                           
		if (btnPlay != null){
			btnPlay.setOnClickListener(new View.OnClickListener() {                               
				@Override                                      
				public void onClick(View v) {                     
					// Play here drops any stored game, so GameView receives a null game and starts
					// this puzzle fresh at the chosen difficulty.
					Puzzle puzzle = folderList[currentFolder].puzzles[currentPuzzle];
					// Sonido
					playSound(0);
    				
					if (gameView != null)
						gameView.clear();
					gameView = null;
					storedGame = null;
					gameView = new GameView(activity, storedGame, puzzle, dificultat);
					refresh(PAGE_GAME);
				}                                                                                     
			});    		
		}    
	}
	
	/**
	 * Builds a selectable list from comboTitle and comboOptions, skipping null entries, with
	 * option 0 highlighted. Selection works through the touch listener, and the click listener is
	 * empty.
	 */
	private void refreshComboBox(){
	
		refreshBottomPanel();
	
		LinearLayout comboSurface = (LinearLayout) findViewById(R.id.comboSurface);
		if (comboSurface != null){
			comboSurface.removeAllViews();

			TextView eTitle = (TextView) findViewById(R.id.eTitle);
			eTitle.setText(comboTitle);

			for (int optionId = 0; optionId < comboOptions.length; optionId++){
				if (comboOptions[optionId] != null){
					final int option = optionId;
					LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
					inflater.inflate(R.layout.row_combo, comboSurface, true);
					
					// OPTION TEXT
					TextView optionText = (TextView) findViewById(R.id.layoutOptionText);
					if (optionText != null){
						optionText.setText(comboOptions[option]);
						optionText.setId(0);
					}
					
					// SURFACE
					LinearLayout surface = (LinearLayout) findViewById(R.id.layoutOption);	
					if (surface != null){
						if (option == 0)
							surface.setBackgroundColor(android.graphics.Color.parseColor("#559acebd"));
						
						surface.setOnClickListener(new View.OnClickListener() {                               
							@Override
							public void onClick(View v) {  

							}
						});
						
						
						surface.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								int touchs = event.getAction();
								int xPos = (int)event.getX();
								int yPos = (int)event.getY();
					            if (touchs == MotionEvent.ACTION_DOWN) {	      
					            	v.setBackgroundColor(android.graphics.Color.parseColor("#9acebd"));
					            	comboPosX = xPos;
					            	comboPosY = yPos;
					            }
					            else if(touchs == MotionEvent.ACTION_UP) {
					            	if (option == 0){
					            		v.setBackgroundColor(android.graphics.Color.parseColor("#559acebd"));
					            	}
					            	else{
					            		v.setBackgroundColor(android.graphics.Color.parseColor("#ffffff"));
					            	}
					            	// A press counts only if it ends within 40 px of where it
					            	// started and was not cancelled. Example: down at (100,50) and
					            	// up at (120,60) selects; a move to (150,50) is 50 px away and
					            	// cancels. An "idioma" list sets the language, and every
					            	// selection returns to the main menu.
					            	if(Math.abs(xPos - comboPosX) < 40 && Math.abs(yPos - comboPosY) < 40 && comboPosX != -1 && comboPosY != -1){
					            		if (comboTema.equalsIgnoreCase("idioma")){
					            			idioma = option;
					            			changeIdioma();
					            		}
					            		refresh(PAGE_MAIN_MENU);
					            	}
					            	comboPosX = -1;
					            	comboPosY = -1;
	
					            }
					            else if(touchs == MotionEvent.ACTION_MOVE){
				            		if(Math.abs(xPos - comboPosX) >= 40 || Math.abs(yPos - comboPosY) >= 40){
											v.setBackgroundColor(android.graphics.Color.parseColor("#ffffff"));
											comboPosX = -1;
						            		comboPosY = -1;
				            		}
					            }
					            else{
					            	if (option == 0){
					            		v.setBackgroundColor(android.graphics.Color.parseColor("#559acebd"));
					            	}
					            	else{
					            		v.setBackgroundColor(android.graphics.Color.parseColor("#ffffff"));
					            	}
					            }
					            // Returns false so the event still reaches the view's own handling
					            // and its click listener.
					            return false;
							}
					    });
	
						surface.setId(0);
					}
				}
			}		
		}
	}	
	
	/**
	 * The download page only shows the current folder's name in upper case.
	 */
	private void refreshDownload(){
		TextView eFolderName = (TextView) findViewById(R.id.eFolderName);	
		if (eFolderName != null)
			eFolderName.setText(StringUtils.toUpperCase(getResources().getString(folderList[currentFolder].stringRecourceId)));
	}
		
	/**
	 * Grows the logo from nothing to 80% around its centre over 1.5 s, then moves to the main menu
	 * 800 ms after the animation ends.
	 */
	private void refreshLogo() {
		
		ImageView imLogo =(ImageView) findViewById(R.id.imLogoSybenex);
		
		Animation scale = new ScaleAnimation(0, 0.8f,0, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(1500);
		scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
            public void onAnimationEnd(Animation animation){
				// The pause is posted, so the main thread keeps drawing and taking input.
				handler.postDelayed(new Runnable() {
					public void run() {
						refresh(PAGE_MAIN_MENU);
					}
				}, 800);
			}
                             
                             @Override
                             public void onAnimationRepeat(Animation animation) {
                             }

                             @Override
                             public void onAnimationStart(Animation animation) {
                             }
                                       
                       });   
		AnimationSet s = new AnimationSet(true);
          	s.setFillEnabled(true);
          	s.addAnimation(scale);
          	imLogo.startAnimation(s);
		
	}
			
	/**
	 * Grows a star from nothing to full size around its centre over 1.5 s. Only the star passed
	 * with last set adds the listener, which after 800 ms recomputes the folder stars and opens
	 * the puzzle list with the new total.
	 */
	public void animateStar(final ImageView star, boolean last){
            Animation scale = new ScaleAnimation(0, 1,0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(1500);
            
            if (last){
            scale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation){
                    	// Posted after 800 ms, so the main thread is not held meanwhile.
                    	handler.postDelayed(new Runnable() {
                    		public void run() {
                    			calcStars();
                    			refresh(PAGE_PUZZLES);
                    		}
                    	}, 800);
                    }
                             
                             @Override
                             public void onAnimationRepeat(Animation animation) {
                             }

                             @Override
                             public void onAnimationStart(Animation animation) {
                             }
                                       
                       });      
            }           
                        
            AnimationSet s = new AnimationSet(true);
            s.setFillEnabled(true);
            s.addAnimation(scale);
            star.startAnimation(s);
    }

	/**
	 * Runs on the UI thread so it can be called from any thread. All stars are hidden, then the
	 * fall-through shows stars up to the reached difficulty. Example: 2 shows star3, star2 and
	 * star1, and only star3 gets last set, so only one listener is added.
	 */
	public void refreshStars(final int resultDificultat){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView star1 = (ImageView) findViewById(R.id.star1);
				ImageView star2 = (ImageView) findViewById(R.id.star2);
				ImageView star3 = (ImageView) findViewById(R.id.star3);
				ImageView star4 = (ImageView) findViewById(R.id.star4);
				ImageView star5 = (ImageView) findViewById(R.id.star5);
				star1.setVisibility(View.GONE);
				star2.setVisibility(View.GONE);
				star3.setVisibility(View.GONE);
				star4.setVisibility(View.GONE);
				star5.setVisibility(View.GONE);
				// Fall through: show every star up to the reached difficulty
				switch (resultDificultat){
				case 4:     
					star5.setVisibility(View.VISIBLE);    
					animateStar(star5, resultDificultat == 4);
				case 3:     
					star4.setVisibility(View.VISIBLE);    
					animateStar(star4, resultDificultat == 3);
				case 2:     
					star3.setVisibility(View.VISIBLE);    
					animateStar(star3, resultDificultat == 2);
				case 1:     
					star2.setVisibility(View.VISIBLE);    
					animateStar(star2, resultDificultat == 1);
				case 0:     
					star1.setVisibility(View.VISIBLE);    
					animateStar(star1, resultDificultat == 0);
				}
			}
		});
	}

	
	/**
	 * Shows the current score and the best for this puzzle at the game's difficulty. A best of
	 * Integer.MAX_VALUE, meaning no record yet, shows as "-".
	 */
	public void refreshScore(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int puzzleBestScore = Integer.MAX_VALUE;
				String mScore = null;
				String bScore = null;
				Game game = gameView.getGame();
				puzzleBestScore = game.puzzle.minScore[game.dificultat];
				mScore = gameView != null ? NumberToString.toNumber(gameView.getGame().score.getValue()) : "0";
				bScore = (puzzleBestScore == Integer.MAX_VALUE ? "-" : NumberToString.toNumber(puzzleBestScore));
				((TextView) findViewById(R.id.eBox1Value)).setText(mScore);
				((TextView) findViewById(R.id.eBox2Value)).setText(bScore);
				((TextView) findViewById(R.id.eBox1Title)).setText(getResources().getString(R.string.score));
				((TextView) findViewById(R.id.eBox2Title)).setText(getResources().getString(R.string.record));
   			}
		});
	}
	
	/**
	 * The sound and vibration toggles only change the fields and the icons. The new values reach
	 * storage the next time saveConfig runs, from finish or a language change.
	 */
	private void refreshToolsPanel(){
		final ImageView btnAudio = (ImageView) findViewById(R.id.btnAudio);
		if (configSounds)
			btnAudio.setImageResource(R.drawable.audio_on);   
		else
			btnAudio.setImageResource(R.drawable.audio_off);   
		btnAudio.setOnClickListener(new View.OnClickListener() {                               
			@Override                                      
			public void onClick(View v) {                     
				configSounds = !configSounds;
				if (configSounds){
					btnAudio.setImageResource(R.drawable.audio_on);   
					Toast toast = Toast.makeText(activity, R.string.enabledSounds, Toast.LENGTH_LONG);
					toast.show();
				} else {
					btnAudio.setImageResource(R.drawable.audio_off);  
					Toast toast = Toast.makeText(activity, R.string.disabledSounds, Toast.LENGTH_LONG);
					toast.show();
				}
			}                                                                                     
		}); 
		
		final ImageView btnVibration = (ImageView) findViewById(R.id.btnVibration);
		if (configVibration)
			btnVibration.setImageResource(R.drawable.vibration_on);   
		else
			btnVibration.setImageResource(R.drawable.vibration_off);   
		btnVibration.setOnClickListener(new View.OnClickListener() {                               
			@Override                                      
			public void onClick(View v) {                     
				configVibration = !configVibration;
				if (configVibration){
					btnVibration.setImageResource(R.drawable.vibration_on);   
					Toast toast = Toast.makeText(activity, R.string.enabledVibration, Toast.LENGTH_LONG);
					toast.show();
				} else {
					btnVibration.setImageResource(R.drawable.vibration_off);   
					Toast toast = Toast.makeText(activity, R.string.disabledVibration, Toast.LENGTH_LONG);
					toast.show();
				}
			}                                                                                     
		}); 
		
		final ImageView btnHelp = (ImageView) findViewById(R.id.btnHelp);
		// Example: a counter of 12 clamps to 10 and shows help_on; 3 shows help3_on.
		int help = gameView.getHelpCounter();
		if (help >= HELP_BUTTONS.length - 1)
			help = HELP_BUTTONS.length - 1;
		btnHelp.setImageResource(HELP_BUTTONS[help]);   
		btnHelp.setOnClickListener(new View.OnClickListener() {                               
			@Override                                      
			public void onClick(View v) {         				
				// Help runs only when it is not already showing and the counter is above zero; the
				// icon then updates to the new counter.
				if (!gameView.configHelp && gameView.getHelpCounter() > 0){
					gameView.showHelp();
					int help = gameView.getHelpCounter();
					if (help >= HELP_BUTTONS.length - 1)
						help = HELP_BUTTONS.length - 1;
					btnHelp.setImageResource(HELP_BUTTONS[help]);   
				}
			}                                                                                     
		}); 
	}
		
	/**
	 * Lays out the game page: score boxes, thumbnail, hidden stars, the square board and the swipe
	 * handler.
	 */
	private void refreshGame() {
		refreshScore();		
		refreshToolsPanel();
		
		// Example at scale 2.625 on 1080x1920: the margin is 39*2 = 78, so the board is 1002. 354
		// dp is 929 px, and 1002+929 exceeds 1920, so the board is cut to 1920-929 = 991.
		int margePuzzle = getPixels(15) * 2;
		
		int surfaceSize = screenWidth - margePuzzle;
		if (surfaceSize + getPixels(354) > screenHeight)
			surfaceSize = screenHeight - getPixels(354);

		// Three 15 dp gaps and one 10 dp side gap are shared by the two wide boxes. At 1080 px
		// this gives (1080-117-26)/3 = 312 wide and 184 high, and box0 is a 184 square.
		int boxMarges = getPixels(15) * 3;
		int boxSideMarge = getPixels(10) * 1;
		int boxWidth = (screenWidth - boxMarges - boxSideMarge) / 3;
		
		int boxHeight = getPixels(70); 
		LinearLayout box0 = (LinearLayout) findViewById(R.id.box0);
		LinearLayout box1 = (LinearLayout) findViewById(R.id.box1);
		LinearLayout box2 = (LinearLayout) findViewById(R.id.box2);
					
		box0.getLayoutParams().width = boxHeight;
		box0.getLayoutParams().height = boxHeight;

		box1.getLayoutParams().width = boxWidth;
		box1.getLayoutParams().height = boxHeight;
		
		box2.getLayoutParams().width = boxWidth;
		box2.getLayoutParams().height = boxHeight;	
		
		int drawableId = gameView.getGame().puzzle.drawableRecourceId;
		Drawable image = getResources().getDrawable(drawableId);
		// The puzzle image is passed through AppUtils.arrodonirMarc with 60 before being shown as
		// the thumbnail.
		Drawable roundedImage = AppUtils.arrodonirMarc(this, image, 60);
		
		ImageView thumbal = (ImageView) findViewById(R.id.thumbal);
		thumbal.setImageDrawable(roundedImage);
		thumbal.getLayoutParams().width = boxHeight - getPixels(10);
		thumbal.getLayoutParams().height = boxHeight - getPixels(10);
		
		ImageView star1 = (ImageView) findViewById(R.id.star1);
		ImageView star2 = (ImageView) findViewById(R.id.star2);
		ImageView star3 = (ImageView) findViewById(R.id.star3);
		ImageView star4 = (ImageView) findViewById(R.id.star4);
		ImageView star5 = (ImageView) findViewById(R.id.star5);
		
		// Hide the stars
		star1.setVisibility(View.GONE);
		star2.setVisibility(View.GONE);
		star3.setVisibility(View.GONE);
		star4.setVisibility(View.GONE);
		star5.setVisibility(View.GONE);
		
		LinearLayout gameSurface = (LinearLayout) findViewById(R.id.gameSurface);
		if (gameSurface != null){
			gameSurface.getLayoutParams().width = surfaceSize;
			gameSurface.getLayoutParams().height = surfaceSize;
			// The view is added only when it is not already in this container, so repeated
			// refreshes of the game page do not add it twice.
			if (gameView.getParent() != gameSurface)
				gameSurface.addView(gameView);
		}	
		
		LinearLayout touchSurface = (LinearLayout) findViewById(R.id.touchSurface);	
		if (touchSurface != null){
			touchSurface.setOnTouchListener(new View.OnTouchListener() {                               
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// ACTION_MASK strips the pointer index so multi-touch events compare as plain
					// DOWN and UP.
					int touches = event.getAction() & MotionEvent.ACTION_MASK;  
		            if (gameView.getCanvasCreated() && gameView.isPlaying()){
						int xPos = (int)event.getX();
						int yPos = (int)event.getY();
		                if (touches == MotionEvent.ACTION_DOWN) {	
		                	touchX = xPos;
		                	touchY = yPos;
		                }
		                else if(touches == MotionEvent.ACTION_UP) {
		                	// A swipe is only acted on when noMove, cellIsBorning or cellIsDeading
		                	// returns true for the game. Example: down at (500,800) and up at
		                	// (300,820) give differences of 200 and -20. With a 52 px threshold,
		                	// horizontal wins and the positive difference means MOVE_LEFT.
		                	if (gameView.getGame().noMove() || gameView.getGame().cellIsBorning() || gameView.getGame().cellIsDeading()){
			                	int diferenciaX = touchX - xPos;
			                	int diferenciaY = touchY - yPos;
			                	boolean permitedMove = false;
			                	int margeTouchPermited = getPixels(20);
			                	// Swipes of 20 dp or less on both axes are ignored. The larger
			                	// axis decides the direction.
			                	if (Math.abs(diferenciaX) > margeTouchPermited || Math.abs(diferenciaY) > margeTouchPermited){
				                	int direction = Game.MOVE_NONE;
				                	if (Math.abs(diferenciaX) > Math.abs(diferenciaY)){
				                		if (diferenciaX > 0){
				                			direction = Game.MOVE_LEFT;	
				                		}
				                		else{
				                			direction = Game.MOVE_RIGHT;	
				                		}
				                		permitedMove = gameView.getGame().calcDistancies(direction);
				                	} else {
				                		if (diferenciaY > 0){
				                			direction = Game.MOVE_UP;	
				                		}
				                		else{
				                			direction = Game.MOVE_DOWN;	
				                		}
				                		permitedMove = gameView.getGame().calcDistancies(direction);
				                	}
				                	// calcDistancies decides whether the board can move that way.
				                	// An allowed move is passed to the view with a click sound; a
				                	// blocked one gives a 10 ms vibration.
				                	if (permitedMove){
				                		gameView.setMove(direction);
				                		activity.playSound(0);	
				                	} else
				    					activity.vibrate(10);
			                	}
		                	}
		                } 
		            }
		            // Every touch is consumed, even when the game is not playing.
		            return true;
				}
		    });
		}
		
	}	

	/**
	 * Inflates only when the page changes, then always refills. A refresh of the same page updates
	 * the existing views; for example, a difficulty change on the puzzle page does not rebuild the
	 * layout.
	 */
	public void refresh(int newPage) {
	
		boolean notify = page != newPage; 
		if (notify)
			changePage(newPage);
		
		if (newPage == PAGE_MAIN_MENU)	
			refreshMainMenu();
		else if (newPage == PAGE_GAME)	
			refreshGame();
		else if (newPage == PAGE_GALLERY)	
			refreshGallery();
		else if (newPage == PAGE_PUZZLES)	
			refreshPuzzles();
		else if (newPage == PAGE_PUZZLE)	
			refreshPuzzle();
		else if (newPage == PAGE_COMBOBOX)	
			refreshComboBox();
		else if (newPage == PAGE_DOWNLOAD)	
			refreshDownload();
		else if (newPage == PAGE_LOGO)	
			refreshLogo();
	}

	/**
	 * Refills the current page without re-inflating it.
	 */
	public void refresh() {
		refresh(page);
	}

	/**
	 * Handles messages from AppHandler. "REFRESH" refills the current page,
	 * "INTERTITIAL_COMPLITED" finishes the activity (saving settings), and null data or an unknown
	 * action does nothing.
	 */
	public void refresh(Bundle data) {
		String action = null;
		
		if (data != null)
			action = data.getString("action");

		if (action != null){
			if (action.equals("REFRESH"))
				refresh();
			else if (action.equals("INTERTITIAL_COMPLITED")){
				finish();
			}
		}
	}
}
