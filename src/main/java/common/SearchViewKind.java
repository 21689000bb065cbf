package common;

/**
 * The kind of a search view; the calendar's advanced search uses the default kind.
 */
public enum SearchViewKind {
    DEFAULT
}
