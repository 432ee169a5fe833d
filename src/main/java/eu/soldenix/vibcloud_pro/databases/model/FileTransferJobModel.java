/*
 * Holds one file transfer job: an account id, a boolean direction, an optional table name and row
 * id, an optional remote UUID, a local file path, and the fileSize, chunkSize and filePointer
 * values. It can be filled from a database Cursor row, whose column names come from the nested
 * Fields class, or passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. getProjection gives the column list
 * the Cursor constructor expects.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.util.AppTools;

public class FileTransferJobModel implements Parcelable {

    private int fileTransferJobID;
    private int accountsID;
    private boolean direction;
    private String tableName;
    private Integer rowID;
    private UUID remoteID;
    private String filePath;
    private long fileSize;
    private int chunkSize;
    private long filePointer;

    /**
     * Required by the Parcelable contract; the framework calls createFromParcel to rebuild a job
     * from a Parcel.
     */
    public static final Creator<FileTransferJobModel> CREATOR = new Creator<FileTransferJobModel>() {
        @Override
        public FileTransferJobModel createFromParcel(Parcel source) {
            return new FileTransferJobModel(source);
        }

        @Override
        public FileTransferJobModel[] newArray(int size) {
            return new FileTransferJobModel[size];
        }
    };

    public FileTransferJobModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value.
     */
    public FileTransferJobModel(Parcel source) {
        fileTransferJobID = source.readInt();
        accountsID = source.readInt();
        direction = source.readByte() == 1;
        // The AppTools nullable read helpers must be paired with the matching write helpers used
        // in writeToParcel.
        tableName = AppTools.readNullableString(source);
        rowID = AppTools.readNullableInt(source);
        // A presence byte of 1 means a serialized UUID follows; any other value means none was
        // written.
        remoteID =  (source.readByte() == 1) ? (UUID) source.readSerializable() : null;
        filePath = AppTools.readNullableString(source);
        fileSize = source.readLong();
        chunkSize = source.readInt();
        filePointer = source.readLong();
    }

    /**
     * Looks up each column by name on every read. Table name, row id, remote id and file path may
     * be NULL and then become null; the other columns are read directly.
     */
    public FileTransferJobModel(Cursor cursor) {
        fileTransferJobID = cursor.getInt(cursor.getColumnIndex(Fields.FileTransferJobID));
        accountsID = cursor.getInt(cursor.getColumnIndex(Fields.AccountsID));
        // Direction is stored as an integer and is true for any value above zero.
        direction = cursor.getInt(cursor.getColumnIndex(Fields.Direction)) > 0;
        if (cursor.isNull(cursor.getColumnIndex(Fields.TableName))){
            tableName = null;
        }
        else {
            tableName = cursor.getString(cursor.getColumnIndex(Fields.TableName));
        }
        if (cursor.isNull(cursor.getColumnIndex(Fields.RowID))){
            rowID = null;
        }
        else {
            rowID = cursor.getInt(cursor.getColumnIndex(Fields.RowID));
        }
        if (cursor.isNull(cursor.getColumnIndex(Fields.RemoteID))){
            remoteID = null;
        }
        else {
            // The remote id is stored as text. A string that is not a valid UUID makes
            // UUID.fromString throw IllegalArgumentException, and this constructor does not catch
            // it.
            remoteID = UUID.fromString(cursor.getString(cursor.getColumnIndex(Fields.RemoteID)));
        }
        if (cursor.isNull(cursor.getColumnIndex(Fields.FilePath))){
            filePath = null;
        }
        else {
            filePath = cursor.getString(cursor.getColumnIndex(Fields.FilePath));
        }
        fileSize = cursor.getLong(cursor.getColumnIndex(Fields.FileSize));
        chunkSize = cursor.getInt(cursor.getColumnIndex(Fields.ChunkSize));
        filePointer = cursor.getLong(cursor.getColumnIndex(Fields.FilePointer));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    public int getAccountsID() {
        return accountsID;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public boolean getDirection() {
        return direction;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFilePointer() {
        return filePointer;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getFileTransferJobID() {
        return fileTransferJobID;
    }

    /**
     * Uses getDeclaredFields, so only the ten constants declared in Fields are considered, and
     * each non-empty String value becomes a column name. A field that cannot be read is logged
     * through AppTools and skipped.
     */
    public String[] getProjection() {
        new Fields();
        List<String> list = new ArrayList<String>();
        for (Field field : Fields.class.getDeclaredFields()) {
            try {
                if (field.getType().isAssignableFrom(String.class)) {
                    String prop = (String) field.get(null);
                    if (prop != null && !prop.isEmpty())
                        list.add(prop);
                }
            } catch (Exception e) {
                AppTools.logError(e);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public UUID getRemoteID() {
        return remoteID;
    }

    public Integer getRowID() {
        return rowID;
    }

    public String getTableName() {
        return tableName;
    }

    public void setAccountsID(int accountsID) {
        this.accountsID = accountsID;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilePointer(long filePointer) {
        this.filePointer = filePointer;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileTransferJobID(int fileTransferJobID) {
        this.fileTransferJobID = fileTransferJobID;
    }

    public void setRemoteID(UUID remoteID) {
        this.remoteID = remoteID;
    }

    public void setRowID(Integer rowID) {
        this.rowID = rowID;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileTransferJobID);
        dest.writeInt(accountsID);
        // The boolean is written as a byte, 1 for true and 0 for false, and the Parcel constructor
        // compares it with 1.
        dest.writeByte((byte) (direction ? 1 : 0));
        AppTools.writeNullableString(dest, tableName);
        AppTools.writeNullableInt(dest, rowID);
        // The presence byte before the UUID lets the reader tell null apart from a value.
        dest.writeByte((byte) (remoteID != null ? 1 : 0));
        if (remoteID != null)
            dest.writeSerializable(remoteID);
        AppTools.writeNullableString(dest, filePath);
        dest.writeLong(fileSize);
        dest.writeInt(chunkSize);
        dest.writeLong(filePointer);
    }

    /**
     * Column names for the job table, read by the Cursor constructor and listed by getProjection.
     */
    public static class Fields {
        public static final String FileTransferJobID = "FileTransferJobID";
        public static final String AccountsID = "AccountsID";
        public static final String Direction = "Direction";
        public static final String TableName = "TableName";
        public static final String RowID = "RowID";
        public static final String RemoteID = "RemoteID";
        public static final String FilePath = "FilePath";
        public static final String FileSize = "FileSize";
        public static final String ChunkSize = "ChunkSize";
        public static final String FilePointer = "FilePointer";
    }
}
