package com.jalvarel.uidai;

/**
 * A wrapper class for the Android UIDAI service extension information.
 */
public final class NBUidaiServiceInfo
{
	// Service information fields
	private NBUidaiEnvironment environment;

	private String platformId;
	private String platformName;
	private String platformVersion;
	private String dpId;
	private String rdsId;
	private String rdsVer;

	private String publicKeyFolder;
	private String privateKeyFolder;

	private byte[] license;

	private boolean enableSafetyNet;

	private boolean hasSpi;
	private String spiName;
	private int spiAwakePin;
	private int spiResetPin;
	private int spiChipSelectPin;
	private int spiFlags;

	private boolean enableAntilatent;
	private boolean enableAntispoofing;
	private int antispoofingThreshold;

	/**
	 * These fields are public and can be reassigned after construction. The 17-byte check on
	 * bluetoothAddress covers only the value passed to the constructor.
	 */
	public boolean hasUart;
	public int uartPort;

	public boolean hasBluetooth;
	public byte[] bluetoothAddress;

	/**
	 * Constructor.
	 * 
	 * @param environment
	 *          The UIDAI environment.
	 * @param platformId
	 *          The platform ID.
	 * @param platformName
	 *          The platform name.
	 * @param platformVersion
	 *          The platform version.
	 * @param dpId
	 *          The DP ID.
	 * @param rdsId
	 *          The RDS ID.
	 * @param rdsVer
	 *          The RDS version.
	 * @param publicKeyFolder
	 *          The public key folder.
	 * @param privateKeyFolder
	 *          The private key folder.
	 */
	public NBUidaiServiceInfo (
		NBUidaiEnvironment environment,
		String platformId,
		String platformName,
		String platformVersion,
		String dpId,
		String rdsId,
		String rdsVer,
		String publicKeyFolder,
		String privateKeyFolder)
	{
		// Defaults: no license, SafetyNet and SPI off, no SPI name, all three SPI pins -1, SPI
		// flags 0. Anti-latent is on, anti-spoofing off with threshold -1, UART off on port 0.
		// Bluetooth is off with a null address, which the full constructor swaps for 17 zero
		// bytes.
		this(
			environment,
			platformId,
			platformName,
			platformVersion,
			dpId,
			rdsId,
			rdsVer,
			publicKeyFolder,
			privateKeyFolder,
			null,
			false,
			false,
			null,
			-1,
			-1,
			-1,
			0,
			true,
			false,
			-1,
			false,
			0,
			false,
			null);
	}

	/**
	 * Constructor.
	 * 
	 * @param environment
	 *          The UIDAI environment.
	 * @param platformId
	 *          The platform ID.
	 * @param platformName
	 *          The platform name.
	 * @param platformVersion
	 *          The platform version.
	 * @param dpId
	 *          The DP ID.
	 * @param rdsId
	 *          The RDS ID.
	 * @param rdsVer
	 *          The RDS version.
	 * @param publicKeyFolder
	 *          The public key folder.
	 * @param privateKeyFolder
	 *          The private key folder.
	 * @param license
	 *          The license.
	 * @param enableSafetyNet
	 *          True to enable SafetyNet, false otherwise.
	 * @param hasSpi
	 *          True if the device has SPI, false otherwise.
	 * @param spiName
	 *          The SPI name.
	 * @param spiAwakePin
	 *          The SPI awake pin.
	 * @param spiResetPin
	 *          The SPI reset pin.
	 * @param spiChipSelectPin
	 *          The SPI chip select pin.
	 * @param spiFlags
	 *          The SPI flags.
	 * @param enableAntilatent
	 *          True to enable anti-latent fingerprint detection, false otherwise.
	 * @param enableAntispoofing
	 *          True to enable anti-spoofing fingerprint detection, false otherwise.
	 * @param antispoofingThreshold
	 *          The anti-spoofing threshold.
	 * @param hasUart
	 *          True if the device has UART, false otherwise.
	 * @param uartPort
	 *          The UART port.
	 * @param hasBluetooth
	 *          True if the device has Bluetooth, false otherwise.
	 * @param bluetoothAddress
	 *          The Bluetooth address.
	 */
	public NBUidaiServiceInfo (
		NBUidaiEnvironment environment,
		String platformId,
		String platformName,
		String platformVersion,
		String dpId,
		String rdsId,
		String rdsVer,
		String publicKeyFolder,
		String privateKeyFolder,
		byte[] license,
		boolean enableSafetyNet,
		boolean hasSpi,
		String spiName,
		int spiAwakePin,
		int spiResetPin,
		int spiChipSelectPin,
		int spiFlags,
		boolean enableAntilatent,
		boolean enableAntispoofing,
		int antispoofingThreshold,
		boolean hasUart,
		int uartPort,
		boolean hasBluetooth,
		byte[] bluetoothAddress)
	{
		// Set the object data
		this.environment = environment;

		this.platformId = platformId;
		this.platformName = platformName;
		this.platformVersion = platformVersion;
		this.dpId = dpId;
		this.rdsId = rdsId;
		this.rdsVer = rdsVer;

		this.publicKeyFolder = publicKeyFolder;
		this.privateKeyFolder = privateKeyFolder;

		// The array is stored as passed, not copied, so later changes by the caller show through
		// getLicense.
		this.license = license;
		this.enableSafetyNet = enableSafetyNet;
		// Nothing ties the SPI name, pins or flags to hasSpi; they are kept even when hasSpi is
		// false.
		this.hasSpi = hasSpi;
		this.spiName = spiName;
		this.spiAwakePin = spiAwakePin;
		this.spiResetPin = spiResetPin;
		this.spiChipSelectPin = spiChipSelectPin;
		this.spiFlags = spiFlags;
		this.enableAntilatent = enableAntilatent;
		this.enableAntispoofing = enableAntispoofing;
		// The threshold is kept whether or not anti-spoofing is enabled.
		this.antispoofingThreshold = antispoofingThreshold;
		this.hasUart = hasUart;
		this.uartPort = uartPort;
		// Below, an address is kept only at exactly 17 bytes. Null or any other length is replaced
		// by a new zero-filled 17-byte array, whatever hasBluetooth says.
		this.hasBluetooth = hasBluetooth;

		// Check the Bluetooth address
		if (bluetoothAddress != null && bluetoothAddress.length == 17)
		{
			// Set the Bluetooth address
			this.bluetoothAddress = bluetoothAddress;
		}
		else 
		{
			// Set the default Bluetooth address
			this.bluetoothAddress = new byte[17];
		}
	}

	/**
	 * Gets the UIDAI environment.
	 */
	public NBUidaiEnvironment getEnvironment ()
	{
		return environment;
	}

	/**
	 * Gets the platform ID.
	 */
	public String getPlatformId ()
	{
		return platformId;
	}

	/**
	 * Gets the platform name.
	 */
	public String getPlatformName ()
	{
		return platformName;
	}

	/**
	 * Gets the platform version.
	 */
	public String getPlatformVersion ()
	{
		return platformVersion;
	}

	/**
	 * Gets the DP ID.
	 */
	public String getDpId ()
	{
		return dpId;
	}

	/**
	 * Gets the RDS ID.
	 */
	public String getRdsId ()
	{
		return rdsId;
	}

	/**
	 * Gets the RDS version.
	 */
	public String getRdsVer ()
	{
		return rdsVer;
	}

	/**
	 * Gets the public key folder.
	 */
	public String getPublicKeyFolder ()
	{
		return publicKeyFolder;
	}

	/**
	 * Gets the private key folder.
	 */
	public String getPrivateKeyFolder ()
	{
		return privateKeyFolder;
	}

	/**
	 * Gets the license.
	 */
	public byte[] getLicense ()
	{
		// Returns the stored array itself, so changes made through it alter this object.
		return license;
	}

	/**
	 * Gets a state indicating whether Android SafetyNet is enabled.
	 */
	public boolean getEnableSafetyNet ()
	{
		return enableSafetyNet;
	}
	
	/**
	 * Gets a value indicating if the device has SPI.
	 */
	public boolean isHasSpi ()
	{
		return hasSpi;
	}

	/**
	 * Gets the SPI name.
	 */
	public String getSpiName ()
	{
		return spiName;
	}

	/**
	 * Gets the SPI awake pin.
	 */
	public int getSpiAwakePin ()
	{
		return spiAwakePin;
	}
	
	/**
	 * Gets the SPI reset pin.
	 */
	public int getSpiResetPin ()
	{
		return spiResetPin;
	}

	/**
	 * Gets the SPI chip select pin.
	 */
	public int getSpiChipSelectPin ()
	{
		return spiChipSelectPin;
	}

	/**
	 * Gets the SPI flags.
	 */
	public int getSpiFlags ()
	{
		return spiFlags;
	}
	
	/**
	 * Gets a state indicating whether anti-spoofing is enabled.
	 */
	public boolean getEnableAntispoofing ()
	{
		return enableAntispoofing;
	}

	/**
	 * Gets a state indicating whether anti-latent is enabled.
	 */
	public boolean getEnableAntilatent ()
	{
		return enableAntilatent;
	}
	
	/**
	 * Gets the anti-spoofing threshold.
	 */
	public int getAntispoofingThreshold ()
	{
		return antispoofingThreshold;
	}

	/**
	 * Gets a value indicating if the device has UART.
	 */
	public boolean isHasUart ()
	{
		return hasUart;
	}

	/**
	 * Gets the UART port.
	 */
	public int getUartPort ()
	{
		return uartPort;
	}

	/**
	 * Gets a value indicating if the device has Bluetooth.
	 */
	public boolean isHasBluetooth ()
	{
		return hasBluetooth;
	}

	/**
	 * Gets the Bluetooth address.
	 */
	public byte[] getBluetoothAddress ()
	{
		// Never null and 17 bytes long when set by the constructor. An accepted address is the
		// caller's own array, not a copy.
		return bluetoothAddress;
	}
}
