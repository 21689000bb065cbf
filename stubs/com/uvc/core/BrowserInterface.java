// Stand-in for the host framework's browser/mail interface (com.uvc.core; unnamed in the module):
// hands a mail with attachments to the host's mail program.
package com.uvc.core;

import java.util.ArrayList;

public interface BrowserInterface {

    /** The two flags' meaning is not visible from the callers (both pass true, false). */
    void sendMail(ArrayList to, String subject, String body, ArrayList attachments, boolean flag1,
            boolean flag2);
}
