// Stand-in for the host framework's CSVParser (com.uvc.utils): comma-separated records with
// quoted fields, read by the column names of the header line.
package com.uvc.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CSVParser {
    private List<String> columns = new ArrayList<>();
    private String lastRecord;
    private List<String> lastFields;

    /** Reads the column names from the header; returns how many there are. */
    public int parse(String header) {
        columns = header.trim().isEmpty() ? new ArrayList<>() : fields(header);
        return columns.size();
    }

    /** The next record, joining lines while a quoted field is open; null at the end. */
    public String readRecord(BufferedReader reader) throws IOException {
        String record = reader.readLine();
        while (record != null && record.chars().filter(c -> c == '"').count() % 2 == 1) {
            String next = reader.readLine();
            if (next == null) {
                break;
            }
            record += "\n" + next;
        }
        return record;
    }

    /** The record's field under the named column, or def when the column or field is missing. */
    public String getValue(String record, String column, String def) {
        if (!record.equals(lastRecord)) {
            lastFields = fields(record);
            lastRecord = record;
        }
        int index = columns.indexOf(column);
        return index < 0 || index >= lastFields.size() ? def : lastFields.get(index);
    }

    /** The value in double quotes, inner quotes doubled. */
    public static String quote(String value) {
        return '"' + value.replace("\"", "\"\"") + '"';
    }

    private static List<String> fields(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                field.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                out.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        out.add(field.toString());
        return out;
    }
}
