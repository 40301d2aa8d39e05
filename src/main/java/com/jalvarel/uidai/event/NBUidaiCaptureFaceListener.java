/*
 * Callback interface whose one method is handed a face-capture event.
 */
package com.jalvarel.uidai.event;

import java.util.EventListener;

/**
 * Listener for NBUidaiCaptureFaceEvent.
 */
public interface NBUidaiCaptureFaceListener extends EventListener
{
	void captureFace (NBUidaiCaptureFaceEvent event);
}
