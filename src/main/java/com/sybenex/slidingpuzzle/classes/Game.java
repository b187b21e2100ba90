/*
 * Runs one sliding-puzzle board: an N×N grid of Cells where 0 marks the empty square and tiles are
 * numbered column by column. A move takes two calls. First calcDistancies(dir) fills each cell's
 * final_value and slides at most one tile into the empty square. Then finishMoviment copies
 * final_value into value and adds to the Score. Between them, move and getDirX/getDirY drive the
 * animation. initGame shuffles by repeating that pair, and checkGameOver tests the column order.
 */
package com.sybenex.slidingpuzzle.classes;

import cat.lib.geometry.Point;
import cat.lib.utils.StringToNumber;

import java.util.Random;

public class Game
{
	public static final int MOVE_NONE = 0;
	public static final int MOVE_LEFT = 1;
	public static final int MOVE_RIGHT = 2;
	public static final int MOVE_UP = 3;
	public static final int MOVE_DOWN = 4;
	public static final int MOVE_BORN = 5;
	public static final int MOVE_DEAD = 6;
	
	/**
	 * Board side per difficulty index, so dificultat must be 0 to 4; HELP_COUNTER uses the same
	 * index.
	 */
	public static final int [] NUM_CELLS = {3, 4, 5, 6, 8};
	
	/**
	 * Indexed by the MOVE_ constants 0 to 5; y grows downward, so MOVE_UP steps to row y-1.
	 */
	public final int MOVE_X[] = { 0, -1, 1, 0, 0,  0};
	public final int MOVE_Y[] = { 0, 0, 0, -1, 1, 0};
	
	private final int HELP_COUNTER[] = {1, 3, 5, 10, 20};
	
	private Random random = null;

	private int move = MOVE_NONE;
	
	public int helpCounter = 0;
	
	public Score score = null;
	public int dificultat = 0;
	public Puzzle puzzle = null;
	
	public Cell mapa [][];
	
	public Game(Puzzle _puzzle, int _dificultat, int _initial_score)
	{
		random = new Random();
		
		puzzle = _puzzle;
		
		dificultat = _dificultat;
		score = new Score(_initial_score);
		helpCounter = HELP_COUNTER[_dificultat];
		
		mapa = new Cell [NUM_CELLS[_dificultat]][NUM_CELLS[_dificultat]];
		// Fills column-major: on 3×3, column 0 holds 1,2,3 from the top and column 1 holds 4,5,6;
		// the bottom-right cell then becomes the empty 0.
		for (int x = 0, p = 1; x < mapa[0].length; ++x)
			for (int y = 0; y < mapa.length; ++y, ++p)
				mapa[y][x] = new Cell(p, 0, false, 0);
		
		mapa[mapa.length-1][mapa[0].length-1].value = 0;
		
		initGame();
	}
	
	public Game(Game src)
	{
		puzzle = src.puzzle;
		dificultat = src.dificultat;
		// The Score object is shared with src, so score changes show in both games; cells copy
		// only their values.
		score = src.score;
		helpCounter = src.helpCounter;
		
		random = new Random();
		
		mapa = new Cell [NUM_CELLS[dificultat]][NUM_CELLS[dificultat]];
		for (int x = 0; x < mapa.length; ++x)
			for (int y = 0; y < mapa[0].length; ++y)
				mapa[x][y] = new Cell(src.mapa[x][y].value, 0, false, 0);
	}
	
	public void initGame()
	{
		// Shuffles with 100 to 199 successful slides; n caps attempted directions at 1000 because
		// slides against an edge fail.
		int numMoves = 100 + random.nextInt(100);
		
		int n = 0;
		int num = 0;
		int lastDir = 0;
		while ((num < numMoves) && (n < 1000))
		{
			int dir = random.nextInt(4) + 1;

			// Drops a direction that would undo the previous one.
			if (
				((lastDir == MOVE_LEFT) && (dir == MOVE_RIGHT)) ||
				((lastDir == MOVE_RIGHT) && (dir == MOVE_LEFT)) ||
				((lastDir == MOVE_UP) && (dir == MOVE_DOWN)) ||
				((lastDir == MOVE_DOWN) && (dir == MOVE_UP))
				)
				dir = 0;
			
			if (dir != 0)
			{
				if (calcDistancies(dir))
					++num;

				// Commits with no score increase; after a failed slide final_value equals value
				// everywhere, so the board stays as it was.
				finishMoviment(0);

				++n;
				lastDir = dir;
			}
		}
		
		stopMove();
	}
	
	public String getMapaLineAsStrig(int linia)
	{
		// Row linia as comma-separated values, e.g. "1,4,0"; setLineValues reads this format back.
		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < mapa[linia].length; ++x)
		{
			if (sb.length() > 0)
				sb.append(",");
			sb.append(mapa[linia][x].value);
		}
		return sb.toString();
	}

	public int getMove()
	{
		return move;		
	}
	
	public int getHelpCounter()
	{
		return helpCounter;		
	}
	
	public int getDirX()
	{
		return MOVE_X[move];		
	}
	
	public int getDirY()
	{
		return MOVE_Y[move];		
	}
	
	public boolean isEmpty()
	{
		boolean empty = true;
		for (int x = 0; (x < mapa.length) && empty; ++x)
			for (int y = 0; (y < mapa[0].length) && empty; ++y)
				if (mapa[x][y].value != 0)
					empty = false;
		return empty;
	}
	
	public boolean noMove()
	{
		return move == MOVE_NONE;
	}
	
	public boolean cellIsBorning()
	{
		return move == MOVE_BORN;
	}

	public boolean cellIsDeading()
	{
		return move == MOVE_DEAD;
	}

	public boolean movingToLeft()
	{
		return move == MOVE_LEFT;
	}

	public boolean movingToRight()
	{
		return move == MOVE_RIGHT;
	}

	public boolean movingToUp()
	{
		return move == MOVE_UP;
	}

	public boolean movingToDown()
	{
		return move == MOVE_DOWN;
	}
	
	public boolean cellIsMoving()
	{
		return move == MOVE_LEFT || move == MOVE_RIGHT || move == MOVE_UP || move == MOVE_DOWN;
	}
	
	public void setLineValues(int linia, String _value)
	{
		String values[] = _value.split(",");
		// A row with the wrong count of values is ignored entirely.
		if (values.length == mapa[linia].length)
			for (int x = 0; x < mapa[linia].length; ++x)
				mapa[linia][x].value = StringToNumber.intValue(values[x]);
	}
	
	public void setMove(int _move)
	{
		move = _move;
	}
	
	public void setHelpCounter(int _helpCounter)
	{
		helpCounter = _helpCounter;		
	}
	
	/**
	 * The tile at (x,y) moves one step only if no tile has moved yet in this pass, the target is
	 * on the board, and the target's final_value is still 0. Since the target was scanned earlier,
	 * that means the empty square. Otherwise the tile keeps its value in place.
	 */
	private boolean calcDistancia(int x, int y, int value, int _dir, boolean last_move)
	{
		int d = 0;
			
		if (value > 0)
		{
			int nx = x + MOVE_X[_dir];
			int ny = y + MOVE_Y[_dir];
			
			if ( (last_move == false) && (nx >=0) && (ny >= 0) && (nx < mapa[0].length) && (ny < mapa.length) && (mapa[ny][nx].final_value == 0) )
				d = 1;
				
			if (d > 0)
			{
				mapa[ny][nx].final_value = value;
				mapa[y][x].move_distancia = d;
			}
			else
				mapa[y][x].final_value = mapa[y][x].value;
		}

		return d != 0;
	}

	
	//
	// Public
	//
	public void useHelp()
	{
		helpCounter--;		
	}
	
	public void stopMove()
	{
		move = MOVE_NONE;		
	}
	
	public int addCell()
	{
		int num = 0;

		for (int y = 0; y < mapa.length; ++y)
			for (int x = 0; x < mapa[0].length; ++x)
				if (mapa[y][x].value == 0)
					++num;
	
		if (num > 0)
		{
			Point cells[] = new Point[num];
			
			int n = 0;
			
			for (int y = 0; y < mapa.length; ++y)
				for (int x = 0; x < mapa[0].length; ++x)
				{
					if (mapa[y][x].value == 0)
					{
						cells[n] = new Point(x, y);
						++n;
					}
						
				}
			
			// Picks a random empty cell; the new tile is 2 with chance 1 in 10, else 1.
			int idx = random.nextInt(num);	// [0, max[
			int value = (random.nextInt(10) == 9) ? 2 : 1;

			Point pt = cells[idx];
			mapa[(int) pt.getY()][(int) pt.getX()].value = value;
			mapa[(int) pt.getY()][(int) pt.getX()].born = true;
			move = MOVE_BORN;

			--num;
		}

		// Empty cells left after placing, or 0 when the board was full.
		return num;		
	}

	
	/**
	 * Each direction scans from the edge tiles move toward, so every target is examined before the
	 * tile that could slide into it. A moved tile's origin keeps final_value 0 and becomes the new
	 * empty square. Returns true when any cell got a move_distancia.
	 */
	public boolean calcDistancies(int _dir)
	{
		int d = 0;
		
		for (int y = 0; y < mapa.length; ++y)
			for (int x = 0; x < mapa[0].length; ++x)
				{
					mapa[y][x].final_value = 0;
					mapa[y][x].move_distancia = 0;
				}
		
		boolean last_move = false;
		
		if (_dir == MOVE_LEFT)
		{
			for (int y = 0, x = 0; y < mapa.length; ++y)
				for (x = 0; x < mapa[0].length; ++x)
						last_move = calcDistancia(x, y, mapa[y][x].value, _dir, last_move);
		}
		else
		if (_dir == MOVE_RIGHT)
		{
			for (int y = mapa.length - 1, x = mapa[0].length - 1; y >= 0; --y)
				for (x = mapa[0].length - 1; x >= 0; --x)
						last_move = calcDistancia(x, y, mapa[y][x].value, _dir, last_move);
		}
		else
		if (_dir == MOVE_UP)
		{
			for (int x = 0, y = 0; x < mapa[0].length; ++x)
				for (y = 0; y < mapa.length; ++y)
						last_move = calcDistancia(x, y, mapa[y][x].value, _dir, last_move);				
		}
		else
		if (_dir == MOVE_DOWN)
		{
			for (int x = mapa[0].length - 1, y = mapa.length - 1; x >= 0; --x)
				for (y = mapa.length - 1; y >= 0; --y)
					last_move = calcDistancia(x, y, mapa[y][x].value, _dir, last_move);
		}
		
		for (int x = 0; x < mapa.length; ++x)
			for (int y = 0; y < mapa[0].length; ++y)
				if (mapa[x][y].move_distancia != 0)
					++d;
		
		return d != 0;
	}
	
	public Score finishMoviment(int _incScore)
	{
		for (int x = 0; x < mapa.length; ++x)
			for (int y = 0; y < mapa[0].length; ++y)
				{
					// Cells whose final_value was never set, such as a moved tile's origin, become
					// 0 here.
					mapa[x][y].value = mapa[x][y].final_value;
					mapa[x][y].born = false;
				}

		score.incValue(_incScore);
		return score;
	}

	public void gameOver()
	{
		// Fills the bottom-right cell with N×N, e.g. 9 on 3×3, completing the numbering, and flags
		// it as born.
		mapa[mapa.length-1][mapa[0].length-1].born = true;
		mapa[mapa.length-1][mapa[0].length-1].value = mapa.length * mapa[0].length;
		move = MOVE_BORN;
	}
	
	/**
	 * Expects mapa[y][x] = x*rows + y + 1, the constructor's order; 0 cells pass wherever they
	 * are. The scan stops at the first mismatch.
	 */
	public boolean checkGameOver()
	{
		int n = 1;
		boolean finish = true;
		for (int x = 0; (x < mapa[0].length) && finish; ++x)
			for (int y = 0; (y < mapa.length) && finish; ++y)
			{
				if ((mapa[y][x].value > 0) && (mapa[y][x].value != n))
					finish = false;
				++n;
			}			
		return finish;
	}	

	/**
	 * x indexes the first array dimension and y the second, so rows*y + x + 1 matches the
	 * column-major fill; e.g. on 4×4, checkPiece(1, 2) expects 10. True means a tile is present
	 * but misplaced.
	 */
	public boolean checkPiece(int x, int y)
	{
		int n = ((mapa.length * y) + x) ;
		return (mapa[x][y].value > 0) && (mapa[x][y].value != (n + 1));
	}

}
