// Stand-in for the page-layout library's JCDocument (com.klg.jclass.page): the text frames,
// tables and components its flows write, laid out on pages of a PageFormat and printed through
// java.awt.print (it is the Pageable and Printable of a PrinterJob); with no printer, to a
// PostScript file.
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;

public class JCDocument implements Pageable, Printable {
    static final Object PAGE_BREAK = new Object();
    private final PageFormat pageFormat;
    private final List<Object> blocks = new ArrayList<>();
    private List<List<Object[]>> pages;

    public JCDocument(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    /**
     * Asks for a printer in the print dialog and prints every page there. With no printer, the
     * pages go as PostScript to the file named by the system property calendar.print.file
     * (calendar-print.ps in the temp folder if unset).
     */
    public void print() throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPageable(this);
        if (PrinterJob.lookupPrintServices().length > 0) {
            if (job.printDialog()) {
                job.print();
            }
            return;
        }
        File file = new File(System.getProperty("calendar.print.file",
            new File(System.getProperty("java.io.tmpdir"), "calendar-print.ps").getPath()));
        StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
            DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript");
        try (OutputStream out = new FileOutputStream(file)) {
            job.setPrintService(factories[0].getPrintService(out));
            job.print();
        } catch (IOException e) {
            throw new PrinterException(file + ": " + e.getMessage());
        }
    }

    @Override
    public int getNumberOfPages() {
        pages = paginate();
        return pages.size();
    }

    @Override
    public PageFormat getPageFormat(int pageIndex) {
        return pageFormat;
    }

    @Override
    public Printable getPrintable(int pageIndex) {
        return this;
    }

    @Override
    public int print(Graphics g, PageFormat format, int pageIndex) {
        if (pages == null) {
            pages = paginate();
        }
        if (pageIndex >= pages.size()) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.BLACK);
        for (Object[] placed : pages.get(pageIndex)) {
            ((Slice) placed[0]).paint(g2, pageFormat.getImageableX(), (Double) placed[1]);
        }
        return PAGE_EXISTS;
    }

    void add(Object block) {
        blocks.add(block);
        pages = null;
    }

    double bodyWidth() {
        return pageFormat.getImageableWidth();
    }

    /** Cuts the blocks into lines and table rows and fills the pages with them, top to bottom. */
    private List<List<Object[]>> paginate() {
        double top = pageFormat.getImageableY();
        double bottom = top + pageFormat.getImageableHeight();
        List<List<Object[]>> result = new ArrayList<>();
        List<Object[]> page = new ArrayList<>();
        result.add(page);
        double y = top;
        for (Object block : blocks) {
            if (block == PAGE_BREAK) {
                page = new ArrayList<>();
                result.add(page);
                y = top;
                continue;
            }
            List<Slice> repeat = new ArrayList<>();
            List<Slice> slices = new ArrayList<>();
            if (block instanceof Slice) {
                slices.add((Slice) block);
            } else if (block instanceof JCPageTable) {
                repeat = ((JCPageTable) block).headerSlices();
                slices.addAll(repeat);
                slices.addAll(((JCPageTable) block).bodySlices());
            } else {
                JCFrame frame = (JCFrame) block;
                for (JCFrame.Line line : frame.lines()) {
                    slices.add(new Slice() {
                        @Override
                        public double height() {
                            return line.height;
                        }

                        @Override
                        public void paint(Graphics2D g, double x, double sliceY) {
                            line.paint(g, x, sliceY, frame.width);
                        }
                    });
                }
            }
            for (Slice slice : slices) {
                if (y + slice.height() > bottom && y > top) {
                    page = new ArrayList<>();
                    result.add(page);
                    y = top;
                    if (!repeat.contains(slice)) {
                        for (Slice r : repeat) {
                            page.add(new Object[] {r, y});
                            y += r.height();
                        }
                    }
                }
                page.add(new Object[] {slice, y});
                y += slice.height();
            }
        }
        return result;
    }

    /** A horizontal strip of a page: a line of text, a table row or a component. */
    interface Slice {
        double height();

        void paint(Graphics2D g, double x, double y);
    }
}
