package model.data;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;

import locale.DateFormats;

import model.FieldEntry;

/**
 * The searchable fields of a module's items, and the choices of its choice fields: field 4 (the
 * owner) offers the users shown, field 5 (the status) the status names.
 */
public abstract class FieldDescriptor {

    /** The module whose items are searched (2 = calendar). */
    public final int moduleCode;
    protected final AbstractApplication application;
    private UserInfoData[] users = new UserInfoData[0];

    protected FieldDescriptor(int moduleCode, AbstractApplication application) {
        this.moduleCode = moduleCode;
        this.application = application;
    }

    public abstract FieldEntry[] getFieldDescriptors();

    /** The users whose items are shown. */
    public void setUsers(UserInfoData[] users) {
        this.users = users;
    }

    /** The values a choice field offers, in the order of their index. */
    public String[] getChoices(FieldEntry entry) {
        if (entry.id == 4) {
            String[] names = new String[this.users.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = this.users[i].getFullName();
            }
            return names;
        }
        if (entry.id == 5) {
            return DateFormats.getStringArray("AppointmentStatusText");
        }
        return new String[0];
    }
}
