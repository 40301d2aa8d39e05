package com.jalvarel.uidai;

/**
 * Personal address data (UIDAI Pa element).
 */
public final class NBUidaiPersonalAddress
{
	private String matchStrategy;
	private String careOf;
	private String house;
	private String street;
	private String landmark;
	private String locality;
	private String city;
	private String poName;
	private String subDistrict;
	private String district;
	private String state;
	private String pinCode;
	private String country;

	/**
	 * Constructor.
	 */
	public NBUidaiPersonalAddress (String matchStrategy, String careOf, String house, String street, String landmark, String locality, String city, String poName, String subDistrict, String district, String state, String pinCode, String country)
	{
		this.matchStrategy = matchStrategy;
		this.careOf = careOf;
		this.house = house;
		this.street = street;
		this.landmark = landmark;
		this.locality = locality;
		this.city = city;
		this.poName = poName;
		this.subDistrict = subDistrict;
		this.district = district;
		this.state = state;
		this.pinCode = pinCode;
		this.country = country;
	}

	/**
	 * Gets the match strategy.
	 */
	public String getMatchStrategy ()
	{
		return matchStrategy;
	}

	/**
	 * Gets the care of.
	 */
	public String getCareOf ()
	{
		return careOf;
	}

	/**
	 * Gets the house.
	 */
	public String getHouse ()
	{
		return house;
	}

	/**
	 * Gets the street.
	 */
	public String getStreet ()
	{
		return street;
	}

	/**
	 * Gets the landmark.
	 */
	public String getLandmark ()
	{
		return landmark;
	}

	/**
	 * Gets the locality.
	 */
	public String getLocality ()
	{
		return locality;
	}

	/**
	 * Gets the city.
	 */
	public String getCity ()
	{
		return city;
	}

	/**
	 * Gets the po name.
	 */
	public String getPoName ()
	{
		return poName;
	}

	/**
	 * Gets the sub district.
	 */
	public String getSubDistrict ()
	{
		return subDistrict;
	}

	/**
	 * Gets the district.
	 */
	public String getDistrict ()
	{
		return district;
	}

	/**
	 * Gets the state.
	 */
	public String getState ()
	{
		return state;
	}

	/**
	 * Gets the pin code.
	 */
	public String getPinCode ()
	{
		return pinCode;
	}

	/**
	 * Gets the country.
	 */
	public String getCountry ()
	{
		return country;
	}
}
