package appointment;

import grid.table.model.CellColorSource;
import grid.table.model.CellFontSource;
import grid.table.model.CellInfo;
import grid.table.model.CellModel;

import com.uvc.swing.cells.IconLabel;
import com.uvc.swing.cells.IconValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Renders the contents of a schedule cell.
 */
public final class RichTextCellRenderer extends JTextArea
 implements TableCellRenderer
{
    // attributes for painting
    private Border border;
    private AppointmentCell textPane;
    private StyleContext styleContext;
    private IconLabel iconLabel;
    /**
     * A white background counts as "no fill" in paintComponent.
     */
    private Color defaultBackground = Color.white; // cheap table cells

    // private attributes not for public access
    private boolean hasText;
    private int mode;                   // rendering mode passed to the item documents

    // attributes for inherited painting
    int lineWidth = 2;
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingBottom = 0;
  int alignment;
    boolean selected;
    boolean focused;
    boolean editable = false;
    ItemView currentValue, lastValue;
    int rowHeight;

    private int borderStyle = 0;
    private ItemView linkedValue = null;
    private Color borderColor;

    // bar background colors, indexed by appointment status
    static Color[] colorPalette =
                { Color.gray,
                  Color.gray,
                  Color.white,
                  Color.red,
                  Color.blue,
                  Color.green,
                };

    /**
     * Constructor initializing fields and layout of component.
     * @param mode rendering mode passed to the item documents
     */
    public RichTextCellRenderer(int mode)
    {
        this.mode = mode;

        // textPane is created after JTextArea's constructor has already called updateUI. At that
        // point it is null, and refreshStyle returns early because iconLabel and the field
        // initializers are not yet set either.
        textPane = new AppointmentCell(this);
        iconLabel = new IconLabel();

        iconLabel.setVerticalAlignment(SwingConstants.TOP);
        // iconLabel must exist first because setStyle sets its border.
        refreshStyle();
    }

    public void updateUI()
    {
        // BasicTextAreaUI is installed regardless of the current look and feel.
        setUI(new BasicTextAreaUI());
        // Null while the superclass constructor calls updateUI.
        if (textPane != null)
            textPane.updateUI();
        refreshStyle();
    }

    public void applyComponentOrientation(ComponentOrientation o)
    {
        super.applyComponentOrientation(o);
        if (textPane != null)
          textPane.applyComponentOrientation(o);
    }

    /**
     * Sets the linked value; while one is set, selected cells that show no ItemView
     * are painted as not selected.
     * @param value ItemView linked value
     */
    void setLinkedValue(ItemView value)
    {
        linkedValue = value;
    }

    private void refreshStyle()
    {
        if (textPane == null)
            return;

        // The renderer is not opaque; paintComponent fills the background itself only when it is
        // not the default.
        setOpaque(false);
        setBackground(defaultBackground);
        setLineWrap(true);
        setWrapStyleWord(true);

        textPane.setOpaque(false);
        setStyle(borderStyle, lineWidth, paddingTop, alignment, paddingLeft, paddingBottom,
                 borderColor, styleContext);
    }

    /**
     * Sets the border style (1 draws a line border, any other value none), the line width,
     * paddings, alignment, border color and style context.
     */
    public void setStyle(int aBorderStyle, int aLineWidth, int aPaddingTop, int anAlignment,
                         int aPaddingLeft, int aPaddingBottom,
                         Color borderColor, StyleContext styleContext)
    {
        this.borderStyle = aBorderStyle;
        lineWidth = aLineWidth;
        paddingTop = aPaddingTop;
        paddingLeft = aPaddingLeft;
        paddingBottom = aPaddingBottom;
        alignment = anAlignment;
        this.borderColor = borderColor;
        switch (aBorderStyle)
        {
        case 0:
            border = null;
            break;
        case 1:
            border = new LineBorder(borderColor);
            break;
        default:
            border = null;
        }
        setBorder(border);
        // The icon label gets the same border so every painter looks alike.
        iconLabel.setBorder(border);
        this.styleContext = styleContext;
    }

    public void enableEditing()
    {
        editable = true;
    }

    public boolean isEditable()
    {
        return editable;
    }

    /**
     * Implementation of Interface TableCellRenderer.
     * @param table JTable
     * @param value Object
     * @param isSelected boolean
     * @param isFocused boolean
     * @param row int
     * @param column int
     * @return the text pane for ItemView values, the icon label for IconValue values, else this text area
     */
    public Component getTableCellRendererComponent
                    (JTable table, Object value, boolean isSelected,
                     boolean isFocused, int row, int column)
    {
        Color bc = null;
        Color fgc = null;
        Font font = null;

        // Without a table, no state is changed.
        if (table == null)
            return this;

        // reset for nothing-painting
        hasText = false;
        rowHeight = table.getRowHeight();
        selected = isSelected;      // inherited for access by the textPane
        focused = isFocused;

        // get color and font attributes stored in the model
        TableModel model = table.getModel();
        // Colors and fonts come from the model only when it is a CellModel with the matching
        // sources; otherwise they stay null and table defaults apply.
        if(model instanceof CellModel)
        {
            CellInfo castable = ((CellModel)model).getCellInfo();
            if(castable instanceof CellColorSource) {
                fgc = ((CellColorSource)castable).getForegroundAt(row, column);
                bc = ((CellColorSource)castable).getBackgroundAt(row, column);
            }
            if(castable instanceof CellFontSource) {
                font = ((CellFontSource)castable).getFontAt(row, column);
            }
        }


        JComponent painter = this;  // the default painting component
        if (value instanceof ItemView)
        { // appointments showing contents
            currentValue = (ItemView)value;
            painter = textPane;

            textPane.setFont((font != null) ? font : table.getFont());
            StyledDocument doc = currentValue.getDocument(mode, editable, lineWidth,
                                                          paddingTop, paddingLeft, paddingBottom,
                                                          styleContext);
            // The document is only replaced when it differs, which avoids resetting the pane on
            // every cell paint.
            if (textPane.getStyledDocument() != doc)
                textPane.setStyledDocument(doc);

            // An item's own colors take precedence over those from the model.
            if (currentValue.fillColor != null)
                bc = currentValue.fillColor;
            if (currentValue.textColor != null)
                fgc = currentValue.textColor;

        }
        else if (value instanceof IconValue)
        {   // icon instances in the table cells
            painter = iconLabel;

            IconValue icon = (IconValue)value;
            iconLabel.setIcon(icon.getIcon());
            iconLabel.setText(value.toString());

            iconLabel.setFont((font != null) ? font : table.getFont());
        }

        else
        { // text values painting
            String text;
            if (value != null) {
                text = value.toString();
                // An empty string leaves hasText false, so only the background is painted.
                if (text.length() > 0) {
                    setText(text);

                    setFont((font != null) ? font : table.getFont());
                    hasText = true;
                }
            }
        }

        // While a linked value is set, only ItemView cells keep the selection colors.
        if (isSelected && linkedValue != null)
        { // a linked value is set
            if( !(value instanceof ItemView))
                isSelected = false;
        }

        if (isSelected)
        {   // selected cell
            painter.setForeground(table.getSelectionForeground());
            painter.setBackground(table.getSelectionBackground());
        }
        else
        { // non-selected cell
            // A missing background falls back to defaultBackground, which paintComponent does not
            // fill.
            if (bc == null)
                bc = defaultBackground;

            painter.setForeground((fgc != null) ? fgc : table.getForeground());
            painter.setBackground(bc);
        }
        return painter;
    }

    public JTextPane getTextPane()
    {
        return textPane;
    }

    public void paintComponent(Graphics g)
    {
        Color color = this.getBackground();
        if (!color.equals(defaultBackground))
        {
            g.setColor(color);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }

        if (hasText)
            // give access to the rendering mechanism of the super class
            super.paintComponent(g);
    }

    // overriding methods for cheap table cell

    public void validate()
    {
    }

    public void revalidate()
    {
    }

    public void repaint(long tm, int x, int y, int width, int height)
    {
    }

    /**
     * Boolean property changes are all suppressed here; PlainTextArea forwards a few of them.
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
    {
    }

}
