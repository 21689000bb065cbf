// Stand-in for the host framework's UserGroupData (com.uvc.data): a named group of users (members
// are given by UserGroupMappingData).
package com.uvc.data;

public class UserGroupData {
    private final int code;
    private final String name;

    public UserGroupData(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
