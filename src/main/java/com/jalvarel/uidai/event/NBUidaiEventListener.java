/*
 * Callback interface whose one method is handed an NBUidaiEventEvent.
 */
package com.jalvarel.uidai.event;

import java.util.EventListener;

/**
 * Listener for NBUidaiEventEvent.
 */
public interface NBUidaiEventListener extends EventListener
{
	void event (NBUidaiEventEvent event);
}
