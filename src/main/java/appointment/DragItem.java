package appointment;

import com.uvc.core.AbstractApplication;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The payload of an appointment drag inside the application: the dragged item, the table it came
 * from and the rows and columns it covered there. It is kept as the application's drag object while
 * the drag runs, and as its own DragSourceListener it clears that object when the drag ends.
 */
public class DragItem implements Transferable, DragSourceListener {

    /** The flavor of the payload: the DragItem itself, handed over inside this program only. */
    public static final DataFlavor DRAG_ITEM_FLAVOR = createFlavor();

    /** The dragged cell. */
    ItemView item;
    /** The table the drag started in. */
    JTable source;
    int startRow = -1;
    int endRow = -1;
    int startColumn = -1;
    int endColumn = -1;
    int lastStartColumn = -1;
    int lastEndColumn = -1;

    private final AbstractApplication application;
    private DragSourceContext context;
    private Cursor cursor;
    private JRootPane glassParent;
    private Component oldGlassPane;
    private ImagePane imagePane;

    public DragItem(AbstractApplication application, ItemView item, CalendarView2 controller, JTable source) {
        this.application = application;
        this.item = item;
        this.source = source;
    }

    /**
     * Starts the drag with this item as data and listener and makes it the application's drag
     * object. Where the platform cannot drag an image, the image follows the pointer on the glass
     * pane of the given root pane. A null cursor leaves the cursor to the drop action.
     */
    public void startDrag(DragGestureEvent event, Component component, BufferedImage image, Point offset, Cursor cursor, JRootPane glassParent) {
        this.cursor = cursor;
        this.application.setDragObject(this);
        if (image != null && DragSource.isDragImageSupported()) {
            event.startDrag(cursor, image, offset, this, this);
            return;
        }
        if (image != null && glassParent != null) {
            this.glassParent = glassParent;
            this.oldGlassPane = glassParent.getGlassPane();
            this.imagePane = new ImagePane(image, offset);
            glassParent.setGlassPane(this.imagePane);
            this.imagePane.setVisible(true);
            Point p = new Point(event.getDragOrigin());
            SwingUtilities.convertPointToScreen(p, component);
            this.imagePane.moveTo(p);
        }
        event.startDrag(cursor, this, this);
    }

    /**
     * Sets the drag cursor; it stays until the next call.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        if (this.context != null) {
            this.context.setCursor(cursor);
        }
    }

    /**
     * Drops the references to the item and table and removes the glass-pane image.
     */
    public void release() {
        if (this.glassParent != null) {
            this.imagePane.setVisible(false);
            this.glassParent.setGlassPane(this.oldGlassPane);
            this.glassParent = null;
            this.oldGlassPane = null;
            this.imagePane = null;
        }
        this.item = null;
        this.source = null;
        this.context = null;
    }

    private static DataFlavor createFlavor() {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + DragItem.class.getName(), "Calendar item",
                DragItem.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DRAG_ITEM_FLAVOR};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DRAG_ITEM_FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return this;
    }

    public void dragEnter(DragSourceDragEvent e) {
        track(e);
    }

    public void dragOver(DragSourceDragEvent e) {
        track(e);
    }

    public void dropActionChanged(DragSourceDragEvent e) {
        track(e);
    }

    public void dragExit(DragSourceEvent e) {
        this.context = e.getDragSourceContext();
        if (this.imagePane != null) {
            this.imagePane.moveTo(e.getLocation());
        }
    }

    /**
     * The drag is over, dropped or not: the item stops being the application's drag object.
     */
    public void dragDropEnd(DragSourceDropEvent e) {
        if (this.application.getDragObject() == this) {
            this.application.setDragObject(null);
        }
        release();
    }

    private void track(DragSourceDragEvent e) {
        if (this.context == null) {
            this.context = e.getDragSourceContext();
            if (this.cursor != null) {
                this.context.setCursor(this.cursor);
            }
        }
        if (this.imagePane != null) {
            this.imagePane.moveTo(e.getLocation());
        }
    }

    /** Glass pane that paints the drag image at the pointer. */
    private static final class ImagePane extends JComponent {
        private final BufferedImage image;
        private final Point offset;
        private Point location;

        ImagePane(BufferedImage image, Point offset) {
            this.image = image;
            this.offset = offset == null ? new Point() : offset;
        }

        void moveTo(Point screenPoint) {
            if (screenPoint == null || !isShowing()) {
                return;
            }
            Point p = new Point(screenPoint);
            SwingUtilities.convertPointFromScreen(p, this);
            this.location = p;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (this.location != null) {
                g.drawImage(this.image, this.location.x + this.offset.x, this.location.y + this.offset.y, null);
            }
        }
    }
}
