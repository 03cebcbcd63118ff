package com.obriren.android.sdk.provider;

/**
 * Demography data of the user, sent with the ad request for better targeting; -1 when unknown.
 */
public interface DemographyDataProvider {
	/**
	 * Coded as an int like every value here; return -1, not a guess, when the user's gender is
	 * unknown.
	 */
	public int getGender();

	public int getAge();

	public int getHouseholdSize();

	public int getInfants();

	public int getSchoolChildren();

	public int getYoungAdults();

	public int getMainIncomeEarnerInHousehold();

	public int getResponsibleForHousehold();

	public int getLevelOfEducation();

	public int getEmploymentStatus();

	public int getPersonalIncome();

	public int getHouseholdIncome();
}
