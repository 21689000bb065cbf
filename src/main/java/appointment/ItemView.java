package appointment;

import com.uvc.data.CategoryData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.text.html.HtmlUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.TimeSpan;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import locale.DateFormats;

import common.UserPreferences;
import appointment.Appointment;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * View of one PlannerItem that holds the shown start and end times. It lays the item out as styled
 * text or as tooltip HTML. The styled document is built once and is rebuilt only when dirty is
 * set.
 */
public final class ItemView {
	
  static final int FLAG_1 = 1;
  static final int FLAG_2 = 2;
  static final int FLAG_4 = 4;
  static final int FLAG_8 = 8;
  static final int FLAG_32 = 32;
  static final int FLAG_64 = 64;
  static final int FLAG_128 = 128;

  
  Appointment item;

  String userName;
  
  // color attributes and visual properties
  java.awt.Color fillColor;
  java.awt.Color textColor;
  int repeatCount = 0;
  
  int slotHeight;
  int columnIndex;
  int rowIndex;
  int columnCount;
  int width;
  int height;
  int lastValue;
  int scrollOffset = 0;
  
  // start and end times of the appointment event
  java.util.Calendar startTime;
  java.util.Calendar endTime;
  
  private static final java.awt.Color colorRed = new Color(204, 64, 64);
  private static final java.awt.Color colorGreen = new Color(136, 152, 136);
   
  // flag to indicate whether the document should
  // be cleared and re-templated
  boolean dirty;
  
  // static members
  static CalendarView2 dataService = null;
  static UserPreferences viewSettings = null;
  
  // attributed text document for the item
  private DefaultStyledDocument document; 

  public ItemView(Appointment item) {
    this.item = item;
  }

  /**
   * Views match when they show the same item id and, unless they are the same object, have equal
   * start times. Two occurrences of one item with different start times therefore do not match.
   */
  boolean matches(ItemView iv) {
    if (iv.item.getId() != item.getId()) {
      return false;
    }

    return iv == this || iv.startTime.equals(startTime);
  }

  /**
   * An end time of exactly 00:00:00 counts as all-day, e.g. an end at 00:00 on the 5th. An item
   * without an end date is never all-day. endTime must be set whenever getEndDate() is non-null.
   */
  boolean isAllDay() {
    
    if(item.getEndDate() == null) return false;
    
    return endTime.get(java.util.Calendar.HOUR_OF_DAY) == 0 
      && endTime.get(java.util.Calendar.MINUTE) == 0 
      && endTime.get(java.util.Calendar.SECOND) == 0;
  }
  
  // returns true if the item spans more than one day, false otherwise.
  public boolean spansMultipleDays() {
  	// special case for recurrence mode 2 while flag 1 of the view settings is set
  	if(item.repeatType == 2
  		&& (viewSettings.taskDisplayFlags & 1) > 0) {
  		return true;
  	}
  	   
    if(item.getStartDate() == null || item.getEndDate() == null) return false;
    
    // Timed items span several days as soon as start and end fall on different calendar days.
    // Untimed items need more than one day between them, so a daysBetween of 1 still counts as a
    // single day.
    if(item.hasTimeOfDay()) {
      return !Utils.isSameDay(startTime, endTime);   
    }
    // otherwise compare the number of days covered
    return TimeSpan.daysBetween(startTime.getTime(), endTime.getTime()) > 1;
  }
  
  // determines if item overlaps a given day
  boolean overlapsDay(Calendar day) {
  	// Items that are not appointments defer to isShownOn, with bits 1, 2 and 4 of taskDisplayFlags
  	// passed as three separate booleans.
  	if(!(item instanceof Appointment)) {
  		return item.isShownOn(viewSettings.taskViewMode, 
  				(viewSettings.taskDisplayFlags & 1) > 0,
  				(viewSettings.taskDisplayFlags & 2) > 0,
  				(viewSettings.taskDisplayFlags & 4) > 0,
  				day.getTime());
  	}
  	
    // A midnight end on an item that is not an all-day event ends at the very start of that day,
    // so the end day is excluded. Ending 00:00 on the 5th overlaps the 4th but not the 5th. Only
    // the end is compared here, not the start.
    if(isAllDay() && !item.isAllDay())
      return !Utils.isSameDay(day, endTime) && day.before(endTime);
    
    return Utils.isSameDay(day, endTime) || day.before(endTime);
  }
  
  /**
   * Adds one two-cell row with the label in bold and both cells escaped. In right-to-left locales
   * the cells swap and are right-aligned, so the label stays on the reading side.
   */
  private static void appendRow(StringBuilder sb, String t, String v) {
    
    sb.append("<tr>");
    
    if(LocaleUtils.getOrientation().isLeftToRight()) {
      sb.append("<td nowrap><b>").append(HtmlUtils.escape(t)).append("</b></td>");
      sb.append("<td width=\"100%\" nowrap>").append(HtmlUtils.escape(v)).append("</td>");
    } else {
      sb.append("<td align=\"right\" width=\"100%\" nowrap>").append(HtmlUtils.escape(v)).append("</td>");
      sb.append("<td align=\"right\" nowrap><b>").append(HtmlUtils.escape(t)).append("</b></td>");
    }
    
    sb.append("</tr>"); 
  }
  
  // returns the html that represents this item in the style of a tooltip
  static String buildTooltipHtml(Calendar ds, Calendar de, Appointment apm, int mode,
    int vtz, boolean e) {
    
    StringBuilder sb = new StringBuilder();
    
    if(e) sb.append("<html><font color=black>");
    
    if(mode == 2) {
      
      // display the date range if start and end differ
      if(!apm.getStartDate().equals(apm.getEndDate()) && apm.getEndDate() != null) {
        
        sb.append("<font color=\"#FF0000\">");
        
        // The format with dates is chosen only when start and end fall on different days of the
        // month.
        DateFormat fmt = apm.getDateFormat(ds.get(Calendar.DATE) != de.get(Calendar.DATE), false);
        
        sb.append(fmt.format(ds.getTime())).append(' ')
          .append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "To")).append(' ')
          .append(fmt.format(de.getTime()));
          
        sb.append("</font>");
        sb.append(' ');
      }

      // display the username
      UserInfoData uid = dataService.getUser(apm.getOwnerCode());
      if(uid != null && uid.getFullName().length() > 0)
        sb.append(HtmlUtils.escape(uid.getFullName())).append(": ");
      
      // display the description
      if(apm.showsTimeOnly()) {
        sb.append(DateFormats.getStringArray("ShowTimeAsText")[apm.getKind()]);
      } else {
        sb.append("<b>");
        sb.append(HtmlUtils.escape(apm.getTitle())).append("</b>");
        
        if(apm.getLocation().length() > 0) {
          sb.append(" (");
          sb.append(HtmlUtils.escape(apm.getLocation()));
          sb.append(')');
        }
      }
      
    } else {
      
      // make the name the first line displayed, in a bold sort of way
      sb.append("<b>");
      if(apm.showsTimeOnly()) {
        sb.append(DateFormats.getStringArray("ShowTimeAsText")[apm.getKind()]);
      } else {
        sb.append(HtmlUtils.escape(apm.getTitle()));
      }
      sb.append("</b><br><br>");
      
      // begin the inner table
      sb.append("<table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"1\">");
      
      // display the location 
      if(!apm.showsTimeOnly() && apm.getLocation().length() > 0)
        appendRow(sb, LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
          "Location:"), apm.getLocation());
        
      // display the calendar name
      GroupFolderData cd = dataService.findGroupFolder(apm.getOwnerCode(), apm.getRecordType());
      // Falls back to the owner's calendar folder when no folder of the item's record type exists.
      // The row is still written, with an empty value, if neither folder is found.
      if(cd == null) cd = dataService.findGroupFolder(apm.getOwnerCode(), GroupFolderData.RecordType.CALENDAR);
      
      // display the user name
      UserInfoData u = dataService.getUser(apm.getOwnerCode());
      String t = "";
      if(u != null && u.getFullName().length() > 0)
        t = u.getFullName() + ':';
      
      appendRow(sb, t, cd == null ? "" : cd.getDescription());
      
      if(!apm.showsTimeOnly()) {
        
        if(apm instanceof Appointment) {
          
          // display the priority 
          appendRow(sb, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
            "Priority:"), DateFormats.getStringArray(
              "AppointmentPriorityText")[apm.timeSlot]);
              
          // display the category type 
          appendRow(sb, LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
            "CategoryType:"), DateFormats.getStringArray(
            "AppointmentCategoryText")[apm.color]);
            
          // the status if set
          if((apm.flags >> 8 & 0x07) > 0) {
          appendRow(sb, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
            "Status:"), DateFormats.getStringArray(
            "AppointmentStatusText")[apm.flags >> 8 & 0x07]);
          }
            
          // display the user who created the appointment if necessary 
          UserInfoData u2 = dataService.getUser(((Appointment)apm).priority);
          if(u2 != null) {
            appendRow(sb, LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
              "Created_By:"), u2.getFullName());
          }
        } else {
        
          // display the priority
          appendRow(sb, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
            "Priority:"), DateFormats.getStringArray(
              "TaskPriorityText")[apm.priority]);
          
          // display the status
          appendRow(sb, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
            "Status:"), DateFormats.getStringArray(
            "TaskStatusText")[apm.status]);
        }

        // display linked categories if necessary 
        if(apm.getCategories() != null && apm.getCategories().length() > 0) {
          appendRow(sb, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
            "Linked_Categories:"), apm.getCategories());
        }
        
        // display linked contacts if necessary 
        if(apm.getLinkedContacts() != null && apm.getLinkedContacts().length() > 0) {
          appendRow(sb, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
            "Linked_Contacts:"), apm.getLinkedContacts());
        }
      }
      
      // finalize the table
      sb.append("</table>");
      
      if(!apm.getStartDate().equals(apm.getEndDate()) && apm.getEndDate() != null) {
        
        // display the date range if start and end differ
        sb.append("<br><table width=\"100%\" border=\"0\" cellspacing=\"1\" cellpadding=\"1\">");
        sb.append("<tr><td nowrap>");
        
        DateFormat fmt = apm.getDateFormat(ds.get(Calendar.DATE) != de.get(Calendar.DATE), false);
        
        sb.append(fmt.format(ds.getTime())).append(' ')
          .append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "To")).append(' ')
          .append(fmt.format(de.getTime()));
        
        sb.append("</td></tr>");

        // display the date span in the original zone and time
        // if the time zones don't match and the item's time
        // zone is set
        if(mode != 2 && vtz != apm.getTimeZone()) {
          
          // The line in the item's own zone is added only when the item has a zone (above 0) that
          // differs from the viewer zone vtz.
          if(apm.getTimeZone() > 0) {
                     
            // Cloned so the shift below leaves the caller's calendars untouched.
            Calendar ds2 = (Calendar)ds.clone();
            Calendar de2 = (Calendar)de.clone();
  
            // adjust for timezone offset
            int im = apm.getTimeZoneOffset(vtz, ds);
            
            // The offset is in minutes and is subtracted. With an offset of 60, a shown 10:00
            // becomes 09:00 in the item's zone.
            ds2.add(Calendar.MINUTE, -im);
            de2.add(Calendar.MINUTE, -im);
            
            sb.append("<tr><td nowrap><font color=\"#FF6600\">");
            
            sb.append(fmt.format(ds2.getTime())).append(' ')
              .append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "To")).append(' ')
              .append(fmt.format(de2.getTime()));

            sb.append(' ').append(DateFormats.getStringArray("TimeZoneText")[apm.getTimeZone()]);
  
            sb.append("</font></td></tr>");
          }
        }
        
        // finalize the table
        sb.append("</table>");
      }
    }
    
    if(e) sb.append("</font></html>");
    
    return sb.toString();
  }
  
  String getTooltip(int mode, int vtz, boolean e) {
    return buildTooltipHtml(startTime, endTime, item, mode, vtz, e);
  }
  
  // sets up the style attributes
  static void applyStyles(StyleContext e, Font f, boolean bold, boolean e2) {

    Style style = e.getStyle("textAttr");
    if(style == null) {
      style = e.addStyle("textAttr", null);
    } 
    
    // set up the font
    StyleConstants.setFontSize(style, !e2 
		  ? f.getSize() + 2
		  : f.getSize() + 1);
    
    Style style2;
    if(e.getStyle("timeAttr") == null) {
      
      style2 = e.addStyle("timeAttr", style);
      
      // ensure that the colour is overridden
      StyleConstants.setForeground(style2, colorRed);
      
      Style style3 = e.addStyle("usernameAttr", style);
      
      StyleConstants.setForeground(style3, java.awt.Color.darkGray);
      
    } else {
      
      style2 = e.getStyle("timeAttr");
      e.getStyle("usernameAttr");
    }

    // When e2 is true, timeAttr keeps whatever size it already has.
    if(!e2) StyleConstants.setFontSize(style2, f.getSize());

    StyleConstants.setBold(style, bold);
  }

  // populates a document based on item properties
  void fillDocument(Document doc, int mode, boolean smallIcons,
	    int rows, int greyed, int displayedMinutes, int vtz,
	    StyleContext e) {
	      
	  // applyStyles must have run on e first, because the three styles are used without null
	  // checks. The icon styles used below must also exist in e. Any failure, such as a null end
	  // date in setTime, is logged and leaves the document partly filled.
	  try {
	  	
	    Style style = e.getStyle("textAttr");
	    Style style2 = e.getStyle("timeAttr");
	    Style style3 = e.getStyle("usernameAttr");
	    
	    // grey out the text if requested
	    if(greyed > 0) {
	      // This changes the shared textAttr style, so it affects every later insert with that
	      // style until the next call resets it.
	      StyleConstants.setForeground(style, colorGreen);
	    } else {
	      style.removeAttribute(StyleConstants.Foreground);
	    }

	    // get the shown start and end date
	    Calendar ds = Calendar.getInstance();
	    Calendar de = Calendar.getInstance();
	    ds.setTime(item.getStartDate());
	    de.setTime(item.getEndDate());
	    
	    // Mode 0 shows the title, the location and the time range on a new line, with no slot
	    // alignment.
	    if(mode == 0) {
	      if(item.showsTimeOnly()) {
	        doc.insertString(doc.getLength(), DateFormats.getStringArray(
	          "ShowTimeAsText")[item.getKind()], style);
	        return;
	      }
	      
        doc.insertString(doc.getLength(), item.getTitle(), style);
        
        if(item.getLocation().length() > 0) {
          doc.insertString(doc.getLength(),
          		" (" + item.getLocation() + ')', style);
        }
	        
	      if(!item.isAllDay()) {
	        
	        DateFormat fmt = item.getDateFormat(
	          ds.get(Calendar.DATE) != de.get(Calendar.DATE), false
	        );
	        
	        StringBuilder sb = new StringBuilder();
	        sb.append(" \n").append(fmt.format(ds.getTime()));
	        
  	      sb.append(' ').append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "To")).append(' ')
  	        .append(fmt.format(de.getTime()));
	        
  	      if(vtz != item.getTimeZone() && item.getTimeZone() > 0)
            sb.append(' ').append(DateFormats.getStringArray("TimeZoneText")[item.getTimeZone()]);
	        
	        doc.insertString(doc.getLength(), sb.toString(), style2);
	        
	      }
	      doc.insertString(doc.getLength(), " ", style);
	      
	    } else {

	      // only display the time for items that are not all-day events
	      if(!item.isAllDay()) {
	        // 1 shows the start or end time, 0 hides it.
	        int si = 1, ei = 1;
	        
	        int ms = ds.get(Calendar.MINUTE);
	        int me = de.get(Calendar.MINUTE);

	        // determine whether start and end fall on slot boundaries
	        boolean s = false, e2 = false;
	        // Slots are 60/rows minutes, so rows must be between 1 and 60. With rows 4 the
	        // boundaries are 0, 15, 30 and 45: 10:15 to 11:45 hides both times because the block
	        // position already shows them, while 10:10 shows them.
	        for(int minute = 0; minute < 60; minute += (60 / rows)) {
	          if(minute == ms) s = true;
	          if(minute == me) e2 = true;
	        }
	        // if both of them fit on a slot boundary, hide both times
	        if(s && e2) {
            si = ei = 0;
          }
	        
	        // force display of both times if the time zone differs or
	        // the item spans several days
	        if((vtz != item.getTimeZone() && item.getTimeZone() > 0) || !Utils.isSameDay(startTime, endTime)) {
	          si = ei = 1;
	        }

	        // check if we need to override setting to start and end times
	        if((viewSettings.timeDisplayFlags & 2) > 0) {
	          si = 1;
	        }
	        if((viewSettings.timeDisplayFlags & 4) > 0) {
	          ei = 1;
	        }
	        
	        if(si != 0 || ei != 0) {
	          StringBuilder sb = new StringBuilder();
	          
	          // use the short format for display
	          DateFormat fmt = item.getDateFormat(false, false);
	          
	          // For multi-day items one piece is shown. The start time appears if its day equals
	          // the item's start day, otherwise "To" and the end time if the end days match,
	          // otherwise "...".
	          if(!Utils.isSameDay(startTime, endTime)) {
	          
	            if(si != 0 && startTime.get(Calendar.DATE) == ds.get(Calendar.DATE)) {
	              sb.append(fmt.format(startTime.getTime()).
      		          toLowerCase());
	            } else if(ei != 0 && endTime.get(Calendar.DATE) == de.get(Calendar.DATE)) {
	              sb.append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "To")).append(' ')
        		    .append(fmt.format(endTime.getTime()).toLowerCase());
	            } else {
	              sb.append("...");
	            }
	            
	          } else {
	        
          	  if(si != 0) {
         		    sb.append(fmt.format(ds.getTime()).toLowerCase());
         		  }

         		  if(ei != 0) {
         		    if(si != 0) {
         		      sb.append('-');
         		    } else {
         		      sb.append(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "To")).append(' ');
         		    }
          		  sb.append(fmt.format(de.getTime()).toLowerCase());
        	    }
          	  
          	  // display the item's time zone if it differs from the view's
    	        if(vtz != item.getTimeZone() && item.getTimeZone() > 0) {
    	        	String tz = DateFormats.getStringArray("TimeZoneText")[item.getTimeZone()];
    	        	// Cuts the zone text after its first ')' to keep the line short. Text without
    	        	// ')' is kept whole.
    	        	int ti = tz.indexOf(')');
  	          	if(ti != -1)
  	        	    tz = tz.substring(0, ti + 1);
          	    sb.append(' ').append(tz);
  	        	}
  	        }
  	      
    		    sb.append(' '); // trailing whitespace
    		    
    		    doc.insertString(doc.getLength(), sb.toString(), style2);  	          	        
	        }
	      }
	      
	      // display the user name
	      if(userName != null && userName.length() > 0)
	        doc.insertString(doc.getLength(), (userName + ": "),
	          style3);
          
        // display the description
        if(item.showsTimeOnly()) {
          doc.insertString(doc.getLength(), DateFormats.getStringArray(
            "ShowTimeAsText")[item.getKind()], style);
          return;
        }
        if(item.getLinkedContacts() != null && item.getLinkedContacts().length() > 0) {
          doc.insertString(doc.getLength(), item.getLinkedContacts()
            + " - ", style);
        }
        
        doc.insertString(doc.getLength(), item.getTitle(), style);
        
        if(item.getLocation().length() > 0) {
          doc.insertString(doc.getLength(), 
          	" (" + item.getLocation() + ')', style);
        }
	    }
        
	    // force a line feed if the appointment doesn't span
	    // an entire day to ensure that the icons/category
	    // are displayed on the next line
	    doc.insertString(doc.getLength(), 
        (!item.isAllDay() ? "\n" : " "), style);

      // display the priority image next to the description
      if(item.timeSlot != 1) {  	      
        doc.insertString(doc.getLength(), " ", 
          e.getStyle("PriorityIcon" + java.lang.Integer.toString(item.timeSlot)));
        doc.insertString(doc.getLength(), " ", style);
      }
      
      // display the private image if necessary
      if(item.isPrivate()) {
        doc.insertString(doc.getLength(), " ",
          e.getStyle("PrivateIcon"));
        doc.insertString(doc.getLength(), " ", style);
      }
      
      // display the attachment image if necessary
      if(item.hasAttachments()) {
        doc.insertString(doc.getLength(), " ", 
        e.getStyle("AttachmentIcon"));
        doc.insertString(doc.getLength(), " ", style);
      }
      
      // display the repeat image if necessary
      if(item.repeatType > 0) {
        doc.insertString(doc.getLength(), " ",
          e.getStyle("RepeatIcon"));
        doc.insertString(doc.getLength(), " ", style);
      }

      // display the alert image if necessary
      if(item.category > 0) {
        doc.insertString(doc.getLength(), " ",
          e.getStyle("AlertIcon"));
        doc.insertString(doc.getLength(), " ", style);
      }
      
      // display the category image if necessary
      if(item.getCategories() != null && item.getCategories().length() > 0) {
      	
      	// Category icons are 14 pixels when smallIcons is set, otherwise 16.
      	int iconDimension = 16;
      	
        if(smallIcons) iconDimension = 14;      	

        Icon icon = CategoryData.
  	      getIcon(CategoryData.getCagoriesFromString(
  	        dataService.getCategories(),
  	        item.getCategories(), false), 100, iconDimension);
        
        if(icon != null) {
          Style style4 = e.getStyle("CategoriesIcon");
          StyleConstants.setIcon(style4, icon);
          doc.insertString(doc.getLength(), " ", style4);
          doc.insertString(doc.getLength(), " ", style);      	      	
        }
      }

      doc.insertString(doc.getLength(), " ", style2);
	  } catch(java.lang.Throwable e2) {
	    // catches BadLocationExceptions as well as errors
	    UVCLogger.log(e2, null, true);    
	  }
  }
  
  // fills in the internal styled document member
  // with text representation of the object
  StyledDocument getDocument(int mode, boolean smallIcons, int rows,
  		int greyed, int displayedMinutes, int vtz, StyleContext e) {
    
    // The document is built once. Later calls refill it only when it is dirty and non-empty, and
    // otherwise ignore their arguments. An empty document is never refilled, and dirty then stays
    // set.
    if(document == null) {
      
      document = new DefaultStyledDocument();
      
      // Mode 5 items with showTimeAs 2 get no text at all.
      if(mode != 5 || item.getKind() != 2) fillDocument(document, mode, smallIcons,
          rows, greyed, displayedMinutes, vtz, e);
      
    } else if(document.getLength() > 0 && dirty) {
      
      try {
        document.remove(0, document.getLength());
      } catch (BadLocationException ble) {
        System.err.println("couldn't remove text");
      }
      
      if(mode != 5 || item.getKind() != 2)
        fillDocument(document, mode, smallIcons, rows, greyed, displayedMinutes, vtz, e);
      
      dirty = false;
    }
    
    return document;
  }
  
  @Override
  public boolean equals(Object obj) {
    
    if(obj == this) {
      return true;
    }
    
    if(obj == null || !(obj instanceof ItemView)) {
      return false;
    }
    
    ItemView iv = (ItemView)obj;
    
    // the subsequent use of the object will cause NPEs
    if(item == null || iv.item == null) {
      // Null items are equal only to each other. The same rule applies to start times below.
      return item == iv.item;
    }
    
    if(!item.equals(iv.item)) {
      return false;
    }
    
    // don't throw an NPE if a start time is missing
    if(startTime == null || iv.startTime == null) {
      return startTime == iv.startTime;
    }      
    return iv.startTime.equals(startTime);
  }

  @Override
  public int hashCode() {
    int h = item == null ? 0 : item.hashCode();
    return 31 * h + (startTime == null ? 0 : startTime.hashCode());
  }

  @Override
  public String toString() {
    // Returns the document text, or an empty string before getDocument has run or if reading
    // fails.
    String s = "";
    try {
      if(document != null)
        s = document.getText(0, document.getLength());
    } catch(java.lang.Throwable e) {
      // ignore
    }
    return s;
  }
}
