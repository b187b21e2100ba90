package cat.lib.timers;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls its listener every so many milliseconds on a thread of its own, until stopped.
 */
public class TimerEx {
	private Timer timer = null;

	/**
	 * Starting a running timer restarts it.
	 */
	public synchronized void start(final Timezable listener, long miliseconds) {
		stop();
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				listener.onTimer(TimerEx.this);
			}
		}, miliseconds, miliseconds);
	}

	public synchronized void stop() {
		if (timer != null)
			timer.cancel();
		timer = null;
	}
}
