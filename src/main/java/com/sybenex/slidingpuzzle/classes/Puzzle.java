/*
 * Describes one puzzle in a folder: its folder and index, picture, thumbnail and string resource
 * ids looked up by name through the activity, the stars needed to reach it, and a best-score slot
 * per board size.
 */
package com.sybenex.slidingpuzzle.classes;

import com.sybenex.slidingpuzzle.AppActivity;

public class Puzzle 
{
	private AppActivity activity = null;
	
	public String puzzleName = null;
	
	public int id = 0;
	public int idFolder = 0;
	public int drawableRecourceId = 0;
	public int thumbalRecourceId = 0;
	public int stringRecourceId = 0;
	public int requieredStars = 0;

	public int minScore [] = null;
	
	public Puzzle(AppActivity _activity, int _idFolder, int _id, String _puzzleName, String _thumbalName, int _requieredStars)
	{
		this.id = _id;
		this.idFolder = _idFolder;
		activity = _activity;
		puzzleName = _puzzleName;
		thumbalRecourceId = activity.getResourceByName(_thumbalName, "drawable");
		drawableRecourceId = activity.getResourceByName(_puzzleName, "drawable");
		stringRecourceId = activity.getResourceByName(_puzzleName, "string");
		requieredStars = _requieredStars;
		
		// One slot per board size in Game.NUM_CELLS; Integer.MAX_VALUE exceeds any int
		// score, so any recorded score compares lower.
		minScore = new int [Game.NUM_CELLS.length];
		for (int i = 0; i < minScore.length; ++i)
			minScore[i] = Integer.MAX_VALUE;
	}
}
