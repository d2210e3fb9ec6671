/*
 * Holds one discovered DIAL server. The address, port and description location come from a
 * discovery advertisement, and the apps URL and device details are filled in later through
 * setters. It travels between Android components as a Parcelable, writing and reading its eight
 * fields in one fixed order, with the address as a serialized object.
 */
package com.talnemex.libdial.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnemex.tv.market.items.BaseItem;
import com.talnemex.libdial.discovering.BroadcastAdvertisement;

import java.net.InetAddress;

public class DialServer extends BaseItem {
	public static final Parcelable.Creator<DialServer> CREATOR = new Parcelable.Creator<DialServer>() {
		public DialServer createFromParcel(Parcel in) {
			return new DialServer(in);
		}
		public DialServer[] newArray(int size) {
			return new DialServer[size];
		}
	};

	public static final String APP_SLASH = "/";
	private InetAddress ipAddress;
	private int port;
	private String appsUrl;
	private String friendlyName;
	private String uuid;
	private String manufacturer;
	private String modelName;
	private String location;

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
	 * must change both methods together.
	 */
	private DialServer(Parcel source) {
		this.ipAddress = (InetAddress) source.readSerializable();
		this.port = source.readInt();
		this.appsUrl = source.readString();
		this.friendlyName = source.readString();
		this.uuid = source.readString();
		this.manufacturer = source.readString();
		this.modelName = source.readString();
		this.location = source.readString();
	}

	/**
	 * Only the address, port and location come from the advertisement. The apps URL, name, uuid,
	 * manufacturer and model stay null until their setters run.
	 */
	public DialServer(BroadcastAdvertisement advertisement) {
		ipAddress = advertisement.getIpAddress();
		port = advertisement.getPort();
		location = advertisement.getLocation();
	}

	public InetAddress getIpAddress() {
		return ipAddress;
	}

	public int getPort() {
		return port;
	}

	public String getAppsUrl() {
		return appsUrl;
	}

	public String getAppUrl(String appId) {
		if (appsUrl.endsWith(APP_SLASH)) {
			return appsUrl + appId;
		}
		return appsUrl + APP_SLASH + appId;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getId() {
		return uuid;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModelName() {
		return modelName;
	}

	public String getLocation() {
		return location;
	}

	public void setAppsUrl(String appsUrl) {
		this.appsUrl = appsUrl;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeSerializable(this.ipAddress);
		parcel.writeInt(this.port);
		parcel.writeString(this.appsUrl);
		parcel.writeString(this.friendlyName);
		parcel.writeString(this.uuid);
		parcel.writeString(this.manufacturer);
		parcel.writeString(this.modelName);
		parcel.writeString(this.location);
	}
}
