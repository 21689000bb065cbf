// Stand-in for the host framework's DateJumpField (com.uvc.ui): a labelled date field; each date the user picks
// is announced as the property change "ActionEvent".
package com.uvc.ui;

import com.uvc.controls.DatePicker;

import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateJumpField extends JPanel {

    private final JLabel label = new JLabel();
    private final DatePicker picker = new DatePicker();

    public DateJumpField() {
        super(new FlowLayout(FlowLayout.LEADING, 4, 0));
        label.setLabelFor(picker);
        add(label);
        add(picker);
        picker.addPropertyChangeListener("ActionEvent",
                e -> firePropertyChange("ActionEvent", null, e.getNewValue()));
    }

    public Calendar getDate() {
        return picker.getDate();
    }

    public void setLabelText(String text) {
        label.setText(text);
    }
}
