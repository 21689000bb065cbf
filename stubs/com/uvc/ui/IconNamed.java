// Stand-in for the host framework's IconNamed (com.uvc.ui): a component whose icon is set by name.
package com.uvc.ui;

public interface IconNamed {

    void setIconName(String name);
}
