package common;

import com.uvc.data.UserColorsAndSettingsData;
import com.uvc.data.UserInfoData;

/**
 * Gives users the colours stored for them.
 */
public final class UserColorUtils {

    private UserColorUtils() {
    }

    /**
     * Copies the background and text colour stored for the user's folder onto the user; colours
     * that are not stored leave the user's as they are.
     */
    public static void applyColors(UserInfoData user, UserColorsAndSettingsData[] settings) {
        for (UserColorsAndSettingsData s : settings) {
            if (s.getUserCode() == user.getUserCode() && s.getFolderCode() == user.getFolderCode()) {
                if (s.getColor() != null) {
                    user.setColor(s.getColor());
                }
                if (s.getTextColor() != null) {
                    user.setTextColor(s.getTextColor());
                }
                return;
            }
        }
    }
}
