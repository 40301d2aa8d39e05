package com.jalvarel.uidai;

/**
 * Personal identity data (UIDAI Pi element).
 */
public final class NBUidaiPersonalInformation
{
	private String matchingStrategy;
	private String name;
	private String matchNamePercentage;
	private String localName;
	private String matchLocalNamePercentage;
	private String gender;
	private String dob;
	private String dobt;
	private String age;
	private String phone;
	private String email;

	/**
	 * Constructor.
	 */
	public NBUidaiPersonalInformation (String matchingStrategy, String name, String matchNamePercentage, String localName, String matchLocalNamePercentage, String gender, String dob, String dobt, String age, String phone, String email)
	{
		this.matchingStrategy = matchingStrategy;
		this.name = name;
		this.matchNamePercentage = matchNamePercentage;
		this.localName = localName;
		this.matchLocalNamePercentage = matchLocalNamePercentage;
		this.gender = gender;
		this.dob = dob;
		this.dobt = dobt;
		this.age = age;
		this.phone = phone;
		this.email = email;
	}

	/**
	 * Gets the matching strategy.
	 */
	public String getMatchingStrategy ()
	{
		return matchingStrategy;
	}

	/**
	 * Gets the name.
	 */
	public String getName ()
	{
		return name;
	}

	/**
	 * Gets the match name percentage.
	 */
	public String getMatchNamePercentage ()
	{
		return matchNamePercentage;
	}

	/**
	 * Gets the local name.
	 */
	public String getLocalName ()
	{
		return localName;
	}

	/**
	 * Gets the match local name percentage.
	 */
	public String getMatchLocalNamePercentage ()
	{
		return matchLocalNamePercentage;
	}

	/**
	 * Gets the gender.
	 */
	public String getGender ()
	{
		return gender;
	}

	/**
	 * Gets the dob.
	 */
	public String getDob ()
	{
		return dob;
	}

	/**
	 * Gets the dobt.
	 */
	public String getDobt ()
	{
		return dobt;
	}

	/**
	 * Gets the age.
	 */
	public String getAge ()
	{
		return age;
	}

	/**
	 * Gets the phone.
	 */
	public String getPhone ()
	{
		return phone;
	}

	/**
	 * Gets the email.
	 */
	public String getEmail ()
	{
		return email;
	}
}
