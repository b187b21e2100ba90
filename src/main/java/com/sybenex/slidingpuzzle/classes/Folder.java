/*
 * Builds one puzzle folder by resource name. It looks up the folder's own drawable and string ids,
 * counts the resources named folderName + "_puzzle", and creates one Puzzle per index with a stars
 * threshold.
 */
package com.sybenex.slidingpuzzle.classes;

import com.sybenex.slidingpuzzle.AppActivity;

public class Folder 
{
	private AppActivity activity = null;
	public Puzzle [] puzzles = null;
	
	public String folderName = null;
	
	public int id = 0;
	public int drawableRecourceId = 0;
	public int stringRecourceId = 0;
	
	public Folder(AppActivity _activity, int _id, String _folderName)
	{
		activity = _activity;
		id = _id;
		folderName = _folderName;
		
		drawableRecourceId = activity.getResourceByName(_folderName, "drawable");
		stringRecourceId = activity.getResourceByName(_folderName, "string");
		
		int num_puzzles = activity.calcNumResources(_folderName + "_puzzle");	
		puzzles = new Puzzle[num_puzzles];
		
		int requered_stars = 0;
		for (int p = 0; p < puzzles.length; ++p)
		{
			String puzzleName = _folderName + "_puzzle" + (p + 1);
			String thumbalName = _folderName + "_thumbal" + (p + 1);
			puzzles[p] = new Puzzle(activity, _id, p, puzzleName, thumbalName, requered_stars);
			
			// The threshold is updated after each puzzle is built, so it applies to the next one.
			// Indexes 0–5 get 0, 0, 0, 0, 0, 1; index 6 gets 4; index 13 gets 25; index 19 gets
			// 43; index 20 gets 50.
			if (p < 4)
				requered_stars = 0;
			else
			if (p == 4)
				requered_stars++;
			else
			if (p < 13)
				requered_stars += 3;
			else
			if (p < 19)
				requered_stars += 3;
			else
				requered_stars += 7;
		}
	}
}
