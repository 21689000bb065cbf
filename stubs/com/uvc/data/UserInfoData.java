// Stand-in for the host framework's UserInfoData (com.uvc.data): a user of the directory (or a
// folder shown as a user row) with display name, access type and colours.
package com.uvc.data;

import java.awt.Color;
import javax.swing.ImageIcon;

public class UserInfoData implements Comparable<UserInfoData> {
    private final int folderCode;
    private final int userCode;
    private String name;
    private String fullName;
    private String handle;
    private final String url;
    private int accessType;
    private Color color;
    private Color textColor;
    private ImageIcon icon;

    /**
     * name is the display name (toString), accessType's low nibble 1 available time only, 2 full,
     * 4 read only. email, status and flags are directory columns the module never reads.
     */
    public UserInfoData(int folderCode, int userCode, String name, String fullName, String handle, String email,
            int status, String url, int accessType, int flags) {
        this.folderCode = folderCode;
        this.userCode = userCode;
        this.name = name;
        this.fullName = fullName;
        this.handle = handle;
        this.url = url;
        this.accessType = accessType;
    }

    public UserInfoData(UserInfoData other) {
        folderCode = other.folderCode;
        userCode = other.userCode;
        name = other.name;
        fullName = other.fullName;
        handle = other.handle;
        url = other.url;
        accessType = other.accessType;
        color = other.color;
        textColor = other.textColor;
        icon = other.icon;
    }

    public int getUserCode() {
        return userCode;
    }

    public int getFolderCode() {
        return folderCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    /** Same user row: same user code and same folder code. */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserInfoData && ((UserInfoData) o).userCode == userCode
                && ((UserInfoData) o).folderCode == folderCode;
    }

    @Override
    public int hashCode() {
        return 31 * userCode + folderCode;
    }

    @Override
    public int compareTo(UserInfoData o) {
        return String.CASE_INSENSITIVE_ORDER.compare(toString(), o.toString());
    }

    @Override
    public String toString() {
        return name;
    }
}
