package appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.ui.LinkPanel;
import com.uvc.gui.icons.IconLoader;
import com.uvc.ui.panel.GradientPanel;
import com.uvc.swingext.ButtonStripHandlerInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.LookUtils;
import com.uvc.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;


/**
 * Swing Component to display the Date Panel at the top of the formset.
 */
public class CalendarPanel extends GradientPanel implements ActionListener {


  /**
   * The Application Object.
   */
  private AbstractApplication application;

  /**
   * Notified when the displayed day changes.
   */
  private RefreshScreenInterface refreshListener;

  /**
   * The currently selected date.
   */
  Calendar currentDate = Calendar.getInstance();

  /**
   * The date format to display the day name (ie. "Monday").
   */
  private DateFormat dayFormat;

  /**
   * The short locale date format.
   */
  private DateFormat fullDateFormat;

  /**
   * True if the current date is today and should be automatically
   * refreshed if the date changes.
   */
  boolean isToday = true;

  /**
   * Timer that checks every 10 seconds whether the minute has changed and,
   * while today is shown, updates the displayed date.
   */
  private Timer minuteTimer;

  /**
   * The "previous day" button.
   */
  private AbstractButton previousButton;

  /**
   * The "today" button.
   */
  private AbstractButton todayButton;

  /**
   * The "next day" button.
   */
  private AbstractButton nextButton;

  /**
   * The main colors.
   */
  private static final Color darkColor = new Color(64, 64, 128);
  private static final Color lightColor = new Color(128, 128, 192);

  /**
   * Creates the calendar panel and sets all currently displayed dates to
   * todays date.
   * @param appRef The Application Object.
   * @param refreshListener Notified when the displayed day changes.
   */
  public CalendarPanel(AbstractApplication appRef, RefreshScreenInterface refreshListener) {
    super(lightColor, darkColor, 0, 40, false, false);

    // buildLayout must run first: initButtons adds to buttonPanel, and setDate below writes to
    // dateIcon and dateLabel. All three are created there.
    buildLayout();
    initButtons();

    // The listener is stored before the first setDate. That call passes the panel's own
    // currentDate, so isSameDay is true, refresh stays false, and construction never notifies the
    // listener.
    this.application = appRef;
    this.refreshListener = refreshListener;

    // Both formats must exist before setDate, which formats with them.
    fullDateFormat = LocaleUtils.getDateFormat(DateFormat.SHORT);
    // Four or more 'E' letters give the full day name rather than the abbreviation.
    dayFormat = new SimpleDateFormat("EEEEEEE");
    setDate(currentDate, false);

    // start an update timer
    minuteTimer = new Timer(10000, new MinuteTimerListener(this));
    // Fires every 10000 ms, so a minute change appears on screen within about 10 seconds.
    minuteTimer.start();
  }

  /**
   * Stops the timer that checks for date changes.
   */
  void stopTimer() {
    // stop timer
    if (minuteTimer != null)
      minuteTimer.stop();
    // Nulling the field makes a second call harmless.
    minuteTimer = null;
  }

  /**
   * Returns the currently selected date.
   * @return A Calendar object representing the date.
   */
  Calendar getCurrentDate() {
    // This returns the live Calendar, not a copy, so a caller that changes it changes the panel's
    // date without any refresh.
    return currentDate;
  }

  /**
   * Set the date to display
   * @param currentDate The date to display.
   * @param newToday True if the today flag should be reset.
   */
  final void setDate(Calendar currentDate, boolean newToday) {
    // Compares by day before the field is overwritten. The timer's minute-only updates therefore
    // never notify the listener.
    boolean refresh = !Utils.isSameDay(this.currentDate, currentDate);
    this.currentDate = currentDate;
    ((DateIcon)dateIcon).updateDate(currentDate);

    // With newToday false the flag is left as it was. The timer passes false; the buttons pass
    // true.
    if (newToday)
      isToday = Utils.isSameDay(currentDate, Calendar.getInstance());

    // Only today shows the short date after the day name. Other days show the day name alone.
    if (isToday)
      dateLabel.setText(dayFormat.format(currentDate.getTime()) + " " +
          fullDateFormat.format(currentDate.getTime()));
    else
      dateLabel.setText(dayFormat.format(currentDate.getTime()));

    // The listener is called only when the displayed day actually changed.
    if (refresh && refreshListener != null)
      refreshListener.refreshScreen(refresh ? RefreshScreenInterface.RefreshType.NORMAL
          : RefreshScreenInterface.RefreshType.TEMPORARY, this);
  }

  /**
   * Initializes the "previous", "today", and "next" buttons.
   */
  private void initButtons() {
    boolean rtl = !getComponentOrientation().isLeftToRight();
    ButtonStripHandlerInterface buttonStripHandler = SwingPluggableExtensions.getButtonStripHandler();
    JComponent stripPanel = buttonStripHandler.getButtonStrip();
    // When the handler supplies no strip, the buttons go straight into buttonPanel.
    if (stripPanel == null)
      stripPanel = buttonPanel;
    else
      buttonPanel.add(stripPanel);
    // In right-to-left layouts the icons swap, so each arrow points in the direction its button
    // moves.
    ImageIcon pre = rtl ? IconLoader.getIcon("Next") : IconLoader.getIcon("Previous");
    ImageIcon nxt = rtl ? IconLoader.getIcon("Previous") : IconLoader.getIcon("Next");
    previousButton = buttonStripHandler.createButton(
        null, "", pre, !rtl, rtl, this);
    todayButton = buttonStripHandler.createButton(
        "Resources/DayPlanner/LocaleInfo", "Today", null, false, false, this);
    nextButton = buttonStripHandler.createButton(
        null, "", nxt, rtl, !rtl, this);
    // Insertion order is reversed only for a separate strip in right-to-left mode. buttonPanel's
    // FlowLayout already lays out by component orientation.
    if (!rtl || stripPanel == buttonPanel) {
      stripPanel.add(previousButton);
      stripPanel.add(todayButton);
      stripPanel.add(nextButton);
    }
    else {
      stripPanel.add(nextButton);
      stripPanel.add(todayButton);
      stripPanel.add(previousButton);
    }
    // Clicking these buttons does not take focus away from the calendar view.
    previousButton.setRequestFocusEnabled(false);
    todayButton.setRequestFocusEnabled(false);
    nextButton.setRequestFocusEnabled(false);

    if (LookUtils.isLightLook())
      todayButton.setForeground(new Color(32,32,92));
  }

  /**
   * Handles the actions for the previous, today and next buttons.
   * @param e An ActionEvent describing the event.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == previousButton ||
        e.getSource() == todayButton ||
        e.getSource() == nextButton) {
      // Works on a clone so currentDate is unchanged until setDate compares days. Changing it in
      // place would make refresh false.
      Calendar date = (Calendar)currentDate.clone();
      if (e.getSource() == previousButton)
        date.add(Calendar.DATE, -1);
      else if (e.getSource() == nextButton) {
        date.add(Calendar.DATE, 1);
      }
      else {
        date = Calendar.getInstance();
      }

      // Passing true re-evaluates isToday. Moving off today stops the timer's updates, and
      // returning to today resumes them.
      setDate(date, true);
    }
  }

  /**
   * Builds the layout for the panel.
   */
  private void buildLayout() {
    headerPanel = new LinkPanel();
    dateIcon = new DateIcon();
    labelPanel = new LinkPanel();
    dateLabel = new JLabel();
    buttonPanel = new LinkPanel();

    setLayout(new BorderLayout());

    headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    headerPanel.setLayout(new BorderLayout(10, 0));
    // BEFORE_LINE_BEGINS follows component orientation, so the icon sits on the right in
    // right-to-left layouts.
    headerPanel.add(dateIcon, BorderLayout.BEFORE_LINE_BEGINS);

    labelPanel.setLayout(new BorderLayout());

    dateLabel.setFont(new java.awt.Font("Arial", 0, 18));
    dateLabel.setForeground(new java.awt.Color(255, 255, 255));
    labelPanel.add(dateLabel, BorderLayout.SOUTH);

    // TRAILING pushes the buttons to the trailing edge with no gaps between them.
    buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING, 0, 0));
    labelPanel.add(buttonPanel, BorderLayout.NORTH);
    headerPanel.add(labelPanel, BorderLayout.CENTER);

    add(headerPanel, BorderLayout.NORTH);
  }

  /**
   * JPanel that represents the date as an icon.
   */
  private JPanel dateIcon;

  /**
   * The panel to display button icons.
   */
  private JPanel buttonPanel;

  /**
   * The panel that displays the date.
   */
  private JPanel labelPanel;

  /**
   * The date label.
   */
  private JLabel dateLabel;

  /**
   * The Panel displayed at the top of the screen.
   */
  private JPanel headerPanel;

}
