/*
 * Holds a user's profile and account identifiers; copyFrom merges another instance's values into
 * this one, field by field.
 */
package com.callalin.core.session.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXToyUserInfo
		extends NXClassInfo {
	public int memType;
	public String memID;
	@Deprecated
	public long npsn;
	public String gpgId;
	public String agcId;

	public String guid;
	public String subID;
	public String pictureUrl;

	public String name;

	public int age_range_max;
	public int age_range_min;
	public String firstName;
	public String middleName;
	public String lastName;

	public String email;
	public int gender;
	public String birthDay;

	public String gcid;
	public String thirdPartyToken;
	public String fbBizToken;
	public String signUpCountry;

	/**
	 * Primitive fields are always overwritten, even with zero. The String fields other than guid
	 * are overwritten only when target's value is non-null, so a null in target keeps this
	 * object's current value. For example, if this.email is set and target.email is null, email
	 * stays as it was while gender still takes target's value. Non-null strings are copied with
	 * new String, which gives a distinct object with the same characters.
	 */
	public void copyFrom(NXToyUserInfo target) {
		this.memType = target.memType;
		this.npsn = target.npsn;
		// Unlike the strings below, guid has no null check, so a null guid in target clears this
		// one.
		this.guid = target.guid;
		if (target.subID != null) {
			this.subID = new String(target.subID);
		}
		if (target.pictureUrl != null) {
			this.pictureUrl = new String(target.pictureUrl);
		}
		if (target.name != null) {
			this.name = new String(target.name);
		}

		if (target.memID != null) {
			this.memID = new String(target.memID);
		}

		this.age_range_max = target.age_range_max;
		this.age_range_min = target.age_range_min;

		if (target.email != null) {
			this.email = new String(target.email);
		}
		this.gender = target.gender;

		if (target.birthDay != null) {
			this.birthDay = new String(target.birthDay);
		}

		if (target.firstName != null) {
			this.firstName = new String(target.firstName);
		}

		if (target.middleName != null) {
			this.middleName = new String(target.middleName);
		}

		if (target.lastName != null) {
			this.lastName = new String(target.lastName);
		}

		if (target.gcid != null) {
			this.gcid = new String(target.gcid);
		}

		if (target.gpgId != null) {
			this.gpgId = new String(target.gpgId);
		}

		if (target.agcId != null) {
			this.agcId = new String(target.agcId);
		}

		if (target.thirdPartyToken != null) {
			this.thirdPartyToken = new String(target.thirdPartyToken);
		}

		if (target.fbBizToken != null) {
			this.fbBizToken = new String(target.fbBizToken);
		}

		if (target.signUpCountry != null) {
			this.signUpCountry = new String(target.signUpCountry);
		}
	}
}
