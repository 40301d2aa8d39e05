package com.jalvarel.uidai;

/**
 * Describes a biometric capture request.
 */
public final class NBUidaiCaptureInfo
{
	private NBUidaiEnvironment environment;
	private NBUidaiDemographics demographics;
	private String pidVersion;
	private int timeout;
	private NBUidaiBiometricPosition[] fingerPositions;
	private NBUidaiBiometricTemplateFormat fingerTemplateFormat;
	private int faceCount;
	private NBUidaiBiometricTemplateFormat faceTemplateFormat;
	private NBUidaiPidFormat pidFormat;
	private String wadh;
	private String otp;

	/**
	 * Constructor.
	 */
	public NBUidaiCaptureInfo (NBUidaiEnvironment environment, NBUidaiDemographics demographics, String pidVersion, int timeout, NBUidaiBiometricPosition[] fingerPositions, NBUidaiBiometricTemplateFormat fingerTemplateFormat, int faceCount, NBUidaiBiometricTemplateFormat faceTemplateFormat, NBUidaiPidFormat pidFormat, String wadh, String otp)
	{
		this.environment = environment;
		this.demographics = demographics;
		this.pidVersion = pidVersion;
		this.timeout = timeout;
		this.fingerPositions = fingerPositions;
		this.fingerTemplateFormat = fingerTemplateFormat;
		this.faceCount = faceCount;
		this.faceTemplateFormat = faceTemplateFormat;
		this.pidFormat = pidFormat;
		this.wadh = wadh;
		this.otp = otp;
	}

	/**
	 * Gets the environment.
	 */
	public NBUidaiEnvironment getEnvironment ()
	{
		return environment;
	}

	/**
	 * Gets the demographics.
	 */
	public NBUidaiDemographics getDemagraphics ()
	{
		return demographics;
	}

	/**
	 * Gets the pid version.
	 */
	public String getPidVersion ()
	{
		return pidVersion;
	}

	/**
	 * Gets the timeout.
	 */
	public int getTimeout ()
	{
		return timeout;
	}

	/**
	 * Gets the finger positions.
	 */
	public NBUidaiBiometricPosition[] getFingerPositions ()
	{
		return fingerPositions;
	}

	/**
	 * Gets the finger template format.
	 */
	public NBUidaiBiometricTemplateFormat getFingerTemplateFormat ()
	{
		return fingerTemplateFormat;
	}

	/**
	 * Gets the face count.
	 */
	public int getFaceCount ()
	{
		return faceCount;
	}

	/**
	 * Gets the face template format.
	 */
	public NBUidaiBiometricTemplateFormat getFaceTemplateFormat ()
	{
		return faceTemplateFormat;
	}

	/**
	 * Gets the pid format.
	 */
	public NBUidaiPidFormat getPidFormat ()
	{
		return pidFormat;
	}

	/**
	 * Gets the wadh.
	 */
	public String getWadh ()
	{
		return wadh;
	}

	/**
	 * Gets the otp.
	 */
	public String getOtp ()
	{
		return otp;
	}
}
