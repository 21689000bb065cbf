// Stand-in for the host framework's UserColorsAndSettingsData (com.uvc.data): the colours a user
// chose for one folder of a user (folder code 0: that user's own default calendar).
package com.uvc.data;

import java.awt.Color;

public class UserColorsAndSettingsData {
    private final int userCode;
    private final int folderCode;
    private final Color color;
    private final Color textColor;

    public UserColorsAndSettingsData(int userCode, int folderCode, Color color, Color textColor) {
        this.userCode = userCode;
        this.folderCode = folderCode;
        this.color = color;
        this.textColor = textColor;
    }

    public int getUserCode() {
        return userCode;
    }

    public int getFolderCode() {
        return folderCode;
    }

    public Color getColor() {
        return color;
    }

    public Color getTextColor() {
        return textColor;
    }
}
