// Stand-in for the host framework's StyledTextField (com.uvc.gui): a JTextField that takes at most maxLength characters.
package com.uvc.gui;

import com.uvc.ui.LimitedDocument;

import javax.swing.JTextField;

public class StyledTextField extends JTextField {

    /** A field holding at most maxLength characters, at most 20 columns wide. */
    public StyledTextField(int maxLength) {
        super(Math.min(maxLength, 20));
        setDocument(new LimitedDocument(maxLength, false));
    }
}
