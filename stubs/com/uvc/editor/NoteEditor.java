// Stand-in for the host framework's NoteEditor (com.uvc.editor): an editor pane that turns note HTML into plain text.
package com.uvc.editor;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class NoteEditor extends JEditorPane {

    /** Shows the note as plain text: HTML notes are parsed and only their text (line breaks kept) remains. */
    public void setNoteText(String notes) {
        String text = notes;
        if (notes != null && notes.toLowerCase().contains("<html")) {
            HTMLEditorKit kit = new HTMLEditorKit();
            Document doc = kit.createDefaultDocument();
            doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
            StringBuilder sb = new StringBuilder();
            try {
                kit.read(new StringReader(notes), doc, 0);
                ElementIterator it = new ElementIterator(doc);
                for (Element e = it.first(); e != null; e = it.next()) {
                    if (!e.isLeaf()) {
                        continue;
                    }
                    if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR) {
                        sb.append('\n');
                    } else {
                        sb.append(doc.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()));
                    }
                }
            } catch (IOException | BadLocationException e) {
                throw new IllegalStateException(e);
            }
            text = sb.toString().trim();
        }
        setContentType("text/plain");
        setText(text);
    }
}
