package solnotra.jbTAR.reporting;

import solnotra.HelperFunctions;
import solnotra.parsers.json.ZenithJSONParser;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A series of helper methods and utilities.
 */
class jbTARHelperFunctions {

    private static final String DB_URL = "jdbc:sqlite:";

    /**
     * Returns a new connection to the SQLite database.
     *
     * @param database The path to the SQLite database file.
     * @return The new connection.
     * @throws java.sql.SQLException
     */
    public static Connection getConnection(String database) throws SQLException {
        return DriverManager.getConnection(DB_URL + database);
    }

    /**
     * Quotes a name for use as an SQLite identifier.
     *
     * @param name The identifier.
     * @return The quoted identifier.
     */
    private static String quoteIdentifier(String name) {
        // Doubles each embedded double quote and wraps the result in quotes. For example, my"col
        // becomes "my""col". This lets any name be used as an SQLite identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Parses CSV data.
     *
     * @param csv The CSV string.
     * @return A list of lists of string values.
     */
    public static List<List<String>> parseCSV(String csv) {
        List<List<String>> rows = new ArrayList<>();
        boolean inQuotes = false;
        StringBuilder current = new StringBuilder();
        List<String> row = new ArrayList<>();

        for (int i = 0; i < csv.length(); i++) {
            char c = csv.charAt(i);

            if (c == '"') {
                // Inside a quoted field, "" is a literal quote. Outside quotes, each quote only
                // toggles quoted mode and is not kept.
                if (inQuotes && i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
                    // Handle escaped quote ("" → ")
                    current.append('"');
                    i++; // Skip the next quote
                } else {
                    inQuotes = !inQuotes;
                }
            } else if (c == ',' && !inQuotes) {
                // Field separator
                row.add(current.toString());
                current.setLength(0);
            } else if ((c == '\n' || c == '\r') && !inQuotes) {
                // Row terminator
                if (current.length() > 0 || !row.isEmpty()) {
                    row.add(current.toString());
                    current.setLength(0);
                }
                if (!row.isEmpty()) {
                    rows.add(new ArrayList<>(row));
                    row.clear();
                }
                // Handle CRLF
                if (c == '\r' && i + 1 < csv.length() && csv.charAt(i + 1) == '\n') {
                    i++; // Skip '\n'
                }
            } else {
                // Regular character
                current.append(c);
            }
        }

        // Add any remaining content as the final field/row
        if (current.length() > 0 || !row.isEmpty()) {
            row.add(current.toString());
            rows.add(row);
        }

        return rows;
    }

    /**
     * Imports data from a CSV file into a TableModel.
     *
     * @param filename The path to the CSV file.
     * @param tableModel The TableModel to populate.
     * @return Always true.
     */
    public static boolean importFromCsv(String filename, TableModel tableModel) {
        if (new File(filename).exists()) {
            try {
                String content = HelperFunctions.readFileAsString(filename);
                List<List<String>> parsedRows = parseCSV(content);

                // The model must be a DefaultTableModel, or the cast throws. It is cleared before
                // filling, so the import replaces the current contents.
                DefaultTableModel model = ((DefaultTableModel) tableModel);
                model.setRowCount(0);

                int i = 0;
                for (List<String> csvRow : parsedRows) {
                    // Each CSV row gets a blank row first and is then filled cell by cell. A CSV
                    // row wider than the model's column count fails in setValueAt.
                    model.addRow(new Object[model.getColumnCount()]);
                    int j = 0;
                    for (String value : csvRow) {
                        tableModel.setValueAt(value, i, j);
                        j++;
                    }
                    i++;
                }
                // A trailing blank row is left after the data to act as the entry row.
                model.addRow(new Object[model.getColumnCount()]);

            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }

        }
        return true;
    }

    /**
     * Gets the column information from the column_info table.
     *
     * @param conn The database connection.
     * @return A list of DataColumn objects.
     */
    public static ArrayList<DataTable.DataColumn> getColumns(Connection conn) {
        ArrayList<DataTable.DataColumn> columns = new ArrayList<>();
        try (Statement stmt = conn.createStatement();
                ResultSet rsCols = stmt.executeQuery("SELECT * FROM column_info ORDER BY display_order")) {
            ResultSetMetaData meta = rsCols.getMetaData();
            int columnCount = meta.getColumnCount();
            while (rsCols.next()) {
                DataTable.DataColumn col = new DataTable.DataColumn(rsCols.getString("column_id"));
                col.setName(rsCols.getString("column_name"));
                col.setTypeFromString(rsCols.getString("column_type"));
                col.setData(rsCols.getString("column_data"));
                col.setDisplayOrder(HelperFunctions.stringToInteger(rsCols.getString("display_order")));

                // column_formatting is read only when the table has more than five columns. Tables
                // created without that column still load.
                if (columnCount > 5) {
                    col.setFormattingRules(rsCols.getString("column_formatting"));
                }

                columns.add(col);

            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return columns;
    }

    public static void updateColumns(DefaultTableModel tableModel, DataTable table, ArrayList<DataTable.DataColumn> columnData) {

        // Preserve existing data before changing column count
        int rowCount = tableModel.getRowCount();
        // Values are read through the table view by index before setDataVector replaces the
        // model's data and headers.
        Object[][] data = new Object[rowCount][tableModel.getColumnCount()];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < tableModel.getColumnCount(); j++) {
                data[i][j] = table.getValueAt(i, j);
            }
        }

        // Build column header names
        String[] columnNames = new String[columnData.size()];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = columnData.get(i).getName();
        }

        // Update model and table
        tableModel.setDataVector(data, columnNames);
        ZenithJSONParser jsonParser = new ZenithJSONParser();

        DataTable.CellRenderer borderRenderer = new DataTable.CellRenderer(table);

        for (int i = 0; i < columnData.size(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(borderRenderer);

            if (columnData.get(i).getType() == DataTable.ColumnType.MAP) {

                try {
                    // The column's data text is decoded as JSON and its keys become the dropdown
                    // options. If decoding or the cast fails, the column silently keeps the
                    // default editor.
                    ZPEMap zpeMap = (ZPEMap) jsonParser.jsonDecode(columnData.get(i).getData(), false);

                    String[] dropdownOptions = new String[zpeMap.size()];
                    int j = 0;

                    for (ZPEType key : zpeMap.keySet()) {
                        dropdownOptions[j++] = key.toString();
                    }

                    table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(new DataTable.MapComboBox(dropdownOptions, null, table, zpeMap)));
                } catch (Exception ex) {
                }
            } else if (columnData.get(i).getType() == DataTable.ColumnType.LIST) {
                try {
                    ZPEList zpeList = (ZPEList) jsonParser.jsonDecode(columnData.get(i).getData(), false);

                    String[] dropdownOptions = new String[zpeList.size()];

                    table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(new DataTable.ListComboBox(dropdownOptions, null, table, zpeList)));
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Loads the core data from the database into the JTable.
     *
     * @param reportBuilder The main window whose title and template are set.
     * @param tableModel The TableModel to populate.
     * @param table The DataTable to populate.
     * @param pupilDB The path to the SQLite database file.
     * @return The report name, or an empty string if the file does not exist.
     * @throws SQLException
     */
    public static String loadGenericTableData(ReportBuilderMain reportBuilder, DefaultTableModel tableModel, DataTable table, String pupilDB) throws SQLException {
        if (!new File(pupilDB).exists()) {
            return "";
        }

        try (Connection conn = getConnection(pupilDB)) {

            conn.setAutoCommit(false);

            ArrayList<DataTable.DataColumn> columnData = getColumns(conn);

            // getSetting returns "" for a missing setting or a read error, so a file with no
            // stored name shows an empty title.
            String name = getSetting(conn, "name");

            if (reportBuilder.getTitleBar() != null) {
                reportBuilder.getTitleBar().setLabelText(name);
            }

            reportBuilder.template = jbTARHelperFunctions.getSetting(conn, "template");

            ArrayList<String> primaryKeys = new ArrayList<>();

            // If the primary setting is missing or cannot be read, the first column's name, if
            // there is a column, is used as the key.
            try {
                String pk = jbTARHelperFunctions.getSetting(conn, "primary");
                if (pk.isEmpty() && !columnData.isEmpty()) {
                    pk = columnData.get(0).getName();
                }
                String[] keys = pk.split(",");
                for (String k : keys) {
                    primaryKeys.add(k.trim());
                }

            } catch (Exception ex) {
                primaryKeys.add(columnData.get(0).getName());
            }

            table.setPrimaryKeyColumns(primaryKeys, true);

            List<Object[]> rowDataList = new ArrayList<>();

            // An error while reading rows is printed and loading goes on with the rows read so
            // far.
            try (Statement stmt = conn.createStatement();
                    ResultSet rs = stmt.executeQuery("SELECT * FROM report_data")) {

                while (rs.next()) {
                    Object[] row = new Object[columnData.size()];
                    for (int i = 0; i < columnData.size(); i++) {

                        String id = columnData.get(i).getId();

                        // Each model column is filled from the report_data column whose name is
                        // the column id. Columns with no id stay null.
                        if (id != null) {
                            row[i] = rs.getObject(id);
                        }
                    }
                    rowDataList.add(row);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Build column header names
            String[] columnNames = new String[columnData.size()];
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = columnData.get(i).getName();
            }

            // Build data array: Object[][]
            Object[][] data = rowDataList.toArray(new Object[0][]);

            tableModel.setDataVector(data, columnNames);

            DataTable.CellRenderer borderRenderer = new DataTable.CellRenderer(table);

            for (int i = 0; i < columnData.size(); i++) {
                table.getColumnModel().getColumn(i).setCellRenderer(borderRenderer);
            }

            table.updateColumns(columnData);
            
            // Freshly loaded rows are not counted as edits, so a later save of an existing file
            // writes only rows changed after this point.
            table.clearUpdatedRows();

            conn.close();

            table.removeToLastRow();

            ((DefaultTableModel) table.getModel()).addRow(new Object[table.getModel().getColumnCount()]);

            return name;
        }
    }

    /**
     * Saves a setting to the settings table.
     *
     * @param conn The database connection.
     * @param setting The setting ID.
     * @param value The setting value.
     * @throws SQLException
     */
    public static void saveSetting(Connection conn, String setting, String value) throws SQLException {
        // INSERT OR REPLACE keys on setting_id, so saving a setting again overwrites its value.
        String sql = "INSERT OR REPLACE INTO settings (setting_id, setting_value) VALUES (?, ?);";
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, setting);
            stmt.setString(2, value);
            stmt.executeUpdate();
        }
    }

    /**
     * Gets a setting from the settings table.
     *
     * @param conn The database connection.
     * @param setting The setting ID.
     * @return The setting value.
     */
    public static String getSetting(Connection conn, String setting) {
        String sql = "SELECT * FROM settings WHERE setting_id = ?;";
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, setting);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getString("setting_value");
            }
        } catch (SQLException ex) {
            return "";
        }
        return "";
    }

    /**
     * Checks if a column exists in a database table.
     *
     * @param conn The database connection.
     * @param tableName The name of the table.
     * @param columnName The name of the column.
     * @return true if the column exists, false otherwise.
     * @throws SQLException
     */
    public static boolean columnExists(Connection conn, String tableName, String columnName) throws SQLException {
        DatabaseMetaData meta = conn.getMetaData();
        // The table and column names are passed as patterns to DatabaseMetaData.getColumns, so "_"
        // and "%" in them act as wildcards.
        try (ResultSet rs = meta.getColumns(null, null, tableName, columnName)) {
            return rs.next();
        }
    }

    /**
     * Renames a column in a database table. This is done by creating a new
     * table, copying the data, and then replacing the old table.
     *
     * @param conn The database connection.
     * @param oldName The old name of the column.
     * @param newName The new name of the column.
     * @throws SQLException
     */
    static void renameColumn(Connection conn, String oldName, String newName) throws SQLException {
        Statement stmt = conn.createStatement();

        // 1. Get existing column definitions
        ResultSet rs = stmt.executeQuery("PRAGMA table_info(report_data)");

        List<String> oldCols = new ArrayList<>();
        List<String> newCols = new ArrayList<>();

        while (rs.next()) {
            String name = rs.getString("name");
            oldCols.add(name);
            newCols.add(name.equals(oldName) ? newName : name);
        }

        // 2. Create new table, keeping pupilNumber as the row key
        StringBuilder createSQL = new StringBuilder("CREATE TABLE report_data_new (");
        for (int i = 0; i < newCols.size(); i++) {
            createSQL.append(quoteIdentifier(newCols.get(i))).append(newCols.get(i).equals("pupilNumber") ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT");
            if (i < newCols.size() - 1) {
                createSQL.append(", ");
            }
        }
        createSQL.append(");");
        stmt.execute(createSQL.toString());

        // 3. Copy data
        StringBuilder insertSQL = new StringBuilder("INSERT INTO report_data_new SELECT ");
        for (int i = 0; i < oldCols.size(); i++) {
            insertSQL.append(quoteIdentifier(oldCols.get(i)));
            if (i < oldCols.size() - 1) {
                insertSQL.append(", ");
            }
        }
        insertSQL.append(" FROM report_data;");
        stmt.execute(insertSQL.toString());

        // 4. Drop old table and rename new
        stmt.execute("DROP TABLE report_data;");
        stmt.execute("ALTER TABLE report_data_new RENAME TO report_data;");
    }

    /**
     * Saves the column data to the database.
     *
     * @param conn The database connection.
     * @param columnData The list of DataColumn objects.
     * @param table The DataTable that holds this data (for re-naming purposes).
     * 
     * @throws SQLException
     */
    public static void saveColumnData(Connection conn, ArrayList<DataTable.DataColumn> columnData, DataTable table) throws SQLException {

        Statement s = conn.createStatement();

        s.executeUpdate("CREATE TABLE IF NOT EXISTS column_info (column_id TEXT PRIMARY KEY, column_name TEXT, column_type TEXT, column_data TEXT, column_formatting TEXT, display_order INTEGER);");

        ArrayList<String> columnNames = new ArrayList<>();
        // Existing display names decide which branch each column takes: a rename, a new column, or
        // an update matched by name.
        ResultSet rs = conn.createStatement().executeQuery("SELECT column_name FROM column_info ORDER BY display_order");
        while (rs.next()) {
            columnNames.add(rs.getString("column_name"));
        }

        for (DataTable.DataColumn column : columnData) {

            // A rename applies only when the old name is set, differs from the current name, and
            // is still stored in column_info. A column that is new and also renamed in the same
            // session falls through to the insert branch.
            if (!column.getOldName().isEmpty() && !column.getName().equals(column.getOldName()) && columnNames.contains(column.getOldName())) {
                
                // handle column rename
                renameColumn(conn, column.getOldName().toLowerCase().replace(" ", ""), column.getName().toLowerCase().replace(" ", ""));
                PreparedStatement stmt2 = conn.prepareStatement("UPDATE column_info SET column_id = ?, column_name = ? WHERE column_id = ?");

                stmt2.setString(1, column.getName().toLowerCase().replace(" ", ""));
                stmt2.setString(2, column.getName());
                stmt2.setString(3, column.getOldName().toLowerCase().replace(" ", ""));
                stmt2.executeUpdate();

                // Clearing the old name stops a later save from repeating the rename.
                column.setOldName("");

            } else if (!columnNames.contains(column.getName())) {
                // if this is a new column then add it to the database
                PreparedStatement stmt2 = conn.prepareStatement("INSERT INTO column_info (column_id, column_name, column_type, column_data, column_formatting, display_order) VALUES (?, ?, ?, ?, ?, ?);");
                stmt2.setString(1, column.getName().toLowerCase().replace(" ", ""));
                stmt2.setString(2, column.getName());
                stmt2.setString(3, column.getTypeAsString());
                stmt2.setString(4, column.getData());
                stmt2.setString(5, column.getFormattingRules());
                stmt2.setInt(6, column.getDisplayOrder());
                stmt2.executeUpdate();

                // add the new column to the table
                conn.createStatement().execute("ALTER TABLE report_data ADD COLUMN " + quoteIdentifier(column.getName().toLowerCase().replace(" ", "")) + " TEXT;");

            } else {
                // else we're going to update!
                String query2 = "UPDATE column_info SET column_id = ?, column_type = ?, column_data = ?, column_formatting = ?, display_order = ? WHERE column_name = ?;";
                PreparedStatement stmt2 = conn.prepareStatement(query2);
                stmt2.setString(1, column.getName().toLowerCase().replace(" ", ""));
                stmt2.setString(2, column.getTypeAsString());
                stmt2.setString(3, column.getData());
                stmt2.setString(4, column.getFormattingRules());
                stmt2.setInt(5, column.getDisplayOrder());
                stmt2.setString(6, column.getName());
                stmt2.executeUpdate();

            }
        }
    }

    /**
     * Saves the cells table with dynamic columns.
     *
     * @param name The report name.
     * @param table The DataTable to save.
     * @param conn The database connection.
     * @param columnData The list of DataColumn objects.
     * @param newFile If this is a new file or existing file.
     * 
     * @throws SQLException
     * @return Returns if this was successful or not.
     */
    public static boolean saveCellsTableWithDynamicColumns(String name, DataTable table, Connection conn, ArrayList<DataTable.DataColumn> columnData, boolean newFile) throws SQLException {

        table.removeToLastRow();

        ArrayList<String> columnsToRemove = new ArrayList<>();

        // The pupilNumber column is the row key that INSERT OR REPLACE matches on. A row saved
        // with an existing pupilNumber replaces the stored row instead of adding a second one.
        try (Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE TABLE IF NOT EXISTS report_data (pupilNumber INTEGER PRIMARY KEY AUTOINCREMENT);");
        }

        // Column definitions are saved before the INSERT is built. Any column that is new gets
        // added to report_data first, so the INSERT can name it.
        saveColumnData(conn, columnData, table);

        try (Statement s = conn.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS settings (setting_id TEXT PRIMARY KEY, setting_value TEXT);");
        }

        saveSetting(conn, "name", name);

        // As the loader does, the first column is the key when none has been set.
        if (table.getPrimaryKeyColumns().isEmpty()) {
            table.setPrimaryKeyColumns(new ArrayList<>(List.of(columnData.get(0).getName())), true);
        }

        // Comma-separated list of primary key columns
        StringBuilder primaryKeyList = new StringBuilder();

        for (String k : table.getPrimaryKeyColumns()) {
            primaryKeyList.append(k).append(", ");
        }
        // Removes the comma of the final ", " separator and keeps its space. For keys "id" and
        // "class" the text "id, class, " becomes "id, class ". The loader splits on commas and
        // trims each part, so the leftover space does no harm.
        primaryKeyList.deleteCharAt(primaryKeyList.length() - 2);

        saveSetting(conn, "name", name);
        saveSetting(conn, "primary", primaryKeyList.toString());

        // Build dynamic INSERT statement
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO report_data (pupilNumber");
        for (DataTable.DataColumn col : columnData) {
            sql.append(", ").append(quoteIdentifier(col.getName().toLowerCase().replace(" ", "")));
            if (col.isRemoved()) {
                columnsToRemove.add(col.getName().toLowerCase().replace(" ", ""));
            }
        }
        sql.append(") VALUES (?");

        for (int i = 0; i < columnData.size(); i++) {
            sql.append(", ?");
        }
        sql.append(")");

        ArrayList<Integer> rows;

        // A new file writes every non-blank row. An existing file writes only the rows the table
        // has marked as updated.
        if (newFile) {
            rows = new ArrayList<>();

            for (int i = 0; i < table.getRowCount(); i++) {
                if (table.rowIsBlank(i) == false) {
                    rows.add(i);
                }
            }
        } else {
            rows = table.returnUpdatedRows();
        }

        table.removeToLastRow();

        try (PreparedStatement stmt2 = conn.prepareStatement(sql.toString())) {
            for (int r = 0; r < rows.size(); r++) {

                int rowId = rows.get(r);

                stmt2.setString(1, table.getRowId(rowId) + "");

                for (int c = 0; c < columnData.size(); c++) {
                    Object cellValue = table.getModel().getValueAt(rowId, c);
                    // Null cells stay SQL NULL rather than the text "null". Every other value is
                    // stored as its toString text, which matches the TEXT columns created for each
                    // field.
                    stmt2.setString(c + 2, cellValue != null ? cellValue.toString() : null);
                }
                stmt2.addBatch();
            }
            stmt2.executeBatch();
        } catch (SQLException ex) {
            return false;
        }

        // Removed columns stay in the INSERT above and are dropped only after the batch has run. A
        // column is dropped from report_data first and its column_info row deleted after. If the
        // drop fails, the metadata row is kept and false is returned.
        for (String col : columnsToRemove) {
            try (Statement stmt2 = conn.createStatement()) {
                String dropQuery = "ALTER TABLE report_data DROP COLUMN " + quoteIdentifier(col) + ";";
                stmt2.execute(dropQuery);

                try (PreparedStatement deleteStmt = conn.prepareStatement("DELETE FROM column_info WHERE column_id = ?;")) {
                    deleteStmt.setString(1, col);
                    deleteStmt.executeUpdate();
                }

            } catch (SQLException e) {
                System.err.println("Failed to drop column " + col + ": " + e.getMessage());
                return false;
            }
        }

        // The updated-row marks are cleared only after every step above has succeeded. Any failure
        // returns earlier and leaves the marks in place.
        table.clearUpdatedRows();

        return true;

    }

    /**
     * Converts a DataTable to a CSV string.
     *
     * @param table The DataTable to convert.
     * @return The CSV representation of the table.
     */
    public static String toCSV(DataTable table) {
        table.removeToLastRow();

        StringBuilder output = new StringBuilder();

        for (int i = 0; i < table.getRowCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int j = 0; j < table.getColumnCount(); j++) {
                Object v = table.getValueAt(i, j);

                // Cells are joined with commas as they are, with no quoting. A null cell is
                // written as the text "null".
                row.append(v);

                if (j < table.getColumnCount() - 1) {
                    row.append(",");
                }

            }

            // A newline is added only for rows before the last, so the last remaining row is not
            // part of the output.
            if (i < table.getRowCount() - 1) {
                output.append(row).append("\n");
            }

        }

        return output.toString();

    }

    /**
     * Pastes from the clipboard into a JTable.
     *
     * @param table The JTable to paste into.
     */
    static void pasteClipboardIntoTable(DataTable table) {
        int startRow = table.getSelectedRow();
        int startCol = table.getSelectedColumn();

        // Nothing is pasted unless a cell is selected.
        if (startRow < 0 || startCol < 0) {
            return;
        }

        try {
            String clipboardData = (String) Toolkit.getDefaultToolkit()
                    .getSystemClipboard()
                    .getData(DataFlavor.stringFlavor);

            // Each clipboard line fills one table row and each tab-separated part fills one
            // column, starting at the selected cell.
            String[] rows = clipboardData.split("\\R"); // splits on any line break (CRLF, LF, etc.)

            TableModel model = table.getModel();

            for (int i = 0; i < rows.length; i++) {
                String[] cells = rows[i].split("\t");

                for (int j = 0; j < cells.length; j++) {
                    int row = startRow + i;
                    int col = startCol + j;

                    // Cells that fall outside the table are dropped, and the paste never adds rows
                    // or columns.
                    if (row < model.getRowCount() && col < model.getColumnCount()) {
                        model.setValueAt(cells[j], row, col);
                    }
                }
            }

        } catch (UnsupportedFlavorException | IOException ex) {
            JOptionPane.showMessageDialog(table, "Failed to paste", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
