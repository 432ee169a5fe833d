/*
 * Keeps the state every database model shares: a row version, an earlier id, and three status
 * flags marking a record as new, changed or deleted, all of which can pass through an Android
 * Parcel. Whenever a flag's value actually changes, its setter first clears the other two flags,
 * so after any setter call at most one flag is true. An instance read back from a Parcel keeps
 * whatever combination was written.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TheModel implements Parcelable {
	/**
	 * Parcelable needs this to unmarshal instances; it hands each Parcel to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<TheModel> CREATOR = new Parcelable.Creator<TheModel>() {
		public TheModel createFromParcel(Parcel in) {
			return new TheModel(in);
		}

		public TheModel[] newArray(int size) {
			return new TheModel[size];
		}

	};
	
	private boolean isNew;
	private boolean isChanged;
	private boolean isDeleted;
	private int oldId;
	private long _rowVer;

	public TheModel() {
		isNew = false;
		isChanged = false;
		isDeleted = false;
		oldId = 0;
	}

	public TheModel(Parcel in) {
		// The read order must match writeToParcel: three flag bytes, the row version, then the old id. The
		// fields are set directly, so the setters' clearing does not apply here.
		isNew = in.readByte() > 0;
		isChanged = in.readByte() > 0;
		isDeleted = in.readByte() > 0;
		_rowVer = in.readLong();
		oldId = in.readInt();

	}

	/**
	 * Used by the three flag setters, so that changing one flag resets the other two.
	 */
	private void setAllToFalse() {
		isNew = false;
		isChanged = false;
		isDeleted = false;
	}

	public int describeContents() {
		return 0;
	}

	public int getOldId() {
		return oldId;
	}

	public long getRowVer() {
		return _rowVer;
	}

	public boolean isChanged() {
		return isChanged;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * When the value changes, all flags are cleared first. With isNew true, setChanged(true)
	 * leaves only isChanged true, and a later setChanged(false) leaves all three false. Passing
	 * the current value changes nothing.
	 */
	public void setChanged(boolean isChanged) {
		if (isChanged != this.isChanged) {
			setAllToFalse();
		}
		this.isChanged = isChanged;
	}

	public void setDeleted(boolean isDeleted) {
		if (isDeleted != this.isDeleted) {
			setAllToFalse();
		}
		this.isDeleted = isDeleted;
	}

	public void setNew(boolean isNew) {
		if (isNew != this.isNew) {
			setAllToFalse();
		}
		this.isNew = isNew;
	}

	public void setOldId(int oldId) {
		this.oldId = oldId;
	}

	public void setRowVer(long rowVer) {
		this._rowVer = rowVer;
	}

	/**
	 * Each flag goes out as one byte, 1 or 0, followed by the row version and the old id.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte((byte) (isNew ? 1 : 0));
		out.writeByte((byte) (isChanged ? 1 : 0));
		out.writeByte((byte) (isDeleted ? 1 : 0));
		out.writeLong(_rowVer);
		out.writeInt(oldId);
	}

	/**
	 * Column and JSON key names shared by the model subclasses, whose own Fields classes extend
	 * this one and so inherit these names.
	 */
	public static class TheModelFields {
		public static final String ROWVER = "RowVer";
		public static final String IS_NEW = "isNew";
		public static final String IS_CHANGED = "isChanged";
		public static final String IS_DELETED = "isDeleted";
		public static final String OLD_ID = "oldId";		
	}

	

}
