// Stand-in for the page-layout library's JCFlow (com.klg.jclass.page): writes text in the current
// style, tables and components into a document, one after the other down the pages.
package com.klg.jclass.page;

import java.awt.Component;
import java.awt.Graphics2D;

public class JCFlow {
    private final JCDocument document;
    private JCFrame frame;
    private JCTextStyle style = (JCTextStyle) JCTextStyle.NORMAL.clone();

    public JCFlow(JCDocument document) {
        this.document = document;
        startFrame();
    }

    private void startFrame() {
        frame = new JCFrame(document.bodyWidth());
        document.add(frame);
    }

    public JCFrame getCurrentFrame() {
        return frame;
    }

    public JCTextStyle getCurrentTextStyle() {
        return style;
    }

    public void setCurrentTextStyle(JCTextStyle textStyle) {
        style = textStyle;
    }

    public void print(String text) {
        frame.print(style, text);
    }

    /** Puts the table into the document; text printed afterwards goes below it. */
    public void print(JCPageTable table) {
        document.add(table);
        startFrame();
    }

    /** Puts the component, at its size, into the document; text printed afterwards goes below it. */
    public void print(Component component) {
        document.add(new JCDocument.Slice() {
            @Override
            public double height() {
                return component.getHeight();
            }

            @Override
            public void paint(Graphics2D g, double x, double y) {
                Graphics2D cg = (Graphics2D) g.create();
                cg.translate(x, y);
                component.printAll(cg);
                cg.dispose();
            }
        });
        startFrame();
    }

    public void newLine() {
        frame.newLine(style);
    }

    /** Ends the current line, then leaves a blank line. */
    public void newParagraph() {
        if (!frame.atLineStart()) {
            frame.newLine(style);
        }
        frame.newLine(style);
    }

    /** Continues on a new page. */
    public void newPage() {
        document.add(JCDocument.PAGE_BREAK);
        startFrame();
    }
}
