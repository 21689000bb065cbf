// Stand-in for the host framework's ConfigurableSplitPane (com.uvc.ui.split): a JSplitPane whose
// top component is shown and hidden with setTopVisible (it starts hidden); while it is shown,
// every divider move is stored under a key of the preference properties handed in.
package com.uvc.ui.split;

import com.uvc.utils.PreferenceProperties;

import javax.swing.JSplitPane;

/** The constructor's flag is accepted and has no effect; the int is the default location. */
public class ConfigurableSplitPane extends JSplitPane {

    private final int defaultLocation;
    private final int dividerSize;
    private int shownLocation;
    private boolean topVisible;
    private PreferenceProperties properties;
    private String key;

    public ConfigurableSplitPane(boolean flag, int defaultLocation) {
        this.defaultLocation = defaultLocation;
        this.shownLocation = defaultLocation;
        this.dividerSize = getDividerSize();
        setDividerSize(0);
        addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, e -> {
            if (topVisible && properties != null) {
                shownLocation = getDividerLocation();
                properties.setInt(null, key, shownLocation);
            }
        });
    }

    /** Reads the location stored under key; the two flags are accepted and have no effect. */
    public void restoreDividerLocation(PreferenceProperties properties, String key, boolean flag1,
            boolean flag2) {
        this.properties = properties;
        this.key = key;
        shownLocation = properties.getInt(null, key, defaultLocation);
        if (topVisible) {
            setDividerLocation(shownLocation);
        }
    }

    /** Shows or hides the top component; the flag is accepted and has no effect. */
    public void setTopVisible(boolean visible, boolean flag) {
        topVisible = visible;
        getTopComponent().setVisible(visible);
        setDividerSize(visible ? dividerSize : 0);
        setDividerLocation(visible ? shownLocation : 0);
    }

    /** Lays the pane out again, e.g. after it was shown or its size changed. */
    public void updateLayout() {
        revalidate();
        repaint();
    }
}
