// Stand-in for the host framework's RowDecorator (com.uvc.gui): the date and time side of a table:
// the format its date cells are shown in (DateTimeRenderer) and an in-place date/time editor for
// Date columns; getCalendar() is the value being edited, which the table model reads.
package com.uvc.gui;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.table.TableCellEditor;

public class RowDecorator {

    private final JTable table;
    private final SpinnerDateModel model = new SpinnerDateModel();
    private final JSpinner spinner = new JSpinner(model);
    private DateFormat dateFormat;
    private DateFormat dateTimeFormat;

    public RowDecorator(JTable table) {
        this.table = table;
        table.setDefaultEditor(Date.class, new DateEditor());
        refresh(false);
    }

    /** Re-reads the date formats of the current locale, and repaints the table when asked. */
    public void refresh(boolean repaint) {
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        if (dateTimeFormat instanceof SimpleDateFormat) {
            spinner.setEditor(new JSpinner.DateEditor(spinner, ((SimpleDateFormat) dateTimeFormat).toPattern()));
        }
        if (repaint) {
            table.repaint();
        }
    }

    /** The date and time in the editor. */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(model.getDate());
        return calendar;
    }

    String format(Date date, boolean dateOnly) {
        return (dateOnly ? dateFormat : dateTimeFormat).format(date);
    }

    private final class DateEditor extends AbstractCellEditor implements TableCellEditor {
        @Override
        public Component getTableCellEditorComponent(JTable t, Object value, boolean selected, int row, int col) {
            model.setValue(value instanceof Date ? value : new Date());
            return spinner;
        }

        @Override
        public Object getCellEditorValue() {
            return model.getDate();
        }

        @Override
        public boolean stopCellEditing() {
            try {
                spinner.commitEdit();
            } catch (java.text.ParseException e) {
                return false;
            }
            return super.stopCellEditing();
        }
    }
}
