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
		
		// Five slots, as many as Game.NUM_CELLS has sizes; Integer.MAX_VALUE exceeds any int
		// score, so any recorded score compares lower.
		minScore = new int [5];
		for (int i = 0; i < 5; ++i)
			minScore[i] = Integer.MAX_VALUE;
	}
}
