/*
 * Passes each delivered message's data Bundle to the activity's refresh, running it on the thread
 * whose looper this handler was created on.
 */
package com.sybenex.slidingpuzzle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AppHandler extends Handler {
	private AppActivity activity = null;
	
	public AppHandler(AppActivity _activity) {
		super();
		activity = _activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
	    Bundle b = msg.getData();
	    activity.refresh(b);
	}
};
