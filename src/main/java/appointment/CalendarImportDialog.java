/*
 * Gathers calendar import settings in a Swing dialog and starts an import through
 * AppointmentTransfer.importFiles. The user picks .ics, .vcs or .csv files in a file chooser, a
 * calendar folder owned by the current user and a date pattern. Every button and the chooser's
 * approval arrive in actionPerformed, which dispatches on the action command. While an import
 * runs, setImportRunning switches which controls are enabled, and reportProgress queues log and
 * progress updates onto the Swing thread through ImportProgressUpdate. The Stop button only raises
 * the volatile flag that isStopRequested returns, and closing is refused while the Close button is
 * disabled.
 */
package appointment;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.BaseDialog;
import com.uvc.ui.ItemComboBoxModel;
import com.uvc.ui.MessageBox;
import com.uvc.ui.MiniCalendar;
import com.uvc.ui.UVCComboBox;
import com.uvc.ui.UVCFileChooser;
import com.uvc.ui.WindowUtils;
import com.uvc.ui.wizard.WizardHeaderPanel;
import com.uvc.utils.LocaleUtils;
import common.filter.ZipFileFilter;
import locale.DateFormats;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class CalendarImportDialog extends BaseDialog implements ActionListener 
{
	private Frame parentFrame;
	private File[] selectedFiles = null;
	private GlobalPoolInterface globalPool;
	private AbstractApplication application;
	private RefreshScreenInterface refreshCallback;
	/**
	 * Written on the Swing thread by the Stop button and read through isStopRequested; volatile so
	 * a write is seen by a reader on another thread. startImport clears it before each run.
	 */
	private volatile boolean stopRequested = false;
    private ResourceBundle mainMessages = DateFormats.getBundle("Resources/MainPackage/LocaleInfo");
    private ResourceBundle dayPlannerMessages = DateFormats.getBundle("Resources/DayPlanner/LocaleInfo");
    /**
     * Patterns are indexed by the date format combo's selected index in startImport and
     * setImportRunning, so their order has to follow the combo's entries. The constructor fills
     * slot 0 with the preference pattern, or with "M/d/yyyy" when there is none.
     */
    String[] dateFormats = new String[] { "", "M/d/yyyy", "d/M/yyyy", "yyyy/M/d", "M-d-yyyy", "d-M-yyyy", "yyyy-M-d", "M.d.yyyy", "d.M.yyyy", "yyyy.M.d" };

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton browseButton;
	private javax.swing.JButton closeButton;
	private javax.swing.JComboBox dateFormatCombo;
	private javax.swing.JLabel selectedFilesLabel;
	private javax.swing.JComboBox folderCombo;
	private javax.swing.JLabel dateFormatLabel;
    private javax.swing.JLabel filesLabel;
    private javax.swing.JLabel settingsLabel;
    private javax.swing.JLabel folderLabel;
    JTextArea logArea;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel settingsPanel;
    private javax.swing.JPanel logPanel;
    private javax.swing.JPanel buttonPanel;
    JProgressBar progressBar;
    JLabel statusLabel;
    private javax.swing.JScrollPane logScrollPane;
    private javax.swing.JSeparator topSeparator;
    private javax.swing.JSeparator dateSeparator;
	private javax.swing.JButton startButton;
	private javax.swing.JButton stopButton;
	// End of variables declaration//GEN-END:variables

	public CalendarImportDialog(Frame parent, boolean modal, AbstractApplication application, RefreshScreenInterface refreshScreenHandler) 
	{
		// initComponents must run before anything below, because the rest of the constructor
		// configures the combos, buttons and log area that it creates.
		super(parent, modal);
		initComponents();
		
		this.parentFrame = parent;
		this.application = application;
		this.refreshCallback = refreshScreenHandler;

		globalPool = application.getGlobalPool();

        // Set the preference default date format or first one if no preference
        String preferenceDateFormat = DateFormats.getPattern(3);
        // The fallback keeps slot 0 non-null, so the first combo entry always maps to a usable
        // pattern.
        if (preferenceDateFormat != null)
            dateFormats[0] = preferenceDateFormat;
        else
            dateFormats[0] = dateFormats[1];

        dateFormatCombo.setModel(new ItemComboBoxModel(DateFormats.getBundle("DateFormatString"), true));
        progressBar.setVisible(false);
        
        browseButton.setText(LocaleUtils.getString("Resources/LocaleInfo", "Select"));
        startButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Start_Import"));
        stopButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Stop_Import"));
        closeButton.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Close"));
        
        // Load/set up the folder list
        GroupFolderData[] folders = application.getUserPreferenceData().getGroupFolderData(RecordType.CALENDAR, false);
        // Sorting relies on GroupFolderData's natural ordering. The user's default folder is added
        // to the list ahead of these, so it stays first whatever the sort order.
        Arrays.sort(folders);
        
        ArrayList<GroupFolderData> defaultElements = new ArrayList<GroupFolderData>();
        defaultElements.add(application.getUserPreferenceData().getDefaultFolder(RecordType.CALENDAR, globalPool.getUserIDCode(), 130));
        
        // Only folders whose user code equals the logged-in user's code are kept, so folders
        // belonging to other users never appear as import targets.
        for (int i=0; i < folders.length; i++) {
        	// Remove others' folders - only show user's data folders
            if (folders[i].getUserCode() == globalPool.getUserIDCode())
                defaultElements.add(folders[i]);
        }                       

        folderCombo.setModel(new ItemComboBoxModel(defaultElements));
        
        // actionPerformed compares against these command strings, so renaming one on either side
        // silently disconnects that button.
        browseButton.setActionCommand("BrowseAction");
        browseButton.addActionListener(this);
        startButton.setActionCommand("StartAction");
		startButton.addActionListener(this);
		stopButton.setActionCommand("StopAction");
		stopButton.addActionListener(this);
		closeButton.setActionCommand("CloseAction");
        closeButton.addActionListener(this);
        
        getContentPane().add(new WizardHeaderPanel(null, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "This_wizard_allows_you_to_import_data_into_UVC."), null), BorderLayout.NORTH);
        logArea.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "StartImportTextAreaMessage"));
        // Runs last so that window setup sees the header, main panel and button panel already in
        // place.
        WindowUtils.setupWindow(this, true, true);
	}
	
	/**
	 * Expects a non-null array, because length is read without a guard. The label shows the count
	 * and at most two names: for a.ics, b.ics and c.ics it reads "3 <File(s)_Selected text>:
	 * a.ics,b.ics,...". An empty array gives just "0 <text>" with no colon.
	 */
	void setSelectedFiles(File[] selectedFiles)
	{
		this.selectedFiles = selectedFiles;
		
		String displayString = this.selectedFiles.length + " " + mainMessages.getString("File(s)_Selected");
		if (this.selectedFiles.length > 0)
			displayString += ": ";
		
		for (int i = 0; i < this.selectedFiles.length; i++) {
			if (i == 2) {
				displayString += ",...";
				break;
			}
			else if (i > 0)
				displayString += ",";
				// This append sits outside the if/else chain. For indexes 0 and 1 the name follows
				// an optional comma, and at index 2 the loop breaks after the ellipsis.
				displayString += this.selectedFiles[i].getName();
		} // end for
		selectedFilesLabel.setText(displayString);			
	}
	
	// //GEN-BEGIN:initComponents
    private void initComponents() {
        // Lays out the settings panel on a GridBag grid. Row 0 holds the heading and separator,
        // and row 1 holds the files label, Browse button and selection summary. Row 2 holds the
        // folder combo, row 4 the date format combo with Start and Stop, and row 5 the progress
        // bar. A gridwidth of 0 equals GridBagConstraints.REMAINDER, so that cell spans to the end
        // of its row.
        java.awt.GridBagConstraints gridBagConstraints;

        mainPanel = new javax.swing.JPanel();
        settingsPanel = new javax.swing.JPanel();
        browseButton = new javax.swing.JButton();
        settingsLabel = new javax.swing.JLabel();
        topSeparator = new MiniCalendar();
        dateFormatLabel = new javax.swing.JLabel();
        dateFormatCombo = new UVCComboBox();
        dateSeparator = new MiniCalendar();
        progressBar = new javax.swing.JProgressBar();
        startButton = new javax.swing.JButton();
        stopButton = new javax.swing.JButton();
        folderLabel = new javax.swing.JLabel();
        folderCombo = new UVCComboBox();
        filesLabel = new javax.swing.JLabel();
        selectedFilesLabel = new javax.swing.JLabel();
        logPanel = new javax.swing.JPanel();
        logScrollPane = new javax.swing.JScrollPane();
        logArea = new javax.swing.JTextArea();
        statusLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();
        // With DO_NOTHING_ON_CLOSE, the window's close box does not hide or dispose the dialog by
        // itself.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(mainMessages.getString("Import"));
        mainPanel.setLayout(new java.awt.BorderLayout());

        settingsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 10, 5));
        settingsPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 5);
        settingsPanel.add(browseButton, gridBagConstraints);

        settingsLabel.setText(mainMessages.getString("Import_settings"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        settingsPanel.add(settingsLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 5);
        settingsPanel.add(topSeparator, gridBagConstraints);

        dateFormatLabel.setLabelFor(dateFormatCombo);
        dateFormatLabel.setText(mainMessages.getString("Date_format:"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        settingsPanel.add(dateFormatLabel, gridBagConstraints);

        dateFormatCombo.setMaximumRowCount(10);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        settingsPanel.add(dateFormatCombo, gridBagConstraints);

        dateSeparator.setOrientation(javax.swing.SwingConstants.VERTICAL);
        dateSeparator.setPreferredSize(new java.awt.Dimension(2, 15));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        settingsPanel.add(dateSeparator, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 0;
        // ipadx widens the progress bar 200 pixels beyond its preferred width, since no fill
        // stretches it.
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 5);
        settingsPanel.add(progressBar, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        settingsPanel.add(startButton, gridBagConstraints);

        // Stop starts disabled, and setImportRunning enables it only while an import is running.
        stopButton.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        settingsPanel.add(stopButton, gridBagConstraints);

        folderLabel.setText(dayPlannerMessages.getString("Folder_Group:"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 9, 0, 0);
        settingsPanel.add(folderLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 5);
        settingsPanel.add(folderCombo, gridBagConstraints);

        filesLabel.setText(mainMessages.getString("Files_to_Import:"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        settingsPanel.add(filesLabel, gridBagConstraints);

        selectedFilesLabel.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        settingsPanel.add(selectedFilesLabel, gridBagConstraints);

        mainPanel.add(settingsPanel, java.awt.BorderLayout.NORTH);

        logPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 10, 10, 10));
        logPanel.setLayout(new java.awt.BorderLayout());

        // With horizontal scrolling off and word wrapping on, long log lines wrap instead of
        // widening the view.
        logScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        logScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        logScrollPane.setPreferredSize(new java.awt.Dimension(600, 250));
        logArea.setEditable(false);
        logArea.setLineWrap(true);
        logArea.setWrapStyleWord(true);
        logScrollPane.setViewportView(logArea);

        logPanel.add(logScrollPane, java.awt.BorderLayout.CENTER);

        logPanel.add(statusLabel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(logPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 10, 10));

        buttonPanel.add(closeButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

    }// GEN-END:initComponents
	
	/**
	 * Sets up a multi-select chooser with four filters, the combined one chosen by default, and
	 * preselects any earlier selection so that reopening keeps it. The dialog registers as a
	 * listener, so approving the chooser reaches actionPerformed as "ApproveSelection" and
	 * replaces selectedFiles.
	 */
	private void showFileChooser(ActionEvent event) 
	{
		UVCFileChooser fc = UVCFileChooser.getInstance(this, true);
		ZipFileFilter allSupportedFilter = new ZipFileFilter(".ics;.vcs;.csv", LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "All_Supported_Formats_(*.ics;*.vcs;*.csv)"));
		fc.addChoosableFileFilter(allSupportedFilter);
		fc.addChoosableFileFilter(new ZipFileFilter(".ics", LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "iCalendar_Files_(*.ics)")));
		// This filter accepts .ics files as well as .vcs files.
		fc.addChoosableFileFilter(new ZipFileFilter(".vcs;.ics", LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "vCalendar_Files_(*.vcs)")));
		fc.addChoosableFileFilter(new ZipFileFilter(".csv", LocaleUtils.getString("Resources/LocaleInfo", "Comma_separated_file_(*.csv)")));
		fc.setFileFilter(allSupportedFilter);
		if ((this.selectedFiles != null) && (this.selectedFiles.length > 0))
			fc.setSelectedFiles(this.selectedFiles);
		fc.setMultiSelectionEnabled(true);
					
		fc.addActionListener(this);
		fc.showUVCOpenDialog(getRootPane());
	}

	@Override
	public void closeDialog() 
	{
		// The Close button's enabled state serves as the "no import running" flag, because
		// setImportRunning disables it for the whole import.
		if (this.closeButton.isEnabled()) // Prevent window from closing while an import is running
			super.closeDialog();
	}
	
	/**
	 * Warns and returns when no files are selected. Otherwise it sends group code 0 when no folder
	 * is selected and resets the stop flag so that an earlier Stop cannot cancel this run. It
	 * passes the dialog itself to importFiles, along with the pattern at the combo's selected
	 * index.
	 */
	public void startImport()
    {
        if (this.selectedFiles == null || this.selectedFiles.length == 0) {
        	MessageBox.show(this, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "You_must_select_a_target_filename..."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 1, true);
        	return;
        }

        int groupCode = 0;
        GroupFolderData folder = (GroupFolderData)this.folderCombo.getSelectedItem();
        if (folder != null) {
        	groupCode = folder.getFolderCode();
        }
        
        this.stopRequested = false;
        new AppointmentTransfer().importFiles(this.globalPool, this.globalPool.getUserIDCode(), groupCode, this.selectedFiles, this, this.dateFormats[this.dateFormatCombo.getSelectedIndex()], this.application, this.refreshCallback);
    }

    /**
     * Enables Start, Browse and Close only when idle, and Stop only while running. Starting clears
     * the log and writes the start time and the chosen pattern, while stopping appends the stop
     * time. maxFileSize becomes the progress bar's maximum, the scale for the byte counts that
     * reportProgress later sets.
     */
    void setImportRunning(boolean importRunning, int maxFileSize)
    {
    	this.startButton.setEnabled(!importRunning);
        this.browseButton.setEnabled(!importRunning);
        this.closeButton.setEnabled(!importRunning);
        this.stopButton.setEnabled(importRunning);
        this.progressBar.setVisible(importRunning);
        this.progressBar.setMaximum(maxFileSize);
        
        if (importRunning) {
        	logArea.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_initiated_at") + ' ' + LocaleUtils.getDateTimeFormat().format(Calendar.getInstance().getTime()) + '\n');
        	logArea.append(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Date_format:") + ' ' + this.dateFormats[this.dateFormatCombo.getSelectedIndex()] + '\n');
        }
        else
        	logArea.append(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_stopped_at") + ' ' + LocaleUtils.getDateTimeFormat().format(Calendar.getInstance().getTime()) + '\n');
	}
    
    /**
     * Callable from any thread: the update is queued with invokeLater and applied on the
     * event-dispatch thread in call order. A null message updates only the bar and the record
     * count.
     */
    void reportProgress(String s, int totalBytes, int recordsProcessed)
    {
    	// Anything Swing related should run in the Swing thread
    	SwingUtilities.invokeLater(new ImportProgressUpdate(this, s, totalBytes, recordsProcessed));
    }

	/**
	 * Returns the flag that the Stop button raises and that startImport clears at the start of
	 * each run.
	 */
	boolean isStopRequested() 
	{
		return this.stopRequested;
	}
	
    /**
     * The chooser case is checked first and also tests the source type, because its approval is
     * the only event here whose command is not one set in the constructor. StopAction only sets
     * stopRequested and interrupts nothing directly.
     */
    public void actionPerformed(ActionEvent e) 
    {
    	String actionCommand = e.getActionCommand();

    	if ((e.getSource() instanceof UVCFileChooser) && actionCommand.equals("ApproveSelection"))
    		setSelectedFiles(((UVCFileChooser)e.getSource()).getSelectedFiles());
    	else if (actionCommand == "StartAction")
    		startImport();
    	else if (actionCommand == "CloseAction")
    		closeDialog();
    	else if (actionCommand == "BrowseAction")
    		showFileChooser(e);
    	else if (actionCommand == "StopAction")
    		this.stopRequested = true;
    }
} // end class definition.
