/*
 * Carries a request parameter's name and value through a Parcel, so that it can travel in a
 * Bundle.
 */
package com.talnemex.utils.http;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.message.BasicNameValuePair;

/**
 * A request parameter (name and value) that can travel in a Bundle.
 */
public class ParcNVPair extends BasicNameValuePair implements Parcelable {

    public ParcNVPair(String name, String value) {
        super(name, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name goes first, and createFromParcel reads in the same order.
        dest.writeString(getName());
        dest.writeString(getValue());
    }

    public static final Parcelable.Creator<ParcNVPair> CREATOR = new Parcelable.Creator<ParcNVPair>() {
        @Override
        public ParcNVPair createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first read is the name and the second
            // is the value, as writeToParcel wrote them.
            return new ParcNVPair(source.readString(), source.readString());
        }

        @Override
        public ParcNVPair[] newArray(int size) {
            return new ParcNVPair[size];
        }
    };
}
