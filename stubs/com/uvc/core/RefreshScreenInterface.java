// Stand-in for the host framework's RefreshScreenInterface (com.uvc.core): a screen the host asks to
// refresh, with the kind of refresh.
package com.uvc.core;

public interface RefreshScreenInterface {

    enum RefreshType {
        ACCOUNTMAINTENANCE, ADD, NORMAL, RECONNECTNOTIFY, REFRESHBUDDYLISTGROUPS, REFRESHCACHE,
        REFRESHUSERCACHE, TAGGEDSELECTIONUPDATE, TEMPORARY, UPDATE, UPDATEPREFCUSTOMFIELDS,
        UPDATEPREFFOLDERS, UPDATEPREFUSERCOLORS
    }

    void refreshScreen(RefreshType type, Object value);
}
