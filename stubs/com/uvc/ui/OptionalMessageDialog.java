// Stand-in for the host framework's OptionalMessageDialog (com.uvc.ui): a message box with a
// "do not show this message again" box; a message so marked is not shown again in this session.
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;

import java.awt.Component;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JCheckBox;

public final class OptionalMessageDialog {

    private static final Set<String> SUPPRESSED = ConcurrentHashMap.newKeySet();

    private OptionalMessageDialog() {
    }

    public static void show(Component parent, String message, String title, int type, boolean modal) {
        if (SUPPRESSED.contains(message)) {
            return;
        }
        JCheckBox dontShow = new JCheckBox(
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Do_not_show_this_message_again"));
        dontShow.addActionListener(e -> {
            if (dontShow.isSelected()) {
                SUPPRESSED.add(message);
            } else {
                SUPPRESSED.remove(message);
            }
        });
        MessageBox.show(parent, new Object[] {message, dontShow}, title, type, modal);
    }
}
