// Stand-in for the host framework's LimitedDocument (com.uvc.ui): a PlainDocument that holds at most maxLength characters.
package com.uvc.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedDocument extends PlainDocument {

    private final int maxLength;
    private final boolean digitsOnly;

    /** Text beyond maxLength is cut off; with digitsOnly, only digits are taken. */
    public LimitedDocument(int maxLength, boolean digitsOnly) {
        this.maxLength = maxLength;
        this.digitsOnly = digitsOnly;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        if (digitsOnly) {
            str = str.replaceAll("\\D", "");
        }
        int room = maxLength - getLength();
        if (room <= 0) {
            return;
        }
        super.insertString(offs, str.length() > room ? str.substring(0, room) : str, a);
    }
}
