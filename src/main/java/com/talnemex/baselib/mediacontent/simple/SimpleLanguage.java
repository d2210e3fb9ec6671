/*
 * Plain language known only by its two-letter code, with a display name taken from Java locale
 * data and Parcel support.
 */
package com.talnemex.baselib.mediacontent.simple;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.talnemex.baselib.mediacontent.Language;
import com.talnemex.baselib.parcelables.BaseParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SimpleLanguage extends BaseParcelable implements Language {
	public static final Parcelable.Creator<SimpleLanguage> CREATOR = new SimpleLanguageCreator();

	public static final SimpleLanguage EMPTY = new SimpleLanguage();

	/**
	 * Ready-made lists, filled once in the static block below and shared by every caller.
	 */
	public static final List<Language> RU = new ArrayList<>();
	public static final List<Language> RU_EN = new ArrayList<>();
	static{
		RU.add(new SimpleLanguage("ru"));
		RU_EN.add(new SimpleLanguage("ru"));
		RU_EN.add(new SimpleLanguage("en"));
	}

	public String iso2;

	protected SimpleLanguage(Parcel in) {
		// Only the code travels through the Parcel.
		iso2 = in.readString();
	}

	private SimpleLanguage(){}

	public SimpleLanguage(String iso2){
		this.iso2 = iso2;
	}

	@Override
	public String getName() {
		// The name is given in the device's default locale: with an English default, the code "ru"
		// gives "Russian".
		return new Locale(getIso2()).getDisplayLanguage(Locale.getDefault());
	}

	@NonNull
	@Override
	public String getIso2() {
		return iso2 != null ? iso2 : "";
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(iso2);
	}
}
