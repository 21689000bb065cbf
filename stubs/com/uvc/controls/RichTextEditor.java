// Stand-in for the host framework's RichTextEditor (com.uvc.controls): an editor pane that turns note HTML into plain text.
package com.uvc.controls;

import com.uvc.editor.NoteEditor;

public class RichTextEditor extends NoteEditor {

    public void setContent(String notes) {
        setNoteText(notes);
    }
}
