package common;

import com.uvc.utils.LocaleUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The "Custom Fields" tab of the appointment editor: one text field per field of the owner's
 * template. Also reads the two XML texts involved:
 * a template, {@code <fields><field name="Budget" label="Budget:" hidden="false"/>...</fields>},
 * and an appointment's values, {@code <values><value name="Budget">1200</value>...</values>}.
 */
public class CustomFieldXml extends JPanel {

    private final JTabbedPane tabs;
    private final List<CustomField> fields = new ArrayList<>();
    private final List<JTextField> editors = new ArrayList<>();
    private String loadedValue;

    public CustomFieldXml(JTabbedPane tabs) {
        super(new GridBagLayout());
        this.tabs = tabs;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    }

    /** Removes the fields and takes the tab away. */
    public void clear() {
        fields.clear();
        editors.clear();
        removeAll();
        loadedValue = null;
        int index = tabs.indexOfComponent(this);
        if (index >= 0) {
            tabs.removeTabAt(index);
        }
    }

    /** Shows the template's fields filled with the stored values and adds the tab. */
    public void load(String template, String values) {
        clear();
        List<CustomField> parsed = parseTemplate(template);
        if (parsed == null) {
            return;
        }
        fields.addAll(parsed);
        Document doc = parseXml(values);
        if (doc != null) {
            applyValues(fields, doc);
        }
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < fields.size(); i++) {
            CustomField field = fields.get(i);
            JTextField editor = new JTextField(field.getValue() == null ? "" : field.getValue(), 30);
            editors.add(editor);
            c.gridy = i;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            add(new JLabel(field.label), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            add(editor, c);
        }
        c.gridy = fields.size();
        c.weighty = 1;
        add(new JPanel(), c);
        loadedValue = getValue();
        tabs.addTab(LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Custom_Fields"), this);
    }

    /** The values now in the fields, as a values document. */
    public String getValue() {
        for (int i = 0; i < fields.size(); i++) {
            fields.get(i).setValue(editors.get(i).getText());
        }
        return toXml(fields);
    }

    /** Whether a field differs from what load showed. */
    public boolean isChanged() {
        return loadedValue != null && !loadedValue.equals(getValue());
    }

    /** The fields of a template, or null when there is none or it is no template. */
    public static List parseTemplate(String template) {
        Document doc = parseXml(template);
        if (doc == null) {
            return null;
        }
        List<CustomField> result = new ArrayList<>();
        NodeList nodes = doc.getElementsByTagName("field");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            String name = e.getAttribute("name");
            String label = e.hasAttribute("label") ? e.getAttribute("label") : name;
            result.add(new CustomField(name, label, Boolean.parseBoolean(e.getAttribute("hidden"))));
        }
        return result;
    }

    /** The parsed XML text, or null when it is empty or not well-formed. */
    public static Document parseXml(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Gives each field the value the document holds under its name; others are left as they are. */
    public static void applyValues(List fields, Document values) {
        NodeList nodes = values.getElementsByTagName("value");
        for (Object o : fields) {
            CustomField field = (CustomField) o;
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e.getAttribute("name").equals(field.name)) {
                    field.setValue(e.getTextContent());
                }
            }
        }
    }

    private static String toXml(List<CustomField> fields) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("values");
            doc.appendChild(root);
            for (CustomField field : fields) {
                Element value = doc.createElement("value");
                value.setAttribute("name", field.name);
                value.setTextContent(field.getValue() == null ? "" : field.getValue());
                root.appendChild(value);
            }
            javax.xml.transform.Transformer out = TransformerFactory.newInstance().newTransformer();
            out.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter text = new StringWriter();
            out.transform(new DOMSource(doc), new StreamResult(text));
            return text.toString();
        } catch (Exception e) {
            throw new IllegalStateException("custom field values", e);
        }
    }
}
