/*
 * Offers a print panel that prints a Swing table as it appears on screen, with a General tab
 * holding a fixed description and a Page Setup tab. prepareDocument only builds the empty page
 * document; the table rows are added in doOk when it is called with close set, after which the
 * panel closes. Every doOk call first requires the application's gold-user check to pass.
 */
package app.calendar.print;

import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCPageTable;
import com.uvc.core.AbstractApplication;
import com.uvc.ui.LinkPanel;
import com.uvc.utils.LocaleUtils;

import locale.DateFormats;

import printing.BasePanel;

import ui.table.output.TablePrinter;

import java.awt.BorderLayout;
import java.awt.print.PageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class CalendarTablePrintPanel extends BasePanel {
    private AbstractApplication application;
    private JTable table;
    private ResourceBundle resources = DateFormats.getBundle("Resources/DayPlanner/LocaleInfo");
    private javax.swing.ButtonGroup printButtonGroup;
    private javax.swing.ButtonGroup optionGroup;
    private JLabel descriptionLabel;
    private JPanel descriptionPanel;
    private JTabbedPane tabbedPane;

    /**
     * Keeps the given table; its content is read only when doOk converts it for printing.
     */
    public CalendarTablePrintPanel(AbstractApplication app, Properties props, JTable table, boolean bDefaultPanel) {
        application = app;
        this.bDefaultPanel = bDefaultPanel;
        properties = props;
        this.table = table;
    }

    private void buildComponents() {
        printButtonGroup = new javax.swing.ButtonGroup();
        optionGroup = new javax.swing.ButtonGroup();
        tabbedPane = new JTabbedPane();
        descriptionPanel = new LinkPanel();
        descriptionLabel = new JLabel();
        setLayout(new BorderLayout());
        descriptionPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(15, 20, 1, 20));
        descriptionPanel.setLayout(new BorderLayout());
        descriptionLabel.setText(resources.getString("This_shows_the_appointments_as_listed_on_your_search_list_screen"));
        descriptionPanel.add(descriptionLabel, BorderLayout.NORTH);
        tabbedPane.addTab(resources.getString("General"), descriptionPanel);
        add(tabbedPane, BorderLayout.CENTER);
    }

    protected void initializeComponents() {
        buildComponents();
        String pageNamespace = getPanelName();
        // A missing header, or one equal to the localized list title, is stored as an empty
        // string.
        if (properties.getProperty(pageNamespace + ".Header") == null || properties.getProperty(pageNamespace + ".Header").equals(resources.getString("Calendar_Table_List"))) {
            properties.setProperty(pageNamespace + ".Header", "");
        }
        setupPage(pageNamespace, true, "", "Letter", false, 0.25, 0.5, 0.5, 0.5);
        tabbedPane.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), pageSetupPanel);
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
    }

    public Object prepareDocument(Object pPage, PageFormat pageFormat) {
        return buildDocument(pPage, false, pageSetupPanel.getPageSettings(), null);
    }

    public boolean doOk(boolean close) {
        // Gold-user check shown against the parent dialog; failing it stops both the save step and
        // printing.
        if (!application.getUserPreferenceData().isGoldUser("GOLD1", true, null, parentDialog)) {
            return false;
        }
        // Without close there is nothing to save, so the call succeeds at once.
        if (!close) {
            return true;
        }
        JCFlow flow = new JCFlow(document);
        // TablePrinter turns the JTable into a page table, which gets a 2-point header line and
        // the flow's current frame and text style.
        JCPageTable pageTable = TablePrinter.createPageTable(document, table, true);
        pageTable.setHeaderBorder(JCDrawStyle.LINE_2POINT);
        applyTableStyle(pageTable, flow.getCurrentFrame(), flow.getCurrentTextStyle());
        flow.print(pageTable);
        closePanel();
        return true;
    }

    public static String getPanelName() {
        return "CalendarTablePrintPanel";
    }

    public String getTitle() {
        return resources.getString("Calendar\\Calendar_Table_List");
    }
}
