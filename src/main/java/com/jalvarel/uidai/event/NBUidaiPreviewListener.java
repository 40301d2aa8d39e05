/*
 * Callback interface whose one method is handed a capture preview event.
 */
package com.jalvarel.uidai.event;

import java.util.EventListener;

/**
 * Listener for NBUidaiPreviewEvent.
 */
public interface NBUidaiPreviewListener extends EventListener
{
	void preview (NBUidaiPreviewEvent event);
}
