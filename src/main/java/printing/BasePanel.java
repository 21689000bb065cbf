package printing;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.io.StringReader;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A page of the print dialog: a component with a Page Setup tab (header text, paper, orientation
 * and margins, stored in the properties under the page's name) and the document the page prints.
 *
 * The page's content is written into the document by prepareDocument, or by the page's doOk
 * before it calls closePanel; closePanel fills the document through prepareDocument when nothing
 * prepared it, and prints it through the page layout library. The components are built (by
 * initializeComponents) when the page is first shown.
 */
public abstract class BasePanel extends JPanel implements PluggablePanelInterface {

    private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";
    private static final String[] PAPERS = {"Letter", "Legal", "A4"};
    /** Paper sizes in points (1/72 inch). */
    private static final double[][] PAPER_SIZES = {{612, 792}, {612, 1008}, {595.3, 841.9}};

    /** The stored print settings. */
    protected Properties properties;
    /** True for the page the dialog opens with. */
    protected boolean bDefaultPanel;
    /** The print dialog holding the page. */
    protected Window parentDialog;
    /** The Page Setup tab, made by setupPage. */
    protected PageSetupPanel pageSetupPanel;
    /** The document being printed. */
    protected JCDocument document;

    private final PageFormat pageFormat = new PageFormat();
    /** The first block of the document, where buildDocument puts the header. */
    private JCFrame headerFrame;
    private boolean initialized = false;
    private boolean prepared = false;

    protected BasePanel() {
        addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && !this.initialized) {
                this.initialized = true;
                initializeComponents();
            }
        });
    }

    /** Builds the page's components; runs once, when the page is first shown. */
    protected abstract void initializeComponents();

    /** Writes the page's content into the document and returns the document. */
    public abstract Object prepareDocument(Object pPage, PageFormat pageFormat);

    public void initialize(Window parent, Object owner) {
        this.parentDialog = parent;
    }

    public JComponent getPanel() {
        return this;
    }

    /**
     * Makes the Page Setup tab for the page named name, with the stored settings or else the given
     * defaults (margins in inches), and an empty document on that page format.
     */
    protected void setupPage(String name, boolean withHeader, String header, String paper, boolean landscape,
            double top, double left, double bottom, double right) {
        this.pageSetupPanel = new PageSetupPanel(name, withHeader, header, paper, landscape, top, left, bottom, right);
        this.pageSetupPanel.getPageSettings();
        newDocument();
    }

    /**
     * Gives the document the page settings and starts it with the header text, if there is one;
     * the document already holds what the page wrote into it. Returns the document.
     */
    protected JCDocument buildDocument(Object pPage, boolean preview, PageFormat settings, String title) {
        if (!this.prepared) {
            String header = title != null ? title : this.pageSetupPanel.getHeader();
            if (header.length() > 0) {
                JCTextStyle style = (JCTextStyle) JCTextStyle.HEADING5.clone();
                this.headerFrame.print(style, header);
                this.headerFrame.newLine(style);
                this.headerFrame.newLine(style);
            }
        }
        this.prepared = true;
        return this.document;
    }

    /**
     * The page's table look: a line under the header rows, and a blank line in frame before it.
     */
    protected void applyTableStyle(JCPageTable table, JCFrame frame, JCTextStyle style) {
        table.setHeaderBorder(JCDrawStyle.LINE_2POINT);
        frame.newLine(style);
    }

    /**
     * One labelled line in frame: the label, then the value at the next tab stop. Right to left,
     * the value comes first and the label at the right edge.
     */
    protected void printRow(JCFrame frame, String header, String body, JCTextStyle headerStyle, JCTextStyle bodyStyle, boolean leftToRight) {
        if (leftToRight) {
            frame.print(headerStyle, header);
            frame.print(bodyStyle, "\t" + body);
        } else {
            frame.print(bodyStyle, "\t" + body);
            frame.print(headerStyle, "\t" + header);
        }
        frame.newLine(bodyStyle);
    }

    /** Prints text line by line into the flow; with html the text is HTML and only its text is printed. */
    protected void printText(JCFlow flow, Object text, boolean html) {
        String s = String.valueOf(text);
        if (html) {
            try {
                HTMLEditorKit kit = new HTMLEditorKit();
                javax.swing.text.Document doc = kit.createDefaultDocument();
                kit.read(new StringReader(s), doc, 0);
                s = doc.getText(0, doc.getLength());
            } catch (Exception e) {
                s = s.replaceAll("<[^>]*>", "");
            }
        }
        String[] lines = s.replace("\r", "").split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            flow.print(lines[i]);
            if (i < lines.length - 1) {
                flow.newLine();
            }
        }
    }

    /**
     * Stores the page settings, fills the document if nothing prepared it, and prints it (the
     * printer dialog asks where). Afterwards the page starts a new, empty document.
     */
    protected void closePanel() {
        this.pageSetupPanel.store();
        if (!this.prepared) {
            prepareDocument(null, this.pageFormat);
        }
        try {
            this.document.print();
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(this.parentDialog, e.getMessage(), LocaleUtils.getString(BUNDLE, "Print"), JOptionPane.ERROR_MESSAGE);
        }
        newDocument();
        this.prepared = false;
    }

    /** An empty document whose first block is the (empty) header frame. */
    private void newDocument() {
        this.document = new JCDocument(this.pageFormat);
        this.headerFrame = new JCFlow(this.document).getCurrentFrame();
    }

    /** The Page Setup tab: header text, paper, orientation and margins. */
    protected final class PageSetupPanel extends JPanel {

        private final String name;
        private final JTextField headerField = new JTextField(30);
        private final JComboBox<String> paperCombo = new JComboBox<>(PAPERS);
        private final JRadioButton portraitButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "Portrait"));
        private final JRadioButton landscapeButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "Landscape"));
        private final JSpinner[] margins = new JSpinner[4];
        private static final String MARGIN_KEYS = "Top,Left,Bottom,Right";

        PageSetupPanel(String name, boolean withHeader, String header, String paper, boolean landscape,
                double top, double left, double bottom, double right) {
            super(new GridBagLayout());
            this.name = name;
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            Properties p = BasePanel.this.properties;
            this.headerField.setText(p.getProperty(name + ".Header", header));
            this.paperCombo.setSelectedItem(p.getProperty(name + ".Paper", paper));
            boolean isLandscape = Boolean.parseBoolean(p.getProperty(name + ".Landscape", Boolean.toString(landscape)));
            ButtonGroup group = new ButtonGroup();
            group.add(this.portraitButton);
            group.add(this.landscapeButton);
            this.landscapeButton.setSelected(isLandscape);
            this.portraitButton.setSelected(!isLandscape);
            double[] defaults = {top, left, bottom, right};
            String[] keys = MARGIN_KEYS.split(",");
            for (int i = 0; i < 4; i++) {
                double value = Double.parseDouble(p.getProperty(name + ".Margin" + keys[i], Double.toString(defaults[i])));
                this.margins[i] = new JSpinner(new SpinnerNumberModel(value, 0.0, 5.0, 0.05));
            }

            int row = 0;
            if (withHeader) {
                addRow(row++, "Header:", this.headerField);
            }
            addRow(row++, "Paper:", this.paperCombo);
            JPanel orientation = new JPanel();
            orientation.setOpaque(false);
            orientation.add(this.portraitButton);
            orientation.add(this.landscapeButton);
            addRow(row++, "Orientation:", orientation);
            for (int i = 0; i < 4; i++) {
                addRow(row++, keys[i] + "_Margin_(inches):", this.margins[i]);
            }
            GridBagConstraints filler = new GridBagConstraints();
            filler.gridy = row;
            filler.weighty = 1.0;
            add(new JLabel(), filler);
        }

        /** The header text printed at the top of the document. */
        String getHeader() {
            return this.headerField.getText().trim();
        }

        /** The page format as set here (the page's one format, updated). */
        public PageFormat getPageSettings() {
            double[] size = PAPER_SIZES[Math.max(0, this.paperCombo.getSelectedIndex())];
            double top = points(0);
            double left = points(1);
            double bottom = points(2);
            double right = points(3);
            Paper paper = new Paper();
            paper.setSize(size[0], size[1]);
            if (this.landscapeButton.isSelected()) {
                // The paper stays portrait; landscape turns the margins with it.
                paper.setImageableArea(top, right, size[0] - top - bottom, size[1] - left - right);
                BasePanel.this.pageFormat.setOrientation(PageFormat.LANDSCAPE);
            } else {
                paper.setImageableArea(left, top, size[0] - left - right, size[1] - top - bottom);
                BasePanel.this.pageFormat.setOrientation(PageFormat.PORTRAIT);
            }
            BasePanel.this.pageFormat.setPaper(paper);
            return BasePanel.this.pageFormat;
        }

        void store() {
            getPageSettings();
            Properties p = BasePanel.this.properties;
            p.setProperty(this.name + ".Header", this.headerField.getText());
            p.setProperty(this.name + ".Paper", (String) this.paperCombo.getSelectedItem());
            p.setProperty(this.name + ".Landscape", Boolean.toString(this.landscapeButton.isSelected()));
            String[] keys = MARGIN_KEYS.split(",");
            for (int i = 0; i < 4; i++) {
                p.setProperty(this.name + ".Margin" + keys[i], Double.toString(points(i) / 72.0));
            }
        }

        /** Margin i in points. */
        private double points(int i) {
            return ((Number) this.margins[i].getValue()).doubleValue() * 72.0;
        }

        private void addRow(int row, String key, JComponent field) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = row;
            c.anchor = GridBagConstraints.LINE_START;
            c.insets = new Insets(3, 0, 3, 8);
            add(new JLabel(LocaleUtils.getString(BUNDLE, key)), c);
            c.gridx = 1;
            add(field, c);
        }
    }
}
