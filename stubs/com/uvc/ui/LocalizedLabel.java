// Stand-in for the host framework's LocalizedLabel (com.uvc.ui): a label whose text comes from (bundle, key).
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;

public class LocalizedLabel extends BaseLabel {

    private String bundle;
    private String key;

    public LocalizedLabel() {
    }

    /** A label in the given text style (see BaseLabel). */
    public LocalizedLabel(int textStyle) {
        setTextStyle(textStyle);
    }

    /** A label showing the text of (bundle, key), centred when asked. */
    public LocalizedLabel(boolean centered, String bundle, String key) {
        if (centered) {
            setHorizontalAlignment(CENTER);
        }
        setResourceKey(bundle, key);
    }

    /** Shows the text of (bundle, key). */
    public void setLocalizedText(String bundle, String key) {
        setResourceKey(bundle, key);
    }

    /** Binds the label to (bundle, key) and shows its text; (null, null) unbinds and keeps the text. */
    public void setResourceKey(String bundle, String key) {
        this.bundle = bundle;
        this.key = key;
        if (key != null) {
            setText(LocaleUtils.getString(this.bundle, this.key));
        }
    }
}
