package common.contacts;

/**
 * Reads the contact links stored with an appointment (see common.ContactLinkDialog.encodeLinks):
 * one contact per line, as contact code, owner code and name separated by tabs.
 */
public final class ContactLinks {

    private ContactLinks() {
    }

    /** The names of the linked contacts, separated by ", ". */
    public static String toDisplayText(String links) {
        StringBuilder sb = new StringBuilder();
        for (String line : links.split("\n")) {
            String[] parts = line.split("\t", 3);
            if (parts.length < 3) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(parts[2]);
        }
        return sb.toString();
    }
}
