// Stand-in for the host framework's NotesEditorKit (com.uvc.ui.html): the HTML editor kit of the notes editor.
package com.uvc.ui.html;

import java.awt.Component;

import javax.swing.text.html.HTMLEditorKit;

public class NotesEditorKit extends HTMLEditorKit {

    /** Set by the owner when the attachments embedded in the notes changed (the notes then count as modified). */
    public boolean attachmentsChanged;

    private Component owner;
    private Object threadPool;
    private boolean sandboxRestricted;

    /** Binds the kit to its owner component and the session's thread pool. */
    public void init(Object context, Component owner, Object threadPool, boolean readOnly, boolean sandboxRestricted) {
        this.owner = owner;
        this.threadPool = threadPool;
        this.sandboxRestricted = sandboxRestricted;
    }
}
