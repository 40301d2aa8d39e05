/*
 * Each launch posts REQUEST_SERVICE_PAUSE or REQUEST_SERVICE_RESUME on the default EventBus,
 * chosen by the intent action, and then finishes at once. Any other action just finishes.
 */
package com.jalvarel.rdservice.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvarel.rdservice.ui.entities.Event;
import com.jalvarel.rdservice.ui.entities.EventAction;
import com.jalvarel.rdservice.ui.entities.EventType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RDServicePauseResumeActivity extends Activity {

	protected EventBus eventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus = EventBus.getDefault();
		eventBus.register(this);
		Intent intent = getIntent();
		String action = intent.getAction();
		intent.getType();
		if ("com.jalvarel.rdservice.PAUSE".equals(action)) {
			eventBus.post(new Event(EventType.INFORMATION,
					EventAction.REQUEST_SERVICE_PAUSE));
		}
		if ("com.jalvarel.rdservice.RESUME".equals(action)) {
			eventBus.post(new Event(EventType.INFORMATION,
					EventAction.REQUEST_SERVICE_RESUME));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	@Subscribe
	public void onEventMainThread(Event event) {

	}

}
