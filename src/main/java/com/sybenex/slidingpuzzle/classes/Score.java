/*
 * Wraps a mutable int score. Game adds each move's increment through incValue, and toString
 * formats the value with NumberToString.
 */
package com.sybenex.slidingpuzzle.classes;

import cat.lib.utils.NumberToString;

public class Score {

	public int value = 0;
	
	public Score()
	{
	}
	
	public Score(int _value)
	{
		value = _value;
	}
	
	@Override
	public String toString()
	{				
		return NumberToString.toString(value);
	}		
	
	public void incValue()
	{
		++value;
	}
	
	public void incValue(int _value)
	{
		value += _value;
	}

	public int getValue()
	{
		return value;
	}	
}
