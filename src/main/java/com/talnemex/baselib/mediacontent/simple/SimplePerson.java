/*
 * Plain person with an id and a full name, null-safe getters, no images and Parcel support.
 * CastMember.Builder makes one for each role it adds.
 */
package com.talnemex.baselib.mediacontent.simple;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.talnemex.baselib.mediacontent.ImageMap;
import com.talnemex.baselib.mediacontent.Person;
import com.talnemex.baselib.parcelables.BaseParcelable;

public class SimplePerson extends BaseParcelable implements Person{
    public static final Parcelable.Creator<SimplePerson> CREATOR = new SimplePersonCreator();

    /**
     * The fields stay null, and the getters return empty strings for them.
     */
    public static final SimplePerson EMPTY = new SimplePerson();

    public String id;

    public String fullname;

    public SimplePerson(String fullname){
        // A person created with only a name gets an empty id.
        this(fullname,"");
    }

    public SimplePerson(String fullname,String id) {
        this.fullname = fullname;
        this.id = id;
    }

    protected SimplePerson(Parcel in) {
        // Reads id, then full name, the same order writeToParcel writes.
        id = in.readString();
        fullname = in.readString();
    }

	private SimplePerson(){}

	@NonNull
    @Override
    public String getId() {
        return id != null ? id : "";
    }

    @NonNull
    @Override
    public String getFullName() {
        return fullname != null ? fullname : "";
    }

    @Override
    public ImageMap getImages() {
        // Always null, because no images are held.
        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(fullname);
    }
}
