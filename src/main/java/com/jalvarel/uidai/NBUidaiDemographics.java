package com.jalvarel.uidai;

/**
 * Demographic data attached to a capture request.
 */
public final class NBUidaiDemographics
{
	private String language;
	private NBUidaiPersonalInformation pi;
	private NBUidaiPersonalAddress pa;
	private NBUidaiPersonalFullAddress pfa;

	/**
	 * Constructor.
	 */
	public NBUidaiDemographics (String language, NBUidaiPersonalInformation pi, NBUidaiPersonalAddress pa, NBUidaiPersonalFullAddress pfa)
	{
		this.language = language;
		this.pi = pi;
		this.pa = pa;
		this.pfa = pfa;
	}

	/**
	 * Gets the language.
	 */
	public String getLanguage ()
	{
		return language;
	}

	/**
	 * Gets the pi.
	 */
	public NBUidaiPersonalInformation getPi ()
	{
		return pi;
	}

	/**
	 * Gets the pa.
	 */
	public NBUidaiPersonalAddress getPa ()
	{
		return pa;
	}

	/**
	 * Gets the pfa.
	 */
	public NBUidaiPersonalFullAddress getPfa ()
	{
		return pfa;
	}
}
