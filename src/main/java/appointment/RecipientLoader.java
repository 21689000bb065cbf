/*
 * Turns a confirmed recipient selection into resolved recipients for an InvitationDialog. The
 * ';'-separated text of field 0 and the selected users go through RecipientResolver together with
 * the messenger's user list and the current user's code, and the result is added to the dialog.
 * When the selection is not confirmed nothing happens, and onDone runs only after recipients were
 * added.
 */
package appointment;

import shared.RecipientResolver;
import client.RecipientSelection;

import com.uvc.data.MessageRecipientData;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.utils.StringUtils;

import java.util.List;

class RecipientLoader implements Runnable {
  final InvitationDialog       owner;
  final RecipientSelection recipientSource;
  final  Runnable  onDone;

  RecipientLoader(InvitationDialog owner0, RecipientSelection recipientSource0, Runnable onDone0) {
    owner = owner0;
    recipientSource = recipientSource0;
    onDone = onDone0;
  }

  public void run() {
    if (recipientSource.isConfirmed()) {
      String recipients = recipientSource.getText(0);
      List uvcRecipientUsers = recipientSource.getSelectedUsers();
      MessageRecipientData recipients2[] = RecipientResolver.resolve(StringUtils.split(recipients, ';'), 0, new StringBuilder(), uvcRecipientUsers, null, owner.application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLIST), owner.globalPool.getUserIDCode());
      owner.addRecipients(recipients2);
      if (onDone != null) {
        onDone.run();
      }
    }
  }
}
