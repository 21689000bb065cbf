// Stand-in for the host framework's NotesEditor (com.uvc.ui): an HTML notes editor panel with its Edit and
// Format menus and toolbar buttons.
package com.uvc.ui;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.html.NotesEditorKit;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

public class NotesEditor extends JPanel {

    private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";

    private final JEditorPane pane = new JEditorPane();
    private final List<JMenu> menus = new ArrayList<>();
    private final List<JComponent> tools = new ArrayList<>();
    private NotesEditorKit kit;
    private String loadedHtml = "";
    private Window frame;
    private Component glassPaneParent;
    private AbstractApplication application;
    private Object spellCheck;

    public NotesEditor() {
        super(new BorderLayout());
        pane.setContentType("text/html");
        add(new JScrollPane(pane), BorderLayout.CENTER);
    }

    public void setEditorKit(NotesEditorKit kit) {
        this.kit = kit;
        pane.setEditorKit(kit);
    }

    public void setSpellCheck(Object spellCheck) {
        this.spellCheck = spellCheck;
    }

    public void setApplication(AbstractApplication application) {
        this.application = application;
    }

    /** The frame the editor's dialogs belong to and the pane that hosts its overlays. */
    public void initFrame(Window frame, Component glassPaneParent) {
        this.frame = frame;
        this.glassPaneParent = glassPaneParent;
    }

    /** Shows the HTML notes, or the plain text when there is no HTML; the editor is then unmodified. */
    public void loadNotes(String html, String text, NotesEditorKit kit) {
        if (pane.getEditorKit() != kit) {
            setEditorKit(kit);
        }
        pane.setText(html != null && html.length() > 0 ? html : toHtml(text));
        pane.setCaretPosition(0);
        loadedHtml = pane.getText();
    }

    /** True when the text was edited since loadNotes or the attachments changed. */
    public boolean isModified() {
        return (kit != null && kit.attachmentsChanged) || !pane.getText().equals(loadedHtml);
    }

    /** The notes as HTML; text is cut from the end until the HTML fits in limit characters (limit <= 0: no limit). */
    public String getHtml(int limit) {
        String html = pane.getText();
        Document doc = pane.getDocument();
        try {
            while (limit > 0 && html.length() > limit && doc.getLength() > 0) {
                int cut = Math.min(doc.getLength(), html.length() - limit);
                doc.remove(doc.getLength() - cut, cut);
                html = pane.getText();
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        return html;
    }

    public JMenu getEditMenu() {
        JMenu menu = menu("Edit");
        menu.add(item(new DefaultEditorKit.CutAction(), "Cut"));
        menu.add(item(new DefaultEditorKit.CopyAction(), "Copy"));
        menu.add(item(new DefaultEditorKit.PasteAction(), "Paste"));
        menu.addSeparator();
        menu.add(item(pane.getActionMap().get(DefaultEditorKit.selectAllAction), "Select_All"));
        return menu;
    }

    /** The Format menu with the font, style (bold/italic/underline), colour and alignment groups asked for. */
    public JMenu getFormatMenu(boolean fonts, boolean styles, boolean colors, boolean alignment) {
        JMenu menu = menu("Format");
        if (fonts) {
            for (String family : new String[] {"SansSerif", "Serif", "Monospaced"}) {
                JMenuItem it = new JMenuItem(new StyledEditorKit.FontFamilyAction(family, family));
                menu.add(it);
            }
            menu.addSeparator();
        }
        if (styles) {
            menu.add(item(new StyledEditorKit.BoldAction(), "Bold"));
            menu.add(item(new StyledEditorKit.ItalicAction(), "Italic"));
            menu.add(item(new StyledEditorKit.UnderlineAction(), "Underline"));
            menu.addSeparator();
        }
        if (colors) {
            menu.add(item(new StyledEditorKit.ForegroundAction("Black", Color.black), "Black"));
            menu.add(item(new StyledEditorKit.ForegroundAction("Red", Color.red), "Red"));
            menu.add(item(new StyledEditorKit.ForegroundAction("Blue", Color.blue), "Blue"));
            menu.addSeparator();
        }
        if (alignment) {
            addAlignment(menu::add);
        }
        return menu;
    }

    /** Toolbar buttons for bold/italic/underline and for the paragraph alignment. */
    public List getToolbarItems(boolean styles, boolean alignment) {
        List<JComponent> items = new ArrayList<>();
        if (styles) {
            items.add(button(new StyledEditorKit.BoldAction(), "B", Font.BOLD));
            items.add(button(new StyledEditorKit.ItalicAction(), "I", Font.ITALIC));
            items.add(button(new StyledEditorKit.UnderlineAction(), "U", Font.PLAIN));
        }
        if (alignment) {
            addAlignment(b -> items.add(button(b.getAction(), b.getText(), Font.PLAIN)));
        }
        tools.addAll(items);
        return items;
    }

    public void setMenusVisible(boolean visible) {
        for (JMenu m : menus) {
            m.setVisible(visible);
        }
    }

    public void setToolbarVisible(boolean visible) {
        for (JComponent c : tools) {
            c.setVisible(visible);
        }
    }

    public void refresh() {
        revalidate();
        repaint();
    }

    /** Drops the menus, toolbar items and text. */
    public void dispose() {
        menus.clear();
        tools.clear();
        pane.setText("");
        loadedHtml = pane.getText();
    }

    private void addAlignment(java.util.function.Consumer<JMenuItem> sink) {
        sink.accept(item(new StyledEditorKit.AlignmentAction("left", StyleConstants.ALIGN_LEFT), "Align_Left"));
        sink.accept(item(new StyledEditorKit.AlignmentAction("center", StyleConstants.ALIGN_CENTER), "Center"));
        sink.accept(item(new StyledEditorKit.AlignmentAction("right", StyleConstants.ALIGN_RIGHT), "Align_Right"));
    }

    private JMenu menu(String key) {
        JMenu m = new JMenu(LocaleUtils.getString(BUNDLE, key));
        menus.add(m);
        return m;
    }

    private static JMenuItem item(Action action, String key) {
        JMenuItem it = new JMenuItem(action);
        it.setText(LocaleUtils.getString(BUNDLE, key));
        return it;
    }

    private static AbstractButton button(Action action, String text, int style) {
        JButton b = new JButton(action);
        b.setText(text);
        b.setFont(b.getFont().deriveFont(style));
        b.setFocusable(false);
        return b;
    }

    private static String toHtml(String text) {
        if (text == null) {
            return "";
        }
        String esc = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<html><body>" + esc.replace("\n", "<br>") + "</body></html>";
    }
}
