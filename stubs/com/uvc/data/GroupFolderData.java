// Stand-in for the host framework's GroupFolderData (com.uvc.data): one folder of a user (calendar,
// task, project or default folder, or a subscription) with access, colours and publish settings.
package com.uvc.data;

import java.awt.Color;
import java.util.Date;
import javax.swing.ImageIcon;

public class GroupFolderData implements Comparable<GroupFolderData> {

    public enum RecordType { DEFAULT, CALENDAR, TASK, PROJECT }

    /** The default folder of a user, wrapped so that it can be told apart. */
    public static class DefaultGroupFolderData extends GroupFolderData {
        public DefaultGroupFolderData(GroupFolderData folder) {
            super(folder);
        }
    }

    private final int folderCode;
    private final int userCode;
    private final int parentCode;
    private String description;
    private final int userAccess;
    private final RecordType recordType;
    private final boolean doubleBookingAllowed;
    private int permissionType;
    private Color color;
    private Color textColor;
    private ImageIcon icon;
    private String url = "";
    private String userName = "";
    private String userPassword = "";
    private String relativePath = "";
    private boolean publishToPublic;
    private boolean publishDetails;
    private boolean publishChangesAutomatically;
    private Date lastPublishDate;

    /** Last change of the folder's appointments (set by the module, read by auto-publish). */
    public Date appointmentLastModifiedDate;
    public boolean bResetLastPublishDate;
    public boolean bModified;

    /**
     * userAccess: low nibble 1 available time only, 2 full, 4 read only. folderType, enabled,
     * shared, colorCode, iconCode, sortOrder and flags are server columns the module never reads.
     */
    public GroupFolderData(int folderCode, int userCode, int folderType, String description, boolean enabled,
            boolean shared, int colorCode, int iconCode, int sortOrder, int userAccess, RecordType recordType,
            int parentCode, boolean doubleBookingAllowed, int permissionType, int flags) {
        this.folderCode = folderCode;
        this.userCode = userCode;
        this.description = description;
        this.userAccess = userAccess;
        this.recordType = recordType;
        this.parentCode = parentCode;
        this.doubleBookingAllowed = doubleBookingAllowed;
        this.permissionType = permissionType;
    }

    public GroupFolderData(GroupFolderData other) {
        folderCode = other.folderCode;
        userCode = other.userCode;
        parentCode = other.parentCode;
        description = other.description;
        userAccess = other.userAccess;
        recordType = other.recordType;
        doubleBookingAllowed = other.doubleBookingAllowed;
        permissionType = other.permissionType;
        color = other.color;
        textColor = other.textColor;
        icon = other.icon;
        url = other.url;
        userName = other.userName;
        userPassword = other.userPassword;
        relativePath = other.relativePath;
        publishToPublic = other.publishToPublic;
        publishDetails = other.publishDetails;
        publishChangesAutomatically = other.publishChangesAutomatically;
        lastPublishDate = other.lastPublishDate;
        appointmentLastModifiedDate = other.appointmentLastModifiedDate;
        bResetLastPublishDate = other.bResetLastPublishDate;
        bModified = other.bModified;
    }

    /** publishMode other than 0 publishes the folder to the public URL. */
    public void setPublishSubscribeDetails(int publishType, String url, String userName, String userPassword,
            String relativePath, int publishMode, boolean publishDetails, boolean publishChangesAutomatically) {
        this.url = url;
        this.userName = userName;
        this.userPassword = userPassword;
        this.relativePath = relativePath;
        this.publishToPublic = publishMode != 0;
        this.publishDetails = publishDetails;
        this.publishChangesAutomatically = publishChangesAutomatically;
    }

    /** Takes the colours stored for this folder (folder code 0: the owner's default folder). */
    public void applyColorSettingsToFolder(UserColorsAndSettingsData[] settings) {
        if (settings == null) {
            return;
        }
        for (UserColorsAndSettingsData s : settings) {
            if (s.getUserCode() == userCode && s.getFolderCode() == folderCode) {
                color = s.getColor();
                textColor = s.getTextColor();
            }
        }
    }

    public int getFolderCode() {
        return folderCode;
    }

    public int getUserCode() {
        return userCode;
    }

    public int getParentCode() {
        return parentCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUserAccess() {
        return userAccess;
    }

    public boolean isReadOnly() {
        return (userAccess & 0xF) != 2;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    public boolean isDoubleBookingAllowed() {
        return doubleBookingAllowed;
    }

    public int getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public Color getColor() {
        return color;
    }

    public Color getTextColor() {
        return textColor;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public String getURL() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public boolean isPublishToPublic() {
        return publishToPublic;
    }

    public boolean isPublishDetails() {
        return publishDetails;
    }

    public boolean isPublishChangesAutomatically() {
        return publishChangesAutomatically;
    }

    public Date getLastPublishDate() {
        return lastPublishDate;
    }

    public void setLastPublishDate(Date lastPublishDate) {
        this.lastPublishDate = lastPublishDate;
    }

    /** Same folder: same folder code and same owner. */
    @Override
    public boolean equals(Object o) {
        return o instanceof GroupFolderData && ((GroupFolderData) o).folderCode == folderCode
                && ((GroupFolderData) o).userCode == userCode;
    }

    @Override
    public int hashCode() {
        return 31 * folderCode + userCode;
    }

    @Override
    public int compareTo(GroupFolderData o) {
        return String.CASE_INSENSITIVE_ORDER.compare(toString(), o.toString());
    }

    @Override
    public String toString() {
        return description;
    }
}
