package widget.calendar;

import javax.swing.AbstractSpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Spins through the month names it is given (the values are those very String objects). Spinning
 * past December or back past January moves the year model, when there is one, by a year.
 */
public class MonthSpinnerModel extends AbstractSpinnerModel {

    private final String[] months;
    private SpinnerNumberModel yearModel;
    private int index = 0;
    /** +1 or -1 while a value handed out by getNext/PreviousValue wraps the year. */
    private int pendingYearStep = 0;

    public MonthSpinnerModel(String[] months) {
        this.months = months;
    }

    public void setYearModel(SpinnerNumberModel yearModel) {
        this.yearModel = yearModel;
    }

    public Object getValue() {
        return this.months[this.index];
    }

    public void setValue(Object value) {
        int newIndex = indexOf(value);
        if (newIndex < 0) {
            throw new IllegalArgumentException("not a month: " + value);
        }
        int step = this.pendingYearStep;
        this.pendingYearStep = 0;
        if (step != 0 && this.yearModel != null && newIndex == (step > 0 ? 0 : this.months.length - 1)) {
            Object next = step > 0 ? this.yearModel.getNextValue() : this.yearModel.getPreviousValue();
            if (next != null) {
                this.yearModel.setValue(next);
            }
        }
        if (newIndex != this.index) {
            this.index = newIndex;
            fireStateChanged();
        }
    }

    public Object getNextValue() {
        if (this.index == this.months.length - 1) {
            this.pendingYearStep = 1;
            return this.months[0];
        }
        return this.months[this.index + 1];
    }

    public Object getPreviousValue() {
        if (this.index == 0) {
            this.pendingYearStep = -1;
            return this.months[this.months.length - 1];
        }
        return this.months[this.index - 1];
    }

    private int indexOf(Object value) {
        for (int i = 0; i < this.months.length; i++) {
            if (this.months[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
