package common;

import com.uvc.database.AbstractDatabaseObject;
import com.uvc.database.ParamInterface;

import java.util.Date;

/** The alert of an appointment (one row of the reminder table). */
public class Reminder extends AbstractDatabaseObject {

    private static final String[] FIELDS =
        {"Code", "Type", "AlertTime", "Active", "SoundFile", "Popup", "Message", "EmailEnabled"};

    public int code;
    /** Above 0 when the appointment has an alert. */
    public int enabled;
    /** When the alert goes off. */
    public Date alertTime;
    /** The unit the lead time was entered in: 0 minutes, 1 hours, 2 days. */
    public int unit;
    /** False once the alert has been dismissed. */
    public boolean active;
    public boolean popup;
    public String message;
    public String soundFile;
    public String soundName;
    public int repeatCount;
    public boolean emailEnabled;
    public String emailAddress;
    public boolean sendToMobile;
    public String mobileAddress;
    public boolean sendInstantMessage;

    public Reminder() {
        super(FIELDS);
    }

    /** Writes the row's fields as parameters start, start + 1, ... in the order of FIELDS. */
    public void setParamValues(ParamInterface params, int start) {
        int i = start;
        params.setParamValue(i++, code);
        params.setParamValue(i++, (short) enabled);
        params.setParamValue(i++, enabled > 0 ? alertTime : null, true);
        params.setParamValue(i++, (short) (active ? 1 : 0));
        params.setParamValue(i++, soundFile);
        params.setParamValue(i++, (short) (popup ? 1 : 0));
        params.setParamValue(i++, message);
        params.setParamValue(i++, (short) (emailEnabled ? 1 : 0));
    }
}
