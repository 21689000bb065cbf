// Stand-in for the host framework's ViewContext (com.uvc.gui): the view a folder tree is shown in
// (a TreeScrollPane).
package com.uvc.gui;

public interface ViewContext {
}
