package common;

import com.uvc.utils.PreferenceProperties;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * A vertical split pane that keeps its divider position in the user's properties under a key.
 */
public class SplitPaneContainer extends JSplitPane {

    public SplitPaneContainer() {
        super(JSplitPane.VERTICAL_SPLIT);
        setContinuousLayout(true);
        setResizeWeight(1.0);
        setBorder(null);
    }

    /**
     * Puts top above bottom, restores the divider stored under key (if any) and stores every later
     * move of it there.
     */
    public void setupSplitPane(PreferenceProperties properties, String key, Component top, Component bottom) {
        setTopComponent(top);
        setBottomComponent(bottom);
        int location = properties.getInt(null, key, -1);
        if (location >= 0) {
            setDividerLocation(location);
        }
        addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, e -> properties.setInt(null, key, getDividerLocation()));
    }
}
