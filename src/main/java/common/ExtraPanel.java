package common;

import com.uvc.utils.PreferenceProperties;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * The lower part of an editor page: two components (the notes above the attachments) split by a
 * divider whose position is kept in the user's properties under a key. close() lets go of them
 * when the editor closes.
 */
public class ExtraPanel extends javax.swing.JPanel {

    public ExtraPanel() {
        super(new BorderLayout());
        setOpaque(false);
    }

    /**
     * Puts top above bottom, restores the divider position stored under key (if any) and stores
     * every later move of it there.
     */
    public void setupSplitPane(PreferenceProperties properties, String key, Component top, Component bottom) {
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, top, bottom);
        split.setResizeWeight(1.0);
        split.setBorder(null);
        int location = properties.getInt(null, key, -1);
        if (location >= 0) {
            split.setDividerLocation(location);
        }
        split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, e -> properties.setInt(null, key, split.getDividerLocation()));
        removeAll();
        add(split, BorderLayout.CENTER);
        revalidate();
    }

    public void close() {
        removeAll();
    }
}
