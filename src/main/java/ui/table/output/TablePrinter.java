package ui.table.output;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/** Copies what a JTable shows into a printable page table. */
public final class TablePrinter {

    /** The printable width the columns are scaled to, in inches. */
    private static final double PAGE_WIDTH = 7.5;

    private TablePrinter() {
    }

    /**
     * One page-table column per visible table column, sized in the table's proportions, and one
     * row per table row holding the text each cell renderer shows. With headers, the column
     * titles go into the table's header row.
     */
    public static JCPageTable createPageTable(JCDocument document, JTable table, boolean headers) {
        TableColumnModel columns = table.getColumnModel();
        int count = columns.getColumnCount();
        double total = 0;
        for (int c = 0; c < count; c++) {
            total += columns.getColumn(c).getWidth();
        }
        double[] widths = new double[count];
        for (int c = 0; c < count; c++) {
            widths[c] = total > 0 ? PAGE_WIDTH * columns.getColumn(c).getWidth() / total : PAGE_WIDTH / count;
        }
        JCPageTable pageTable = new JCPageTable(document, JCUnit.doublesToMeasures(JCUnit.INCHES, widths),
                JCTableStyle.STYLE_1);
        if (headers) {
            JCPageTable header = pageTable.createHeaders();
            for (int c = 0; c < count; c++) {
                Object title = columns.getColumn(c).getHeaderValue();
                header.getCellFrame(0, c).print(JCTextStyle.BOLD, title == null ? "" : title.toString());
            }
        }
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < count; c++) {
                pageTable.getCellFrame(r, c).print(JCTextStyle.NORMAL, cellText(table, r, c));
            }
        }
        return pageTable;
    }

    private static String cellText(JTable table, int row, int column) {
        Component shown = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
        if (shown instanceof JLabel) {
            String text = ((JLabel) shown).getText();
            return text == null ? "" : text;
        }
        Object value = table.getValueAt(row, column);
        return value == null ? "" : value.toString();
    }
}
