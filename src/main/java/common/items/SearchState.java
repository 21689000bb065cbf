package common.items;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;

import java.util.HashSet;

/**
 * The search state of one view of the calendar's items (the calendar's own search, or another
 * module's selection): whether the server-side search results must be fetched again, the item
 * ids the server found (includedIds) or ruled out (excludedIds), the users and folders selected
 * and the screen to refresh when they change. Users lock the object while they use it.
 */
public class SearchState {

    public boolean stale = false;
    public final HashSet includedIds = new HashSet();
    public final HashSet excludedIds = new HashSet();
    public UserInfoData[] users;
    public GroupFolderData[] folders;
    public RefreshScreenInterface refreshListener;

    public SearchState() {
    }
}
