/*
 * Holds an error code and message that print as "Error code: message" and can be passed between
 * Android components as a Parcelable.
 */
package network;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.util.Helpers;

public class ErrorInfo implements Parcelable {
	final public int code;
	final public String message;

	public ErrorInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return Helpers.newBuilderOf("Error ").append(code).append(": ").append(message).toString();
	}

	/**
	 * Reads the int code and then the string message, the same order writeToParcel writes them;
	 * changing one order without the other corrupts the restored object.
	 */
	public ErrorInfo(Parcel in) {
		code = in.readInt();
		message = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(message);
	}

	public static final Parcelable.Creator<ErrorInfo> CREATOR = new Parcelable.Creator<ErrorInfo>() {
		public ErrorInfo createFromParcel(Parcel in) {
			return new ErrorInfo(in);
		}

		public ErrorInfo[] newArray(int size) {
			return new ErrorInfo[size];
		}
	};
}
