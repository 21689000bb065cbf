/*
 * A list model over the ItemView rows from buildEvents that supports in-place title edits. Rows
 * are editable unless their item is read-only. setTitleAt ignores empty or unchanged text.
 * Otherwise it stores the new subject and passes it to the controller's setStatus with mode 0.
 */
package appointment;

import com.uvc.ui.EditableListModel;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

class EventListModel extends AbstractListModel implements EditableListModel
{
   ArrayList events;
   final DashboardPanel owner;

   EventListModel(DashboardPanel panel, ArrayList events)
   {
      owner = panel;
      this.events = events;
   }

   public int getSize()
   {
      return events.size();
   }

   public Object getElementAt(int p1)
   {
      return events.get(p1);
   }

   public boolean isCellEditable(int p1)
   {
      return !((ItemView)events.get(p1)).item.isReadOnly();
   }

   public void setTitleAt(Object p1, int p2)
   {
      ItemView ivw = (ItemView)events.get(p2);
      String newTitle = p1.toString();
      if (newTitle.length() == 0 || newTitle.equals(ivw.item.subject))
         return;
      
      ivw.item.subject = newTitle;
      owner.controller.setStatus(ivw.item, newTitle, 0);
   }
}
