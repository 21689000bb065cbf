// Stand-in for the host framework's DateTimePicker (com.uvc.ui): a spinner that edits a date and time (or only a
// date); a change made by the user is announced as the property change "ActionEvent".
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerDateModel;

public class DateTimePicker extends JPanel {

    private final SpinnerDateModel model = new SpinnerDateModel();
    private final JSpinner spinner = new JSpinner(model);
    private boolean timeEnabled = true;
    private boolean editable = true;
    private boolean updating;
    private int fieldWidth;

    public DateTimePicker() {
        super(new BorderLayout());
        add(spinner, BorderLayout.CENTER);
        installEditor();
        model.addChangeListener(e -> {
            if (!updating) {
                firePropertyChange("ActionEvent", null, getValue());
            }
        });
    }

    /** A copy of the date shown. */
    public Calendar getValue() {
        Calendar c = new GregorianCalendar();
        c.setTime(model.getDate());
        return c;
    }

    public Calendar getCalendar() {
        return getValue();
    }

    /** Shows the date without announcing a change. */
    public void setValue(Calendar value) {
        setDate(value.getTime());
    }

    /** Shows the date without announcing a change. */
    public void setDate(Date date) {
        updating = true;
        try {
            model.setValue(date);
        } finally {
            updating = false;
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        field().setEditable(editable);
    }

    /** With the time disabled only the date is shown and edited. */
    public void setTimeEnabled(boolean enabled) {
        timeEnabled = enabled;
        installEditor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }

    public Editor getEditor() {
        return (Editor) spinner.getEditor();
    }

    /**
     * Takes over the typed text. When it is not a valid date (or empty and not allowed), the tab holding the
     * picker is selected, a message naming the field is shown and the field gets the focus, as asked.
     */
    public boolean validateInput(boolean allowEmpty, boolean showMessage, boolean requestFocus, String fieldName,
            JTabbedPane tabs, JPanel tab) {
        JFormattedTextField field = field();
        boolean ok;
        if (field.getText().trim().isEmpty()) {
            ok = allowEmpty;
        } else {
            try {
                field.commitEdit();
                ok = true;
            } catch (ParseException e) {
                ok = false;
            }
        }
        if (!ok) {
            if (tabs != null && tab != null) {
                tabs.setSelectedComponent(tab);
            }
            if (showMessage) {
                String msg = fieldName + " " + LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                        "you_have_entered_is_invalid.\nPlease_try_again...");
                JOptionPane.showMessageDialog(this, msg, fieldName, JOptionPane.ERROR_MESSAGE);
            }
            if (requestFocus) {
                field.requestFocusInWindow();
            }
        }
        return ok;
    }

    private JFormattedTextField field() {
        return getEditor().getTextField();
    }

    private void installEditor() {
        DateFormat fmt = timeEnabled
                ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.SHORT);
        Editor editor = new Editor(((SimpleDateFormat) fmt).toPattern());
        spinner.setEditor(editor);
        editor.getTextField().setEditable(editable);
        if (fieldWidth > 0) {
            editor.setFieldWidth(fieldWidth);
        }
    }

    /** The picker's text editor. */
    public class Editor extends JSpinner.DateEditor {

        Editor(String pattern) {
            super(spinner, pattern);
        }

        /** Makes the editor the given number of pixels wide (kept when the date pattern changes). */
        public void setFieldWidth(int width) {
            fieldWidth = width;
            setPreferredSize(null);
            setPreferredSize(new Dimension(width, getPreferredSize().height));
            revalidate();
        }
    }
}
