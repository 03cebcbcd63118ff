package com.obriren.android.sdk.provider;

import java.util.HashMap;

/**
 * Demography data provider used when none is set: every value is unknown (-1).
 * Custom parameters put into customParams are sent with the ad request as they are.
 */
public class DemographyDefaultDataProvider implements DemographyDataProvider {

	public HashMap<String, String> customParams = new HashMap<String, String>();

	public int getGender() {
		return -1;
	}

	public int getAge() {
		return -1;
	}

	public int getHouseholdSize() {
		return -1;
	}

	public int getInfants() {
		return -1;
	}

	public int getSchoolChildren() {
		return -1;
	}

	public int getYoungAdults() {
		return -1;
	}

	public int getMainIncomeEarnerInHousehold() {
		return -1;
	}

	public int getResponsibleForHousehold() {
		return -1;
	}

	public int getLevelOfEducation() {
		return -1;
	}

	public int getEmploymentStatus() {
		return -1;
	}

	public int getPersonalIncome() {
		return -1;
	}

	public int getHouseholdIncome() {
		return -1;
	}
}
