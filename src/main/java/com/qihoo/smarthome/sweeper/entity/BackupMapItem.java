/*
 * Holds one backup entry with setters only for mapName and isCollection, the only two fields that
 * can change after construction. getRecord and getBackupMap return the nested objects by
 * reference, not copies.
 */
package com.qihoo.smarthome.sweeper.entity;

/** One backed-up map on the cloud. startTime is in seconds; isCollection 1 = favourite. */
public class BackupMapItem {
    private String cleanId;
    private String mapName;
    private long startTime;
    private int isCollection;
    private SweepRecordData record;
    private BackupMap backupMap;

    public String getCleanId() { return cleanId; }
    public String getMapName() { return mapName; }
    public void setMapName(String mapName) { this.mapName = mapName; }
    public long getStartTime() { return startTime; }
    public int getIsCollection() { return isCollection; }
    public void setIsCollection(int isCollection) { this.isCollection = isCollection; }
    public SweepRecordData getRecord() { return record; }
    public BackupMap getBackupMap() { return backupMap; }
}
