package com.jalvarel.uidai;

/**
 * Full address data (UIDAI Pfa element).
 */
public final class NBUidaiPersonalFullAddress
{
	private String matchStrategy;
	private String address;
	private String matchAddressPercentage;
	private String localAddress;
	private String matchLocalAddressPercentage;

	/**
	 * Constructor.
	 */
	public NBUidaiPersonalFullAddress (String matchStrategy, String address, String matchAddressPercentage, String localAddress, String matchLocalAddressPercentage)
	{
		this.matchStrategy = matchStrategy;
		this.address = address;
		this.matchAddressPercentage = matchAddressPercentage;
		this.localAddress = localAddress;
		this.matchLocalAddressPercentage = matchLocalAddressPercentage;
	}

	/**
	 * Gets the match strategy.
	 */
	public String getMatchStrategy ()
	{
		return matchStrategy;
	}

	/**
	 * Gets the address.
	 */
	public String getAddress ()
	{
		return address;
	}

	/**
	 * Gets the match address percentage.
	 */
	public String getMatchAddressPercentage ()
	{
		return matchAddressPercentage;
	}

	/**
	 * Gets the local address.
	 */
	public String getLocalAddress ()
	{
		return localAddress;
	}

	/**
	 * Gets the match local address percentage.
	 */
	public String getMatchLocalAddressPercentage ()
	{
		return matchLocalAddressPercentage;
	}
}
