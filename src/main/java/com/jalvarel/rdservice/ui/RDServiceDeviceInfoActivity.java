/*
 * Handles the device info request. After base startup it cancels if the configuration has expired
 * or the intent action is not DEVICE_INFO_INTENT, compared ignoring case. Otherwise it posts
 * REQUEST_DEVICE_INFO on the EventBus. The reply arrives as a DEVICE_INFO event and goes back to
 * the caller as DEVICE_INFO and RD_SERVICE_INFO extras with RESULT_OK.
 */
package com.jalvarel.rdservice.ui;

import android.content.Intent;
import android.os.Bundle;

import com.jalvarel.rdservice.ServiceConfig;
import com.jalvarel.rdservice.logs.Log4jHelper;
import com.jalvarel.rdservice.misc.StringUtils;
import com.jalvarel.rdservice.ui.entities.Event;
import com.jalvarel.rdservice.ui.entities.EventAction;
import com.jalvarel.rdservice.ui.entities.EventType;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class RDServiceDeviceInfoActivity extends RDServiceActivity {

	private Logger logger;

	public RDServiceDeviceInfoActivity() {
		logger = Log4jHelper.getLogger(RDServiceDeviceInfoActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug("-> RDServiceDeviceInfoActivity.onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onCreateCompletion() {
		super.onCreateCompletion();

		if (ServiceConfig.isExpired()) {
			sendCancel();
			logger.debug("<- RDServiceDeviceInfoActivity.onCreate() - error - is expired");
			return;
		}

		// Stops if a cancel has already been sent.
		if (isCanceled()) {
			return;
		}

		Intent intent = getIntent();
		if (!StringUtils.isNullOrEmpty(intent.getAction())
				&& intent.getAction().equalsIgnoreCase(
						ServiceConfig.DEVICE_INFO_INTENT)) {
			requestDeviceInfo();
			logger.debug("<- RDServiceDeviceInfoActivity.onCreate() - success - processing DEVICE_INFO request");
		} else {
			sendCancel();
			logger.debug("<- RDServiceDeviceInfoActivity.onCreate() - error - unknown request");
		}
	}

	@Subscribe
	public void onEventMainThread(Event event) {
		// Other actions are ignored, so the activity stays open until a DEVICE_INFO event arrives
		// or a cancel is sent.
		if (event.getAction() == EventAction.DEVICE_INFO) {
			String responseXML = event.getMessage();
			String rdServiceInfoXML = event.getAdditionalMessage();
			replyDeviceInfo(responseXML, rdServiceInfoXML);
		}
	}

	private void replyDeviceInfo(String responseXML, String rdServiceInfoXML) {
		Intent i = new Intent();
		i.putExtra("DEVICE_INFO", responseXML);
		i.putExtra("RD_SERVICE_INFO", rdServiceInfoXML);
		sendReply(i);
	}

	private void requestDeviceInfo() {
		eventBus.post(new Event(EventType.INFORMATION,
				EventAction.REQUEST_DEVICE_INFO));
	}

}
