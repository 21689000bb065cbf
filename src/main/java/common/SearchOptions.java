package common;

import com.uvc.core.AbstractApplication;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * The custom fields a module's items can be searched by (the signed-in user's template), and the
 * test of a custom-field condition against an item's stored values.
 */
public class SearchOptions {

    private final List<CustomField> fields;

    public SearchOptions(AbstractApplication application, int moduleCode) {
        String template = application.getUserPreferenceData().getModuleCustomFieldsTemplate(moduleCode, application.getGlobalPool().getUserIDCode());
        List parsed = CustomFieldXml.parseTemplate(template);
        this.fields = new ArrayList<>();
        if (parsed != null) {
            for (Object o : parsed) {
                this.fields.add((CustomField) o);
            }
        }
    }

    /** The custom fields of the template. */
    List<CustomField> getFields() {
        return this.fields;
    }

    /** Tests the condition against the value the item's custom-field XML holds for its field. */
    public boolean matches(SearchFilter filter, String customValues) {
        String value = "";
        Document doc = CustomFieldXml.parseXml(customValues);
        if (doc != null) {
            List<CustomField> one = new ArrayList<>();
            one.add(new CustomField(filter.customName, filter.customName, false));
            CustomFieldXml.applyValues(one, doc);
            if (one.get(0).getValue() != null) {
                value = one.get(0).getValue();
            }
        }
        return filter.matches(value);
    }
}
