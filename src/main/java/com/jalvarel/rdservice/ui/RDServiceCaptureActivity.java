/*
 * Handles the capture request. After base startup it checks expiry and the intent action, then
 * posts REQUEST_CAPTURE on the EventBus with the caller's PID_OPTIONS. Events that come back drive
 * the rest. PREVIEW updates the progress text, and REQUEST_CAPTURE_FACE starts the face capture
 * activity, whose result is posted as CAPTURED_FACE. CAPTURE returns PID_DATA and RD_SERVICE_INFO
 * to the caller with RESULT_OK.
 */
package com.jalvarel.rdservice.ui;

import android.content.Intent;
import android.os.Bundle;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.ServiceConfig;
import com.jalvarel.rdservice.logs.Log4jHelper;
import com.jalvarel.rdservice.misc.StringUtils;
import com.jalvarel.rdservice.ui.entities.Event;
import com.jalvarel.rdservice.ui.entities.EventAction;
import com.jalvarel.rdservice.ui.entities.EventType;
import com.jalvarel.rdservice.ui.face.RDServiceCaptureFaceActivity;
import com.jalvarel.rdservice.ui.helpers.UiHelper;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.Subscribe;

public class RDServiceCaptureActivity extends RDServiceActivity {

	private static final int REQUEST_CODE = 4900;

	private Logger logger;

	public RDServiceCaptureActivity() {
		logger = Log4jHelper.getLogger(RDServiceCaptureActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug("-> RDServiceCaptureActivity.onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onCreateCompletion() {
		super.onCreateCompletion();

		// If the configuration has expired, the request is canceled before the intent is read.
		if (ServiceConfig.isExpired()) {
			logger.debug("<- RDServiceCaptureActivity.onCreate() - error - is expired");
			sendCancel();
			return;
		}

		// Stops if a cancel has already been sent and finish called.
		if (isCanceled()) {
			return;
		}

		Intent intent = getIntent();
		// The action is compared ignoring case. A missing, empty or different action cancels the
		// request. If PID_OPTIONS is absent, null is posted.
		if (!StringUtils.isNullOrEmpty(intent.getAction())
				&& intent.getAction().equalsIgnoreCase(
						ServiceConfig.CAPTURE_INTENT)) {
			String pidOptions = intent.getStringExtra("PID_OPTIONS");
			requestCapture(pidOptions);
			logger.debug("<- RDServiceCaptureActivity.onCreate() - success - processing CAPTURE request");
		} else {
			sendCancel();
			logger.debug("<- RDServiceCaptureActivity.onCreate() - error - unknown request");
		}
	}

	@Subscribe
	public void onEventMainThread(Event event) {
		if (event.getAction() == EventAction.CAPTURE) {
			String responseXML = event.getMessage();
			String rdServiceInfoXML = event.getAdditionalMessage();
			replyCapture(responseXML, rdServiceInfoXML);
		} else if (event.getAction() == EventAction.PREVIEW) {
			String progress = event.getMessage();
			UiHelper.setText(RDServiceCaptureActivity.this,
					R.id.text_view_progress, progress);
		} else if (event.getAction() == EventAction.REQUEST_CAPTURE_FACE) {
			UiHelper.setText(this, R.id.text_view_progress,
					getString(R.string.face_capture_starting));
			Intent intent = new Intent(this, RDServiceCaptureFaceActivity.class);
			// REQUEST_CODE lets onActivityResult match the face activity's result.
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			// A canceled face capture still posts CAPTURED_FACE, with an empty string, so a
			// listener always gets the event.
			String faceData = "";
			if (resultCode == RESULT_OK) {
				faceData = data.getStringExtra(RDServiceCaptureFaceActivity.EXTRA);
			}
			eventBus.post(new Event(EventType.INFORMATION,
					EventAction.CAPTURED_FACE, faceData));
			UiHelper.setText(this, R.id.text_view_progress,
					getString(R.string.face_capture_completed));
		}
	}

	private void replyCapture(String responseXML, String rdServiceInfoXML) {
		Intent i = new Intent();
		i.putExtra("PID_DATA", responseXML);
		i.putExtra("RD_SERVICE_INFO", rdServiceInfoXML);
		sendReply(i);
	}

	private void requestCapture(String pidOptions) {
		eventBus.post(new Event(EventType.INFORMATION,
				EventAction.REQUEST_CAPTURE, pidOptions));
	}

}
