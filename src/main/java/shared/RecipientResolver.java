package shared;

import com.uvc.data.ContactInfoData;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

/** Turns the names typed or picked as recipients into message recipients. */
public final class RecipientResolver {

    /** Recipient type of an e-mail address that is neither a user nor a known contact. */
    private static final int ADDRESS = 5;
    /** Recipient type of an address-book contact. */
    private static final int CONTACT = 6;

    private RecipientResolver() {
    }

    /**
     * Each name is matched, ignoring case, first against the users picked in the dialog, then
     * against the directory, then against the contacts; a name holding an '@' becomes an address
     * recipient. The own user is left out, and names that match nothing are added to unresolved
     * (separated by "; "). userType is the recipient type given to users.
     */
    public static MessageRecipientData[] resolve(String[] names, int userType, StringBuilder unresolved,
            List pickedUsers, ContactInfoData[] contacts, UserInfoData[] directory, int ownUserCode) {
        List<MessageRecipientData> result = new ArrayList<>();
        for (String raw : names) {
            String name = raw.trim();
            if (name.isEmpty()) {
                continue;
            }
            UserInfoData user = findUser(name, pickedUsers == null ? null : pickedUsers.toArray());
            if (user == null) {
                user = findUser(name, directory);
            }
            if (user != null) {
                if (user.getUserCode() != ownUserCode) {
                    result.add(new MessageRecipientData(userType, user.getUserCode(), 0, user.getFullName()));
                }
                continue;
            }
            ContactInfoData contact = findContact(name, contacts);
            if (contact != null) {
                result.add(new MessageRecipientData(CONTACT, 0, contact.getContactCode(), contact.toString()));
            } else if (name.indexOf('@') > 0) {
                result.add(new MessageRecipientData(ADDRESS, 0, 0, name));
            } else {
                if (unresolved.length() > 0) {
                    unresolved.append("; ");
                }
                unresolved.append(name);
            }
        }
        return result.toArray(new MessageRecipientData[0]);
    }

    private static UserInfoData findUser(String name, Object[] users) {
        for (int i = 0; users != null && i < users.length; i++) {
            UserInfoData u = (UserInfoData) users[i];
            if (name.equalsIgnoreCase(u.getFullName()) || name.equalsIgnoreCase(u.toString())) {
                return u;
            }
        }
        return null;
    }

    private static ContactInfoData findContact(String name, ContactInfoData[] contacts) {
        for (int i = 0; contacts != null && i < contacts.length; i++) {
            if (name.equalsIgnoreCase(contacts[i].toString())) {
                return contacts[i];
            }
        }
        return null;
    }
}
