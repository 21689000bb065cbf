/*
 * Lists the built-in fields that can be picked as the calendar panel's custom field. Each entry
 * pairs a localized label with a field number and type, and a final entry numbered -1 with type
 * NONE gives the "Select custom field" prompt.
 */
package appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.utils.LocaleUtils;
import model.FieldEntry;
import model.FieldType;
import model.data.FieldDescriptor;
import locale.DateFormats;

import java.util.ResourceBundle;

/**
 * the choices for the calendar panel custom field
 */
public class FieldChoices extends FieldDescriptor {
    /**
     * Both bundles are declared before fields, so they are already set when the array's
     * initializer reads from them.
     */
    private final ResourceBundle plannerBundle = DateFormats.getBundle("Resources/DayPlanner/LocaleInfo");
    private final ResourceBundle mainBundle = DateFormats.getBundle("Resources/MainPackage/LocaleInfo");

    /**
     * Numbers 0 to 5 identify the fields; -1 marks the prompt entry, which is not a field.
     */
    private final FieldEntry[] fields = {
            new FieldEntry(mainBundle.getString("Description"), 0, FieldType.TEXT),
            new FieldEntry(plannerBundle.getString("Appointment_Notes"), 1, FieldType.MEMO),
            new FieldEntry(plannerBundle.getString("Start_Date"), 2, FieldType.DATE),
            new FieldEntry(plannerBundle.getString("Due_Date"), 3, FieldType.DATE),
            new FieldEntry(mainBundle.getString("Priority"), 4, FieldType.CHOICE),
            new FieldEntry(mainBundle.getString("Status"), 5, FieldType.CHOICE),
            new FieldEntry(LocaleUtils.getString("Resources/LocaleInfo", "Select_Custom_Field..."), -1,
                    FieldType.NONE) };

    public FieldChoices(AbstractApplication owner) {
        super(2, owner);
    }

    /**
     * Get the list of base fields as a generic list of field descriptors.
     */
    @Override
    public FieldEntry[] getFieldDescriptors() {
        // Returns the same array on every call, so any change a caller makes to it is seen by all
        // later callers.
        return fields;
    }
}
