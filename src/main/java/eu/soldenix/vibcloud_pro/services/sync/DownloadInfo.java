/*
 * Mutable holder that links a row, given by its table name and primary-key id, to a file-transfer
 * id for a download.
 */
package eu.soldenix.vibcloud_pro.services.sync;

public class DownloadInfo {
    private String tableName;
    private int primaryKeyID;
    private String fileTransferID;
    /**
     * Nothing is checked here: the strings may be null or empty, and each field can be replaced
     * later through its setter.
     */
    public DownloadInfo(String tableName, int primaryKeyID, String fileTransferID){
        this.tableName = tableName;
        this.primaryKeyID = primaryKeyID;
        this.fileTransferID = fileTransferID;
    }
    public String getFileTransferID() {
        return fileTransferID;
    }
    public int getPrimaryKeyID() {
        return primaryKeyID;
    }
    public String getTableName() {
        return tableName;
    }
    public void setFileTransferID(String fileTransferID) {
        this.fileTransferID = fileTransferID;
    }
    public void setPrimaryKeyID(int primaryKeyID) {
        this.primaryKeyID = primaryKeyID;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
