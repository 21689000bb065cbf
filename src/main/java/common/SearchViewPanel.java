package common;

import com.uvc.UserSession;
import com.uvc.gui.search.FindButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import model.data.FieldDescriptor;

/**
 * The advanced search area: the editor of a search view (its conditions) in a scroll pane, with
 * the Find button below. With no search options given, the custom fields come from the user's
 * template of the descriptor's module.
 */
public class SearchViewPanel extends JPanel {

    private final SearchFilterSet view;

    public SearchViewPanel(SearchFilterSet view, FieldDescriptor descriptor, SearchOptions options, FindButton findButton, UserSession session) {
        super(new BorderLayout());
        this.view = view;
        view.setDescriptor(descriptor, options != null ? options : new SearchOptions(session, descriptor.moduleCode));
        JScrollPane scroll = new JScrollPane(view);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        add(scroll, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 2));
        buttons.setOpaque(false);
        buttons.add(findButton);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Takes the conditions as edited into the view; with dropEmpty, text conditions without a value
     * are left out.
     */
    public void applyFilter(boolean dropEmpty) {
        this.view.commit(dropEmpty);
    }

    public SearchFilterSet getSearchView() {
        return this.view;
    }
}
