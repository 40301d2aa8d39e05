package com.jalvarel.uidai.event;

import com.jalvarel.uidai.NBUidaiReceivePacket;
import com.jalvarel.uidai.NBUidaiSendPacket;

import java.util.EventObject;

/**
 * Represents an Android UIDAI service extension send/receive event. 
 */
public final class NBUidaiSendReceiveEvent extends EventObject
{
	// Unique identifier
	private static final long serialVersionUID = -7935170046384295753L;

	// Fields
	private NBUidaiSendPacket sendPacket;
	private NBUidaiReceivePacket receivePacket;

	/**
	 * Constructor.
	 * 
	 * @param source
	 *          The object on which the event initially occurred.
	 * @param sendPacket
	 *          The Android UIDAI service extension send packet.
	 */
	public NBUidaiSendReceiveEvent (Object source, NBUidaiSendPacket sendPacket)
	{
		// Constructor
		super(source);

		// Set the object data
		this.sendPacket = sendPacket;
	}

	/**
	 * Gets the Android UIDAI service extension send packet.
	 */
	public NBUidaiSendPacket getSendPacket ()
	{
		// Fixed at construction; there is no setter for the send packet.
		return sendPacket;
	}

	/**
	 * Gets the Android UIDAI service extension receive packet.
	 */
	public NBUidaiReceivePacket getReceivePacket ()
	{
		// Null until setReceivePacket is called; the constructor sets only the send packet.
		return receivePacket;
	}

	/**
	 * Sets the Android UIDAI service extension receive packet data.
	 * 
	 * @param receivePacket
	 *          The Android UIDAI service extension receive packet data.
	 */
	public void setReceivePacket (NBUidaiReceivePacket receivePacket)
	{
		// No check is made. The packet may be replaced or set to null, and the last call wins.
		this.receivePacket = receivePacket;
	}
}
