/*
 * Carries the file facts, upload state and metadata of a pending upload between components.
 * createFileData fills in the name, path and size from a File, and the caller then adds the key.
 * writeToParcel and the Parcel constructor move the seven fields in a fixed order, with
 * PhotoUploadData nested as its own Parcelable.
 */
package com.eltarix.pudding.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One photo waiting for upload, as stored in T_FILE_UPLOAD (FILE_KEY, FILE_SIZE, FILE_NAME,
 * FILE_PATH, UPLOAD_MODE and the TAG_ columns held by uploadData). It travels in Intents and
 * through the upload service's binder as a Parcelable.
 */
public class FileData implements Parcelable {

	/**
	 * Rebuilds instances through the Parcel constructor below.
	 */
	public static final Parcelable.Creator<FileData> CREATOR = new Parcelable.Creator<FileData>() {
		public FileData createFromParcel(Parcel in) {
			return new FileData(in);
		}

		public FileData[] newArray(int size) {
			return new FileData[size];
		}
	};

	private long fileKey = 0;
	private long size = 0;
	private String displayName = null;
	private String path = null;
	/**
	 * One of the UploadMode values; MODE_NONE until the service takes the file.
	 */
	private int mode = UploadMode.MODE_NONE;
	/**
	 * Upload progress in percent.
	 */
	private int progress = 0;
	private PhotoUploadData uploadData = null;

	/**
	 * Used by createFileData; a new instance has key 0, a null name and path, MODE_NONE and
	 * progress 0.
	 */
	public FileData() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public FileData(Parcel in) {
		this.fileKey = in.readLong();
		this.size = in.readLong();
		this.displayName = in.readString();
		this.path = in.readString();
		this.mode = in.readInt();
		this.progress = in.readInt();
		// The class loader lets the nested PhotoUploadData be found; a null written by
		// writeToParcel is read back as null.
		this.uploadData = in.readParcelable(PhotoUploadData.class.getClassLoader());
	}

	/**
	 * A FileData for the given file: its name, path and length, with the given metadata (may be
	 * null). The caller sets the file key.
	 */
	public static FileData createFileData(File file, PhotoUploadData uploadData) {
		FileData data = new FileData();
		// For example "/x/a.jpg" gives the name "a.jpg" and keeps that path unchanged.
		data.setDisplayName(file.getName());
		data.setPath(file.getPath());
		// File.length gives 0 for a file that does not exist, so a missing file yields size 0
		// rather than an error.
		data.setSize(file.length());
		data.setUploadData(uploadData);
		return data;
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor field for field, so a new field has to be
		// added at the same place in both.
		dest.writeLong(this.fileKey);
		dest.writeLong(this.size);
		dest.writeString(this.displayName);
		dest.writeString(this.path);
		dest.writeInt(this.mode);
		dest.writeInt(this.progress);
		// flags are passed on to the nested object's own writeToParcel.
		dest.writeParcelable(this.uploadData, flags);
	}

	public long getFileKey() {
		return fileKey;
	}

	public void setFileKey(long fileKey) {
		this.fileKey = fileKey;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public PhotoUploadData getUploadData() {
		return uploadData;
	}

	public void setUploadData(PhotoUploadData uploadData) {
		this.uploadData = uploadData;
	}
}
