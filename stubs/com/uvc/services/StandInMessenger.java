// Stand-in for the host's messenger module (com.uvc.services): holds the user directory handed over
// by the start and logs messages to stdout instead of sending them (there is no messenger server).
package com.uvc.services;

import com.uvc.data.UserGroupData;
import com.uvc.data.UserGroupMappingData;
import com.uvc.data.UserInfoData;

public class StandInMessenger implements MessengerModuleInterface {
    private final UserInfoData[] users;

    public StandInMessenger(UserInfoData[] users) {
        this.users = users;
    }

    public UserGroupData[] getUserGroupData() {
        return new UserGroupData[0];
    }

    public UserGroupMappingData[] getUserGroupMappingData() {
        return new UserGroupMappingData[0];
    }

    public UserInfoData[] getUserInfoData(UserInfoType type) {
        return users;
    }

    public boolean sendMessageCmd(int recipientCode, int messageId, MessageType type,
            MessageStatus status, String subject, String content, Object attachment, int option,
            boolean flag) {
        System.out.println("[messenger] " + type + " " + status + " to " + recipientCode + " (id "
                + messageId + "): " + subject + " " + content);
        return true;
    }
}
