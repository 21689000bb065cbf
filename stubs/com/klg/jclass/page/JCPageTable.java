// Stand-in for the page-layout library's JCPageTable (com.klg.jclass.page): a printed table of
// fixed-width columns whose cells are frames; it can have header rows (createHeaders) with a
// border line under them, which are repeated when the table continues on the next page.
package com.klg.jclass.page;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class JCPageTable {
    private final JCDocument document;
    private final JCUnit.Measure[] columnWidths;
    private final JCTableStyle style;
    private final List<JCFrame[]> rows = new ArrayList<>();
    private JCPageTable header;
    private JCDrawStyle headerBorder;

    public JCPageTable(JCDocument document, JCUnit.Measure[] columnWidths, JCTableStyle style) {
        this.document = document;
        this.columnWidths = columnWidths;
        this.style = style;
    }

    /** The table of header rows (same columns and style), made on the first call. */
    public JCPageTable createHeaders() {
        if (header == null) {
            header = new JCPageTable(document, columnWidths, style);
        }
        return header;
    }

    /** The frame of a cell; rows are added as needed. */
    public JCFrame getCellFrame(int row, int column) {
        while (rows.size() <= row) {
            JCFrame[] cells = new JCFrame[columnWidths.length];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new JCFrame(columnWidths[i].points - 2 * style.padding);
            }
            rows.add(cells);
        }
        return rows.get(row)[column];
    }

    /** The line drawn under the header rows. */
    public void setHeaderBorder(JCDrawStyle border) {
        headerBorder = border;
    }

    List<JCDocument.Slice> headerSlices() {
        List<JCDocument.Slice> slices = new ArrayList<>();
        if (header != null) {
            for (int i = 0; i < header.rows.size(); i++) {
                slices.add(header.row(header.rows.get(i), i == header.rows.size() - 1 ? headerBorder : null));
            }
        }
        return slices;
    }

    List<JCDocument.Slice> bodySlices() {
        List<JCDocument.Slice> slices = new ArrayList<>();
        for (JCFrame[] cells : rows) {
            slices.add(row(cells, null));
        }
        return slices;
    }

    /** A row as a slice: its cells' lines inside grid lines, and the border under it if given. */
    private JCDocument.Slice row(JCFrame[] cells, JCDrawStyle borderBelow) {
        List<List<JCFrame.Line>> laid = new ArrayList<>();
        double textHeight = 0;
        for (JCFrame cell : cells) {
            List<JCFrame.Line> lines = cell.lines();
            laid.add(lines);
            textHeight = Math.max(textHeight, lines.stream().mapToDouble(l -> l.height).sum());
        }
        double height = textHeight + 2 * style.padding;
        return new JCDocument.Slice() {
            @Override
            public double height() {
                return height;
            }

            @Override
            public void paint(Graphics2D g, double x, double y) {
                g.setStroke(new BasicStroke(style.lineWidth));
                double cx = x;
                for (int i = 0; i < cells.length; i++) {
                    g.draw(new Rectangle2D.Double(cx, y, columnWidths[i].points, height));
                    double ly = y + style.padding;
                    for (JCFrame.Line line : laid.get(i)) {
                        line.paint(g, cx + style.padding, ly, cells[i].width);
                        ly += line.height;
                    }
                    cx += columnWidths[i].points;
                }
                if (borderBelow != null) {
                    g.setStroke(new BasicStroke(borderBelow.width));
                    g.draw(new Line2D.Double(x, y + height, cx, y + height));
                }
            }
        };
    }
}
