// Stand-in for the host framework's LimitedTextField (com.uvc.ui): a JTextField that takes at most maxLength characters.
package com.uvc.ui;

import javax.swing.JTextField;

public class LimitedTextField extends JTextField {

    /** An unlimited field. */
    public LimitedTextField() {
    }

    /** A field holding at most maxLength characters, at most 20 columns wide. */
    public LimitedTextField(int maxLength) {
        super(Math.min(maxLength, 20));
        setDocument(new LimitedDocument(maxLength, false));
    }
}
