/*
 * Replacement-server stub (tests and runs only, not part of the app): the catalogue the replacement
 * server answers from, read from the tab-separated tables in stubs/server/data (one file per table,
 * a header line naming the columns, "#" lines are comments).
 */
package cn.zenrevik.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalog {

    /** One line of a table, by column name. */
    public static class Row {
        private final Map<String, String> values;

        Row(Map<String, String> values) {
            this.values = values;
        }

        /** The value, "" when the column is missing. */
        public String get(String column) {
            String value = values.get(column);
            return value == null ? "" : value;
        }

        public int getInt(String column) {
            String value = get(column);
            return value.isEmpty() ? 0 : Integer.parseInt(value);
        }

        /** A list column, items joined by sep (a regex). */
        public List<String> getList(String column, String sep) {
            List<String> list = new ArrayList<String>();
            for (String item : get(column).split(sep)) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
            return list;
        }
    }

    private final Map<String, List<Row>> tables = new HashMap<String, List<Row>>();

    /** Reads every "<table>.tsv" of dir. */
    public static Catalog load(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("no catalogue data in " + dir.getAbsolutePath());
        }
        Catalog catalog = new Catalog();
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".tsv")) {
                catalog.tables.put(name.substring(0, name.length() - 4), readTable(file));
            }
        }
        return catalog;
    }

    private static List<Row> readTable(File file) throws IOException {
        List<Row> rows = new ArrayList<Row>();
        String[] header = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (int i = 0; i < header.length && i < cells.length; i++) {
                values.put(header[i], cells[i]);
            }
            rows.add(new Row(values));
        }
        return rows;
    }

    /** The rows of a table, empty when there is no such table. */
    public List<Row> table(String name) {
        List<Row> rows = tables.get(name);
        return rows == null ? Collections.<Row>emptyList() : rows;
    }

    /** The first row of table whose column holds value, null when none does. */
    public Row find(String table, String column, String value) {
        for (Row row : table(table)) {
            if (row.get(column).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The rows of table whose column holds value. */
    public List<Row> findAll(String table, String column, String value) {
        List<Row> found = new ArrayList<Row>();
        for (Row row : table(table)) {
            if (row.get(column).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }
}
