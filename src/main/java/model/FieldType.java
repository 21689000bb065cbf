package model;

/**
 * The kind of value a searchable field holds: plain text, long text, a date, one of a list of
 * choices, or none (an entry that only leads to further choices).
 */
public enum FieldType {
    TEXT, MEMO, DATE, CHOICE, NONE
}
