/*
 * Shows the calendar's folder tree for CalendarPanel2. Check boxes on user and folder nodes choose
 * which calendars load, the selected node drives the folder edit and delete actions, and the tree
 * is its own drop target for moving or copying a dragged appointment into a folder. A
 * CheckActionEvent property change leads to reloadSelectedItems, which gathers the checked nodes
 * and hands them to a background ModuleRefreshTask. dragOver stores the valid target in
 * highlightedNode, and drop reads it back, so drop relies on dragOver having run first.
 */
package appointment;

import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.gui.DropHelper;
import com.uvc.gui.ViewContext;
import com.uvc.gui.tree.CheckTreeNode;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.UVCLogger;

import common.FolderTree;
import appointment.Appointment;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

final class CalendarTree extends FolderTree
implements PropertyChangeListener, TreeSelectionListener {
	/**
	 * The panel whose cards, action bar, preferences and thread pool this tree drives;
	 * ModuleRefreshTask also reaches the panel through this field.
	 */
	final CalendarPanel2 owner;

	CalendarTree(final CalendarPanel2 owner, final ViewContext context) {
		super("Calendar", context);
		this.owner = owner;
		this.addPropertyChangeListener(this);
		// Registering the tree as its own listener routes the drag events to dragOver and drop
		// below.
		new DropTarget(this, this);
		this.addTreeSelectionListener(this);
	}

	/**
	 * Called after a selection change here and after ModuleRefreshTask finishes, so the week,
	 * month and available-time cards each recapture their image.
	 */
	final void refreshPanels() {
		owner.weekCard.captureImage();
		owner.monthCard.captureImage();
		owner.availableTimeCard.captureImage();
	}

	protected void reload() {
		// Subscriptions are saved first, then the tree is collapsed from the root, and only then
		// are the checks restored from the stored preferences.
		owner.saveSubscriptions(this.isSingleMode());
		this.expandNode(this.getRootNode(), false);

		// The preference key depends on single mode. The stored folders are resolved against all
		// folders, with the first default folder also passed in.
		final GroupFolderData[] defaultSelectedFolders = FolderTree
		.loadSelectedFolders(owner.defaultFolders[0],
				owner.getAllFolders(false), owner.localProperties,
				(owner.folderTree.isSingleMode())
				? "SelectedCalendarFoldersV2" : "SelectedCalendarFoldersV2_Single");

		final GroupFolderData[] subscribedFolders = owner
		.getSubscribedFoldersFromPrefs(!isSingleMode());
		// Depth-first over every node, a folder node is checked when it appears in the saved
		// selection. Nodes are only ever checked here, never unchecked.
		for (Enumeration e = getRootNode().depthFirstEnumeration(); e
		.hasMoreElements();) {
			final CheckTreeNode node = (CheckTreeNode) e
			.nextElement();
			if ((node.getUserObject() instanceof GroupFolderData)
					&& containsFolder(defaultSelectedFolders,
							(GroupFolderData) node.getUserObject())) {
				node.setChecked(true);
			}
		}

		// Subscription children are matched separately against the subscribed folders; each child
		// is cast to CheckTreeNode with a GroupFolderData user object.
		Object[] subscription = owner.subscriptionsNode.getChildNodes();
		for (int i = 0; i < subscription.length; i++) {
			final CheckTreeNode node = (CheckTreeNode) subscription[i];
			if (containsFolder(subscribedFolders, (GroupFolderData) node.getUserObject())) {
				node.setChecked(true);
			}
		}

		/* reload the items */
		reloadSelectedItems(true);

		// force a repaint on the tree
		this.repaint();
	}

	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		// Selecting a checked calendar folder that belongs to another user also selects that
		// user's node; every selection refreshes the panels.
		final CheckTreeNode node = (CheckTreeNode) this.getLastSelectedPathComponent();
		if (node != null && node.isChecked()
				&& node.getUserObject() instanceof GroupFolderData
				&& ((GroupFolderData) node.getUserObject())
				.getUserCode() != owner.getCurrentUser()
				.getUserCode()
				&& ((GroupFolderData) node.getUserObject())
				.getRecordType() == RecordType.CALENDAR) {
			/* if this is a node selection, select this user if not already */
			owner.selectUserNode(false, false);
		}

		/* update the panels */
		refreshPanels();
	}

	@Override
	public String getToolTipText(final MouseEvent e) {
		// The low four bits of the user access pick the label: 2 gives Full, 1 Available_Time, 4
		// Read_Only. For example, 0x12 masks to 2 and shows Full. Any other value falls back to
		// the default tool tip.
		final Point mousePoint = e.getPoint();
		final TreePath path = this.getPathForLocation(mousePoint.x,
				mousePoint.y);
		if (path != null) {
			final CheckTreeNode node = (CheckTreeNode) path
			.getLastPathComponent();
			if (node != null && node.getUserObject() instanceof GroupFolderData) {
				final GroupFolderData folderData = (GroupFolderData) node
				.getUserObject();
				String toolTip = LocaleUtils
				.getString("Resources/LocaleInfo", "Access_Level:") + ' ';
				if ((folderData.getUserAccess() & 0xF) == 2) {
					toolTip += LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
					"Full");
				} else if ((folderData.getUserAccess() & 0xF) == 1) {
					toolTip += LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
					"Available_Time");
				} else if ((folderData.getUserAccess() & 0xF) == 4) {
					toolTip += LocaleUtils.getString("Resources/DayPlanner/LocaleInfo",
					"Read_Only");
				} else {
					return super.getToolTipText(e);
				}

				return "<html>" + folderData.toString() + "<br>" + toolTip;
			}
		}

		return super.getToolTipText(e);
	}

	@Override
	protected void onNodeSelected(final Component source,
			final Point screenLocation, final Object userObject) {
		// Only folders owned by the signed-in user stay selected, which enables the edit item;
		// delete also needs a nonzero folder code.
		owner.selectedFolder = null;
		if (userObject instanceof GroupFolderData) {
			owner.selectedFolder = (GroupFolderData) userObject;
			if (owner.selectedFolder.getUserCode() != owner.globalPool
					.getUserIDCode()) {
				owner.selectedFolder = null;
			}
		}

		owner.actionBar.editFolderItem.setEnabled(owner.selectedFolder != null);
		owner.actionBar.deleteFolderItem
		.setEnabled(owner.selectedFolder != null
				&& owner.selectedFolder.getFolderCode() != 0);
		// Toolbar enablement is recomputed for the active appointment before the superclass
		// handles the selection.
		owner.actionBar.updateToolbarEnablement(owner.getActiveAppointment());

		super.onNodeSelected(source, screenLocation, userObject);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent e) {
		// Only CheckActionEvent changes are handled. While owner.updatingTree is set, check
		// changes start no reload.
		if (e.getPropertyName().equals("CheckActionEvent")) {
			if (owner.updatingTree) {
				return;
			}

			// A false result from selectUserNode stops the reload. Otherwise the event's Boolean
			// new value decides whether the refresh is full.
			if (!owner.selectUserNode(false,
					!isSingleMode())) {
				return;
			}

			/* reload */
			reloadSelectedItems(((Boolean) e
					.getNewValue()).booleanValue());
		}
	}

	/**
	 * Walks the checked nodes in preorder. Each user and each non-default folder is added once,
	 * while DEFAULT-type folders go to their own list without a duplicate test. A task or project
	 * folder also adds its owner, when found in the user list, to the task or project users. The
	 * lists are handed to ModuleRefreshTask on the thread pool.
	 */
	protected void reloadSelectedItems(final boolean fullRefresh) {
		/* gather users */
		final ArrayList selectedUsers = new ArrayList();
		final ArrayList selectedTaskUsers = new ArrayList();
		final ArrayList selectedProjectUsers = new ArrayList();
		final ArrayList defaultFolders = new ArrayList();
		final ArrayList selectedFolders = new ArrayList();

		/* run through the model of the tree to get selected items */
		for (Enumeration e = getRootNode().preorderEnumeration(); e
		.hasMoreElements();) {
			final CheckTreeNode node = (CheckTreeNode) e
			.nextElement();
			if (!node.isChecked() || node.getUserObject() == null) {
				continue;
			}

			if (node.getUserObject() instanceof UserInfoData) {
				if (!selectedUsers.contains(node.getUserObject())) {
					selectedUsers.add(node.getUserObject());
				}
			} else if (node.getUserObject() instanceof GroupFolderData) {
				final GroupFolderData data = (GroupFolderData) node
				.getUserObject();
				if (data.getRecordType() == RecordType.DEFAULT) {
					defaultFolders.add(data);
				} else if (!selectedFolders.contains(data)) {
					selectedFolders.add(data);

					if (data.getRecordType() == RecordType.TASK) {
						CalendarPanel2.addUserIfPresent(selectedTaskUsers,
								owner.getUserList(), data.getUserCode());
					} else if (data.getRecordType() == RecordType.PROJECT) {
						CalendarPanel2.addUserIfPresent(selectedProjectUsers,
								owner.getUserList(), data.getUserCode());
					}
				}
			}
		}

		/*
		 * start the module refresh task
		 */
		owner.application.getThreadPool().invokeInBackground(new ModuleRefreshTask(this, selectedUsers, defaultFolders, selectedFolders,
				fullRefresh, selectedTaskUsers, selectedProjectUsers));
	}

	@Override
	public void loadPreferences(final PreferenceProperties properties,
			final String preferencesName) {
		super.loadPreferences(properties, preferencesName);

		/* now expand the subscription folder */
		TreeNode[] nodes = owner.subscriptionsNode.getPath();
		// After the base class restores its state, the subscriptions node is expanded so its
		// folders are visible.
		expandPath(new TreePath(nodes));
	}

	@Override
	public void dragOver(final DropTargetDragEvent dtde) {
		// Only a DragItem registered with the application can be dropped here; any other drag
		// object is rejected at once.
		if (!(owner.application.getDragObject() instanceof DragItem)) {
			dtde.rejectDrag();
			return;
		}

		// get the target node
		final DragItem obj = (DragItem) owner.application.getDragObject();
		final Point mousePoint = dtde.getLocation();

		CheckTreeNode newNode = null;
		final boolean isCopy = dtde
		.getDropAction() == DnDConstants.ACTION_COPY;
		// The closest path is used, so the pointer need not sit exactly on a row. A non-folder
		// node, or a folder that canDropOn refuses when the drag has a source, leaves newNode
		// null.
		TreePath path = getClosestPathForLocation(mousePoint.x, mousePoint.y);
		if (path != null) {
			newNode = (CheckTreeNode) path
			.getLastPathComponent();
			if (newNode != null && newNode.getUserObject() instanceof GroupFolderData) {
				GroupFolderData folderData = (GroupFolderData) newNode
				.getUserObject();
				if (obj.source != null
						&& !canDropOn(obj.item.item, folderData, isCopy)) {
					newNode = null;
				}
			} else {
				newNode = null;
			}
		}

		// The highlight and the model's nodeChanged run only when the target node changes, not on
		// every drag-over event.
		if (newNode != highlightedNode) {
			this.clearHighlight();
			highlightedNode = newNode;
			if (highlightedNode != null) {
				this.highlightPath(path);
				((DefaultTreeModel) getModel())
				.nodeChanged(highlightedNode);
			}
		}

		/* change the cursor */
		if (newNode == null) {
			// The cursor follows the outcome: no-drop without a target, otherwise copy or move,
			// matching the drop action that is accepted.
			obj.setCursor(DragSource.DefaultCopyNoDrop);
			dtde.rejectDrag();
		} else {
			obj.setCursor(isCopy ? DragSource.DefaultCopyDrop
					: DragSource.DefaultMoveDrop);
			dtde.acceptDrag(dtde.getDropAction());
		}
	}

	/**
	 * Slot type 2 requires a TASK folder, 5 a PROJECT folder, and any other type a CALENDAR
	 * folder. A move also needs the folder's user to be the appointment's owner, while a copy may
	 * target anyone's folder; neither the item nor the folder may be read-only. For example, a
	 * slot-type 2 item owned by user 7 may be copied into a writable TASK folder of user 9, but
	 * not moved there.
	 */
	boolean canDropOn(final Appointment appointment,
			final GroupFolderData newFolder, final boolean isCopy) {
		/* get the link type */
		RecordType linkTyp = RecordType.CALENDAR;
		if (appointment.getSlotType() == 2) {
			linkTyp = RecordType.TASK;
		} else if (appointment.getSlotType() == 5) {
			linkTyp = RecordType.PROJECT;
		}

		if ((isCopy || appointment.getOwnerCode() == newFolder
				.getUserCode())
				&& !appointment.isReadOnly()
				&& newFolder.getRecordType() == linkTyp
				&& !newFolder.isReadOnly()) {
			return true;
		}

		return false;
	}

	@Override
	public void drop(final DropTargetDropEvent dtde) {
		// highlightedNode is captured before the highlight is cleared, so the target chosen by
		// dragOver is kept for the work below.
		final CheckTreeNode droppedNode = highlightedNode;
		try {
			this.clearHighlight();

			// Drops from outside this application are rejected.
			if (!dtde.isLocalTransfer()) {
				DropHelper.rejectDrop(dtde);
				return;
			}

			/* accept the transfer before actually working with it */
			final Transferable transferable = dtde.getTransferable();
			if (droppedNode == null
					|| !transferable
					.isDataFlavorSupported(DragItem.DRAG_ITEM_FLAVOR)
					|| !(owner.application.getDragObject() instanceof DragItem)) {
				DropHelper.rejectDrop(dtde);
				return;
			}

			// The drop is accepted and reported complete before any move or copy runs. A failure
			// up to this point is logged and the drop rejected.
			dtde.acceptDrop(dtde.getDropAction());
			dtde.getDropTargetContext().dropComplete(true);
		} catch (Throwable t) {
			UVCLogger.log(t, t.toString(), false);
			DropHelper.rejectDrop(dtde);
			return;
		}

		/* now start actually dealing with the dropped folder */
		GroupFolderData folderData = (GroupFolderData) droppedNode
		.getUserObject();
		final DragItem obj = (DragItem) owner.application.getDragObject();
		// A move goes through moveItems into the target folder code. Any other action is handled
		// as a copy, passing the folder's user and folder code to showAppointments.
		if (dtde.getDropAction() == DnDConstants.ACTION_MOVE) {
			owner.moveItems(new Appointment[] { obj.item.item },
					folderData.getFolderCode(), true);
		} else {
			/* copy the item */
			owner.showAppointments(new Appointment[] { obj.item.item },
					null, null,
					folderData.getUserCode(), folderData.getFolderCode());
		}
	}
}
