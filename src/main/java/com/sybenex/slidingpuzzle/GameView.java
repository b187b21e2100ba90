package com.sybenex.slidingpuzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cat.lib.timers.TimerEx;
import cat.lib.timers.Timezable;
import cat.lib.utils.NumberToString;

import com.sybenex.slidingpuzzle.classes.Game;
import com.sybenex.slidingpuzzle.classes.Puzzle;

/**
 * Draws the board on a surface. A 20 ms timer drives the animation steps and a 1 s timer samples
 * the frame count; both call onTimer.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, Timezable {
	public static final int WAITING		= -1;
	public static final int GAME_OVER	= 0;
	public static final int PLAYING		= 1;
	
	public static boolean preferencesChanged = false;
	
	//Final constants
	public final int MOVE_CICLES = 8;
	/**
	 * Each slide, birth or removal animation lasts MOVE_CICLES ticks: 8 × 20 ms = 160 ms.
	 */
	public final int TIMER_MILISECONDS = 20;
	
	//Private porperties
	private SurfaceHolder holder;
	private TimerEx timer = null;			//Timer
	private TimerEx framesTimer = null;	//Secondes
	private int time = 0;
	private int screenWidth = -1;		//Width of the actual device screen (equal to the canvas area)
	private int screenHeight = -1;	//Height of the actual device screen (equal to the canvas area)
	private boolean canvasCreated = false;
	
	public boolean needRefresh = true;			//when it values true refresh the screen on the onDraw method
	public boolean configHelp = false;			//when it values true show the corrects moves on the game
	private int status = WAITING;					//Actual status of the game (end game, or playing or just started or paused or pause for selected options)
	private Game game = null;
	private Canvas canvas = null;

	//Test Properties for developer mode
	private int framesCounter = 0;
	private int frames = 0;

	private int move_counter = 0;		//Counter thats increase everytime the screen is refreshed in order to animate the cells sliding animation
	private int born_counter = 0;	//Counter thats increase everytime the screen is refreshed in order to animate the cells birth animation
	private int dead_counter = 0;	//Counter thats increase everytime the screen is refreshed in order to animate the cells dead animation
	
	private Bitmap sprite = null;
	private Rect []rectSprites = null;
	
	private Rect rectScreen = null;
	private final AppActivity activity;

	//Base pixel measure (Density pixels) values
	private int dps25;
	private int dps15;
	private int dps10;
	private int dps8;
	private int dps4;
	private int dps2;
	
	public GameView(MainActivity _activity, Game basegame, Puzzle _puzzle, int _dificultat) {
		super(_activity);
		activity = _activity;
		
		// Plays on a copy of a saved game when one is given, else starts a new one for the puzzle
		// and difficulty.
		if (basegame != null)
			game = new Game(basegame);
		else game = new Game(_puzzle, _dificultat, 0);
			
		sprite = BitmapFactory.decodeResource(getResources(), game.puzzle.drawableRecourceId);
		// The sprite is cut into an N×N grid, N = mapa.length; a 400 px image with N = 4 gives 100
		// px tiles. k = i*N + j with i the column, so tiles run down each column: with N = 3, tile
		// 1 is column 0, row 1.
		int spriteWidth = sprite.getWidth() / game.mapa.length;
		int spriteHeight = sprite.getHeight() / game.mapa.length;
		
		rectSprites = new Rect[spriteHeight * spriteHeight];
		int k = 0;
		for(int i = 0; i < game.mapa.length; i++) {
			for(int j = 0; j < game.mapa.length; j++) {
				rectSprites[k] = new Rect(spriteWidth * i, spriteHeight * j, spriteWidth * (i+1), spriteHeight * (j+1));
				k++;
			}
		}
		
		//Initialize timers
		timer = new TimerEx();
		timer.start(this, TIMER_MILISECONDS);	//Start the game timer
		framesTimer = new TimerEx();
		framesTimer.start(this, 1000);	//1 second
		
		status = WAITING;
		game.stopMove();

		dps25 = getPixels(25);
		dps15 = getPixels(15);
		dps10 = getPixels(10);
		dps8 = getPixels(8);
		dps4 = getPixels(4);
		dps2 = getPixels(2); 
		
		getHolder().addCallback(this);
	}

	@Override
	public void onTimer(TimerEx _source) {
		// Each tick advances three phases in order: slide, birth, removal. Each counter climbs to
		// MOVE_CICLES and then its phase is finished.
		if (_source == timer) {
			if (!game.noMove()) {
				// Once the slide has run its full cycle the move is settled, the score is
				// refreshed, and on a win the lowest score for this difficulty is kept.
				if (move_counter >= MOVE_CICLES) {
					if (game.cellIsMoving()) {
						game.finishMoviment(1);
						activity.refreshScore();
						game.stopMove();
						if (game.checkGameOver()) {
							//Saves de min score
							if (game.score.value < game.puzzle.minScore[game.dificultat])
								game.puzzle.minScore[game.dificultat] = game.score.value;
							game.gameOver();
						}
						// Both counters restart so the birth and removal animations play from the
						// beginning after the slide.
						dead_counter = 0;
						born_counter = 0;	//Fem que no stiguin naixent peces, sino, hi ha probs en el parent first
					}
				} else move_counter++;
				if (born_counter >= MOVE_CICLES) {
					finishBorn();
					if (game.cellIsBorning()) {
						game.stopMove();
					}
					// The win is reported here, after the birth phase has completed.
					if (game.checkGameOver()) {
						status = GAME_OVER;
						activity.playSound(2); //Sound when the player has won
						activity.onGameOver();
					}
				} else born_counter++;
				if (dead_counter >= MOVE_CICLES) {
					finishDead();
					if (game.cellIsDeading()) {
						game.stopMove();
					}
				} else dead_counter++;
				// While anything moves the screen is redrawn every tick; otherwise only when
				// needRefresh was set.
				needRefresh = true;
			}
			if (needRefresh)
				refresh();
		} else if (_source == framesTimer) {
			// Frames drawn during the last second.
			frames = framesCounter;
			framesCounter = 0;
		}
	}	

    public void surfaceChanged(SurfaceHolder holder,
                               int format, int width, int height) {
        needRefresh = true;
        // Sizes must be re-read before redrawing for the new surface.
        resize();
        refresh();
    }

    public void surfaceCreated(SurfaceHolder holder) {
       	// Timers are stopped in surfaceDestroyed, so they are restarted here.
       	start();
        refresh();
    }


    public void surfaceDestroyed(SurfaceHolder holder) {
    	// Stops the timers so no tick tries to draw on a destroyed surface.
    	stop();
    }

    protected void onDraw(Canvas canvas) {
	   	// The first draw reads the view size and starts a waiting game.
	   	if (canvas != null) {
	   		if (screenWidth == -1)
	    		initSize();
	   		if (rectScreen == null)
	   			initRectScreen();
	   		drawScreen(canvas);
    	}
    }
	
	//Gets
	public int getTime() {
		return time;
	}

	public Game getGame() {
		return game;
	}

	public int getStatus() {
		return status;
	}
	
	public boolean isPlaying() {
		return status == PLAYING;
	}
	
	public boolean isGameOver() {
		return status == GAME_OVER;
	}

	public boolean getCanvasCreated() {
		return canvasCreated;
	}

	
	//Sets
	public void setMove(int direction) {
		// A new move hides the help highlights and restarts the slide animation from 0.
		configHelp = false;
		move_counter = 0;
		needRefresh = true;
		game.setMove(direction);
	}
	
	private int getPixels(int dipValue) {
		return activity.getPixels(dipValue);
	}
	
	private void resize() {
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		
		rectScreen = new Rect(0, 0, screenWidth, screenHeight);
	}
	
	private void initSize() {
	    resize();
	    canvasCreated = true;
	    // initSize runs only while screenWidth is still -1, so this start happens at most once
	    // from here.
	    if (status == WAITING) startGame();
	}
	
	private void initRectScreen() {
		rectScreen = new Rect(0, 0, screenWidth, screenWidth);
	}
	
	private void startGame() {
		status = PLAYING;

		// A new game begins with two cells; a restored board is kept as it is.
		if (game.isEmpty()) {
			game.addCell();
			game.addCell();
		}
	}

	private void finishBorn() {
		for (int i=0; i<game.mapa.length; i++) {
    		for (int j=0; j<game.mapa[0].length; j++) {
    			game.mapa[i][j].born = false;
    		}
    	}
	}
	
	private void finishDead() {
		for (int i=0; i<game.mapa.length; i++) {
    		for (int j=0; j<game.mapa[0].length; j++) {
    			if (game.mapa[i][j].dead) {
    				game.mapa[i][j].dead = false;
    				// Removed cells are emptied only after their shrink animation has ended.
    				game.mapa[i][j].value = 0;
    				game.mapa[i][j].final_value = 0;
    			}
    		}
    	}
	}

	private void drawScreen(Canvas canvas) {
        Paint paint = new Paint();
        int padding = 0;

        //Thinner gaps between cells on the bigger grids
        int padingCell = dps2;
        if (game.dificultat == 2) {
        	padingCell = dps2;
        } else if (game.dificultat == 3) {
        	padingCell = getPixels(1);
        } else if (game.dificultat == 4) {
        	padingCell = getPixels(1);
        }
        
        // On game over the gaps are dropped and the tiles sit edge to edge.
        if (status == GAME_OVER) padingCell = 0;
         
        // The board is square and sized from the screen width.
        int height = screenWidth;
        paint.setColor(Color.parseColor("#BBADA0"));
        paint.setStrokeWidth(0);
        canvas.drawRect(rectScreen, paint);
        paint.setColor(Color.parseColor("#CDC1B3"));
        
        //Prepara el plano on situar les celles a la seva posicio
    	int newWidth =  (height - (Game.NUM_CELLS[game.dificultat] + 1)*padingCell) / Game.NUM_CELLS[game.dificultat];
   		// N cells and N+1 gaps share the width: 1080 px, N = 4, gap 3 px gives (1080 - 15) / 4 =
   		// 266 px per cell.
   		int newHeight = (height - (Game.NUM_CELLS[game.dificultat] + 1)*padingCell) / Game.NUM_CELLS[game.dificultat];
    	
    	padding = padingCell;
    	
    	int yPos = padding;
    	for (int i=0; i<Game.NUM_CELLS[game.dificultat]; i++) {
    		int xPos = padding;
    		for (int j=0; j<Game.NUM_CELLS[game.dificultat]; j++) {
    	    	Rect backSquareRect = new Rect(xPos, yPos, xPos+newWidth, yPos+newHeight);
    	    	paint.setColor(Color.GRAY);
    	    	canvas.drawRect(backSquareRect, paint);
    			xPos = xPos + newWidth + padding;
    		}
    		yPos = yPos + newHeight + padding;
    	}
    	
    	
        for (int i=0; i<game.mapa.length; i++) {
    		for (int j=0; j<game.mapa[0].length; j++) {
				int xPos = j * (newWidth + padding) + padding;
				yPos = i * (newHeight + padding) + padding;
    			if (game.mapa[i][j].value > 0) {
	    			// Shifts the cell by its distance in cells times the fraction
	    			// move_counter/MOVE_CICLES: distance 2 at tick 4 of 8 with 266 + 3 px steps
	    			// gives 269 px.
	    			int realxPos = xPos + game.getDirX() * (newWidth+padding) * game.mapa[i][j].move_distancia * move_counter / MOVE_CICLES;
	    			int realyPos = yPos + game.getDirY() * (newHeight+padding) * game.mapa[i][j].move_distancia * move_counter / MOVE_CICLES;
	    			int newCellWidth = newWidth;
	    			int newCellHeight = newHeight;
	    			int animationPadding = 0;
	    			// Born cells grow from 0 to full size and dead cells shrink to 0, both
	    			// centred. The width-based offset is applied on both axes.
	    			if (game.mapa[i][j].born) {
	    				newCellWidth = newWidth * born_counter / MOVE_CICLES;
	    				animationPadding = (newWidth - newCellWidth) / 2;
	    				newCellHeight = newHeight * born_counter / MOVE_CICLES;
	    			}
	    			if (game.mapa[i][j].dead) {
	    				newCellWidth = newWidth * (MOVE_CICLES - dead_counter) / MOVE_CICLES;
	    				animationPadding = (newWidth - newCellWidth) / 2;
	    				newCellHeight = newHeight * (MOVE_CICLES - dead_counter) / MOVE_CICLES;
	    			}

	    			Rect backSquareRect = new Rect(realxPos + animationPadding, realyPos + animationPadding, realxPos + animationPadding + newCellWidth, realyPos + animationPadding + newCellHeight);
	  				// Value v uses tile v-1; cells with value 0 are empty and are not drawn.
	  				canvas.drawBitmap(sprite, rectSprites[game.mapa[i][j].value - 1], backSquareRect, null);
	  				if (configHelp && game.checkPiece(i, j)) {
	  					paint.setStyle(Paint.Style.STROKE);
	  					paint.setColor(Color.RED);
	  					paint.setStrokeWidth(8);
	  					canvas.drawRect(backSquareRect, paint);
	  				}
	    	    }

    			if (activity.getDevelopMode()) {
	    			// Develop mode prints 2 raised to the cell's final_value.
	    			String s = NumberToString.toString( (int)(Math.pow(2, game.mapa[i][j].final_value)));
	                paint.setColor(Color.parseColor("#bf0000"));
	                paint.setTextSize(dps25);
	                canvas.drawText(s, xPos, yPos + dps25 + dps25 + dps10, paint);
    			}
    		}
    	}
        
        if (isGameOver()) {
            // Translucent overlay with alpha 0x88 over the finished board.
            paint.setColor(Color.parseColor("#88BBADA0"));
            canvas.drawRect(rectScreen, paint);
        }
                
        if (activity.getDevelopMode()) {
	        paint.setColor(Color.parseColor("#000000"));
	        paint.setTextSize(dps15);
	        canvas.drawText("Frames:"+frames, 50, screenHeight - dps15 - dps8, paint);
	        canvas.drawText("Move:"+game.getMove(), 50, screenHeight - dps15 - dps15 - dps8 - dps8, paint);
	        canvas.drawText("Move counter:"+move_counter+"/"+MOVE_CICLES, 50, screenHeight - dps15 - dps15 - dps8 - dps8 - dps15 - dps8, paint);
        }
        
        // Counted per draw; the 1 s timer turns this count into frames per second.
        framesCounter++;
        
    	needRefresh = false;
	}

	
	public void refresh() {
		holder = getHolder();
		if (holder == null) return;
		
	    try {
	        // lockCanvas returns null while the surface is unavailable, and drawing is then
	        // skipped.
	        canvas = holder.lockCanvas();
	        if (canvas != null) {	//Success in lock canvas
	            synchronized (holder) {
	            	onDraw(canvas);
	            }
	        }
	    } finally {
	        // do this in a finally so that if an exception is thrown
	        // during the above, we don't leave the Surface in an
	        // inconsistent state
	        if (canvas != null) {
	            holder.unlockCanvasAndPost(canvas);
	        }
	    }
	}
	
	//Reeds the current help_counter of the puzzle. Reeds from the game object
	public int getHelpCounter() {
		return game.getHelpCounter();
	}
	
	public void showHelp() {
		game.useHelp();
		configHelp = true;
		needRefresh = true;
	}
	
	public void stop() {
		timer.stop();
		framesTimer.stop();
        // Only PLAYING falls back to WAITING; GAME_OVER is kept.
        if (status == PLAYING) status = WAITING;
	}
	
	public void start() {
		timer.start(this, TIMER_MILISECONDS);	//Start the game timer
		framesTimer.start(this, 1000);	//1 second
		// A game that stop() paused plays on.
		if (status == WAITING && canvasCreated) status = PLAYING;
	}

	private void clearBitmap(Bitmap b) {
		// Checking isRecycled avoids recycling the same bitmap twice.
		if ((b != null) && (!b.isRecycled())) {
			b.recycle();
		}
	}
	
	private void clearBitmapArray(Bitmap[] bin) {
		// A null array is ignored; each entry is recycled and then nulled.
		if (bin == null) return;
		for(int i=0; i<bin.length; i++) {
			clearBitmap(bin[i]);
			bin[i] = null;
		}
	}
	
	public void clear() {
		// Timers stop first so no tick draws with the released resources.
		stop();
		
		new Thread(new Runnable() {
	           public void run() {
	        	  	clearBitmap(sprite);
		  			sprite = null;
	           }
	    }).start();
  	  			
	    rectScreen = null;
	}

}
