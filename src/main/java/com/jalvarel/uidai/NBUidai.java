/*
 * Static facade over a native UIDAI library bound through JNA direct mapping, exposing status,
 * initialization, keep-alive, reset, key rotation, device info, capture and termination. Each
 * initialize call stores its listeners in a shared map under a random int key and hands that key
 * to the native side as the context id of every registered callback. When the library calls back,
 * the static callback objects look the key up, wrap the native data in an event for the listener,
 * and write any reply the listener set back through a native create function. Native results are
 * passed to NBErrors.requireNoErr, while callbacks turn any throwable into a return code with
 * NBErrors.setLast. Strings the library allocates are copied into Java and then released with
 * NBUidaiFree, and terminate clears every stored listener set.
 */
package com.jalvarel.uidai;

import android.content.Context;

import com.jalvarel.devices.BluetoothCommInterface;
import com.jalvarel.devices.NBDevicesDeviceEnumHelper;
import com.jalvarel.devices.jna.NBDevicesDeviceEnumHelperData;
import com.jalvarel.devices.jna.NBUCommInterfaceStruct;
import com.jalvarel.system.NBCallback;
import com.jalvarel.system.NBErrors;
import com.jalvarel.system.jna.NBSizeType;
import com.jalvarel.uidai.event.NBUidaiCaptureFaceEvent;
import com.jalvarel.uidai.event.NBUidaiCaptureFaceListener;
import com.jalvarel.uidai.event.NBUidaiCheckSafetyNetEvent;
import com.jalvarel.uidai.event.NBUidaiCheckSafetyNetListener;
import com.jalvarel.uidai.event.NBUidaiEventEvent;
import com.jalvarel.uidai.event.NBUidaiEventListener;
import com.jalvarel.uidai.event.NBUidaiLogEvent;
import com.jalvarel.uidai.event.NBUidaiLogListener;
import com.jalvarel.uidai.event.NBUidaiPreviewEvent;
import com.jalvarel.uidai.event.NBUidaiPreviewListener;
import com.jalvarel.uidai.event.NBUidaiSendReceiveEvent;
import com.jalvarel.uidai.event.NBUidaiSendReceiveListener;
import com.jalvarel.uidai.jna.NBUidaiCaptureInfoAData;
import com.jalvarel.uidai.jna.NBUidaiSendPacketAData;
import com.jalvarel.uidai.jna.NBUidaiSendPacketHeaderAData;
import com.jalvarel.uidai.jna.NBUidaiServiceCallbackInfoAData;
import com.jalvarel.uidai.jna.NBUidaiServiceInfoAData;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Contains methods to support the UIDAI NB Library
 */
public final class NBUidai {
	
	static {
		// Direct mapping binds each private static native method below to the same-named function
		// of the named library; class initialization guarantees this runs before any of those
		// methods can be called.
		Native.register(NBUidai.class, NBUidaiLibrary.NATIVE_LIBRARY);
	}
	
	/**
	 * Constructor
	 */
	private NBUidai() {}
	
	/**
	 * Gets the current UIDAI status
	 * 
	 * @return UIDAI status
	 */
	public static final NBUidaiStatus getStatus() {
		// Out-parameter the native call writes the raw status into; NBUidaiStatus.get then maps
		// that int to the enum.
		IntByReference status = new IntByReference();
		
		NBErrors.requireNoErr(NBUidaiGetStatus(status));
		
		return NBUidaiStatus.get(status.getValue());
	}
	
	/**
	 * Initializes the library with no special context
	 * 
	 * @param serviceInfo
	 * @param eventListener
	 * @param sendReceiveListener
	 * @param logListener
	 * @param previewListener
	 */
	public static void initialize(NBUidaiServiceInfo serviceInfo, NBUidaiEventListener eventListener,
			NBUidaiSendReceiveListener sendReceiveListener, NBUidaiLogListener logListener, NBUidaiPreviewListener previewListener,
			NBUidaiCheckSafetyNetListener checkSafetyNetListener, NBUidaiCaptureFaceListener faceCaptureListener) {
		// Same as the flagged overload with flags set to 0.
		initialize(serviceInfo, eventListener, sendReceiveListener, logListener, previewListener, checkSafetyNetListener, faceCaptureListener, 0);
	}
	
	/**
	 * Initializes the library with no special context
	 * 
	 * @param serviceInfo
	 * @param eventListener
	 * @param sendReceiveListener
	 * @param logListener
	 * @param previewListener
	 * @param flags
	 */
	public static void initialize(NBUidaiServiceInfo serviceInfo, NBUidaiEventListener eventListener,
			NBUidaiSendReceiveListener sendReceiveListener, NBUidaiLogListener logListener, NBUidaiPreviewListener previewListener,
			NBUidaiCheckSafetyNetListener checkSafetyNetListener, NBUidaiCaptureFaceListener faceCaptureListener, long flags) {
		// Listeners are registered before the native call so that callbacks fired during
		// initialization can already find them by this key.
		int contextParametersId = addListeners(new EventListeners(eventListener, logListener, sendReceiveListener, previewListener, checkSafetyNetListener, faceCaptureListener));
		
		try {
			// The int key becomes a size_t-wide value; each callback gets it back with intValue(),
			// which truncates to the same int, so a negative key such as -5 round-trips unchanged.
			NBSizeType contextId = new NBSizeType(contextParametersId);
			
			NBUidaiServiceInfoAData.ByReference serviceInfoData = new NBUidaiServiceInfoAData.ByReference(serviceInfo);
			// A callback slot is filled only when its listener is non-null, so the library
			// receives null for any event nobody listens to; every slot carries the same context
			// id.
			NBUidaiServiceCallbackInfoAData.ByReference serviceCallbackInfoData = new NBUidaiServiceCallbackInfoAData.ByReference(
					logListener != null ? logCallback : null, contextId,
					eventListener != null ? eventCallback : null, contextId,
					sendReceiveListener != null ? sendReceiveCallback : null, contextId,
					previewListener != null ? previewCallback : null, contextId,
					checkSafetyNetListener != null ? checkSafetyNetCallback : null, contextId,
					faceCaptureListener != null ? faceCaptureCallback : null, contextId);
			
			// This overload builds a new BluetoothCommInterface for the call instead of using the
			// shared btInterface field; the cast keeps only the low 32 bits of flags.
			NBErrors.requireNoErr(NBUidaiInitializeA(serviceInfoData, new BluetoothCommInterface().getCommInterfaceStruct(),
							serviceCallbackInfoData, (int)flags));
		} catch (Throwable t) {
			// Any failure, including a bad status from the native call, removes the key so the map
			// keeps no entry for an initialization that did not succeed; the original throwable is
			// then rethrown.
			removeListeners(contextParametersId);
			
			throw t;
		}
	}
	
	/**
	 * Initializes the library with a context
	 * 
	 * @param context
	 * @param serviceInfo
	 * @param eventListener
	 * @param sendReceiveListener
	 * @param logListener
	 * @param previewListener
	 */
	public static final void initialize(Context context, NBUidaiServiceInfo serviceInfo, NBUidaiEventListener eventListener,
			NBUidaiSendReceiveListener sendReceiveListener, NBUidaiLogListener logListener, NBUidaiPreviewListener previewListener,
			NBUidaiCheckSafetyNetListener checkSafetyNetListener, NBUidaiCaptureFaceListener faceCaptureListener) {
		// Same as the overload with options, passing 0.
		initialize(context, serviceInfo, eventListener, sendReceiveListener, logListener, previewListener, checkSafetyNetListener, faceCaptureListener, 0);
	}
	
	/**
	 * Initializes the library with a context
	 * 
	 * @param context
	 * @param serviceInfo
	 * @param eventListener
	 * @param sendReceiveListener
	 * @param logListener
	 * @param previewListener
	 * @param options
	 */
	public static final void initialize(Context context, NBUidaiServiceInfo serviceInfo, NBUidaiEventListener eventListener,
			NBUidaiSendReceiveListener sendReceiveListener, NBUidaiLogListener logListener, NBUidaiPreviewListener previewListener,
			NBUidaiCheckSafetyNetListener checkSafetyNetListener, NBUidaiCaptureFaceListener faceCaptureListener, long options) {
		// Same registration step as the overload without a Context, so the key also serves as this
		// initialization's context id.
		int contextParametersId = addListeners(new EventListeners(eventListener, logListener, sendReceiveListener, previewListener, checkSafetyNetListener, faceCaptureListener));
		
		try {
			NBSizeType contextId = new NBSizeType(contextParametersId);
			
			NBUidaiServiceInfoAData.ByReference serviceInfoData = new NBUidaiServiceInfoAData.ByReference(serviceInfo);
			NBUidaiServiceCallbackInfoAData.ByReference serviceCallbackInfoData = new NBUidaiServiceCallbackInfoAData.ByReference(
					logListener != null ? logCallback : null, contextId,
					eventListener != null ? eventCallback : null, contextId,
					sendReceiveListener != null ? sendReceiveCallback : null, contextId,
					previewListener != null ? previewCallback : null, contextId,
					checkSafetyNetListener != null ? checkSafetyNetCallback : null, contextId,
					faceCaptureListener != null ? faceCaptureCallback : null, contextId);
			// The device enumeration helper is derived from the Android Context; it is the extra
			// argument of the Ex native entry point.
			NBDevicesDeviceEnumHelperData.ByReference deviceEnumHelperData = new NBDevicesDeviceEnumHelperData.ByReference(NBDevicesDeviceEnumHelper.getInterface(context));
			
			// Uses the shared btInterface rather than a fresh instance, and truncates options to
			// int as the other overload does with flags.
			NBErrors.requireNoErr(NBUidaiInitializeExA(serviceInfoData,
					btInterface.getCommInterfaceStruct(), serviceCallbackInfoData, deviceEnumHelperData, (int)options));
		} catch (Throwable t) {
			removeListeners(contextParametersId);
			
			throw t;
		}
	}
	
	/**
	 * Keeps the device awake/alive
	 */
	public static final void keepAlive() {
		// Keeps the device alive without clearing the log.
		keepAlive(false);
	}
	
	/**
	 * Keeps the device awake/alive.
	 * 
	 * @param clearLog 
	 */
	public static final void keepAlive(boolean clearLog) {
		NBErrors.requireNoErr(NBUidaiKeepAlive(clearLog));
	}
	
	/**
	 * Resets the device
	 */
	public static final void reset() {
		NBErrors.requireNoErr(NBUidaiReset());
	}
	
	/**
	 * Rotates the device keys
	 */
	public static final void rotateKeys() {
		NBErrors.requireNoErr(NBUidaiRotateKeys());
	}
	
	/**
	 * Gets the device information
	 * 
	 * @return Device information string
	 */
	public static final String getDeviceInfo() {
		// Out-parameter that the library fills with a pointer to a string it allocates; it starts
		// as a null pointer.
		PointerByReference deviceInfoPointer = new PointerByReference();
		
		try {
			NBErrors.requireNoErr(NBUidaiGetDeviceInfoA(deviceInfoPointer));
			
			// getString copies the native C string into a Java String before the finally block
			// releases the native buffer.
			return deviceInfoPointer.getValue().getString(0);
		} finally {
			// Frees the library-owned buffer even when the call or the copy threw; skipped when no
			// pointer was ever written, so nothing is freed twice or freed as null.
			if (deviceInfoPointer.getValue() != Pointer.NULL) {
				NBErrors.requireNoErr(NBUidaiFree(deviceInfoPointer.getValue()));
			}
		}
	}
	
	/**
	 * Captures biometrics from the device
	 * 
	 * @param captureInfo
	 * @return Capture result string
	 */
	public static final String capture(NBUidaiCaptureInfo captureInfo) {
		// Converts the Java capture settings into the native structure layout expected by
		// NBUidaiCaptureA.
		NBUidaiCaptureInfoAData.ByReference captureInfoData = new NBUidaiCaptureInfoAData.ByReference(captureInfo);
		PointerByReference captureResultPointer = new PointerByReference();
		
		try {
			// On success the library writes the address of an allocated result string into
			// captureResultPointer, which the finally block below frees.
			NBErrors.requireNoErr(NBUidaiCaptureA(captureInfoData, captureResultPointer));
			
			return captureResultPointer.getValue().getString(0);
		} finally {
			if (captureResultPointer.getValue() != Pointer.NULL) {
				NBErrors.requireNoErr(NBUidaiFree(captureResultPointer.getValue()));
			}
		}
	}
	
	/**
	 * Terminates the library and clears all registered listeners
	 */
	public static final void terminate() {
		// Listeners are cleared only after the native terminate call; clearing removes the entries
		// of every initialize call, not just the latest.
		NBErrors.requireNoErr(NBUidaiTerminate());
		
		clearListeners();
	}
	
	
	
	/*
	 * Callback support.
	 */	
	private static synchronized int addListeners(EventListeners listeners) {
		// Draws random ints until one is not already a key; the method is synchronized, so two
		// concurrent initializations cannot claim the same key. Zero and negative values are valid
		// keys.
		Random random = new Random();
		
		int key = 0;
		
		while (true) {
			key = random.nextInt();
			
			if (!contextParametersMap.containsKey(key)) {
				break;
			}
		}
		
		contextParametersMap.put(key, listeners);
		
		return key;
	}
	
	/**
	 * Returns null for an unknown or already removed key; every callback treats that as an error
	 * and reports it through NBErrors.setLast.
	 */
	private static synchronized EventListeners getListeners(int key) {
		return contextParametersMap.containsKey(key) ? (EventListeners) contextParametersMap.get(key) : null;
	}
	
	/**
	 * Removing a key that is absent does nothing, so the failure path of initialize can call this
	 * unconditionally.
	 */
	private static synchronized void removeListeners(int key) {
		if (contextParametersMap.containsKey(key)) {
			contextParametersMap.remove(key);
		}
	}
	
	/**
	 * Drops every registered listener set; callbacks arriving afterwards find no listeners and
	 * return an error code.
	 */
	private static synchronized void clearListeners() {
		contextParametersMap.clear();
	}
	
	/**
	 * Holds the six listeners passed to one initialize call; any of them may be null, and each
	 * callback checks its own listener before use.
	 */
	private static class EventListeners {
		
		private NBUidaiEventListener eventListener;
		private NBUidaiLogListener logListener;
		private NBUidaiSendReceiveListener sendReceiveListener;
		private NBUidaiPreviewListener previewListener;
		private NBUidaiCheckSafetyNetListener checkSafetyNetListener;
		private NBUidaiCaptureFaceListener faceCaptureListener;
		
		public EventListeners(NBUidaiEventListener eventListener, NBUidaiLogListener logListener,
				NBUidaiSendReceiveListener sendReceiveListener, NBUidaiPreviewListener previewListener,
				NBUidaiCheckSafetyNetListener checkSafetyNetListener, NBUidaiCaptureFaceListener faceCaptureListener) {
			this.eventListener = eventListener;
			this.logListener = logListener;
			this.sendReceiveListener = sendReceiveListener;
			this.previewListener = previewListener;
			this.checkSafetyNetListener = checkSafetyNetListener;
			this.faceCaptureListener = faceCaptureListener;
		}
		
		public NBUidaiEventListener getEventListener() {
			return eventListener;
		}

		public NBUidaiLogListener getLogListener() {
			return logListener;
		}

		public NBUidaiSendReceiveListener getSendReceiveListener() {
			return sendReceiveListener;
		}

		public NBUidaiPreviewListener getPreviewListener() {
			return previewListener;
		}

		public NBUidaiCheckSafetyNetListener getCheckSafetyNetListener() {
			return checkSafetyNetListener;
		}

		public NBUidaiCaptureFaceListener getCaptureFaceListener() {
			return faceCaptureListener;
		}
	}
	
	/**
	 * Values are stored as Object and cast back to EventListeners in getListeners; the
	 * synchronized wrapper sits under the synchronized static accessors.
	 */
	private static Map<Integer, Object> contextParametersMap = Collections.synchronizedMap(new HashMap<Integer, Object>());	
	/**
	 * Comm interface shared by the Context-based initialize overload.
	 */
	private static BluetoothCommInterface btInterface = new BluetoothCommInterface();
	/**
	 * Callbacks are kept in static final fields so JNA's callback objects stay strongly referenced
	 * for as long as the class is loaded. Each returns 0 on success and converts any throwable to
	 * a code via NBErrors.setLast instead of letting it cross into native code.
	 */
	private static final NBUidaiLogProcA logCallback = new NBUidaiLogProcA() {

		public int invoke(int logType, String message, NBSizeType contextId) {
			try {
				EventListeners listeners = getListeners(contextId.intValue());
				
				if (listeners == null)
					throw new RuntimeException("EventListeners not available");

				if (listeners.getLogListener() != null) {
					// The raw log type is mapped through NBUidaiLogType.get, and a fresh Object
					// serves as the event source.
					listeners.getLogListener().log(new NBUidaiLogEvent(new Object(), NBUidaiLogType.get(logType), message));
				}
				
				return 0;
			} catch (Throwable t) {
				return NBErrors.setLast(t);
			}
		}
	};
	/**
	 * Forwards native events to the event listener, mapping the raw type with
	 * NBUidaiEventType.get.
	 */
	private static final NBUidaiEventProcA eventCallback = new NBUidaiEventProcA() {

		public int invoke(int eventType, String message, NBSizeType contextId) {
			try {
				EventListeners listeners = getListeners(contextId.intValue());
				
				if (listeners == null)
					throw new RuntimeException("EventListeners not available");

				if (listeners.getEventListener() != null) {
					listeners.getEventListener().event(new NBUidaiEventEvent(new Object(), NBUidaiEventType.get(eventType), message));
				}

				return 0;
			} catch (Throwable t) {
				return NBErrors.setLast(t);
			}
		}
	};
	/**
	 * Forwards preview frames with their dimensions to the preview listener.
	 */
	private static final NBUidaiPreviewProcA previewCallback = new NBUidaiPreviewProcA() {

		public int invoke(String eventName, int width, int height, Pointer dataPointer,
				NBSizeType dataSize, NBSizeType contextId) {
			try {
				EventListeners listeners = getListeners(contextId.intValue());
				
				if (listeners == null)
					throw new RuntimeException("EventListeners not available");

				if (listeners.getPreviewListener() != null) {
					NBUidaiPreviewListener listener = listeners.getPreviewListener();
					
					// Copies dataSize bytes out of the native buffer into a Java array so the
					// listener gets data independent of native memory; a null data pointer yields
					// an empty array.
					NBUidaiPreviewEvent event = new NBUidaiPreviewEvent(new Object(), eventName, width, height,
							dataPointer != Pointer.NULL ? dataPointer.getByteArray(0, dataSize.intValue()) : new byte[0]);
					
					listener.preview(event);
				}
				
				return 0;
			} catch (Throwable t) {
				return NBErrors.setLast(t);
			}
		}
	};
	/**
	 * Decodes the library's outgoing request into Java objects, lets the listener perform the
	 * exchange, then builds the native reply from what the listener set on the event.
	 */
	private static final NBUidaiSendReceiveProcA sendReceiveCallback = new NBUidaiSendReceiveProcA() {

		public int invoke(Pointer sendPacketPointer, Pointer receivePacketPointer, NBSizeType contextId) {
			try {
				EventListeners listeners = getListeners(contextId.intValue());
				
				if (listeners == null)
					throw new RuntimeException("EventListeners not available");

				// Reads the native send-packet structure located at the given address.
				NBUidaiSendPacketAData sendPacketData = new NBUidaiSendPacketAData(sendPacketPointer);
				NBUidaiSendPacketHeaderAData sendPacketHeaderData = new NBUidaiSendPacketHeaderAData(sendPacketData.arsHeaders);
				// toArray reads uiHeaderCount consecutive header structures starting at
				// arsHeaders, so a count of 3 yields three headers read back to back; a count of 0
				// yields an empty array without touching that address.
				NBUidaiSendPacketHeaderAData[] sendPacketHeaderDatas = sendPacketData.uiHeaderCount > 0 ?
						(NBUidaiSendPacketHeaderAData[])sendPacketHeaderData.toArray(sendPacketData.uiHeaderCount) : new NBUidaiSendPacketHeaderAData[0];
				
				NBUidaiSendPacketHeader[] sendPacketHeaders = new NBUidaiSendPacketHeader[sendPacketHeaderDatas.length];
				
				for (int i = 0; i < sendPacketHeaderDatas.length; i++) {
					sendPacketHeaders[i] = new NBUidaiSendPacketHeader(sendPacketHeaderDatas[i].szHeader, sendPacketHeaderDatas[i].szValue);
				}
				
				// The body is copied only when its size is positive; otherwise pData is not read.
				byte[] sendPacketBody = sendPacketData.stDataSize.intValue() > 0 ?
						sendPacketData.pData.getByteArray(0, sendPacketData.stDataSize.intValue()) : new byte[0];
				
				NBUidaiSendPacket sendPacket = new NBUidaiSendPacket(NBUidaiSendPacketProtocol.get(sendPacketData.eProtocol),
						sendPacketData.szHost, sendPacketData.szPath, NBUidaiSendPacketMethod.get(sendPacketData.eMethod),
						sendPacketData.szContentType, sendPacketHeaders, sendPacketBody);
				
				// The event is built even when no listener is set, so the reply check below simply
				// finds no receive packet.
				NBUidaiSendReceiveEvent event = new NBUidaiSendReceiveEvent(new Object(), sendPacket);
				
				if (listeners.getSendReceiveListener() != null) {
					listeners.getSendReceiveListener().sendReceive(event);
				}
				
				// The listener supplies the reply by setting a receive packet on the event; if it
				// set none, nothing is written to receivePacketPointer and 0 is still returned.
				NBUidaiReceivePacket receivePacket = event.getReceivePacket();
				
				if (receivePacket != null) {
					// The native function builds the reply at receivePacketPointer, with the data
					// length passed as a size_t.
					NBErrors.requireNoErr(NBUidaiReceivePacketCreateA(receivePacket.getStatusCode(), receivePacket.getStatusReason(),
							receivePacket.getContentType(), receivePacket.getData(),
							new NBSizeType(receivePacket.getData().length), receivePacketPointer));
				}
				
				return 0;
			} catch (Throwable t) {
				return NBErrors.setLast(t);
			}
		}
	};
	/**
	 * Passes the nonce from the library to the listener and writes back whatever response the
	 * listener set on the event.
	 */
	private static final NBUidaiCheckSafetyNetProcA checkSafetyNetCallback = new NBUidaiCheckSafetyNetProcA() {

		public int invoke(String nonce, Pointer responsePointer, NBSizeType nContextId) {
			try {
				EventListeners listeners = getListeners(nContextId.intValue());
				
				if (listeners == null)
					throw new RuntimeException("EventListeners not available");

				NBUidaiCheckSafetyNetEvent event = new NBUidaiCheckSafetyNetEvent(new Object(), nonce);
				
				if (listeners.getCheckSafetyNetListener() != null) {
					listeners.getCheckSafetyNetListener().check(event);
				}
				
				NBUidaiSafetyNetResponse response = event.getResponse();
				
				if (response != null) {
					// Creates the native response at responsePointer from the response text and
					// error fields; skipped when no response was set.
					NBErrors.requireNoErr(NBUidaiSafetyNetResponseCreateA(response.getResponse(), response.getErrorCode(), response.getErrorMessage(), responsePointer));
				}
				
				return 0;
			} catch (Throwable t) {
				return NBErrors.setLast(t);
			}
		}
	};
	/**
	 * Asks the listener to capture a face and writes its status and face data back to the library.
	 */
	private static final NBUidaiCaptureFaceProcA faceCaptureCallback = new NBUidaiCaptureFaceProcA() {

		public int invoke(Pointer responsePointer, NBSizeType contextId) {
			try {
				EventListeners listeners = getListeners(contextId.intValue());
				
				if (listeners == null)
					throw new RuntimeException("EventListeners not available");

				NBUidaiCaptureFaceEvent event = new NBUidaiCaptureFaceEvent(new Object());
				
				if (listeners.getCaptureFaceListener() != null) {
					listeners.getCaptureFaceListener().captureFace(event);
				}
				
				NBUidaiCaptureFaceResponse response = event.getResponse();
				
				if (response != null) {
					// Null face data is passed with a size of 0, so the library receives an empty
					// buffer instead of a missing length.
					NBErrors.requireNoErr(NBUidaiCaptureFaceResponseCreateA(response.getStatusCode(), response.getStatusReason(), response.getFaceData(),
							new NBSizeType(response.getFaceData() != null ? response.getFaceData().length : 0), responsePointer));
				}
				
				return 0;
			} catch (Throwable t) {
				return NBErrors.setLast(t);
			}
		}
	};

	
	
	/*
	 * Native library support.
	 */
	
	// NBUidaiCaptureA
	private static native int NBUidaiCaptureA(NBUidaiCaptureInfoAData.ByReference captureInfo,
			PointerByReference captureResultString);
	// NBUidaiCaptureFaceResponseCreateA
	private static native int NBUidaiCaptureFaceResponseCreateA(int statusCode, String statusReason, byte[] faceData,
			NBSizeType faceDataSize, Pointer response);
	// NBUidaiFree
	private static native int NBUidaiFree(Pointer data);
	// NBUidaiGetDeviceInfoA
	private static native int NBUidaiGetDeviceInfoA(PointerByReference deviceInfoString);
	// NBUidaiGetStatus
	private static native int NBUidaiGetStatus(IntByReference status);
	// NBUidaiInitializeA
	private static native int NBUidaiInitializeA(NBUidaiServiceInfoAData.ByReference nbInfo,
			NBUCommInterfaceStruct nbCommInfo, NBUidaiServiceCallbackInfoAData.ByReference callbackInfo, int options);
	// NBUidaiInitializeExA
	private static native int NBUidaiInitializeExA(NBUidaiServiceInfoAData.ByReference nbInfo,
			NBUCommInterfaceStruct commInterface, NBUidaiServiceCallbackInfoAData.ByReference callbackInfo,
			NBDevicesDeviceEnumHelperData.ByReference enumDeviceHelper, int options);
	// NBUidaiKeepAlive
	private static native int NBUidaiKeepAlive(boolean clearLog);
	// NBUidaiReceivePacketCreateA
	private static native int NBUidaiReceivePacketCreateA(int statusCode, String statusReason,
			String contentType, byte[] data, NBSizeType dataSize, Pointer receivePacket);
	// NBUidaiReset
	private static native int NBUidaiReset();
	// NBUidaiRotateKeys
	private static native int NBUidaiRotateKeys();
	// NBUidaiSafetyNetResponseCreateA
	private static native int NBUidaiSafetyNetResponseCreateA(String response, String errorCode, String errorMessage, Pointer nativePointer);
	// NBUidaiTerminate
	private static native int NBUidaiTerminate();
		
	/**
	 * Each callback interface ends with the context id that initialize registered and returns an
	 * int status, 0 meaning success for the implementations above.
	 */
	public interface NBUidaiLogProcA extends NBCallback {
			
		public int invoke(int logType, String message, NBSizeType contextId);
	}
		
	public interface NBUidaiEventProcA extends NBCallback {
		
		public int invoke(int eventType, String data, NBSizeType contextId);
	}
	
	public interface NBUidaiPreviewProcA extends NBCallback {
			
		public int invoke(String eventName, int width, int height, Pointer data,
				NBSizeType dataSize, NBSizeType nContextId);
	}
	
	public interface NBUidaiSendReceiveProcA extends NBCallback {
		
		public int invoke(Pointer sendPacket, Pointer receivePacket, NBSizeType contextId);
	}
	
	public interface NBUidaiCheckSafetyNetProcA extends NBCallback {
			
		public int invoke(String pszNonce, Pointer pResponse, NBSizeType nContextId);
	}
	
	
	public interface NBUidaiCaptureFaceProcA extends NBCallback {
		
		public int invoke(Pointer pResponse, NBSizeType nContextId);
	}
}
