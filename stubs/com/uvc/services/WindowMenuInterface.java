// Stand-in for the host framework's WindowMenuInterface (com.uvc.services): a window's "Window" menu.
package com.uvc.services;

import javax.swing.JMenu;

public interface WindowMenuInterface {

    JMenu getWindowMenu();
}
