/*
 * A JTextArea trimmed down to a transparent, borderless text painter that ignores validation,
 * repaint requests and most boolean property changes.
 */
package appointment;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicTextAreaUI;

class PlainTextArea extends JTextArea
{
    public void updateUI()
    {
	// BasicTextAreaUI is fixed here, so a look-and-feel change never installs another UI.
	setUI(new BasicTextAreaUI());
        setOpaque(false);
        setBorder(null);
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
    }

    /**
     * These empty overrides stop layout and repaint requests from spreading from this area.
     */
    public void validate(){}
    public void revalidate(){}
    public void repaint(long tm, int x, int y, int width, int height){}
    public void repaint(Rectangle r){}
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
    { // overriden to allow changing of JTextArea Properties
    	// Only these three property names reach the listeners; all other boolean changes are
    	// dropped.
    	if(propertyName.equals("lineWrap") ||
	   propertyName.equals("wrapStyleWord") ||
	   propertyName.equals("tabSize"))
	    super.firePropertyChange(propertyName, oldValue, newValue);
    }
}
