package solnotra.jbTAR.reporting;

import solnotra.ui.BalfSplashScreen;
import solnotra.ui.BalfTitleBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The main window of the report builder, and the program's start.
 */
public class ReportBuilderMain extends JFrame {

    private static final Color THEME = new Color(40, 60, 90);

    /**
     * The template of the open report, as stored in its file.
     */
    String template = "";

    private final BalfTitleBar titleBar = new BalfTitleBar("New report", THEME);

    /**
     * Starts with no columns and no rows; addColumn adds the columns.
     */
    final DefaultTableModel tableModel = new DefaultTableModel(0, 0);

    final DataTable table = new DataTable(tableModel);

    /** The report's file, or null for a report that came from no file. */
    String reportFile;

    /** The report's name. */
    String reportName = "";

    /**
     * Instantiates the main window with a new, empty report.
     */
    public ReportBuilderMain() {
        super("Report Builder");
        // The blank entry row; DataTable.setValueAt keeps one blank row at the end from here on.
        tableModel.addRow(new Object[0]);
        table.setCellSelectionEnabled(true);
        // The same Action serves the Edit menu and the table's Ctrl+V binding.
        Action paste = new AbstractAction("Paste") {
            @Override
            public void actionPerformed(ActionEvent e) {
                jbTARHelperFunctions.pasteClipboardIntoTable(table);
            }
        };
        // The table's own Ctrl+V pastes its cells as the Edit menu does.
        table.getActionMap().put("paste", paste);

        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(item("Open…", e -> chooseFile(false, this::open)));
        file.add(item("Save", e -> {
            // Once a save has succeeded reportFile is set, so later saves write straight to it
            // without a dialog.
            if (reportFile != null) {
                save(reportFile);
            } else {
                chooseFile(true, this::save);
            }
        }));
        file.addSeparator();
        file.add(item("Import CSV…", e -> chooseFile(false, path -> jbTARHelperFunctions.importFromCsv(path, tableModel))));
        file.add(item("Export CSV…", e -> chooseFile(true, this::exportCsv)));
        menuBar.add(file);

        JMenu edit = new JMenu("Edit");
        // Ctrl on most platforms, Command on macOS.
        edit.add(paste).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        menuBar.add(edit);

        JMenu columns = new JMenu("Columns");
        columns.add(item("Add…", e -> askForColumn()));
        columns.add(item("Rename…", e -> {
            int col = table.getSelectedColumn();
            // No selected column (-1) skips the dialog. Cancel gives null and blank text is
            // ignored. col is a view index.
            String name = col < 0 ? null : JOptionPane.showInputDialog(this, "New name:", table.getColumnName(col));
            if (name != null && !name.isBlank()) {
                renameColumn(col, name.trim());
            }
        }));
        columns.add(item("Remove", e -> {
            if (table.getSelectedColumn() >= 0) {
                removeColumn(table.getSelectedColumn());
            }
        }));
        menuBar.add(columns);
        setJMenuBar(menuBar);

        add(titleBar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(900, 600);
        setLocationRelativeTo(null);
    }

    private static JMenuItem item(String text, ActionListener action) {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.addActionListener(action);
        return menuItem;
    }

    /**
     * Asks for a file and hands its path on.
     *
     * @param forSave True for a save dialog, false for an open dialog.
     * @param action What to do with the chosen path.
     */
    private void chooseFile(boolean forSave, Consumer<String> action) {
        // With no report file the chooser opens in its default directory; otherwise it opens in
        // the report's folder.
        JFileChooser chooser = new JFileChooser(reportFile == null ? null : new File(reportFile).getParentFile());
        int answer = forSave ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        if (answer == JFileChooser.APPROVE_OPTION) {
            // Cancelling or closing the dialog does nothing.
            action.accept(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Gets the title bar, which shows the report's name.
     *
     * @return The title bar.
     */
    public BalfTitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Opens a report file. A path that does not exist changes nothing.
     *
     * @param path The report file.
     */
    void open(String path) {
        try {
            // A missing path changes nothing and shows no message. reportFile changes only after a
            // load that did not throw.
            if (new File(path).exists()) {
                reportName = jbTARHelperFunctions.loadGenericTableData(this, tableModel, table, path);
                reportFile = path;
            }
        } catch (SQLException | RuntimeException ex) {
            JOptionPane.showMessageDialog(this, "Could not open " + path + ": " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves the report. A report that came from no file is written whole and
     * takes the file's name; one opened from this file writes the rows edited
     * since it was loaded. Then the file is opened again.
     *
     * @param path The report file.
     */
    void save(String path) {
        // Taken before reportFile changes: only a report with no file yet is written whole.
        boolean newFile = reportFile == null;
        if (newFile) {
            // Drops the last extension, e.g. "Class Report.db" gives "Class Report" and "a.b.db"
            // gives "a.b".
            reportName = new File(path).getName().replaceFirst("\\.[^.]*$", "");
        }
        boolean saved;
        // The connection is closed before open reads the file again.
        try (Connection conn = jbTARHelperFunctions.getConnection(path)) {
            saved = jbTARHelperFunctions.saveCellsTableWithDynamicColumns(reportName, table, conn, table.getColumnData(), newFile);
        } catch (SQLException | RuntimeException ex) {
            // Any SQL or runtime failure gives the one message below, and reportFile is left
            // unchanged.
            saved = false;
        }
        if (saved) {
            reportFile = path;
            // Reloads from the file just written, so the table shows what was stored.
            open(path);
        } else {
            JOptionPane.showMessageDialog(this, "The report could not be saved to " + path, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the table's data rows to a CSV file.
     *
     * @param path The CSV file.
     */
    void exportCsv(String path) {
        try {
            // Creates the file, or replaces its contents, in UTF-8.
            Files.writeString(Path.of(path), jbTARHelperFunctions.toCSV(table));
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Could not write " + path + ": " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void askForColumn() {
        String name = JOptionPane.showInputDialog(this, "Column name:");
        if (name == null || name.isBlank()) {
            return;
        }
        JComboBox<DataTable.ColumnType> type = new JComboBox<>(DataTable.ColumnType.values());
        // Anything but OK, including closing the dialog, adds no column.
        if (JOptionPane.showConfirmDialog(this, type, "Column type", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        String data = "";
        // The JSON is not checked here; text that does not parse still makes a column.
        if (type.getSelectedItem() != DataTable.ColumnType.TEXT) {
            data = JOptionPane.showInputDialog(this, type.getSelectedItem() == DataTable.ColumnType.MAP
                    ? "Data (a JSON object):" : "Data (a JSON array):");
            // Only Cancel stops here; an empty OK gives empty data.
            if (data == null) {
                return;
            }
        }
        addColumn(name.trim(), (DataTable.ColumnType) type.getSelectedItem(), data);
    }

    /**
     * Adds a column after the others.
     *
     * @param name The column's name.
     * @param type The column's type.
     * @param data The JSON data of a MAP or LIST column.
     */
    void addColumn(String name, DataTable.ColumnType type, String data) {
        // The id is the name lowercased with spaces removed, e.g. "Old Score" gives "oldscore".
        // Names that differ only in case or spaces give the same id.
        DataTable.DataColumn column = new DataTable.DataColumn(name.toLowerCase().replace(" ", ""));
        column.setName(name);
        column.setTypeFromString(type.name());
        column.setData(data);
        // Zero-based: the third column gets 2.
        column.setDisplayOrder(table.getColumnData().size());
        table.getColumnData().add(column);
        // The same list is passed back so the view is rebuilt from it.
        table.updateColumns(table.getColumnData());
    }

    /**
     * Renames a column. Its stored name is kept until the save renames it in the
     * file.
     *
     * @param viewColumn The column's place in the view.
     * @param name The new name.
     */
    void renameColumn(int viewColumn, String name) {
        // The view index is converted because the user can drag columns to new places.
        DataTable.DataColumn column = table.getColumnData().get(table.convertColumnIndexToModel(viewColumn));
        // Set only on the first rename, so it keeps the name that is stored in the file.
        if (column.getOldName().isEmpty()) {
            column.setOldName(column.getName());
        }
        column.setName(name);
        table.updateColumns(table.getColumnData());
    }

    /**
     * Marks a column removed; the save drops it from the file.
     *
     * @param viewColumn The column's place in the view.
     */
    void removeColumn(int viewColumn) {
        // The column stays in the table, greyed by CellRenderer, until the save and reload drop
        // it.
        table.getColumnData().get(table.convertColumnIndexToModel(viewColumn)).setRemoved(true);
        table.repaint();
    }

    /**
     * Starts the program: the splash, then the main window.
     *
     * @param args Not used.
     */
    public static void main(String[] args) {
        new BalfSplashScreen("Report Builder", "Report Builder", "Copyright (c) 2025", "Loading", null, THEME, null).showFor(2000);
        // The window is built and shown on the event dispatch thread.
        SwingUtilities.invokeLater(() -> new ReportBuilderMain().setVisible(true));
    }
}
