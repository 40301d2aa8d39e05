/*
 * Builds the callback table registered as the low-level communication interface: a version int
 * followed by eighteen handler fields, laid out for JNA in getFieldOrder's order. Callers fill the
 * handlers through the long constructor or by assigning the public fields. ByValue copies a filled
 * table so native code can receive it by value. Handlers left null stay null in the table.
 */
package com.jalvarel.devices.jna;

import com.jalvarel.devices.NBUCommInterface;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Wrapper for the structure used to register nbUCommInterface.
 */
public class NBUCommInterfaceStruct extends Structure
{
	/**
	 * The long constructor takes no version, so structures built through it always carry LL_INTERFACE_VERSION here;
	 * only the ByValue copy takes a version from another instance.
	 */
	public int                                interfaceVersion       = NBUCommInterface.LL_INTERFACE_VERSION;
	/**
	 * Each handler is a JNA callback; while native code may call it, the Java object must stay
	 * reachable, and holding this structure keeps it so.
	 */
	public NBUCommInterface.InitializeHandler                 initializeHandler           = null;
	public NBUCommInterface.TerminateHandler                  terminateHandler            = null;
	public NBUCommInterface.OpenHandler                       openHandler                 = null;
	public NBUCommInterface.CloseHandler                      closeHandler                = null;
	public NBUCommInterface.ReopenHandler                     reopenHandler               = null;
	public NBUCommInterface.SetTimeoutHandler                 setTimeoutHandler           = null;
	public NBUCommInterface.WaitForPacketStartHandler         waitForPacketStartHandler   = null;
	public NBUCommInterface.ReceiveByteHandler                receiveByteHandler          = null;
	public NBUCommInterface.SetRemainingSizeHandler           setRemainingSizeHandler     = null;
	public NBUCommInterface.StartPacketSendHandler            startPacketSendHandler      = null;
	public NBUCommInterface.SendByteHandler                   sendByteHandler             = null;
	public NBUCommInterface.GetPropertyHandler                getPropertyHandler          = null;
	public NBUCommInterface.SetPropertyHandler                setPropertyHandler          = null;
	public NBUCommInterface.ResetHandler                      resetHandler                = null;
	public NBUCommInterface.EnumDevicesInitHandler            enumDevicesInitHandler      = null;
	public NBUCommInterface.EnumDevicesDoneHandler            enumDevicesDoneHandler      = null;
	public NBUCommInterface.EnumGetDevNumberHandler           enumGetDevNumberHandler     = null;
	public NBUCommInterface.EnumGetDevInfoHandler             enumGetDevInfoHandler       = null;

	@Override
	protected List<String> getFieldOrder()
	{
		// Names every public field exactly once, in native order; reordering shifts each function
		// pointer the native side reads, and a name that matches no field makes JNA reject the
		// layout.
		return Arrays.asList("interfaceVersion", "initializeHandler", "terminateHandler",
				                 "openHandler", "closeHandler", "reopenHandler", "setTimeoutHandler",
				                 "waitForPacketStartHandler", "receiveByteHandler",
				                 "setRemainingSizeHandler", "startPacketSendHandler",
				                 "sendByteHandler", "getPropertyHandler", "setPropertyHandler", "resetHandler",
				                 "enumDevicesInitHandler", "enumDevicesDoneHandler",
				                 "enumGetDevNumberHandler", "enumGetDevInfoHandler");
	}

	/**
	 * Marks the structure for by-value passing, so a native call receives a copy of all nineteen
	 * fields rather than a pointer.
	 */
	public static class ByValue extends NBUCommInterfaceStruct implements Structure.ByValue
	{
		public ByValue()
		{
			// Delegates with null, leaving the default version and every handler null.
			this(null);
		}

		public ByValue(NBUCommInterfaceStruct val)
		{
			if (val != null)
			{
				// Copies all nineteen fields one by one, version included; the handler objects are
				// shared, not duplicated, so both tables call the same Java callbacks. A new field
				// needs a line here as well as in getFieldOrder and the long constructor.
				this.interfaceVersion = val.interfaceVersion;
				this.initializeHandler = val.initializeHandler;
				this.terminateHandler = val.terminateHandler;
				this.openHandler = val.openHandler;
				this.closeHandler = val.closeHandler;
				this.reopenHandler = val.reopenHandler;
				this.setTimeoutHandler = val.setTimeoutHandler;
				this.waitForPacketStartHandler = val.waitForPacketStartHandler;
				this.receiveByteHandler = val.receiveByteHandler;
				this.setRemainingSizeHandler = val.setRemainingSizeHandler;
				this.startPacketSendHandler = val.startPacketSendHandler;
				this.sendByteHandler = val.sendByteHandler;
				this.getPropertyHandler = val.getPropertyHandler;
				this.setPropertyHandler = val.setPropertyHandler;
				this.resetHandler = val.resetHandler;
				this.enumDevicesInitHandler = val.enumDevicesInitHandler;
				this.enumDevicesDoneHandler = val.enumDevicesDoneHandler;
				this.enumGetDevNumberHandler = val.enumGetDevNumberHandler;
				this.enumGetDevInfoHandler = val.enumGetDevInfoHandler;
			}
		}
	}

  /**
   * Gives the default version and eighteen null handlers; the handlers can be assigned afterwards,
   * since the fields are public.
   */
  public NBUCommInterfaceStruct()
  {
  }

	public NBUCommInterfaceStruct(NBUCommInterface.InitializeHandler initializeHandler,
	                              NBUCommInterface.TerminateHandler terminateHandler,
	                              NBUCommInterface.OpenHandler openHandler,
	                              NBUCommInterface.CloseHandler closeHandler,
	                              NBUCommInterface.ReopenHandler reopenHandler,
	                              NBUCommInterface.SetTimeoutHandler setTimeoutHandler,
	                              NBUCommInterface.WaitForPacketStartHandler waitForPacketStartHandler,
	                              NBUCommInterface.ReceiveByteHandler receiveByteHandler,
	                              NBUCommInterface.SetRemainingSizeHandler setRemainingSizeHandler,
	                              NBUCommInterface.StartPacketSendHandler startPacketSendHandler,
	                              NBUCommInterface.SendByteHandler sendByteHandler,
	                              NBUCommInterface.GetPropertyHandler getPropertyHandler,
	                              NBUCommInterface.SetPropertyHandler setPropertyHandler,
	                              NBUCommInterface.ResetHandler resetHandler,
	                              NBUCommInterface.EnumDevicesInitHandler enumDevicesInitHandler,
	                              NBUCommInterface.EnumDevicesDoneHandler enumDevicesDoneHandler,
	                              NBUCommInterface.EnumGetDevNumberHandler enumGetDevNumberHandler,
	                              NBUCommInterface.EnumGetDevInfoHandler enumGetDevInfoHandler)
	{
		// Stores each of the eighteen handlers as given, null included; nothing reaches native
		// memory until JNA writes the structure, as it does when the structure is passed to a
		// native call.
		this.initializeHandler = initializeHandler;
		this.terminateHandler = terminateHandler;
		this.openHandler = openHandler;
		this.closeHandler = closeHandler;
		this.reopenHandler = reopenHandler;
		this.setTimeoutHandler = setTimeoutHandler;
		this.waitForPacketStartHandler = waitForPacketStartHandler;
		this.receiveByteHandler = receiveByteHandler;
		this.setRemainingSizeHandler = setRemainingSizeHandler;
		this.startPacketSendHandler = startPacketSendHandler;
		this.sendByteHandler = sendByteHandler;
		this.getPropertyHandler = getPropertyHandler;
		this.setPropertyHandler = setPropertyHandler;
		this.resetHandler = resetHandler;
		this.enumDevicesInitHandler = enumDevicesInitHandler;
		this.enumDevicesDoneHandler = enumDevicesDoneHandler;
		this.enumGetDevNumberHandler = enumGetDevNumberHandler;
		this.enumGetDevInfoHandler = enumGetDevInfoHandler;
	}
}
