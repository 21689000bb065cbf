package appointment;

import common.UserPreferences;
import appointment.Appointment;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.services.UserPreferenceDataInterface;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Properties;

/**
 * Base Class for the calendar views.
 */
public abstract class BaseCalendarView extends TransitionPanel {

  /**
   * Handles an action event.
   * @param e An ActionEvent describing the event.
   */
  abstract void handleAction(ActionEvent e);

  /**
   * Sets whether this view is active.
   * @param bActiveFlag true to activate the object
   */
  public abstract void setActive(boolean bActiveFlag);

  /**
   * Stores the associated object used to retrieve the data.
   * @param model The Model
   */
  public abstract void setModel(UserPreferences model);

  /**
   * Resets the component view.
   */
  public abstract void reset();

  /**
   * Applies the given properties; does nothing by default.
   * @param map The properties.
   * @param isCopy true if this is a copy
   */
  public void setProperties(Properties map, boolean isCopy) {

  }

  /**
   * Refreshes the view.
   */
  public abstract void refreshView();

  /**
   * Refreshes the data on the panel.
   * @param type The kind of refresh.
   */
  public abstract void refreshScreen(RefreshScreenInterface.RefreshType type);

  /**
   * Called when the store type changes.
   * @param type The StoreType that has changed.
   */
  public abstract void onStoreTypeChanged(UserPreferenceDataInterface.StoreType type);

  /**
   * Returns the item at the current location of the highlight.
   * @return The Appointment instance.
   */
  abstract Appointment getItem();

  /**
   * Checks if the appointment is located at the current highlight.
   * @param item The Appointment instance to be checked.
   * @return true if the highlight overlaps the item.
   */
  abstract boolean isSelected(Appointment item);

  /**
   * Sets the item at the current focus.
   * @param item The Appointment instance to be set.
   * @param scrollto true if the focus is scrolled.
   */
  abstract void setItem(Appointment item, boolean scrollto);

  /**
   * Sets the current date for this calendar.
   * @param item The date to set.
   */
  abstract void setDate(Calendar item);

  /**
   * Captures an image of the view; does nothing by default.
   */
  void captureImage() {
  }


}
