// Stand-in for the host framework's ComboItem (com.uvc.ui.combo): a (value, text) pair shown by its text.
package com.uvc.ui.combo;

public class ComboItem {

    private final Object value;
    private final String text;

    public ComboItem(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
