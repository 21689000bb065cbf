// Stand-in for the host framework's ResizableSplitPane (com.uvc.ui): a JSplitPane that restores
// and saves its divider location under a key of the preference properties handed in, and can be
// collapsed to its leading edge.
package com.uvc.ui;

import com.uvc.utils.PreferenceProperties;

import javax.swing.JSplitPane;

public class ResizableSplitPane extends JSplitPane {

    private int defaultDividerLocation = -1;
    private int expandedLocation;
    private boolean collapsed;
    private PreferenceProperties properties;
    private String key;

    public void setDefaultDividerLocation(int location) {
        defaultDividerLocation = location;
    }

    /** Reads the location stored under key (else the default); the flag has no effect. */
    public void restoreDividerLocation(PreferenceProperties properties, String key, boolean flag) {
        this.properties = properties;
        this.key = key;
        setDividerLocation(properties.getInt(null, key, defaultDividerLocation));
    }

    /** Stores the current location under the key given to restoreDividerLocation. */
    public void saveDividerLocation() {
        properties.setInt(null, key, getDividerLocation());
    }

    /** Collapsing moves the divider to 0; expanding puts it back where it was. */
    public void setCollapsed(boolean collapsed) {
        if (collapsed && !this.collapsed) {
            expandedLocation = getDividerLocation();
            setDividerLocation(0);
        } else if (!collapsed && this.collapsed) {
            setDividerLocation(expandedLocation);
        }
        this.collapsed = collapsed;
    }

    /** Lays the pane out again, e.g. after it was shown or its size changed. */
    public void updateLayout() {
        revalidate();
        repaint();
    }
}
