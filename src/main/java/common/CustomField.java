package common;

/**
 * One custom field of a user's template: name is its key in the stored values, label the text
 * shown, hidden keeps it off printouts.
 */
public class CustomField {

    public String name;
    public String label;
    public boolean hidden;
    private String value;

    public CustomField(String name, String label, boolean hidden) {
        this.name = name;
        this.label = label;
        this.hidden = hidden;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
