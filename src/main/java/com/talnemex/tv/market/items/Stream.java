/*
 * Immutable description of one playable stream variant: protocol, codecs, bitrate, quality and its
 * link. It is written to and read from a Parcel field by field in a fixed order. equals and
 * hashCode cover all six fields and handle null strings.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Stream implements Parcelable {

    public static final int TYPE = ItemsConsts.STREAM;

    public final String mProtocol;
    public final String mVideoCodec;
    public final String mAudioCodec;
    public final int mBitrate;
    public final int mQuality;
    public final String mHref;
    
    public Stream(String protocol, String videoCodec, String audioCodec, int bitrate, int quality, String href) {
        mProtocol = protocol;
        mVideoCodec = videoCodec;
        mAudioCodec = audioCodec;
        mBitrate = bitrate;
        mQuality = quality;
        mHref = href;
    }

    /**
     * The order is three strings, two ints, then href; it must stay in step with writeToParcel or
     * values land in the wrong fields.
     */
    private Stream(Parcel parcel) {
        mProtocol = parcel.readString();
        mVideoCodec = parcel.readString();
        mAudioCodec = parcel.readString();
        mBitrate = parcel.readInt();
        mQuality = parcel.readInt();
        mHref = parcel.readString();
    }

    // ================================ Parcelable Interface Methods ================================

    @Override
    public int describeContents() {
        return TYPE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProtocol);
        dest.writeString(mVideoCodec);
        dest.writeString(mAudioCodec);
        dest.writeInt(mBitrate);
        dest.writeInt(mQuality);
        dest.writeString(mHref);
    }

    public static final Parcelable.Creator<Stream> CREATOR = new Parcelable.Creator<Stream>() {
        @Override
        public Stream[] newArray(int size) {
            return new Stream[size];
        }
 
        @Override
        public Stream createFromParcel(Parcel source) {
            return new Stream(source);
        }
    };

    // ================================ Common methods: hashCode, equals and toString ================================

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof Stream) {
            Stream myType = (Stream) o;
            // The int comparisons come first, so a differing bitrate or quality returns before any
            // string compare; TextUtils.equals lets two null strings match.
            return mBitrate == myType.mBitrate
                    && mQuality == myType.mQuality
                    && TextUtils.equals(mProtocol, myType.mProtocol)
                    && TextUtils.equals(mVideoCodec, myType.mVideoCodec)
                    && TextUtils.equals(mAudioCodec, myType.mAudioCodec)
                    && TextUtils.equals(mHref, myType.mHref);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mixes the ints first, then the strings in the same order equals checks them; a null
        // string contributes 0, consistent with TextUtils.equals treating nulls as equal.
        int hash = 17;
        hash = 31*hash + mBitrate;
        hash = 31*hash + mQuality;
        hash = 31*hash + (mProtocol == null ? 0 : mProtocol.hashCode());
        hash = 31*hash + (mVideoCodec == null ? 0 : mVideoCodec.hashCode());
        hash = 31*hash + (mAudioCodec == null ? 0 : mAudioCodec.hashCode());
        hash = 31*hash + (mHref == null ? 0 : mHref.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Prints the runtime class name followed by each field.
        result.append( this.getClass().getName() );
        result.append( "[mBitrate=" ).append( mBitrate );
        result.append("; mQuality=").append(mQuality);
        result.append("; mProtocol=").append(mProtocol);
        result.append("; mVideoCodec=").append(mVideoCodec);
        result.append("; mAudioCodec=").append(mAudioCodec);
        result.append("; mHref=").append(mHref);
        result.append("]");
        return result.toString();
    }
}
