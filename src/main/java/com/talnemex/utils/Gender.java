/*
 * Represents a gender as one of three int codes (not specified, male, female). A Gender is built
 * from a case-insensitive string, from a JSON value through the Gson deserializer, or from a
 * Parcel holding the code. equals and hashCode compare only the code, so the shared NOT_SPECIFIED
 * instance equals any other instance with code 0. The code also indexes a localized string array.
 */
package com.talnemex.utils;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.talnemex.baselib.R;
import com.talnemex.baselib.parcelables.BaseParcelable;

import java.lang.reflect.Type;

public final class Gender extends BaseParcelable {

	private static final int OTHER = 0;
	private static final int MALE = 1;
	private static final int FEMALE = 2;
	private static final String GENDER_NOT_SPECIFIED = "not specified";
	private static final String GENDER_MALE = "male";
	private static final String GENDER_FEMALE = "female";
	
	/**
	 * Returned by parse and getNotSpecified for every unrecognised input, so callers do not get a
	 * new instance each time.
	 */
	private static final Gender NOT_SPECIFIED = new Gender(OTHER);
	
	public static final JsonDeserializer<Gender> JSON_DESERIALIZER = new GenderJsonTypeAdapter();
	
	private final int mGenderCode;
	
	private Gender(int code) {
		mGenderCode = code;
	}
	
	private Gender (Parcel source) {
	    
	    mGenderCode = source.readInt();
	}
	
	public boolean isMale() {
		return mGenderCode == MALE;
	}
	
	public boolean isFemale() {
		return mGenderCode == FEMALE;
	}
	
	public boolean isValid() {
		return mGenderCode != OTHER;
	}
	
	public boolean isInvalid() {
		return mGenderCode == OTHER;
	}
	
	public int getCode() {
		return mGenderCode;
	}
	
	public String getGender() {
		String gender;
		if(mGenderCode == MALE) {
			gender = GENDER_MALE;
		} else if(mGenderCode == FEMALE) {
			gender = GENDER_FEMALE;
		} else {
			gender = GENDER_NOT_SPECIFIED;
		}
		return gender;
	}
	
	public String getGenderLocalized(Resources res) {
		String[] genders = res.getStringArray(R.array.preferences_gender_values);
		// The code indexes the array directly, so its entries must follow the codes: position 0
		// for not specified, 1 for male, 2 for female.
		return genders[mGenderCode];
	}
	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the code is written; the Parcel constructor reads it back, so the two must stay in
		// step.
		dest.writeInt(mGenderCode);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mGenderCode;
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Gender other = (Gender) obj;
		if (mGenderCode != other.mGenderCode)
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getGender();
	}
	
	public static final Gender getNotSpecified() {
		return NOT_SPECIFIED;
	}
	
	public static final Gender getFemale() {
		return new Gender(FEMALE);
	}
	
	public static final Gender getMale() {
		return new Gender(MALE);
	}
	
	public static final Gender parse(String gender) {
		if(!TextUtils.isEmpty(gender)) {
			// Input is lower-cased and trimmed first, so " Female " gives FEMALE (2), while "not
			// specified", null, empty or any other text gives NOT_SPECIFIED (0).
			final String s = gender.toLowerCase().trim();
			if(TextUtils.equals(GENDER_FEMALE, s))
				return new Gender(FEMALE);
			if(TextUtils.equals(GENDER_MALE, s))
				return new Gender(MALE);
		}
		return NOT_SPECIFIED;
	}
	
	public static class GenderJsonTypeAdapter implements JsonDeserializer<Gender> {

		/* (non-Javadoc)
		 * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement, java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
		 */
		@Override
		public Gender deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// The JSON value is read as a string and mapped by parse, so unknown values become
			// NOT_SPECIFIED rather than failing.
			return Gender.parse(json.getAsString());
		}
	}
	
	public final static Parcelable.Creator<Gender> CREATOR = new Parcelable.Creator<Gender>() {

		public Gender[] newArray(int size) {
			return new Gender[size];
		}

		public Gender createFromParcel(Parcel source) {
			return new Gender(source);
		}
		
	};
}
