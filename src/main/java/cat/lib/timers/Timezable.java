package cat.lib.timers;

/**
 * Receives the ticks of a TimerEx.
 */
public interface Timezable {
	public void onTimer(TimerEx source);
}
