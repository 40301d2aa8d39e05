package com.jalvarel.system;

import com.jalvarel.system.jna.NBUInt;
import com.jalvarel.system.jna.ptr.NBUIntByReference;
import com.sun.jna.Native;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

/**
 * The class that contains error code constants. 
 */
public final class NBErrors
{
	/**
	 * Binds the native methods below; reading NBSystemLibrary.NATIVE_LIBRARY loads that library
	 * first. A failure here leaves this class unusable.
	 */
	static 
	{
		try
		{
			Native.register(NBErrors.class, NBSystemLibrary.NATIVE_LIBRARY);
		}
		catch (Throwable e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}
	
	private NBErrors()
	{
	}
	
	/**
	 * Indicates that the operation was successful. 
	 */
    public static final int OK = 0;

	/**
	 * Error occurred. 
	 */
	public static final int ERROR_FAILED = -100;
	
    /*
     * Argument error. 
     */
	
	/**
	 * Argument error. 
	 */
	public static final int ERROR_ARGUMENT = -200;
	
	/**
	 * Argument error: argument is null.
	 */
	public static final int ERROR_ARGUMENT_NULL = -201;
	
	/**
	 * Argument error: argument not within the expected range.
	 */
	public static final int ERROR_ARGUMENT_OUT_OF_RANGE = -202;
	
	/**
	 * Argument error: invalid enumerator argument.
	 */
	public static final int ERROR_INVALID_ENUM_ARGUMENT = -203;
	
	/**
	 * Argument error: the buffer is too small. 
	 */
	public static final int ERROR_INSUFFICIENT_BUFFER = -204;
	
	/**
	 * Argument error: index is out of bounds.
	 */
	public static final int ERROR_INDEX_OUT_OF_RANGE = -205;
	
	/**
	 * Format error. 
	 */
	public static final int ERROR_FORMAT = -300;
	
	/**
	 * Memory error.
	 */
	public static final int ERROR_MEMORY = -400;
	
	/**	Memory error: out of memory. */
	public static final int ERROR_OUT_OF_MEMORY = -401;
	
	/**	Memory error: possibly corrupted or consumed already. */
	public static final int ERROR_MEMORY_CORRUPTION = -402;
	
	/**
	 * Arithmetic error.
	 */
	public static final int ERROR_ARITHMETIC = -500;
	
	/**	Arithmetic error: divide by zero error */
	public static final int ERROR_ARITHMETIC_DIVIDE_BY_ZERO = -501;
	
	/**	Arithmetic error: matrix is not square */
	public static final int ERROR_ARITHMETIC_MATRIX_NOT_SQUARE = -502;
	
	/**	Numeric or arithmetic operation was carried out but resulted in an overflow condition. */
	public static final int ERROR_OVERFLOW = -503;
	
    /*
     * Operation failed 
     */
	
	/**	Operation failed */
	public static final int ERROR_OPERATION = -600;
	
	/**	Operation failed: operation is not supported */
	public static final int ERROR_NOT_SUPPORTED = -601;
	
	/**	Operation failed: operation is not implemented */
	public static final int ERROR_NOT_IMPLEMENTED = -602;
	
	/**	Operation failed: operation is not valid due to the current state of the object */
	public static final int ERROR_INVALID_OPERATION = -603;
	
	/**	Operation failed: operation was canceled */
	public static final int ERROR_OPERATION_CANCELED = -604;
	
	/**	Operation failed: operation was timed out. */
	public static final int ERROR_TIMEOUT = -605;
	
	/** General scanner error */
	public static final int ERROR_IO = -700;
	
	/** I/O error: the scanner is busy */
	public static final int ERROR_IO_DEVICE_BUSY = -701;
	
	/** I/O error: scanner not found */
	public static final int ERROR_IO_DEVICE_NOT_ACTIVE = -702;
	
	/** I/O error: sensor error of the scanner referred */
	public static final int ERROR_IO_DEVICE_SENSOR_FAILED = -703;
	
	/** I/O error: the scanner is not calibrated */
	public static final int ERROR_IO_DEVICE_NOT_CALIBRATED = -704;
	
	/** I/O error: unable to authenticate the scanner */
	public static final int ERROR_IO_DEVICE_AUTHENTICATION_FAILED = -705;
	
	/** I/O error: no scanners found */
	public static final int ERROR_IO_NO_DEVICES = -706;
	
	/** I/O error: scanner command failed */
	public static final int ERROR_IO_COMMAND_FAILED = -707;
	
	/** I/O error: scanner command response failed */
	public static final int ERROR_IO_COMMAND_RESPONSE_FAILED = -708;
	
	/** I/O error: scanner communication failed */
	public static final int ERROR_IO_COMMUNICATION_FAILED = -709;
	
	/** I/O error: scanner data field invalid */
	public static final int ERROR_IO_DATA_FIELD_INVALID = -710;
	
	/** I/O error: scanner parameter field invalid */
	public static final int ERROR_IO_PARAMETER_FIELD_INVALID = -712;
	
	/** I/O error: scanner data length invalid */
	public static final int ERROR_IO_DATA_LENGTH_INVALID = -711;
	
	/** General scanner error */
	public static final int ERROR_IO_DCA = -713;
	
	/** General scanner error */
	public static final int ERROR_IO_MCU = -714;
	
	/** I/O error: invalid operating condition */
	public static final int ERROR_IO_OPERATION_CONDITIONS_INVALID = -715;
	
	/** I/O error: unknown command code, sequence or scanner state */
	public static final int ERROR_IO_UNKNOWN_COMMAND = -716;
	
    /*
     * External errors. 
     */
	
	/**	External error */
	public static final int ERROR_EXTERNAL = -800;
	
	/**	External error: Win32 */
	public static final int ERROR_EXTERNAL_WIN32 = -801;
	
	/**	External error: System.Exception */
	public static final int ERROR_EXTERNAL_SYS = -802;
	
	/**	External error: C++ exception */
	public static final int ERROR_EXTERNAL_CPP = -803;
	
	/**	External error: .NET exception */
	public static final int ERROR_EXTERNAL_DOTNET = -804;
	
	/**	External error: JVM exception */
	public static final int ERROR_EXTERNAL_JVM = -805;
	
	/**	External error: COM error */
	public static final int ERROR_EXTERNAL_COM = -806;
	
	/** General scanner error */
	public static final int ERROR_IO_FLASH = -717;
	
	/** I/O error: socket error */
	public static final int ERROR_IO_SOCKET = -718;
	
	/**
	 * Any code other than OK counts as a failure, including positive values.
	 */
	public static boolean isSucceeded(int err)
    {
        return !isFailed(err);
    }
    
    /**
     * Returns error message.
     * @param err specified error code
     * @return error message
     */
	public static String getMessage(int err) 
	{
		// Stays empty if either native call fails.
		String out = "";
		NBUIntByReference msgBufLen = new NBUIntByReference();
		
		// The first call passes no buffer and a zero size, only to learn the required length.
		if (NBErrors.isSucceeded(NBErrorsGetMessageA(err, null, new NBUInt(0L), msgBufLen)))
		{
			// One extra byte for the terminating NUL; a reported length of 24 gives a 25-byte
			// buffer.
			final int bufLen = msgBufLen.getValue().intValue() + 1;
			byte[] buffer = new byte[bufLen];
			
			if (NBErrors.isSucceeded(NBErrorsGetMessageA(
										err, 
										buffer, 
										new NBUInt(bufLen), 
										msgBufLen)))
			{
				// Decodes up to the first zero byte.
				out = Native.toString(buffer);
			}
		}	
		return out;
	}
	
	/**
	 * @param err error code
	 * @return <code>true</code> in case of error, else <code>false</code>
	 */
    public static boolean isFailed(int err)
    {
        return err != OK;
    }
    
    /**
     * Converts error code into exception and throws. 
     * @param err error code
     * @return error code
     */
    public static int requireNoErr(int err)
    {
        // Failed codes always throw, so this only ever returns OK.
        if (isFailed(err))
        {
            raiseError(err);
        }
        
        return err;
    }
    
    /**
     * Converts exception to error code. 
     * @param err thrown error
     * @return converted error code
     */
    public static int setLast(Throwable err)
    {
        if (err == null) 
        {
        	throw new NullPointerException("error");
        }
        
        Class<?> errType = err.getClass();
        int code;
        String description = err.getMessage();
        
        // Library exceptions keep their own code, ahead of any type-based mapping.
        if (err instanceof NBThrowable)
        {
            code = ((NBThrowable) err).getCode();
        }
        else if (Throwable.class.equals(errType) ||
                 Exception.class.equals(errType) ||
                 Error.class.equals(errType) ||
                 RuntimeException.class.equals(errType))
        {
            code = ERROR_FAILED;
        }
        else if (IllegalArgumentException.class.isAssignableFrom(errType))
        {
            code = ERROR_ARGUMENT;
        }
        else if (NullPointerException.class.isAssignableFrom(errType))
        {
            code = ERROR_ARGUMENT_NULL;
        }
        else if (IndexOutOfBoundsException.class.isAssignableFrom(errType))
        {
            code = ERROR_INDEX_OUT_OF_RANGE;
        }
        else if (OutOfMemoryError.class.isAssignableFrom(errType))
        {
            code = ERROR_OUT_OF_MEMORY;
        }
        else if (ArithmeticException.class.isAssignableFrom(errType))
        {
            code = ERROR_ARITHMETIC;
        }
        else if (UnsupportedOperationException.class.isAssignableFrom(errType))
        {
            code = ERROR_NOT_SUPPORTED;
        }
        // CancellationException extends IllegalStateException, so it is matched first.
        else if (CancellationException.class.isAssignableFrom(errType))
        {
            code = ERROR_OPERATION_CANCELED;
        }
        else if (IllegalStateException.class.isAssignableFrom(errType))
        {
            code = ERROR_INVALID_OPERATION;
        }
        else if (TimeoutException.class.isAssignableFrom(errType))
        {
            code = ERROR_TIMEOUT;
        }
        else if (IOException.class.isAssignableFrom(errType))
        {
            code = ERROR_IO;
        }
        else if (ClassCastException.class.isAssignableFrom(errType))
        {
        	// Paired with getLast, which turns ERROR_MEMORY_CORRUPTION back into a class-cast
        	// exception.
        	code = ERROR_MEMORY_CORRUPTION;
        }
        else
        {
            code = NBErrors.ERROR_EXTERNAL_JVM;
        }
        
        // The trace text is passed to native code so the recorded error keeps the Java call site.
        String trace = formatStackTrace(err.getStackTrace());
        // last argument: message options flag
        NBErrorsSetLastA(code,
                			   description, 
                			   0, 
                			   trace,
                			   16777216); 
        // The error is recorded natively, and the mapped code is also returned.
        return code;
    }
    
    private static void raiseError(int err)
    {
        if (isSucceeded(err))
        {
            // Only failure codes may be raised.
            throw new IllegalArgumentException("error is succeeded");
        }
        // Always throws for the failure codes that reach this point.
        getLast(err);
    }
    
    private static String formatStackTrace(StackTraceElement[] stackTrace)
    {
        StringBuilder str = new StringBuilder(256);
        // The leading newline puts the first frame on its own line, and each frame is formatted as
        // in a printed Java trace. An empty array gives just "\n".
        str.append('\n');
            
        for (StackTraceElement elem : stackTrace)
        {
            str.append("\tat ");
            str.append(elem.toString());
            str.append("\n");
        }

        return str.toString();
    }
    
    /**
     * Maps a failure code to an exception built with that same code, and returns null only for OK.
     * Several codes share one exception type but each keeps its own code.
     */
    private static Throwable getLast(int err, String message)
    {
        if (isSucceeded(err))
        {
            return null; 
        }
        
        Throwable result;
        switch (err)
        {
        // Format errors are reported as illegal arguments.
        case ERROR_ARGUMENT:
        case ERROR_FORMAT:
            result = new NBIllegalArgumentException(err, message);
            break;
            
        case ERROR_ARGUMENT_NULL:
            result = new NBNullPointerException(err, message);
            break;
            
        case ERROR_ARGUMENT_OUT_OF_RANGE:
        case ERROR_INVALID_ENUM_ARGUMENT:
        case ERROR_INSUFFICIENT_BUFFER:
            result = new NBIllegalArgumentException(err, message);
            break;
            
        case ERROR_INDEX_OUT_OF_RANGE:
            result = new NBIndexOutOfBoundsException(err, message);
            break;
        
        case ERROR_OUT_OF_MEMORY:
        case ERROR_MEMORY:
            result = new NBOutOfMemoryError(err, message);
            break;
            
        case ERROR_ARITHMETIC:
        case ERROR_ARITHMETIC_DIVIDE_BY_ZERO:
        case ERROR_ARITHMETIC_MATRIX_NOT_SQUARE:
        case ERROR_OVERFLOW:
            result = new NBArithmeticException(err, message);
            break;
        
        case ERROR_NOT_IMPLEMENTED:
        case ERROR_NOT_SUPPORTED:
        // The plain operation error maps to unsupported operation, not to illegal state.
        case ERROR_OPERATION:
            result = new NBUnsupportedOperationException(err, message);
            break;
            
        case ERROR_INVALID_OPERATION:
            result = new NBIllegalStateException(err, message);
            break;
            
        case ERROR_OPERATION_CANCELED:
            result = new NBCancellationException(err, message);
            break;
            
        case ERROR_TIMEOUT:
            result = new NBTimeoutException(err, message); 
            break;
        
        // General scanner error
        case ERROR_IO:
        case ERROR_IO_COMMAND_FAILED:
        case ERROR_IO_COMMAND_RESPONSE_FAILED:
        case ERROR_IO_COMMUNICATION_FAILED:
        case ERROR_IO_DATA_FIELD_INVALID:
        case ERROR_IO_DATA_LENGTH_INVALID:
        case ERROR_IO_DCA:
        case ERROR_IO_MCU:
        case ERROR_IO_DEVICE_AUTHENTICATION_FAILED:
        case ERROR_IO_DEVICE_BUSY:
        case ERROR_IO_DEVICE_NOT_ACTIVE:
        case ERROR_IO_DEVICE_NOT_CALIBRATED:
        case ERROR_IO_DEVICE_SENSOR_FAILED:
        case ERROR_IO_NO_DEVICES:
        case ERROR_IO_OPERATION_CONDITIONS_INVALID:
        case ERROR_IO_PARAMETER_FIELD_INVALID:
        case ERROR_IO_UNKNOWN_COMMAND:
        case ERROR_IO_FLASH:
        case ERROR_IO_SOCKET:
            result = new NBIOException(err, message); 
            break;
        case ERROR_EXTERNAL:
        case ERROR_EXTERNAL_COM:
        case ERROR_EXTERNAL_CPP:
        case ERROR_EXTERNAL_DOTNET:
        case ERROR_EXTERNAL_JVM:
        case ERROR_EXTERNAL_SYS:
        case ERROR_EXTERNAL_WIN32:
            result = new ExternalException(err, message);
            break;
        case ERROR_FAILED:
            result = new NBRuntimeException(err, message);
            break;
        case ERROR_MEMORY_CORRUPTION:
        	result = new NBClassCastException(err, message);
        	break;
        // Unknown codes, including positive ones, get the generic exception.
        default:
            result = new JalvaRelException(err, message);
        }
        
        return result;
    }
    
    private static void getLast(int err)
    {
        // The message text comes from the native library for this code and is empty if it cannot
        // be read.
        Throwable error = getLast(err, getMessage(err));
        if (error == null)
        {
            return;
        }
        // Unchecked results are thrown as they are.
        if (error instanceof RuntimeException)
        {
            throw (RuntimeException) error;
        }
        if (error instanceof Error)
        {
            throw (Error) error;
        }
        // Checked throwables are wrapped with the original as the cause, since this method
        // declares no checked exceptions.
        throw new RuntimeException(error.getMessage(), error);
    }
    
    /**
     * Returns message by specified error code. 
     * @param code error code 
     * @param message result message
     * @param messageBufLen message buffer length 
     * @param requiredLen required buffer length
     * @return error code
     */
    private native static int NBErrorsGetMessageA(
    		int code, 
    		byte[] message, 
    		NBUInt messageBufLen, 
    		NBUIntByReference requiredLen);
    
    /**
     * Records the last error natively, with its description and Java stack trace.
     */
    private native static int NBErrorsSetLastA(
    		int code, 
    		String description, 
    		int reserved, 
    		String sourceStackTrace, 
    		int msgOpt);

    /**
     * Clears the last error.
     */
	@SuppressWarnings("unused")
	private native static void NBErrorsClear();
}
