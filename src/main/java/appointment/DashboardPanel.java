/*
 * Shows one day's appointments from the user's chosen calendar folders. A date picker sits in the
 * header, with a scrolling event list below and a progress overlay stacked over it. Showing the
 * panel or receiving a refresh notification leads to loadEvents. That method shows the overlay and
 * hands a DashboardRefreshTask to the background pool. The task reloads folders when dataDirty is
 * set, calls buildEvents and installs a new list model. The panel also listens to mouse and menu
 * actions on the list, so double-clicks and the right-click menu create, open, delete, print,
 * categorise, forward or change the status of the selected appointment through the controller.
 */
package appointment;

import com.uvc.UserSession;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.ModuleItemData;
import com.uvc.module.ModuleUtils;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.ui.ActionFactory;
import com.uvc.ui.ActionMenu;
import com.uvc.ui.ActionMenuItem;
import com.uvc.ui.ActionRadioItem;
import com.uvc.ui.ActionSeparator;
import com.uvc.ui.ActionSubMenu;
import com.uvc.ui.MessagePanelFactory;
import com.uvc.ui.MessagePanelStyle;
import com.uvc.ui.OptionDialog;
import com.uvc.ui.TextCellEditor;
import com.uvc.ui.UiUtils;
import com.uvc.ui.layout.OverlayLayout;
import locale.DateFormats;
import common.UserPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class DashboardPanel extends com.uvc.ui.LinkPanel implements RefreshScreenInterface, 
                                                                   ActionListener, ComponentListener, 
                                                                   MouseListener
{
   CalendarPanel2 controller;
   UserPreferences preferences;
   UserSession moduleContext;
   DashboardEventList eventList;   
   CalendarPanel datePicker;
   /**
    * Set by folder-preference updates and reconnects. DashboardRefreshTask reloads selectedFolders
    * and the module's users when it is true, then clears it.
    */
   boolean dataDirty = true;
   /**
    * Stays null until the first refresh task has run. While it is null, isInFolders rejects every
    * appointment.
    */
   GroupFolderData[] selectedFolders;
   
   /**
    * Starts true so the first componentShown loads. Refreshes that arrive while the panel is
    * hidden set it again instead of loading.
    */
   private boolean needsReload = true;
   private JPanel headerPanel;
   JScrollPane scrollPane;
   /**
    * Counts every appointment that passed the folder filter, including ones later skipped for
    * having no occurrence. It is reset at each buildEvents call.
    */
   private int eventCount = 0;
   private JPanel overlayPanel;
   JComponent loadingOverlay;   

   public DashboardPanel(CalendarPanel2 controller, UserSession context)
   {
      // Must come first, because it creates headerPanel, overlayPanel and scrollPane, which are
      // used below.
      initComponents();
      this.controller = controller;
      this.moduleContext = context;      
      preferences = (UserPreferences)moduleContext.getUserPreferenceData();

      // create a list to display events
      eventList = new DashboardEventList(this);
      scrollPane.setViewportView(eventList);      
      datePicker = new CalendarPanel(moduleContext, this);
      headerPanel.add(datePicker);
      
      // create a MessagePanel overlay to display progress info
      overlayPanel.setLayout(new OverlayLayout((BorderLayout)overlayPanel.getLayout()));      
      loadingOverlay = MessagePanelFactory.createMessagePanel(MessagePanelStyle.PROGRESS, false);
      loadingOverlay.setBounds(0, 0, 40, 40);            
      loadingOverlay.setVisible(false);
      // Added at index 0 with the "overlay" constraint. It stays hidden until loadEvents shows it.
      overlayPanel.add(loadingOverlay, "overlay", 0);
      loadingOverlay.validate();
            
      eventList.addMouseListener(this);
      eventList.setCellEditor(new TextCellEditor(new JTextField()));
      // The panel's own componentShown callback is what triggers a deferred reload.
      addComponentListener(this);
   }

   public void refreshDates()
   {
      datePicker.stopTimer();
   }
   
   // called when the panel is shown
   public void componentShown(ComponentEvent componentEvent)
   {
      if (needsReload)
         loadEvents();
         
      eventList.requestFocusInWindow();
   }
   public void componentResized(ComponentEvent p1) {}
   public void componentMoved(ComponentEvent p1)
   {
   }
   public void componentHidden(ComponentEvent p1)
   {
   }   

   public void onReconnectNotify()
   {
      refreshScreen(RefreshType.RECONNECTNOTIFY, null);   
   }
      
   // reacts to refresh notifications
   public void refreshScreen(RefreshType type, Object param)
   {
      // These two types only mark the folder data stale, then fall through to the reload-or-defer
      // step at the end.
      if (type == RefreshType.UPDATEPREFFOLDERS || type == RefreshType.RECONNECTNOTIFY)
         dataDirty = true;      
      else if (type == RefreshType.TEMPORARY && param == datePicker)
      {
         // Temporary ticks from the date picker never reload data; they only re-check which rows
         // should be highlighted.
         Calendar curTime = Calendar.getInstance();
         // only reconsider highlighting every 5 minutes
         if (curTime.get(Calendar.MINUTE) % 5 != 0)
            return;
            
         boolean needsRepaint = false;
         EventListModel model = (EventListModel)eventList.getModel();
         Iterator it = model.events.iterator();
         while (it.hasNext())
         {
            ItemView ivw = (ItemView)it.next();
            if (ivw.item.isAllDay())
               continue;
            // repaint when an item's highlight state no longer matches the current hour
            if ( (Math.abs(curTime.get(Calendar.HOUR_OF_DAY)-ivw.startTime.get(Calendar.HOUR_OF_DAY)) <= 1) ^
                        (ivw.repeatCount & 0x80) > 0 )
            {
               needsRepaint = true;
               break;
            }
         }
         
         if (needsRepaint)
            eventList.repaint();
         
         return;
      }      
      
      // if the panel is not currently visible, remember
      // that we need to reload the dashboard
      if (!this.isShowing())
         needsReload = true;
      else
         loadEvents();
   }
   
   // loads the events in the background
   private void loadEvents()
   {
      // Cleared before the task starts, so a componentShown during loading does not queue a second
      // load. A refresh while the panel is showing still starts another task.
      needsReload = false;
      
      // show a loading overlay
      if (SwingUtilities.isEventDispatchThread()
          && !loadingOverlay.isVisible())
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));         
         loadingOverlay.setVisible(true);               
      }      
      
      DashboardRefreshTask refreshTask
         = new DashboardRefreshTask(this);
      moduleContext.getThreadPool().invokeInBackground(refreshTask);     
   }

   Appointment getSelectedEvent()
   {
      // Returns null when nothing is selected. This assumes every list element is an ItemView
      // wrapping an Appointment.
      ItemView ivw = (ItemView) eventList.getSelectedValue();
      if (ivw == null)
         return null;
      return (Appointment)ivw.item;
   }
   
   private void initComponents()
   {
      headerPanel = new com.uvc.ui.LinkPanel();
      overlayPanel = new javax.swing.JPanel();
      scrollPane = SwingPluggableExtensions.createScrollPane();

      setLayout(new java.awt.BorderLayout());

      headerPanel.setLayout(new java.awt.BorderLayout());
      add(headerPanel, java.awt.BorderLayout.NORTH);

      overlayPanel.setLayout(new java.awt.BorderLayout());

      scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      overlayPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

      add(overlayPanel, java.awt.BorderLayout.CENTER);

   }

   // checks whether the item is in one of the selected folders
   private boolean isInFolders(Appointment appt)
   {
      if (selectedFolders == null)
         return false;

      GroupFolderData.RecordType recordType = ModuleUtils.getRecordTypeFromTableRef(
                     appt.getSlotType());

      for (int i = 0; i < selectedFolders.length; ++i)
      {
         // An appointment matches only if all three agree with one folder: the record type derived
         // from its slot type, contactId against the folder code, and its owner against the
         // folder's user code.
         if (selectedFolders[i].getRecordType() == recordType
             && appt.contactId == selectedFolders[i].getFolderCode()
             && appt.getOwnerCode() == selectedFolders[i].getUserCode())
            return true;
      }

      return false;
   }
   
   // create list of events for the selected date
   ArrayList buildEvents(int limit)
   {
      eventCount = 0;
      ArrayList dashboardEvents = new ArrayList();
      
      Calendar requestDate = datePicker.getCurrentDate();
      // Only year, month and day are copied, so the request starts at local midnight of the picked
      // date.
      GregorianCalendar startTime = new GregorianCalendar(requestDate.get(Calendar.YEAR),
                                    requestDate.get(Calendar.MONTH), requestDate.get(Calendar.DAY_OF_MONTH));

      // load the vector with any appointments for that day
      List moduleVector = controller.getModuleDataVector(
             ModuleType.DASHBOARD, startTime, this);
      // Sorted in place by the appointments' natural ordering, so the rows appear in that order.
      Collections.sort(moduleVector);
      GregorianCalendar nextStartTime, nextEndTime;

      Iterator it = moduleVector.iterator();
      while (it.hasNext())
      {
         Appointment appt = (Appointment)it.next();

         // make sure item is in a calendar folder we're interested in
         if (!isInFolders(appt))
            continue;
          
         // Counted before the occurrence check, so skipped appointments are included in
         // eventCount.
         eventCount++;
         ItemView ivw = new ItemView(appt);
         // Placeholder calendars that nextOccurrence fills in. A null result means no occurrence
         // was found, and the appointment is left out.
         nextStartTime = new GregorianCalendar(1970, 1, 1);
         nextEndTime = new GregorianCalendar(1970, 1, 1);
         if (AppointmentSchedule.nextOccurrence(appt, startTime,
                              preferences.weekStartDay, preferences.timeZoneIndex,
                              nextStartTime, nextEndTime) == null)
            continue;

         ivw.startTime = nextStartTime;
         ivw.endTime = nextEndTime;
         controller.applyFilter(ivw, appt.isAllDay(), false);
         dashboardEvents.add(ivw);
      }
      
      return dashboardEvents;
   }

   public void mouseClicked(MouseEvent mouseEvent)
   {
      // Only a click count of exactly two opens anything, so a triple click does not open the
      // event again.
      if (mouseEvent.getClickCount() == 2)
         openSelectedEvent();
   }
   
   private void openSelectedEvent()
   {
      Appointment event = getSelectedEvent();
      // A double-click with no row selected opens a blank new-event editor instead.
      if (event == null)
         openEventEditor(false);
      else
         controller.createAppointmentView(
                  event, false, false, true, moduleContext.getGlobalPool().getUserIDCode(),
                  datePicker.getCurrentDate(), null, null, null, false);
   }

   private Calendar getNow()
   {
      return Calendar.getInstance();
   }


   /**
    * Uses today's date, not the date shown in datePicker. With defaultStartHour 9 and defaultStartMinute 30 the
    * new event runs from 9:30 to 10:30 today.
    */
   private void openEventEditor(boolean maximize)
   {
      // launch a new appointment editor using today's date
      GregorianCalendar apptEnd = new GregorianCalendar();
      Calendar now = getNow();
      now.set(Calendar.HOUR_OF_DAY, preferences.defaultStartHour);
      now.set(Calendar.MINUTE, preferences.defaultStartMinute);
      now.set(Calendar.SECOND, 0);
      now.set(Calendar.MILLISECOND, 0);
      apptEnd.setTime(now.getTime());
      // For example, a default start of 23:30 gives an end of 00:30 on the next day.
      apptEnd.add(Calendar.HOUR, 1);

      // open a new appointment view
      controller.createAppointmentView(
                                   null, false, maximize, false,  moduleContext.getGlobalPool().getUserIDCode(),
                                   now, apptEnd, null, null, false);
   }

   private void showPopupMenu(MouseEvent mouseEvent)
   {
      // Called from both mousePressed and mouseReleased because Swing platforms differ on which
      // event reports the popup trigger.
      if (!mouseEvent.isPopupTrigger())
         return;

      Component popupComp = mouseEvent.getComponent();
      Point location = mouseEvent.getPoint();
      Appointment appt = getSelectedEvent();


      ActionMenu rightClickMenu = new ActionMenu();

      ActionMenuItem newItem = new ActionMenuItem(
         ActionFactory.createAction("Resources/DayPlanner/LocaleInfo",
         "New_Event...", "New_Event...", "NewEventAction", this, true, false, false));
      ActionMenuItem openItem = new ActionMenuItem(
         ActionFactory.createAction("Resources/MainPackage/LocaleInfo",
         "Open", "Open...", "EditAction", this), true);
      ActionMenuItem deleteItem = new ActionMenuItem(
         ActionFactory.createAction("Resources/MainPackage/LocaleInfo",
         "Delete", "Delete...", "DeleteAction", this), true);
         
      ActionMenuItem categoriesMenu = new ActionMenuItem(
         ActionFactory.createAction("Resources/MainPackage/LocaleInfo",
         "Categories", "Categories...", "CategoryAction", this, true, false, false), true);
      ActionMenuItem forwardItem = new ActionMenuItem(
         ActionFactory.createAction("Resources/MainPackage/LocaleInfo",
         "Forward_via_e-mail", "Forward_via_e-mail...", "ForwardAction", this), true);
      ActionMenuItem printItem = new ActionMenuItem(
         ActionFactory.createAction("Resources/MainPackage/LocaleInfo",
         "Print", "Print...", "PrintAction", this), true);
      ActionSubMenu statusMenu = new ActionSubMenu(
         "Resources/MainPackage/LocaleInfo",
         "Status",
         null, false);
      
      ActionRadioItem statusItem;
      ButtonGroup radioGroup = new ButtonGroup();
      // Blank entries are skipped, so a blank before later entries would shift those entries'
      // radio positions relative to the array.
      String statusTexts[] = DateFormats.getStringArray("AppointmentStatusText");
      for (int i = 0; i < statusTexts.length; ++i)
      {
         if (statusTexts[i].length() == 0)
            continue;
         statusItem = new ActionRadioItem(ActionFactory.createAction(
            null, null, "StatusAction", this));
         statusItem.setText(statusTexts[i]);
         radioGroup.add(statusItem);
         statusMenu.add(statusItem);
      }
      
      rightClickMenu.add(newItem);
      rightClickMenu.add(openItem);
      rightClickMenu.add(deleteItem);
      
      rightClickMenu.add(new ActionSeparator());
      rightClickMenu.add(statusMenu);
      
      rightClickMenu.add(new ActionSeparator());            
      rightClickMenu.add(categoriesMenu);

      rightClickMenu.add(new ActionSeparator());            
      rightClickMenu.add(forwardItem);
      rightClickMenu.add(printItem);

      openItem.setEnabled(appt != null);
      deleteItem.setEnabled(appt != null && !appt.isReadOnly());
      statusMenu.setVisible(appt != null && !appt.isReadOnly());
      categoriesMenu.setEnabled(appt != null && !appt.isReadOnly());
      forwardItem.setEnabled(appt != null);
      printItem.setEnabled(appt != null);

      if (appt != null)
      {
         // Bits 8 to 10 of flags hold a status of 0 to 7. For example, flags 0x305 gives status 3,
         // which selects the fourth radio item when the submenu has more than three items.
         int status = (appt.flags >> 8) & 7;
         if (statusMenu.getMenuComponentCount() > status)
            ((ActionRadioItem)statusMenu.getMenuComponent(status)).setSelected(true);
      }

      UiUtils.showPopup(rightClickMenu, popupComp, location);
   }

   public void mousePressed(MouseEvent mouseEvent)
   {
      showPopupMenu(mouseEvent);
   }

   public void mouseReleased(MouseEvent p1)
   {
      showPopupMenu(p1);
   }

   public void mouseEntered(MouseEvent p1)
   {
   }

   public void mouseExited(MouseEvent p1)
   {
   }

   public void actionPerformed(ActionEvent actionEvent)
   {
      String cmd = actionEvent.getActionCommand();
      Appointment appt = getSelectedEvent();
      
      // The command strings match the ones given to ActionFactory in showPopupMenu.
      if (cmd == "NewEventAction")
         openEventEditor(false);
      else if (cmd == "EditAction")
         openSelectedEvent();
      else if (cmd == "DeleteAction")
      {
         if (appt != null)
            controller.scheduleAt(appt, getNow(), null);
      }
      else if (cmd == "CategoryAction")
      {
         if (appt != null)
            controller.showCategoryDialog(appt, 
               OptionDialog.getFrameForComponent(this));
      }
      else if (cmd == "StatusAction")
      {
         if (appt == null)
            return;
         // The parent of the clicked radio item is the status submenu's popup. The position of the
         // selected item there becomes the new status value.
         JPopupMenu menu = (JPopupMenu)((JComponent)actionEvent.getSource()).getParent();
         
         for (int i = 0; i < menu.getComponentCount(); ++i)
         {
            if (((ActionRadioItem)menu.getComponent(i)).isSelected())
            {
               // set bits 10 to 8 to the index of the selected option
               int newSubStatus = (appt.flags & 0xff) | (i << 8);
               controller.setStatus(appt, Integer.toString(newSubStatus), 1);
               return;
            }
         }     
      }
      else if (cmd == "PrintAction")
      {
         if (appt == null)
            return;

         // Printing preference panels are built for just the one selected appointment.
         moduleContext.showPrintDialog(
            OptionDialog.getFrameForComponent(this),
            controller.getItemPrintingPreferencePanels(new ModuleItemData[]
            {
             new ModuleItemData(appt.getCategories(), appt.getOwnerCode(), appt.getFolderId(),
                                appt.getId(), appt.getSlotType())
            }),
          false,
          null);
      }
      else if (cmd == "ForwardAction")
      {
         controller.forwardItemAsIcs(appt);
      }
   }
}
