/*
 * Callback interface whose one method is handed a send-and-receive event.
 */
package com.jalvarel.uidai.event;

import java.util.EventListener;

/**
 * Listener for NBUidaiSendReceiveEvent.
 */
public interface NBUidaiSendReceiveListener extends EventListener
{
	void sendReceive (NBUidaiSendReceiveEvent event);
}
