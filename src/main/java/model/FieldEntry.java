package model;

/**
 * One searchable field of a module: the label shown, the field number the search uses and the kind
 * of value.
 */
public class FieldEntry {

    public final String label;
    public final int id;
    public final FieldType type;

    public FieldEntry(String label, int id, FieldType type) {
        this.label = label;
        this.id = id;
        this.type = type;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
