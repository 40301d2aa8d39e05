package com.jalvarel.system.jna;

import com.jalvarel.system.NBVersion;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Represents the layout of the UIDAI NB Library native structure used for NBVersion
 */
public class NBVersionData extends Structure {
	
	/**
	 * Converts the NBVersionData to an NBVersion
	 * 
	 * @return NBVersion
	 */
	public NBVersion toVersion() {
		// Uses the Java field values, which JNA refreshes from native memory after a native call
		// that takes this structure.
		return new NBVersion(this.major, this.minor, this.build, this.revision);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sun.jna.Structure#getFieldOrder()
	 */
	@Override
	protected List<String> getFieldOrder() {
		// JNA lays out the fields in this order, so the list must match the native structure's
		// member order exactly.
		return Arrays.asList(new String[] {"major", "minor", "build", "revision"});
	}
	
	public int major;
	public int minor;
	public int build;
	public int revision;	
	
	/**
	 * ByReference
	 */
	public static class ByReference extends NBVersionData implements Structure.ByReference {

		/**
		 * Default Constructor
		 */
		public ByReference() {
			this(null);
		}
		
		/**
		 * Constructor
		 * 
		 * @param version
		 */
		public ByReference(NBVersionData version) {
			// A null source leaves all four fields at zero. Only the Java fields are copied.
			if (version != null) {
				this.major = version.major;
				this.minor = version.minor;
				this.build = version.build;
				this.revision = version.revision;
			}
		}
	}
}
