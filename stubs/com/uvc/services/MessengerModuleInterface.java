// Stand-in for the host framework's MessengerModuleInterface (com.uvc.services): the user directory,
// buddy-list groups and sending messages / realtime notices.
package com.uvc.services;

import com.uvc.data.UserGroupData;
import com.uvc.data.UserGroupMappingData;
import com.uvc.data.UserInfoData;

public interface MessengerModuleInterface {

    enum MessageType { REALTIMESERVER, SAVEMESSAGE }

    enum MessageStatus { APPROVED, DEFAULT }

    enum UserInfoType { UVCLIST }

    UserGroupData[] getUserGroupData();

    UserGroupMappingData[] getUserGroupMappingData();

    UserInfoData[] getUserInfoData(UserInfoType type);

    /** Returns false when the message could not be sent. */
    boolean sendMessageCmd(int recipientCode, int messageId, MessageType type, MessageStatus status,
            String subject, String content, Object attachment, int option, boolean flag);
}
