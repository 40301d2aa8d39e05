package com.jalvarel.system.jna.ptr;

import com.jalvarel.system.jna.NBSizeType;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

/**
 * Represents an NBSizeType native pointer
 */
public class NBSizeTypeByReference extends ByReference {

	/**
	 * Default Constructor
	 */
	public NBSizeTypeByReference() {
		this(new NBSizeType());
	}
	
	/**
	 *  Constructor
	 *  
	 * @param value Value to set for pointer
	 */
	public NBSizeTypeByReference(NBSizeType value) {
		// Allocates exactly one size_t worth of native memory.
		super(Native.SIZE_T_SIZE);
		
		setValue(value);
	}
	
	/**
	 * Sets the value of the pointer
	 * 
	 * @param value Value to set for the pointer
	 */
	public void setValue(NBSizeType value) {
		Pointer pointer = getPointer();
		
		// The write width must match the allocation; an 8-byte write into a 4-byte buffer would
		// run past it.
		if (Native.SIZE_T_SIZE == 8) {
			pointer.setLong(0, value.longValue());
		} else {
			pointer.setInt(0, value.intValue());
		}
	}
	
	/**
	 * Gets the value of the pointer
	 * 
	 * @return Pointer value
	 */
	public NBSizeType getValue() {
		Pointer pointer = getPointer();
		
		// Reads with the same width that setValue writes.
		return new NBSizeType(Native.SIZE_T_SIZE == 8 ? pointer.getLong(0) : pointer.getInt(0));
	}
}
