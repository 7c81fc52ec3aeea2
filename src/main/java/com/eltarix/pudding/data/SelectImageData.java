/*
 * Carries one picked image between screens by Parcel. The public constructor records only the
 * rotation and file path; the editor later sets the cell size (rect), the image size, the left and
 * top offsets and the sampling through the setters. writeToParcel and the private Parcel
 * constructor copy all nine fields in one fixed order, and CREATOR is what Android calls to
 * rebuild an instance.
 */
package com.eltarix.pudding.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked gallery image and, once the multi layout editor has placed it, its cell and bitmap
 * sizes, offsets and sampling. Passed between the picker, editor and filter screens in a
 * Parcelable list.
 */
public class SelectImageData implements Parcelable {

	/**
	 * Rebuilds instances through the Parcel constructor below.
	 */
	public static final Parcelable.Creator<SelectImageData> CREATOR = new Parcelable.Creator<SelectImageData>() {
		public SelectImageData createFromParcel(Parcel in) {
			return new SelectImageData(in);
		}

		public SelectImageData[] newArray(int size) {
			return new SelectImageData[size];
		}
	};

	private int rotate = 0;
	private String path = null;
	private int rectWidth = 0;
	private int rectHeight = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int leftImagePosition = 0;
	private int topImagePosition = 0;
	private int sampling = 0;

	/**
	 * Sets only rotate and path. Every layout field stays 0 until the editor fills it, so an image
	 * that was never placed parcels with a zero cell size, zero offsets and zero sampling.
	 */
	public SelectImageData(int rotate, String path) {
		this.rotate = rotate;
		this.path = path;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private SelectImageData(Parcel in) {
		this.rotate = in.readInt();
		this.path = in.readString();
		this.rectWidth = in.readInt();
		this.rectHeight = in.readInt();
		this.imageWidth = in.readInt();
		this.imageHeight = in.readInt();
		this.leftImagePosition = in.readInt();
		this.topImagePosition = in.readInt();
		this.sampling = in.readInt();
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor field for field. A
		// new field has to go in at the same place in both methods, or every later value is read
		// into the wrong field.
		dest.writeInt(this.rotate);
		// writeString accepts null, so a null path survives the round trip as null.
		dest.writeString(this.path);
		dest.writeInt(this.rectWidth);
		dest.writeInt(this.rectHeight);
		dest.writeInt(this.imageWidth);
		dest.writeInt(this.imageHeight);
		dest.writeInt(this.leftImagePosition);
		dest.writeInt(this.topImagePosition);
		dest.writeInt(this.sampling);
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getRectWidth() {
		return rectWidth;
	}

	public void setRectWidth(int rectWidth) {
		this.rectWidth = rectWidth;
	}

	public int getRectHeight() {
		return rectHeight;
	}

	public void setRectHeight(int rectHeight) {
		this.rectHeight = rectHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getLeftImagePosition() {
		return leftImagePosition;
	}

	public void setLeftImagePosition(int leftImagePosition) {
		this.leftImagePosition = leftImagePosition;
	}

	public int getTopImagePosition() {
		return topImagePosition;
	}

	public void setTopImagePosition(int topImagePosition) {
		this.topImagePosition = topImagePosition;
	}

	public int getSampling() {
		return sampling;
	}

	public void setSampling(int sampling) {
		this.sampling = sampling;
	}
}
