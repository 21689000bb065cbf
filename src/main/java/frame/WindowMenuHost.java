package frame;

import com.uvc.core.MenuBuilder;
import com.uvc.services.WindowMenuInterface;

/**
 * A detail window that can give its content a Window menu (the list of open windows).
 */
public interface WindowMenuHost {

    WindowMenuInterface createWindowMenu(MenuBuilder builder, boolean withClose, boolean withTile);
}
