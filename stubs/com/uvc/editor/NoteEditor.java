// Stand-in for the host framework's NoteEditor (com.uvc.editor): an editor pane that turns note HTML into plain text.
package com.uvc.editor;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

public class NoteEditor extends JEditorPane {

    /** Shows the note as plain text: HTML notes are parsed and only their text is kept. */
    public void setNoteText(String notes) {
        String text = notes;
        if (notes != null && notes.toLowerCase().contains("<html")) {
            HTMLEditorKit kit = new HTMLEditorKit();
            Document doc = kit.createDefaultDocument();
            doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
            try {
                kit.read(new StringReader(notes), doc, 0);
                text = doc.getText(0, doc.getLength()).trim();
            } catch (IOException | BadLocationException e) {
                throw new IllegalStateException(e);
            }
        }
        setContentType("text/plain");
        setText(text);
    }
}
