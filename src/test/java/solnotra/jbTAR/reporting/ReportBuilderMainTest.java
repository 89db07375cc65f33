/*
 * Tests drive a ReportBuilderMain window the way the menus do, calling its package-private methods
 * such as addColumn, save and open directly. Most tests build a report through the report helper,
 * save it to a database file in a temporary folder, open it in a fresh window and compare headers,
 * cells and row counts. Some also query the saved file through jbTARHelperFunctions.getConnection
 * to check what reached report_data and column_info. Only the first test starts the program
 * through main and needs a display.
 */
package solnotra.jbTAR.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the report builder's jobs through its main window.
 */
class ReportBuilderMainTest {

    /**
     * JUnit gives each test its own empty folder, so the report files of one test never meet
     * another's.
     */
    @TempDir
    Path dir;

    /** A new report with plain columns, filled as the user types into the entry row. */
    private static ReportBuilderMain report(String[] columns, String[]... rows) {
        ReportBuilderMain window = new ReportBuilderMain();
        for (String column : columns) {
            window.addColumn(column, DataTable.ColumnType.TEXT, "");
        }
        // Writing row r to its last column works because DataTable.setValueAt appends a fresh
        // blank entry row once the last row gets a value, so row r + 1 always exists before it is
        // written.
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                window.table.setValueAt(rows[r][c], r, c);
            }
        }
        return window;
    }

    private static ReportBuilderMain opened(Path file) {
        ReportBuilderMain window = new ReportBuilderMain();
        window.open(file.toString());
        return window;
    }

    /**
     * Reads view cells, so the list has one entry per shown column, including a column marked
     * removed.
     */
    private static List<Object> row(ReportBuilderMain window, int row) {
        Object[] values = new Object[window.table.getColumnCount()];
        for (int c = 0; c < values.length; c++) {
            values[c] = window.table.getValueAt(row, c);
        }
        return Arrays.asList(values);
    }

    private static List<Object> items(ReportBuilderMain window, int column) {
        // Assumes the column's editor is a DefaultCellEditor around a JComboBox; the casts fail
        // for a plain text column.
        JComboBox<?> box = (JComboBox<?>) ((DefaultCellEditor) window.table.getColumnModel().getColumn(column).getCellEditor()).getComponent();
        Object[] items = new Object[box.getItemCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = box.getItemAt(i);
        }
        return Arrays.asList(items);
    }

    @Test
    void startShowsTitleBarAndTableWithEntryRow() throws Exception {
        ReportBuilderMain.main(new String[0]);
        // An empty task queued after main returns runs only after the window-building task that
        // main queued with invokeLater, so the frame is visible by the next line.
        SwingUtilities.invokeAndWait(() -> { });
        ReportBuilderMain window = (ReportBuilderMain) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof ReportBuilderMain && f.isVisible()).findFirst().orElseThrow();
        assertTrue(window.getTitleBar().isShowing());
        assertTrue(window.table.isShowing());
        assertEquals(1, window.table.getRowCount());
        window.dispose();
    }

    @Test
    void newReportSavesWholeAndOpensAgain() throws Exception {
        Path file = dir.resolve("Class Report.db");
        ReportBuilderMain window = report(new String[] {"Name", "Score"},
                new String[] {"Ann", "1"}, new String[] {"Bob", "2"}, new String[] {"Cy", "3"});
        // Three typed rows plus the blank entry row that follows them: 1 starting row, and each
        // filled row adds one, giving 4.
        assertEquals(4, window.table.getRowCount());
        window.save(file.toString());

        ReportBuilderMain again = opened(file);
        // save takes a new report's name from the file name with its last extension stripped:
        // "Class Report.db" becomes "Class Report".
        assertEquals("Class Report", again.reportName);
        assertEquals("Name", again.table.getColumnName(0));
        assertEquals("Score", again.table.getColumnName(1));
        assertEquals(4, again.table.getRowCount());
        assertEquals(List.of("Cy", "3"), row(again, 2));
        assertTrue(again.table.rowIsBlank(3));

        // A path that does not exist changes nothing.
        again.open(dir.resolve("missing.db").toString());
        assertEquals(4, again.table.getRowCount());
        assertEquals(file.toString(), again.reportFile);
    }

    @Test
    void openedReportSavesOnlyItsEditedRow() throws Exception {
        Path file = dir.resolve("r.db");
        report(new String[] {"Name", "Score"}, new String[] {"Ann", "1"}, new String[] {"Bob", "2"},
                new String[] {"Cy", "3"}).save(file.toString());

        ReportBuilderMain window = opened(file);
        // The model listener marks row 2 as updated, and because reportFile is now set, save
        // writes only the edited rows rather than the whole report.
        window.table.setValueAt("9", 2, 1);
        window.save(file.toString());

        ReportBuilderMain again = opened(file);
        assertEquals(List.of("Ann", "1"), row(again, 0));
        assertEquals(List.of("Bob", "2"), row(again, 1));
        assertEquals(List.of("Cy", "9"), row(again, 2));
        try (Connection conn = jbTARHelperFunctions.getConnection(file.toString());
                ResultSet rs = conn.createStatement().executeQuery("SELECT pupilNumber, score FROM report_data ORDER BY pupilNumber")) {
            StringBuilder stored = new StringBuilder();
            while (rs.next()) {
                stored.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(' ');
            }
            // pupilNumber comes from getRowId, which is the row index plus one, so view row 2 is
            // stored as pupilNumber 3.
            assertEquals("1=1 2=2 3=9 ", stored.toString());
        }
    }

    @Test
    void csvImportsQuotedFieldsAndExportsDataRows() throws Exception {
        Path csv = dir.resolve("in.csv");
        Files.writeString(csv, "a,\"b, c\",d\r\n\"say \"\"hi\"\"\",e,f\r\ng,h,i\r\n");
        ReportBuilderMain window = report(new String[] {"One", "Two", "Three"}, new String[] {"old"});
        jbTARHelperFunctions.importFromCsv(csv.toString(), window.tableModel);

        // The test expects the import to replace the old row: three CSV rows plus a blank entry
        // row make 4.
        assertEquals(4, window.table.getRowCount());
        assertEquals(List.of("a", "b, c", "d"), row(window, 0));
        assertEquals(List.of("say \"hi\"", "e", "f"), row(window, 1));
        assertTrue(window.table.rowIsBlank(3));

        Path out = dir.resolve("out.csv");
        window.exportCsv(out.toString());
        // The expected text has each field unquoted, "\n" line ends and no line for the blank
        // entry row.
        assertEquals("a,b, c,d\nsay \"hi\",e,f\ng,h,i\n", Files.readString(out));
    }

    @Test
    void pasteFillsCellsFromTheSelectedOneWithinTheTable() throws Exception {
        ReportBuilderMain window = report(new String[] {"One", "Two"}, new String[] {"a", "b"}, new String[] {"c", "d"});
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x\ty\tz\nv\tw"), null);

        window.table.clearSelection();
        // Menu 1 is Edit and its item 0 is Paste; with no cell selected the test expects no cell
        // to change.
        window.getJMenuBar().getMenu(1).getItem(0).doClick();
        assertEquals(List.of("a", "b"), row(window, 0));

        window.table.changeSelection(1, 0, false, false);
        window.getJMenuBar().getMenu(1).getItem(0).doClick();
        assertEquals(List.of("a", "b"), row(window, 0));
        assertEquals(List.of("x", "y"), row(window, 1));
        assertEquals(List.of("v", "w"), row(window, 2));
        // The paste starts at row 1, column 0; the test expects "z" to be dropped because it falls
        // outside the two columns, and the count to stay at 3 with no new entry row.
        assertEquals(3, window.table.getRowCount());
    }

    @Test
    void mapAndListColumnsEditThroughDropdownsAfterSaveAndOpen() throws Exception {
        Path file = dir.resolve("m.db");
        ReportBuilderMain window = report(new String[] {"Name"}, new String[] {"Ann"});
        window.addColumn("Grade", DataTable.ColumnType.MAP, "{\"B\": \"Good\", \"A\": \"Best\"}");
        window.addColumn("Set", DataTable.ColumnType.LIST, "[\"x\", 2]");
        // The array is not closed, so its data is not valid JSON.
        window.addColumn("Bad", DataTable.ColumnType.LIST, "[\"x\"");
        assertEquals("Ann", window.table.getValueAt(0, 0));
        window.save(file.toString());

        ReportBuilderMain again = opened(file);
        // Keys keep their order in the text, B before A, because ZPEMap is a LinkedHashMap filled
        // in parse order; the number 2 becomes the text "2" through getAsString.
        assertEquals(List.of("B", "A"), items(again, 1));
        assertEquals(List.of("x", "2"), items(again, 2));
        // The column with invalid JSON is expected to get no dropdown editor.
        assertNull(again.table.getColumnModel().getColumn(3).getCellEditor());
    }

    @Test
    void renameAndRemoveReachTheFileAtSave() throws Exception {
        Path file = dir.resolve("c.db");
        report(new String[] {"Name", "Old Score", "Notes"}, new String[] {"Ann", "1", "n"}).save(file.toString());

        ReportBuilderMain window = opened(file);
        // The header changes at once, and renameColumn keeps "Old Score" as the stored name until
        // the save renames the column in the file.
        window.renameColumn(1, "Mark");
        assertEquals("Mark", window.table.getColumnModel().getColumn(1).getHeaderValue());
        window.removeColumn(2);
        window.table.setValueAt("Anna", 0, 0);
        // A removed column stays shown, greyed by CellRenderer, until the save drops it.
        assertEquals(3, window.table.getColumnCount());
        window.save(file.toString());

        ReportBuilderMain again = opened(file);
        assertEquals(2, again.table.getColumnCount());
        assertEquals("Mark", again.table.getColumnName(1));
        assertEquals(List.of("Anna", "1"), row(again, 0));
        assertEquals(2, again.table.getRowCount());
        try (Connection conn = jbTARHelperFunctions.getConnection(file.toString())) {
            // "notes" is the id addColumn derived from "Notes" by lower-casing it and taking out
            // spaces.
            assertFalse(jbTARHelperFunctions.columnExists(conn, "report_data", "notes"));
            assertFalse(conn.createStatement().executeQuery("SELECT * FROM column_info WHERE column_id = 'notes'").next());
        }
    }
}
