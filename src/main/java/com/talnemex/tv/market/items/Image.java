/*
 * Holds an image url with its pixel width and can pick, from a list, the image whose width best
 * suits a target. It implements Parcelable directly rather than extending BaseItem, and it offers
 * a comparator that orders images by width.
 */
package com.talnemex.tv.market.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Comparator;
import java.util.List;

public class Image implements Parcelable {
	public static final int   TYPE            = ItemsConsts.IMAGE;

	public final String       mUrl;
	public final int          mWidth;


	public Image (String url, int width) {
		mUrl = url;
		mWidth = width;
	}
	
	protected Image (Parcel parcel) {
		mUrl = parcel.readString();
		mWidth = parcel.readInt();
	}


	@Override
	public int describeContents () {
		return TYPE;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeString(mUrl);
		dest.writeInt(mWidth);
	}
	

	@Override
	public boolean equals (Object o) {
		boolean isEquals = this == o;
		if (!isEquals && ( o instanceof Image )) {
			Image act = (Image)o;
			isEquals = (mWidth == act.mWidth);
			isEquals = isEquals && TextUtils.equals(mUrl, act.mUrl);
		}
		return isEquals;
	}
	

	/**
	 * Accepts a null mUrl, as equals does.
	 */
	@Override
	public int hashCode () {
		// Expands to 31 * urlHash + 16337 + width, since 527 * 31 = 16337; a null url with width
		// 100 gives 16437.
		return 31 *((mUrl == null ? 0 : mUrl.hashCode()) + 527)
				+ mWidth;
	}
	

	@Override
	public String toString () {
		return getClass().getName() + "[Url=" + mUrl + ";Width=" + mWidth + "]";
	}
	
	/*
	 * Helper method for image list: picks the image closest to the target width,
	 * penalizing images narrower than the target
	 */
	public static Image getBestImage (List<? extends Image> images, int targetWidth) {
		Image outImage = null;
		int bestScore = 100000;
		
		if (images != null) {
			for (Image im : images) {
				// Images narrower than the target cost three times their width gap: for a target
				// of 640, width 600 scores 120 and width 720 scores 80, so 720 wins.
				final int 
				   have  = im.mWidth,
				   score = ( Math.abs(have - targetWidth) * ( have < targetWidth ? 3 : 1 ) );
				// The first image is always taken, whatever its score; a later image replaces it
				// only with a strictly lower score, so ties keep the earlier image.
				if (   outImage == null
					|| score < bestScore    ) {
					outImage = im;
					bestScore = score;
				}
			}
		}
		// A null or empty list yields a placeholder with an empty url and width 0, never null.
		if (outImage == null) {
			outImage = new Image( new String(), 0);
		}
		return outImage;
	}


   private static class ComparatorWidth implements Comparator<Image> {
      @Override
      public int compare(Image lhs, Image rhs) {
         return lhs.mWidth - rhs.mWidth;
      }
   }
   
   public static final Comparator<Image> COMPARATOR_WIDTH = new ComparatorWidth();


   public static final Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
      @Override
      public Image[] newArray(int size) {
         return new Image[size];
      }

      @Override
      public Image createFromParcel(Parcel source) {
         return new Image(source);
      }
   };
}
