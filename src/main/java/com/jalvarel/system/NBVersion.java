package com.jalvarel.system;

/**
 * Version of a native library.
 */
public final class NBVersion
{
	private final int major;
	private final int minor;
	private final int build;
	private final int revision;

	public NBVersion(int major, int minor, int build, int revision)
	{
		this.major = major;
		this.minor = minor;
		this.build = build;
		this.revision = revision;
	}

	@Override
	public String toString()
	{
		return String.format("%d.%d.%d.%d", major, minor, build, revision);
	}
}
