package common;

/**
 * The access the signed-in user has to another user's items of one kind: accessType 0 means none,
 * the low four bits give the level.
 */
public class UserAccessEntry {

    public int userCode;
    public int accessType;
    public String userName;

    public UserAccessEntry(int userCode, int accessType, String userName) {
        this.userCode = userCode;
        this.accessType = accessType;
        this.userName = userName;
    }
}
