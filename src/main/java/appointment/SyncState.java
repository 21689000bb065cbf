package appointment;

import com.uvc.ui.BaseDialog;
import com.uvc.ui.components.ButtonPanel;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks how an open, move or delete of a group appointment is to be applied: to this occurrence
 * only (mode 1) or to the whole appointment (mode 0). The mode passed in is preselected. When the
 * dialog closes it runs the task it was shown with; the task goes ahead only if isReady(), that
 * is, if the user pressed OK, and reads the chosen mode.
 */
public class SyncState extends BaseDialog {

    private static final String BUNDLE = "Resources/DayPlanner/LocaleInfo";

    /** 0 = the whole appointment, 1 = this occurrence only. */
    int mode;

    private boolean ready = false;
    private final JRadioButton occurrenceButton;
    private final JRadioButton seriesButton;

    public SyncState(Frame owner, boolean modal, int mode) {
        super(owner, modal);
        this.mode = mode;
        setTitle(LocaleUtils.getString(BUNDLE, "Group_Appointment"));

        JPanel content = new JPanel(new BorderLayout(0, 10));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        content.add(new JLabel(LocaleUtils.getString(BUNDLE, "This_appointment_is_shared_with_other_attendees._Apply_the_change_to:")), BorderLayout.NORTH);

        this.occurrenceButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "This_occurrence_only"), mode == 1);
        this.seriesButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "The_whole_appointment"), mode != 1);
        ButtonGroup group = new ButtonGroup();
        group.add(this.occurrenceButton);
        group.add(this.seriesButton);
        JPanel choices = new JPanel(new GridLayout(2, 1));
        choices.add(this.occurrenceButton);
        choices.add(this.seriesButton);
        content.add(choices, BorderLayout.CENTER);

        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(new ButtonPanel(this, false), BorderLayout.SOUTH);
        pack();
    }

    /**
     * True once the dialog was closed with OK.
     */
    public boolean isReady() {
        return this.ready;
    }

    @Override
    public void closeWindow(boolean accepted) {
        this.ready = accepted;
        this.mode = this.occurrenceButton.isSelected() ? 1 : 0;
        super.closeWindow(accepted);
    }
}
