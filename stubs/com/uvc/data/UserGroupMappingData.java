// Stand-in for the host framework's UserGroupMappingData (com.uvc.data): one user's membership of a
// user group (categoryCode is the group's code).
package com.uvc.data;

public class UserGroupMappingData {
    public int categoryCode;
    public int userCode;

    public UserGroupMappingData(int categoryCode, int userCode) {
        this.categoryCode = categoryCode;
        this.userCode = userCode;
    }
}
