// Stand-in for the host framework's LimitedLengthDocument (com.uvc.ui): the same length-limited document as LimitedDocument.
package com.uvc.ui;

public class LimitedLengthDocument extends LimitedDocument {

    public LimitedLengthDocument(int maxLength, boolean digitsOnly) {
        super(maxLength, digitsOnly);
    }
}
