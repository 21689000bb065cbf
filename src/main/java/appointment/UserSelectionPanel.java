/*
 * Puts a user combo box above the calendar folder panel and keeps the panel's user list up to
 * date. Refresh requests that arrive while the panel is hidden only set needsRefresh, and
 * componentShown reloads once the panel is visible again. loadUsers hands the reload to a
 * UserListLoader on the application's thread pool. The updatingCombo flag is shared with that
 * loader: while it is true, combo action events are ignored, so combo changes made by code do not
 * start a folder load.
 */
package appointment;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.services.GlobalPoolInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public final class UserSelectionPanel extends com.uvc.ui.LinkPanel implements 
  RefreshScreenInterface, ActionListener, ComponentListener {
  
  private java.awt.Frame parentFrame;
  
  private GlobalPoolInterface globalPool;
  private com.uvc.core.AbstractApplication application;
  
  private boolean needsRefresh;
  
  CalendarPanel2 userList;
  private com.uvc.gui.toolbar.UserSelectorBar toolbar;
  
  boolean updatingCombo = false;
  com.uvc.gui.UserComboBox userCombo;

  public UserSelectionPanel(java.awt.Frame frame, GlobalPoolInterface global,
  	CalendarPanel2 cp, com.uvc.core.AbstractApplication app) {

    super(true);
    initLayout();
    
    globalPool = global;
    parentFrame = frame;
    application = app;

    userList = cp;
    
    needsRefresh = true;

    toolbar = new com.uvc.gui.toolbar.UserSelectorBar();
    userCombo = toolbar.getCombo();
    toolbar.add(userCombo, java.awt.BorderLayout.CENTER);
        
    add(toolbar, java.awt.BorderLayout.NORTH);
    add(cp, java.awt.BorderLayout.CENTER);
    
    // The calendar panel gets the same combo instance that sits in the toolbar, so both see one
    // selection.
    cp.setUserCombo(toolbar.getCombo());

    userCombo.setActionCommand("UserComboAction");
    userCombo.addActionListener(this);
  }

  public void onReady() {
  }

  private void loadUsers() {
  
    // Cleared before the load starts, so componentShown does not start a second reload.
    needsRefresh = false;
    
    // The wait cursor stays until the loader's Swing update sets the cursor back to null.
    userList.setCursor(java.awt.Cursor.getPredefinedCursor(
      java.awt.Cursor.WAIT_CURSOR));
    
    application.getThreadPool().invokeInBackground(
      new UserListLoader(this));
  }

  // ensures that panel components are added properly
  private void initLayout() {
    setLayout(new java.awt.BorderLayout());
  }
  
  // handles user list selection changes
  public void actionPerformed(ActionEvent ae) {
    
    // This reference comparison works because the command was set from the same string literal in
    // the constructor, and equal literals are interned.
    if(ae.getActionCommand() == "UserComboAction") {
      
      // ignore selection events fired while the combo is being updated
      if(updatingCombo) return;
      
      loadSelectedUser(true);
    }
  }
  
  // loads user folders for the currently selected user
  final void loadSelectedUser(boolean reselect) {

    // get the combo selection
    com.uvc.data.UserInfoData uid = 
      (com.uvc.data.UserInfoData)userCombo.getSelectedItem();

    // An empty combo gives a null selection, which leaves the calendar panel unchanged.
    if(uid == null) return;
    
    // load folders for the current user
    userList.changeUser(uid, reselect);
  }
  
  public void setSelectedUser(com.uvc.data.UserInfoData user, boolean reselect) {
    
    if(user != null) {
    
      // Blocks the action event fired by setSelectedItem, so the folders load once with the
      // caller's reselect value rather than true.
      updatingCombo = true;
      userCombo.setSelectedItem(user);
      updatingCombo = false;
      
      loadSelectedUser(reselect);
    }
  }
  
  // refresh the global UID list
  public void refreshScreen(RefreshType rt, Object o) {
  	
    if(!isShowing()) {
      needsRefresh = true;
    } else {
      loadUsers();
    }
  }
  
  public void componentShown(ComponentEvent ce) {

    if(!isShowing()) return;
    
    application.modulePanelShown(this);
    
    // disconnected and not working offline: hand over to the connection helper
    if(globalPool.isDisconnected() && !globalPool.isWorkingOffline()) {
      ((client.connection.OfflineConnectionHelper)globalPool).getConnector().reconnect(true);
      // needsRefresh is left as it is, so a later showing can still reload once connected.
      return;
    }

    userList.onComponentVisibility(ce, !needsRefresh);

    if(needsRefresh) {
      loadUsers();
    }
  }

  public void componentHidden(ComponentEvent ce) {
    // this is intentional
  }
  
  public void componentMoved(ComponentEvent ce) {
    // this is intentional
  }
  
  public void componentResized(ComponentEvent ce) {
    // this is intentional
  }
}
