/*
 * Renders each calendar table cell in one of two ways, chosen by the cell value. A value that is
 * not an ItemView is a day cell: the renderer paints itself as a text area with the day number,
 * month and today colouring, selection colours and an optional holiday image drawn in
 * paintComponent. An ItemView value is an appointment: its fields fill a shared GradientPanel
 * holding a time label, a mark icon label and either a one-line label or a wrapping text area, and
 * that panel is returned. Fonts, icons and date formats come from applyStyle, and setDisplayDate
 * must be called first, since a null date makes the renderer return null.
 */
package appointment;

import com.uvc.swing.icons.IconScaler;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import appointment.Appointment;

import grid.table.model.CellColorSource;
import grid.table.model.CellFontSource;
import grid.table.model.CellInfo;
import grid.table.model.CellModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import locale.DateFormats;

final class CalendarCellRenderer extends JTextArea implements TableCellRenderer {

	private Border border;
	/**
	 * Image drawn behind day-cell text; it is recomputed for each day cell and is null when the
	 * date has no holiday picture or loading fails.
	 */
	private ImageIcon holidayIcon;

	private GradientPanel cellPanel;
	private JLabel beforeLabel;
	private JLabel afterLabel;
	private JLabel centerLabel;
	private JTextArea textArea;

	private BorderLayout panelLayout;

	/**
	 * Set from the cell value on each appointment call and read by the rest of that call.
	 */
	private ItemView currentEntry;

	/**
	 * Only viewType 2 sets the day cell's text and font, and it uses the smaller holiday image
	 * ratio.
	 */
	private int viewType;

	/**
	 * When true, the appointment panel is painted flat instead of with a gradient.
	 */
	private boolean editing = false;

	private DateFormat timeFormat, dateFormat;

	private Calendar displayDate;

	/**
	 * Compared with displayDate's zero-based Calendar.MONTH; in viewType 2, days outside it get
	 * pastColor and light gray text.
	 */
	private int baseMonth;

	/**
	 * Compared against each rendered entry to decide whether its panel is raised; clear() resets
	 * it.
	 */
	ItemView selectedEntry;

	Font timeFont,baseFont,strikeFont,underlineFont,tableFont;

	ImageIcon startIcon, endIcon, typeIcon, recurIcon, icons[];
	Color borderColor, pastColor;

	/**
	 * While non-null, a selected day cell is drawn with normal colours.
	 */
	private ItemView focusedEntry = null;

	/**
	 * Builds the appointment panel once. Both the label and the text area are added at CENTER, and
	 * BorderLayout keeps only the last one in that slot until getTableCellRendererComponent
	 * re-points it. The final refreshStyle runs applyStyle with the still unset style fields, so
	 * fallback fonts and formats exist before the owner supplies real ones.
	 */
	CalendarCellRenderer(int viewType) {
		this.viewType = viewType;

		cellPanel = new GradientPanel();
		panelLayout = new BorderLayout(2, 0);
		cellPanel.setLayout(panelLayout);
		beforeLabel = new com.uvc.gui.widgets.PlainLabel();
		afterLabel = new com.uvc.gui.widgets.PlainLabel();
		centerLabel = new com.uvc.gui.widgets.PlainLabel();
		textArea = new PlainTextArea();
		cellPanel.add(beforeLabel, BorderLayout.LINE_START);
		cellPanel.add(afterLabel, BorderLayout.LINE_END);
		cellPanel.add(centerLabel, BorderLayout.CENTER);
		cellPanel.add(textArea, BorderLayout.CENTER);
		cellPanel.setBorder(BorderFactory.createEmptyBorder(1,2,1,1));
		beforeLabel.setIconTextGap(2);
		centerLabel.setIconTextGap(2);
		afterLabel.setIconTextGap(2);
		beforeLabel.setHorizontalTextPosition(JLabel.LEADING);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setRows(2);

		refreshStyle();
	}


	/**
	 * Installs the basic text-area UI regardless of look and feel, then rebuilds fonts and
	 * formats, so a UI change also re-reads Table.font.
	 */
	public void updateUI() {
		setUI(new BasicTextAreaUI());
		refreshStyle();
	}
	public void startEditing() {
		editing = true;
	}
	public boolean isEditing() {
		return editing;
	}

	/**
	 * Forwards orientation to the panel and its labels; the null check covers a call made before
	 * the constructor has built the panel.
	 */
	public void applyComponentOrientation(ComponentOrientation o) {
		super.applyComponentOrientation(o);
		if(cellPanel != null) {
			centerLabel.applyComponentOrientation(o);
			textArea.applyComponentOrientation(o);
			beforeLabel.applyComponentOrientation(o);
			cellPanel.setComponentOrientation(o);
		}
	}

	/**
	 * Non-opaque so white day cells show what is underneath, because paintComponent fills only
	 * non-white backgrounds.
	 */
	void refreshStyle() {
		setOpaque(false);
		applyStyle(timeFont, baseFont, startIcon, endIcon, typeIcon,
			recurIcon, icons, borderColor, pastColor);
	}

	/**
	 * Stores the given style, then derives strikethrough and dotted-underline fonts from the base
	 * font, a bold table font 1.1 times the Table.font size (12 becomes 13.2), and the time and
	 * date formats. The fields keep the arguments as passed, so a null base font leaves
	 * getFontSize returning 0 even though the derived fonts use the 12-point fallback.
	 */
	void applyStyle(Font timeFont,Font baseFont, ImageIcon startIcon, ImageIcon endIcon,
		ImageIcon typeIcon, ImageIcon recurIcon, ImageIcon[] icons,
		Color borderColor, Color pastColor) {
		this.timeFont = timeFont;
		this.baseFont = baseFont;
		this.startIcon = startIcon;
		this.endIcon = endIcon;
		this.typeIcon = typeIcon;
		this.recurIcon = recurIcon;
		this.icons = icons;
		this.pastColor = pastColor;
		this.borderColor = borderColor;

		// only the local base font is replaced; the derived fonts and icon size use it
		if(baseFont == null) {
			baseFont = new Font("Default", Font.PLAIN, 12);
		}

		if(baseFont != null) {

			Map attrs;
			attrs = baseFont.getAttributes();
			attrs.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			strikeFont = new Font(attrs);
			attrs = baseFont.getAttributes();
			attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_DOTTED);
			underlineFont = new Font(attrs);
		}

		tableFont = UIManager.getFont("Table.font");
		if(tableFont == null) {
			tableFont = new Font("Default", Font.PLAIN, 12);
		}
		tableFont = tableFont.deriveFont(Font.BOLD, tableFont.getSize() * 1.1f);


		// For base fonts of 10 points or less, icons are passed to IconScaler.scale at the font
		// size, e.g. 10 by 10, with the type icon at half width, 5 by 10; larger fonts keep the
		// icons as given.
		int size = baseFont.getSize();
		if(size <= 10) {
			this.startIcon = IconScaler.scale(startIcon, size, size, true);
			this.endIcon = IconScaler.scale(endIcon, size, size, true);
			this.typeIcon = IconScaler.scale(typeIcon, size / 2, size, true);
			this.recurIcon = IconScaler.scale(recurIcon, size, size, true);
		}

		border = new CellBorder(borderColor, 2);
		setBorder(border);

		// false and true pick the time-only and the date format used for entry times.
		timeFormat = DateFormats.getFormat(false);
		dateFormat = DateFormats.getFormat(true);
	}

	int getFontSize() {
		if (baseFont == null) return 0;
		return baseFont.getSize();
	}

	// Forgets the hovered and focused entries of the previous layout.
	void clear() {
		selectedEntry = null;
		focusedEntry = null;
	}

	void setFocusedEntry(ItemView selectedEntry) {
		this.focusedEntry = selectedEntry;
	}

	void setBaseMonth(int baseMonth) {
		this.baseMonth = baseMonth;
	}

	void setDisplayDate(Calendar displayDate) {
		this.displayDate = displayDate;
	}


	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Color cellColor = null;
		Color textColor = null;
		Font font = null;
		Color entryTextColor;
		Color entryFillColor;

		// Nothing is drawn until the owner sets a display date; the table is needed for the
		// colours and fonts below.
		if(displayDate == null) return null;
		if(table == null) return null;


		// A CellModel can supply per-cell colours and a font; these are only defaults that later
		// steps may override.
		TableModel tableModel = table.getModel();
		if(tableModel instanceof CellModel) {
			CellInfo info = ((CellModel)tableModel).getCellInfo();
			if(info instanceof CellColorSource) {
				textColor = ((CellColorSource)info).getForegroundAt(row, column);
				cellColor = ((CellColorSource)info).getBackgroundAt(row, column);
			}
			if(info instanceof CellFontSource) {
				font = ((CellFontSource)info).getFontAt(row, column);
			}
		}

		if(value instanceof ItemView) {
			currentEntry = (ItemView) value;
		} else {
			// Reset so a holiday image from an earlier day cell is not reused.
			holidayIcon = null;

			Calendar current = Calendar.getInstance();
			try {
				// Calendar months are zero-based, so 11, 9 and 1 are December, October and
				// February; each matching month and day loads an image resource.
				if(displayDate.get(Calendar.MONTH) == 11 && displayDate.get(Calendar.DAY_OF_MONTH) == 25) {
					holidayIcon = new ImageIcon(getClass().getResource("/Icons/Calendar/ChristmasTree128.png"));
				} else if(displayDate.get(Calendar.MONTH) == 9 && displayDate.get(Calendar.DAY_OF_MONTH) == 31) {
					holidayIcon = new ImageIcon(getClass().getResource("/Icons/Calendar/Halloween128.png"));
				} else if(displayDate.get(Calendar.MONTH) == 1 && displayDate.get(Calendar.DAY_OF_MONTH) == 14) {
					holidayIcon = new ImageIcon(getClass().getResource("/Icons/Calendar/Valentine128.png"));
				}
			} catch(Throwable ex) {
				// holiday images are optional
			}

			if(viewType == 2) {

				if(displayDate.get(Calendar.MONTH) != baseMonth) {
					cellColor = pastColor;
					textColor = Color.lightGray;
				}
				// Today gets orange text and the bold enlarged table font; other days use the
				// model font or the table font.
				if(displayDate.get(Calendar.YEAR) == current.get(Calendar.YEAR)
					&& displayDate.get(Calendar.MONTH) == current.get(Calendar.MONTH)
					&& displayDate.get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH)) {
					textColor = CalendarPanel2.DEFAULT_ORANGE;
					setFont(tableFont);
				} else {
					setFont(font != null ? font : table.getFont());
				}
				if(value != null) {
					setText(value.toString());
				} else {
					// With no value, the text is the day of month after a space, for example " 7".
					setText(' ' + Integer.toString(displayDate.get(Calendar.DAY_OF_MONTH)));
				}
			}

			if(isSelected && focusedEntry != null && !(value instanceof ItemView)) isSelected = false;
			if(isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				// Unselected cells default to white, which paintComponent leaves unfilled.
				if(cellColor == null) cellColor = Color.white;
				setForeground(textColor != null ? textColor : table.getForeground());
				setBackground(cellColor);
			}

			return this;
		}

		// Bit 0x20 of repeatCount moves the text to the wrapping text area instead of the one-line
		// label.
		JComponent currentLabel = centerLabel;
		if((currentEntry.repeatCount & 0x20) > 0) {
			currentLabel = textArea;
		}

		Appointment entry = currentEntry.item;
		beforeLabel.setFont(timeFont);
		// The style number sits above the low 8 bits of flags: 3 or 4 selects the struck-through
		// font and 2 the dotted underline, while hidden details always use the base font.
		int style = entry.flags >> 8;
		if(!entry.isDetailHidden()
			&& (style == 3 || style == 4)) {
			currentLabel.setFont(strikeFont);
		} else if(!entry.isDetailHidden() && style == 2) {
			currentLabel.setFont(underlineFont);
		} else {
			currentLabel.setFont(baseFont);
		}

		String time;
		// Slot type 2 shows the end: empty when there is no end date or the end is midnight of the
		// displayed day, a day format for a midnight end on another day, the date format for other
		// days, and the time format on the same day.
		if(entry.getSlotType() == 2) {

			if(entry.getEndDate() == null
				|| (Utils.isMidnight(currentEntry.endTime)
				&& Utils.isSameDay(displayDate, currentEntry.endTime))) {
				time = "";
			} else {
				DateFormat format;
				if(Utils.isMidnight(currentEntry.endTime)) {
					format = DateFormats.getDayFormat();
				} else if(!Utils.isSameDay(displayDate, currentEntry.endTime)
					|| Utils.isMidnight(currentEntry.endTime)) {
					format = dateFormat;
				} else {
					format = timeFormat;
				}
				time = format.format(currentEntry.endTime.getTime());
			}

		} else {

			// Otherwise all-day entries show no time; a start on the displayed day of month shows
			// only the time, and any other start uses the date format.
			if(entry.isAllDay()) {
				time = "";
			} else {

				if(currentEntry.startTime.get(Calendar.DAY_OF_MONTH) == displayDate.get(Calendar.DAY_OF_MONTH)) {
					time = timeFormat.format(currentEntry.startTime.getTime());
				} else {
					time = dateFormat.format(currentEntry.startTime.getTime());
				}
			}

		}

		beforeLabel.setText(time);
		beforeLabel.setForeground(Color.black);
		// Hidden details drop all icons. Otherwise kind 2 takes the type icon, else a recurring
		// entry takes the recurrence icon, and a positive start mark outranks the end mark for the
		// trailing icon.
		if(entry.isDetailHidden()) {
			afterLabel.setIcon(null);
			beforeLabel.setIcon(null);
			centerLabel.setIcon(null);
		} else {
			if(entry.kind == 2) {
				beforeLabel.setIcon(typeIcon);
			} else {
				if(entry.isRecurring()) {
					beforeLabel.setIcon(recurIcon);
				} else {
					beforeLabel.setIcon(null);
				}
			}
			if(entry.startMark > 0) {
				afterLabel.setIcon(startIcon);
			} else if(entry.endMark > 0) {
				afterLabel.setIcon(endIcon);
			} else {
				afterLabel.setIcon(null);
			}
		}

		// Colour precedence, lowest first: model colours, entry colours, then selection. Bit 0x40
		// of repeatCount forces a white fill when not selected, and a missing text colour falls
		// back to the table foreground.
		entryTextColor = currentEntry.textColor;
		entryFillColor = currentEntry.fillColor;

		if(entryTextColor != null) textColor = entryTextColor;
		if(entryFillColor != null) cellColor = entryFillColor;

		if(isSelected) {
			cellColor = table.getSelectionBackground();
			textColor = table.getSelectionForeground();
		} else if(cellColor == null
			|| (currentEntry.repeatCount & 0x40) > 0) {

			cellColor = Color.white;
		}
		if(textColor == null) textColor = table.getForeground();

		currentLabel.setForeground(textColor);
		cellPanel.setBackground(cellColor);
		cellPanel.useGradient = !editing;
		// Raised means the selected entry is this same object or, when the selected entry has a
		// bit of 0xc set in repeatCount, an equal one. Since currentEntry is non-null here, raised
		// implies selectedEntry is non-null, so reading its width cannot hit null.
		cellPanel.raised = selectedEntry == currentEntry;
		if(!cellPanel.raised && selectedEntry != null) {
			if((selectedEntry.repeatCount & 0xc) > 0) {
				cellPanel.raised = selectedEntry.equals(currentEntry);
			}
		}
		cellPanel.topBorderStyle = cellPanel.raised ? selectedEntry.width : 0;

		// Text is an optional user name and ": ", then for hidden details a localized string
		// indexed by kind, otherwise an optional custom value and " - ", the title and a bracketed
		// location; a title Lunch with location Hall gives "Lunch (Hall)".
		StringBuilder tip = new StringBuilder();
		if(currentEntry.userName != null) {
			tip.append(currentEntry.userName).append(": ");
		}
		if(entry.isDetailHidden()) {
			tip.append(DateFormats.getStringArray("ShowTimeAsText")[entry.getKind()]);

		} else {
			if(entry.getCustomValue() != null
				&& entry.getCustomValue().length() > 0) {
				tip.append(entry.getCustomValue()).append(" - ");
			}
			tip.append(entry.getTitle());
			if(entry.getLocation().length() > 0) {
				tip.append(" (").append(entry.getLocation()).append(')');
			}
		}

		currentLabel.setVisible(true);
		// Points the BorderLayout centre slot at the component in use, and the branch below hides
		// the other, since both were added at CENTER.
		panelLayout.addLayoutComponent(currentLabel, BorderLayout.CENTER);
		if((currentEntry.repeatCount & 0x20) > 0) {
			centerLabel.setVisible(false);

			if(!textArea.getWrapStyleWord()) {
				textArea.setWrapStyleWord(true);
			}
			textArea.setText(tip.toString());

			// If the last character ends below the panel, word wrapping is turned off so lines
			// break at any character and more text fits; failures are only logged and the cell
			// still renders.
			try {
				Rectangle r = textArea.modelToView(tip.length() - 1);
				if(r != null && (r.y + r.height) > cellPanel.getHeight()) {
					textArea.setWrapStyleWord(false);
				}
			} catch(Throwable ex) {
				UVCLogger.log(ex, null, false);
			}

		} else {
			centerLabel.setText(tip.toString());
			textArea.setVisible(false);
		}

		return cellPanel;
	}

	/**
	 * Fills only non-white backgrounds. For a holiday, it scales the image to a ratio of the cell
	 * height, keeps its aspect and anchors it bottom right before the text paints over it. For a
	 * square icon in an 80-pixel cell with ratio 0.5, iconWidth is 40 and the image covers x from
	 * width-40 to width and y from 40 to 80.
	 */
	public void paintComponent(Graphics g) {
		Color c = getBackground();
		if(c != null && !c.equals(Color.white)) {
			g.setColor(c);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		if(holidayIcon != null) {
			Graphics2D g2d = (Graphics2D)g;
			int width = getWidth();
			int height = getHeight();

			float ratio = .75f;
			if(viewType == 2) ratio = .5f;

			int iconWidth = (int)((holidayIcon.getIconWidth() * getHeight()) / holidayIcon.getIconHeight() * ratio);
			int x1 = getWidth() - iconWidth;
			int y1 = (int)(getHeight() * (1f - ratio));
			int x2 = x1 + iconWidth;
			int y2 = y1 + (int)(getHeight() * ratio);
			int sx1 = 0;
			int sy1 = 0;
			int sx2 = holidayIcon.getIconWidth();
			int sy2 = holidayIcon.getIconHeight();
			g2d.drawImage(holidayIcon.getImage(), x1, y1, x2, y2, sx1, sy1, sx2, sy2, null);
		}

		super.paintComponent(g);
	}


	/**
	 * Emptied because the renderer only stamps cell images, so layout, repaint and property-change
	 * work would be wasted.
	 */
	public void validate() {}
	public void revalidate() {}
	public void repaint(long tm, int x, int y, int width, int height) {}
	public void repaint(Rectangle r) {}
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
}
