package com.jalvarel.system.jna.ptr;

import com.jalvarel.system.jna.NBUInt;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

/**
 * Represents an NBUInt native pointer
 */
public class NBUIntByReference extends ByReference {
	
	/**
	 * Default Constructor
	 */
	public NBUIntByReference() {
		this(new NBUInt());
	}
	
	/**
	 *  Constructor
	 *  
	 * @param value Value to set for pointer
	 */
	public NBUIntByReference(NBUInt value) {
		// Allocates four bytes, matching NBUInt.
		super(4);
		
		setValue(value);
	}
	
	/**
	 * Sets the value of the pointer
	 * 
	 * @param value Value to set for the pointer
	 */
	public void setValue(NBUInt value) {
		// intValue() keeps the low 32 bits, which always fit the 4-byte buffer.
		getPointer().setInt(0, value.intValue());
	}
	
	/**
	 * Gets the value of the pointer
	 * 
	 * @return Pointer value
	 */
	public NBUInt getValue() {
		Pointer pointer = getPointer();
		
		return new NBUInt(pointer.getInt(0));
	}
}
