/*
 * Holds one board square: its current tile number, the number it takes after the pending slide,
 * and slide and appearance flags.
 */
package com.sybenex.slidingpuzzle.classes;

public class Cell 
{
	public int value;
	public int final_value;

	public boolean can_add;

	public int move_distancia;
	public boolean born;
	public boolean dead;
	

	public Cell(int _value, int _final_value, boolean _born, int _move_distancia)
	{
		value = _value;
		final_value = _final_value;
		can_add = false;
		born = _born;
		move_distancia = _move_distancia;
	}

	
}
