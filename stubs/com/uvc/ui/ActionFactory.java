// Stand-in for the host framework's ActionFactory (com.uvc.ui): builds Swing actions whose text
// comes from a resource bundle and which pass their action command on to the module's listener.
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * Each factory method returns an ActionFactory, which is itself the Action. The text is looked up
 * as LocaleUtils.getString(bundle, key); with a null bundle the key is the text itself. Where two
 * keys are given, the second is the action's name (menus) and the first its short text, which
 * toolbar buttons show. The three flags of the long forms are accepted and have no effect here.
 */
public class ActionFactory extends AbstractAction {

    /** Action key of the short text shown by toolbar buttons. */
    public static final String SHORT_TEXT = "ActionFactory.shortText";

    private final ActionListener target;

    private ActionFactory(String bundle, String shortKey, String nameKey, String command,
            ActionListener target) {
        super(text(bundle, nameKey));
        this.target = target;
        putValue(ACTION_COMMAND_KEY, command);
        putValue(SHORT_TEXT, text(bundle, shortKey));
    }

    private static String text(String bundle, String key) {
        if (key == null || bundle == null) {
            return key;
        }
        return LocaleUtils.getString(bundle, key);
    }

    public void actionPerformed(ActionEvent e) {
        if (target != null) {
            target.actionPerformed(e);
        }
    }

    public static ActionFactory createAction(String bundle, String key, String command,
            ActionListener target) {
        return new ActionFactory(bundle, key, key, command, target);
    }

    public static ActionFactory createAction(String bundle, String shortKey, String nameKey,
            String command, ActionListener target) {
        return new ActionFactory(bundle, shortKey, nameKey, command, target);
    }

    public static ActionFactory createAction(String bundle, String shortKey, String nameKey,
            String command, ActionListener target, boolean flag1, boolean flag2, boolean flag3) {
        return new ActionFactory(bundle, shortKey, nameKey, command, target);
    }

    public static ActionFactory create(String bundle, String key, String command,
            ActionListener target) {
        return createAction(bundle, key, command, target);
    }

    public static ActionFactory createBasicAction(String bundle, String key, String command,
            ActionListener target) {
        return createAction(bundle, key, command, target);
    }

    public static ActionFactory createMenuAction(String bundle, String key, String command,
            ActionListener target) {
        return createAction(bundle, key, command, target);
    }

    public static ActionFactory createSimple(String bundle, String key, String command,
            ActionListener target) {
        return createAction(bundle, key, command, target);
    }

    public static ActionFactory createLabeled(String bundle, String shortKey, String nameKey,
            String command, ActionListener target) {
        return createAction(bundle, shortKey, nameKey, command, target);
    }

    public static ActionFactory createFull(String bundle, String shortKey, String nameKey,
            String command, ActionListener target, boolean flag1, boolean flag2, boolean flag3) {
        return createAction(bundle, shortKey, nameKey, command, target);
    }
}
