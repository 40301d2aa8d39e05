/*
 * Callback interface whose one method is handed a log event.
 */
package com.jalvarel.uidai.event;

import java.util.EventListener;

/**
 * Listener for NBUidaiLogEvent.
 */
public interface NBUidaiLogListener extends EventListener
{
	void log (NBUidaiLogEvent event);
}
