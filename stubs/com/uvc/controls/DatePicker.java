// Stand-in for the host framework's DatePicker (com.uvc.controls): a date-only DateTimePicker with the
// accessor names its callers use.
package com.uvc.controls;

import com.uvc.ui.DateTimePicker;

import java.util.Calendar;

public class DatePicker extends DateTimePicker {

    public DatePicker() {
        setTimeEnabled(false);
    }

    public void setDateOnly(boolean dateOnly) {
        setTimeEnabled(!dateOnly);
    }

    public Calendar getDate() {
        return getValue();
    }

    public void setDate(Calendar date) {
        setValue(date);
    }

    public void setCalendar(Calendar date) {
        setValue(date);
    }

    /** See DateTimePicker.validateInput. */
    public boolean checkDate(boolean allowEmpty, boolean showMessage, boolean requestFocus, String fieldName) {
        return validateInput(allowEmpty, showMessage, requestFocus, fieldName, null, null);
    }
}
