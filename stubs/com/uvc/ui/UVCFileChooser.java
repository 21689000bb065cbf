// Stand-in for the host framework's UVCFileChooser (com.uvc.ui): a JFileChooser that starts in the last directory used.
package com.uvc.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class UVCFileChooser extends JFileChooser {

    private static File lastDirectory;

    private UVCFileChooser(File directory) {
        super(directory);
    }

    /** A new chooser; with rememberDirectory it opens in the directory of the last approved choice. */
    public static UVCFileChooser getInstance(Component owner, boolean rememberDirectory) {
        return new UVCFileChooser(rememberDirectory ? lastDirectory : null);
    }

    /** Shows the open dialog; approval reaches the action listeners as "ApproveSelection". */
    public void showUVCOpenDialog(Component parent) {
        if (showOpenDialog(parent) == APPROVE_OPTION) {
            lastDirectory = getCurrentDirectory();
        }
    }
}
