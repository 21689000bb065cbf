// Stand-in for the host framework's ModuleItemData (com.uvc.data): a reference to an item of some
// module (its code, owner, folder and link type), passed between modules.
package com.uvc.data;

public class ModuleItemData {
    private final int ownerUserCode;
    private final int folderCode;
    private final int tableRefCode;
    private final int linkType;

    /** tableRefCode is the item's code in its module's table; categories are not read back. */
    public ModuleItemData(String categories, int ownerUserCode, int folderCode, int tableRefCode, int linkType) {
        this.ownerUserCode = ownerUserCode;
        this.folderCode = folderCode;
        this.tableRefCode = tableRefCode;
        this.linkType = linkType;
    }

    public int getOwnerUserCode() {
        return ownerUserCode;
    }

    public int getFolderCode() {
        return folderCode;
    }

    public int getTableRefCode() {
        return tableRefCode;
    }

    public int getLinkType() {
        return linkType;
    }
}
