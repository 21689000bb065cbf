// Stand-in for the page-layout library's JCFrame (com.klg.jclass.page): a region of a given width
// (a flow's page body or a table cell) that styled text is printed into; it breaks the text into
// lines at spaces, newlines and the style's tab stops.
package com.klg.jclass.page;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;
import java.util.List;

public class JCFrame {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    final double width;
    /** The printed text as {style, text} runs; "\n" ends a line. */
    private final List<Object[]> runs = new ArrayList<>();

    JCFrame(double width) {
        this.width = width;
    }

    public JCUnit.Measure getColumnWidth() {
        return new JCUnit.Measure(JCUnit.POINTS, width);
    }

    public void print(JCTextStyle style, String text) {
        runs.add(new Object[] {style, text.replace("\r", "")});
    }

    /** Ends the current line; on an empty line this leaves a blank line of the style's height. */
    public void newLine(JCTextStyle style) {
        runs.add(new Object[] {style, "\n"});
    }

    boolean atLineStart() {
        return runs.isEmpty() || ((String) runs.get(runs.size() - 1)[1]).endsWith("\n");
    }

    /** The text laid out in lines no wider than the frame (a single long word may overflow). */
    List<Line> lines() {
        List<Line> lines = new ArrayList<>();
        Line line = new Line();
        for (Object[] run : runs) {
            JCTextStyle style = (JCTextStyle) run[0];
            String text = (String) run[1];
            double indent = 0;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (c == '\n') {
                    lines.add(line.close(style));
                    line = new Line();
                    indent = 0;
                    i++;
                } else if (c == '\t') {
                    double[] tab = style.nextTab(line.x);
                    line.tabbed = true;
                    if (tab != null && tab[0] == 2) {
                        int end = i + 1;
                        while (end < text.length() && text.charAt(end) != '\t' && text.charAt(end) != '\n') {
                            end++;
                        }
                        List<String> parts = wrap(style.font, text.substring(i + 1, end), tab[1] - line.x, tab[1]);
                        for (int k = 0; k < parts.size(); k++) {
                            if (k > 0) {
                                lines.add(line.close(style));
                                line = new Line();
                                line.tabbed = true;
                            }
                            String part = parts.get(k);
                            line.add(style, part, Math.max(line.x, tab[1] - width(style.font, part.stripTrailing())));
                        }
                        i = end;
                    } else {
                        line.x = tab != null ? tab[1] : (Math.floor(line.x / 36) + 1) * 36;
                        indent = line.x;
                        i++;
                    }
                } else {
                    int end = i;
                    while (end < text.length() && " \t\n".indexOf(text.charAt(end)) < 0) {
                        end++;
                    }
                    while (end < text.length() && text.charAt(end) == ' ') {
                        end++;
                    }
                    String word = text.substring(i, end);
                    if (line.x + width(style.font, word.stripTrailing()) > width && line.x > indent) {
                        lines.add(line.close(style));
                        line = new Line();
                        line.x = indent;
                    }
                    line.add(style, word, line.x);
                    i = end;
                }
            }
        }
        if (!line.segments.isEmpty()) {
            lines.add(line.close(null));
        }
        return lines;
    }

    /** Breaks text at spaces into parts no wider than first (the first part) and rest (the others). */
    private static List<String> wrap(Font font, String text, double first, double rest) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (String word : text.split("(?<= )")) {
            double limit = parts.isEmpty() ? first : rest;
            if (part.length() > 0 && width(font, (part + word).stripTrailing()) > limit) {
                parts.add(part.toString());
                part.setLength(0);
            }
            part.append(word);
        }
        parts.add(part.toString());
        return parts;
    }

    static double width(Font font, String text) {
        return font.getStringBounds(text, FRC).getWidth();
    }

    /** One laid-out line: {style, text, x} segments on a common baseline. */
    static final class Line {
        final List<Object[]> segments = new ArrayList<>();
        double x;
        double right;
        double ascent;
        double height;
        boolean tabbed;
        int alignment = 1;

        void add(JCTextStyle style, String text, double at) {
            if (segments.isEmpty()) {
                alignment = style.alignment;
            }
            Object[] last = segments.isEmpty() ? null : segments.get(segments.size() - 1);
            if (last != null && last[0] == style && at == x) {
                last[1] = last[1] + text;
            } else {
                segments.add(new Object[] {style, text, at});
            }
            right = at + width(style.font, text.stripTrailing());
            x = at + width(style.font, text);
        }

        /** Fixes the height from the fonts used, or from style's font on an empty line. */
        Line close(JCTextStyle style) {
            double below = 0;
            List<Font> fonts = new ArrayList<>();
            for (Object[] s : segments) {
                fonts.add(((JCTextStyle) s[0]).font);
            }
            if (fonts.isEmpty()) {
                fonts.add(style.font);
            }
            for (Font f : fonts) {
                LineMetrics m = f.getLineMetrics("Xg", FRC);
                ascent = Math.max(ascent, m.getAscent());
                below = Math.max(below, m.getDescent() + m.getLeading());
            }
            height = ascent + below;
            return this;
        }

        void paint(Graphics2D g, double left, double top, double frameWidth) {
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            double shift = tabbed ? 0 : alignment == 3 ? frameWidth - right : alignment == 2 ? (frameWidth - right) / 2 : 0;
            for (Object[] s : segments) {
                g.setFont(((JCTextStyle) s[0]).font);
                g.drawString((String) s[1], (float) (left + (Double) s[2] + shift), (float) (top + ascent));
            }
        }
    }
}
