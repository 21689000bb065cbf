// Stand-in for the host framework's XMLHelper (com.uvc.text.xml): XML text escaping.
package com.uvc.text.xml;

import com.uvc.text.html.HtmlUtils;

public final class XMLHelper {
    private XMLHelper() {
    }

    /** The same escaping as HTML text; the numeric apostrophe is valid XML too. */
    public static String escape(String text) {
        return HtmlUtils.escape(text);
    }
}
