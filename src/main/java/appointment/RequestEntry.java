/*
 * Holds one row of the invitation request table: owner, message type and date, request type,
 * status, sender and folder codes, and flags. RequestTableModel reads and edits these fields
 * directly and sets changed when a status or folder edit differs.
 */
package appointment;

import java.util.Date;

class RequestEntry {
  int id;
  int groupId;
  int messageType;
  Date messageDate;
  String label;
  int requestType;
  int status;
  int senderCode;
  int folderCode;
  int ownerCode;
  boolean changed;
  boolean defaultFolder;
  boolean flagB;
  boolean flagD;

  RequestEntry(int id, int ownerCode, int messageType, Date messageDate, int requestType, String label, int groupId, int folderCode, int status, int senderCode) {
    this.id = id;
    this.ownerCode = ownerCode;
    this.messageType = messageType;
    this.messageDate = messageDate;
    this.requestType = requestType;
    this.label = label;
    this.groupId = groupId;
    this.folderCode = folderCode;
    this.status = status;
    this.senderCode = senderCode;
  }

  @Override
  public String toString() {
    // The label is what lists and combo boxes display for an entry.
    return label;
  }

}
