/*
 * Callback interface whose one method is handed a SafetyNet check event.
 */
package com.jalvarel.uidai.event;

import java.util.EventListener;

/**
 * Listener for NBUidaiCheckSafetyNetEvent.
 */
public interface NBUidaiCheckSafetyNetListener extends EventListener
{
	void check (NBUidaiCheckSafetyNetEvent event);
}
