package solnotra.jbTAR.reporting;

import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The editable table of a report. Its last row is a blank entry row, and it
 * keeps the report's columns, its primary key columns and the rows edited
 * since the last save.
 */
public class DataTable extends JTable {

    /**
     * The types of a column.
     */
    public enum ColumnType {
        /** Free text. */
        TEXT,
        /** A choice of the keys of a JSON object. */
        MAP,
        /** A choice of the items of a JSON array. */
        LIST
    }

    /**
     * Not final: updateColumns swaps in the caller's list, so the window's addColumn and this
     * table share one list.
     */
    private ArrayList<DataColumn> columns = new ArrayList<>();

    /**
     * The getter hands out this list itself, so callers can change the keys through it.
     */
    private final ArrayList<String> primaryKeyColumns = new ArrayList<>();

    /**
     * Model row indices, kept sorted and without repeats, so a row edited twice is reported once.
     */
    private final TreeSet<Integer> updatedRows = new TreeSet<>();

    /**
     * Instantiates a new table over a model.
     *
     * @param model The model that holds the cells.
     */
    public DataTable(DefaultTableModel model) {
        super(model);
        // Every cell change (an edit, an import or a paste) marks its row as updated.
        model.addTableModelListener(e -> {
            // Only cell updates count. Inserts and deletes are skipped, as are header changes
            // (first row -1) and whole-table changes (last row Integer.MAX_VALUE). So adding the
            // entry row or replacing all the data marks nothing.
            if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0 && e.getLastRow() != Integer.MAX_VALUE) {
                for (int r = e.getFirstRow(); r <= e.getLastRow(); r++) {
                    updatedRows.add(r);
                }
            }
        });
    }

    /**
     * Sets a cell from the user's edit. When the edit fills the blank entry
     * row, a new blank entry row is added below it.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        // row is a view index; the superclass converts it before writing to the model.
        super.setValueAt(value, row, column);
        int last = getModel().getRowCount() - 1;
        // Only an edit that leaves the last row non-blank adds a row, so clearing a cell in the
        // entry row adds none. The row is added as an insert, which the listener does not mark.
        if (convertRowIndexToModel(row) == last && !rowIsBlank(last)) {
            ((DefaultTableModel) getModel()).addRow(new Object[getModel().getColumnCount()]);
        }
    }

    /**
     * Sets the primary key columns.
     *
     * @param keys The names of the key columns.
     * @param replace True to replace the current keys, false to add to them.
     */
    public void setPrimaryKeyColumns(ArrayList<String> keys, boolean replace) {
        // Keys are not de-duplicated, so adding the same key twice keeps it twice.
        if (replace) {
            primaryKeyColumns.clear();
        }
        primaryKeyColumns.addAll(keys);
    }

    /**
     * Gets the primary key columns.
     *
     * @return The names of the key columns.
     */
    public ArrayList<String> getPrimaryKeyColumns() {
        return primaryKeyColumns;
    }

    /**
     * Shows the given columns, keeping the rows' values, and keeps them as the
     * report's columns.
     *
     * @param columnData The columns in display order.
     */
    public void updateColumns(ArrayList<DataColumn> columnData) {
        columns = columnData;
        // The list is stored first so that anything reading this table's columns during the
        // rebuild, such as CellRenderer, sees the new list.
        jbTARHelperFunctions.updateColumns((DefaultTableModel) getModel(), this, columnData);
    }

    /**
     * Gets the report's columns, as last given to updateColumns.
     *
     * @return The columns in display order.
     */
    public ArrayList<DataColumn> getColumnData() {
        return columns;
    }

    /**
     * Forgets the rows edited so far.
     */
    public void clearUpdatedRows() {
        updatedRows.clear();
    }

    /**
     * Returns the rows edited since the last clear that are still in the table.
     *
     * @return The row indices in order.
     */
    public ArrayList<Integer> returnUpdatedRows() {
        // Indices at or past the current row count are dropped. For example, rows 2 and 5 recorded
        // in a 4-row table give [2].
        return new ArrayList<>(updatedRows.headSet(getModel().getRowCount()));
    }

    /**
     * Removes the blank rows at the end of the table down to one blank entry
     * row.
     */
    public void removeToLastRow() {
        DefaultTableModel model = (DefaultTableModel) getModel();
        // Stops as soon as the last two rows are not both blank, so one blank row stays at the
        // end. A table of only blank rows is cut to a single row, and one row is never removed.
        while (model.getRowCount() > 1 && rowIsBlank(model.getRowCount() - 1) && rowIsBlank(model.getRowCount() - 2)) {
            model.removeRow(model.getRowCount() - 1);
        }
    }

    /**
     * Tells whether every cell of a row is null or empty.
     *
     * @param row The row index.
     * @return True if the row is blank.
     */
    public boolean rowIsBlank(int row) {
        // Reads the model, so row is a model index. A cell holding only spaces counts as filled.
        for (int c = 0; c < getModel().getColumnCount(); c++) {
            Object value = getModel().getValueAt(row, c);
            if (value != null && !value.toString().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the pupilNumber of a row. Rows load in pupilNumber order, so it
     * follows from the row's position.
     *
     * @param row The row index.
     * @return The row's pupilNumber.
     */
    public int getRowId(int row) {
        // Row 0 is pupilNumber 1. For example, row 2 is pupilNumber 3.
        return row + 1;
    }

    /**
     * A column of a report.
     */
    public static class DataColumn {

        /**
         * Fixed for the column's life; a rename changes only name.
         */
        private final String id;
        private String name = "";
        /**
         * Empty means no rename since the load. renameColumn sets it only once, so after Score,
         * then Mark, then Grade it still holds Score.
         */
        private String oldName = "";
        private String data = "";
        /**
         * Starts null, unlike the other text fields, which start empty.
         */
        private String formattingRules;
        private int displayOrder;
        private ColumnType type = ColumnType.TEXT;
        private boolean removed;

        /**
         * Instantiates a new column.
         *
         * @param id The id, which names the column in report_data.
         */
        public DataColumn(String id) {
            this.id = id;
        }

        /**
         * @return The id.
         */
        public String getId() {
            return id;
        }

        /**
         * @return The name shown in the header.
         */
        public String getName() {
            return name;
        }

        /**
         * @param name The name shown in the header.
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return The stored name before a rename, or empty.
         */
        public String getOldName() {
            return oldName;
        }

        /**
         * @param oldName The stored name before a rename, or empty.
         */
        public void setOldName(String oldName) {
            this.oldName = oldName;
        }

        /**
         * @return The JSON data of a MAP or LIST column.
         */
        public String getData() {
            return data;
        }

        /**
         * @param data The JSON data of a MAP or LIST column.
         */
        public void setData(String data) {
            this.data = data;
        }

        /**
         * @return The formatting rules as text.
         */
        public String getFormattingRules() {
            return formattingRules;
        }

        /**
         * @param formattingRules The formatting rules as text.
         */
        public void setFormattingRules(String formattingRules) {
            this.formattingRules = formattingRules;
        }

        /**
         * @return The place of the column.
         */
        public int getDisplayOrder() {
            return displayOrder;
        }

        /**
         * @param displayOrder The place of the column.
         */
        public void setDisplayOrder(int displayOrder) {
            this.displayOrder = displayOrder;
        }

        /**
         * @return The type.
         */
        public ColumnType getType() {
            return type;
        }

        /**
         * @return The type's name, as stored.
         */
        public String getTypeAsString() {
            return type.name();
        }

        /**
         * Sets the type from its stored name. A missing or unknown name gives a
         * TEXT column.
         *
         * @param typeName The type's name.
         */
        public void setTypeFromString(String typeName) {
            try {
                // Case and surrounding spaces are ignored, e.g. " map " gives MAP. A null name
                // throws on trim and lands in the catch.
                type = ColumnType.valueOf(typeName.trim().toUpperCase());
            } catch (IllegalArgumentException | NullPointerException ex) {
                type = ColumnType.TEXT;
            }
        }

        /**
         * @return True if the column is to be dropped by the next save.
         */
        public boolean isRemoved() {
            return removed;
        }

        /**
         * @param removed True to drop the column at the next save.
         */
        public void setRemoved(boolean removed) {
            this.removed = removed;
        }
    }

    /**
     * Renders each cell with a grid border, and greys the cells of the columns
     * marked removed.
     */
    public static class CellRenderer extends DefaultTableCellRenderer {

        private final DataTable table;

        /**
         * Instantiates a new renderer.
         *
         * @param table The table whose cells it renders.
         */
        public CellRenderer(DataTable table) {
            this.table = table;
        }

        @Override
        public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
            int modelColumn = table.convertColumnIndexToModel(column);
            // A model column past the end of the list is drawn as not removed.
            boolean removed = modelColumn < table.columns.size() && table.columns.get(modelColumn).isRemoved();
            // Grey wins over the selection colour, so a removed column stays grey even when
            // selected.
            setForeground(removed ? Color.GRAY : isSelected ? table.getSelectionForeground() : table.getForeground());
            // A focused cell keeps the focus border the superclass set.
            if (!hasFocus) {
                setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, table.getGridColor()));
            }
            // This one component is reused for every cell, so foreground and border must be set on
            // each call.
            return this;
        }
    }

    /**
     * The dropdown of a MAP column: the keys of its JSON object.
     */
    public static class MapComboBox extends JComboBox<String> {

        /**
         * Instantiates a new dropdown.
         *
         * @param options The map's keys.
         * @param selected The key to select, or null.
         * @param table The table it edits.
         * @param map The map whose keys are the options.
         */
        public MapComboBox(String[] options, String selected, DataTable table, ZPEMap map) {
            super(options);
            // A null selected leaves nothing selected; a value not among the options is ignored by
            // a non-editable box.
            setSelectedItem(selected);
            setFont(table.getFont());
        }
    }

    /**
     * The dropdown of a LIST column: the items of its JSON array.
     */
    public static class ListComboBox extends JComboBox<String> {

        /**
         * Instantiates a new dropdown. Its items come from the list.
         *
         * @param options Not read: the items come from the list.
         * @param selected The item to select, or null.
         * @param table The table it edits.
         * @param list The list whose items are the options.
         */
        public ListComboBox(String[] options, String selected, DataTable table, ZPEList list) {
            // Items keep the list's order. Each shows as its text, e.g. ["x", 2] gives "x" and
            // "2", and a JSON null item shows as "null".
            for (ZPEType item : list) {
                addItem(String.valueOf(item));
            }
            setSelectedItem(selected);
            setFont(table.getFont());
        }
    }
}
