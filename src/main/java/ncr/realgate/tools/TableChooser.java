/*
 * A three-step modal dialog that connects to a database over JDBC, lists the tables of one schema
 * and shows the columns of the chosen table. The tabs are steps 0, 1 and 2, and the Next and Back
 * handlers move between them: Next opens the connection and fills the table list, then loads the
 * column view; Back undoes one step, closing the connection when it returns to tab 0. OK passes
 * the open connection and the table name to every registered listener, saves the connection
 * settings to user preferences and disposes the dialog, which closes the connection. Saved
 * settings are loaded back into the fields when the dialog is built.
 */
package ncr.realgate.tools;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 * Subclasses can override the protected getters below to change the preference node, the schema
 * searched and the default login values.
 */
public class TableChooser extends javax.swing.JDialog {
    /**
     * commit gets the live connection and the chosen table name when OK is pressed; dispose closes
     * that connection as soon as every listener has returned, so a listener must finish its
     * database work inside commit.
     */
    public static interface TableChoseEventListener {
        public void commit(Connection con, String name);
    }

    /**
     * Null until Next succeeds on tab 0; Back from tab 1 closes it and sets it back to null, and
     * dispose closes it if it is still set.
     */
    private Connection connection;
    /**
     * Set when Next leaves tab 1 and cleared by Back from tab 2 or by Cancel, so getTableName
     * returns null after Cancel and the table name after OK.
     */
    private String selectedTableName;
    /**
     * A HashSet, so adding the same listener twice has no effect and listeners are called in no
     * set order.
     */
    private Set listeners = new HashSet();

    /**
     * Name of the preference node under "tools" that restore and save both use.
     */
    protected String getPreferenceName() {
        return "tableChooser";
    }

    /**
     * Schema passed to the getTables, getPrimaryKeys and getColumns lookups.
     */
    protected String getSchemaName() {
        return "ENTSVR";
    }

    /**
     * Used only when no connection string has been saved; connect strips all whitespace, so the
     * line breaks here do not reach the driver.
     */
    protected String getDefaultConnectionString() {
        return "jdbc:oracle:thin:@(description=\n" +
        "(address=(host=oradb.example)(protocol=tcp)(port=1521))\n" +
        "(connect_data=(service_name=DBSVC)))";
    }

    protected String getDefaultUser() {
        return "entsvr";
    }

    protected String getDefaultPassword() {
        return "<password>";
    }

    public String getTableName() {
        return selectedTableName;
    }

    /** Creates new form TableChooser */
    public TableChooser(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents must run first because restoreConnectionParams writes into the fields it
        // creates; the restored values replace the texts set during layout.
        initComponents();
        connection = null;
        selectedTableName = null;
        restoreConnectionParams();
    }

    public void addTableChoseEventListener(TableChoseEventListener listener) {
        listeners.add(listener);
    }

    public void removeTableChoseEventListener(TableChoseEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The tabs are added in the order connection settings (0), table selection (1) and column view
     * (2), and the button handlers rely on these indices.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        buttonPanel = new javax.swing.JPanel();
        backButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        tab = new javax.swing.JTabbedPane();
        loginPanel = new javax.swing.JPanel();
        driverLabel = new javax.swing.JTextField();
        driverName = new javax.swing.JTextField();
        connectionLabel = new javax.swing.JTextField();
        userLabel = new javax.swing.JTextField();
        userName = new javax.swing.JTextField();
        passwordLabel = new javax.swing.JTextField();
        password = new javax.swing.JTextField();
        connectionScrollPane = new javax.swing.JScrollPane();
        connectionText = new javax.swing.JTextPane();
        tableSelectionPanel = new javax.swing.JPanel();
        tableList = new javax.swing.JComboBox();
        tableScrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();


        //---- ウィンドウ関連の設定
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("テーブル選択");
        // Always makes the dialog modal, whatever value was passed to the constructor.
        setModal(true);
        setName("tableChooseDialog");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        }
        );


        //----下のボタンパネル
        backButton.setMnemonic('B');
        backButton.setText("戻る(B)");
        // Disabled at first because tab 0 has no earlier step.
        backButton.setEnabled(false);
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        }
        );
        buttonPanel.add(backButton);

        nextButton.setMnemonic('N');
        nextButton.setText("次へ(N)");
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        }
        );
        buttonPanel.add(nextButton);

        okButton.setMnemonic('O');
        okButton.setText("(O)K");
        // Enabled only once the column view of a table has loaded.
        okButton.setEnabled(false);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonMouseClicked(evt);
            }
        }
        );
        buttonPanel.add(okButton);

        cancelButton.setMnemonic('C');
        cancelButton.setText("キャンセル(C)");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        }
        );
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);


        //---- タブ領域
        tab.setDoubleBuffered(true);
        tab.setMinimumSize(new java.awt.Dimension(410, 190));

        //---- 接続設定のページ
        loginPanel.setLayout(new java.awt.GridBagLayout());


        // The labels are read-only, borderless text fields, not JLabels.
        driverLabel.setEditable(false);
        driverLabel.setText("ドライバー名");
        driverLabel.setBorder(null);
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(driverLabel, gridBagConstraints1);

        // Only a layout-time value; restoreConnectionParams overwrites it.
        driverName.setText("oracle.jdbc.OracleDriver");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridwidth = 5;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(driverName, gridBagConstraints1);

        connectionLabel.setEditable(false);
        connectionLabel.setText("接続文字列");
        connectionLabel.setBorder(null);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(connectionLabel, gridBagConstraints1);

        userLabel.setEditable(false);
        userLabel.setText("ユーザー名");
        userLabel.setBorder(null);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(userLabel, gridBagConstraints1);

        userName.setColumns(12);
        userName.setText("entsvr");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(userName, gridBagConstraints1);

        passwordLabel.setEditable(false);
        passwordLabel.setText("パスワード");
        passwordLabel.setBorder(null);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(passwordLabel, gridBagConstraints1);

        password.setColumns(12);
        password.setText("<password>");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(password, gridBagConstraints1);

        connectionText.setPreferredSize(new java.awt.Dimension(200, 80));
        connectionScrollPane.setViewportView(connectionText);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 5;
        gridBagConstraints1.gridheight = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(connectionScrollPane, gridBagConstraints1);

        tab.addTab("接続設定", loginPanel);


        tableList.setToolTipText("処理対象のテーブルを選択");
        tableList.setDoubleBuffered(true);
        tableList.setPreferredSize(new java.awt.Dimension(300, 27));
        tableSelectionPanel.add(tableList);

        tab.addTab("テーブル選択", tableSelectionPanel);

        tableScrollPane.setPreferredSize(new java.awt.Dimension(400, 160));
        // The four empty rows are only placeholders; setupTable clears the row count before adding
        // the real columns.
        table.setModel(new javax.swing.table.DefaultTableModel
            (
                new Object[][]
                {
                    { null, null, null },
                    { null, null, null },
                    { null, null, null },
                    { null, null, null }
                },
                new String []{ "カラム名", "型", "キー項目" }
                )
            {
            // Declaring the third column as Boolean makes the JTable show the key flag as a check
            // box.
            Class[] types = new Class[]{
                String.class, String.class, Boolean.class
            };
            // No cell can be edited in any column.
            boolean[] canEdit = new boolean[]{
                false, false, false
            };

            public Class getColumnClass(int columnIndex)
            {
            return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
            return canEdit[columnIndex];
            }
        }
    );
    tableScrollPane.setViewportView(table);

    tab.addTab("テーブル確認", tableScrollPane);

    getContentPane().add(tab, java.awt.BorderLayout.CENTER);

    pack();

}//GEN-END:initComponents

    /**
     * From tab 2 it drops the chosen table and re-enables Next; from tab 1 it closes the
     * connection, ignoring close errors, and returns to tab 0. On tab 0 it does nothing.
     */
    private void backButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backButtonActionPerformed
        if(tab.getSelectedIndex() == 2) {
            selectedTableName = null;
            tab.setSelectedIndex(1);
            nextButton.setEnabled(true);
            okButton.setEnabled(false);
        } else if(tab.getSelectedIndex() == 1) {
            assert(connection != null) : "non connection";

            try {
                connection.close();
            } catch(SQLException e) { }

            connection = null;
            tab.setSelectedIndex(0);
            backButton.setEnabled(false);
        }
    }//GEN-LAST:event_backButtonActionPerformed

    /**
     * Closes any connection still held after the window is released; Cancel, OK and closing the
     * window all end up here.
     */
    public void dispose() {
        super.dispose();

        if(connection != null) {
            try {
                connection.close();
            } catch(SQLException e) { }
        }
    }

    /**
     * On tab 0, a failed connection or table lookup shows an error box and stays on tab 0. On tab
     * 1, the selected table is loaded into tab 2; if that fails, the dialog stays on tab 1.
     */
    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextButtonActionPerformed
        if(tab.getSelectedIndex() == 0) {
            try {
                connect();
                setupList();
                backButton.setEnabled(true);
                tab.setSelectedIndex(1);
            } catch(SQLException e) {
                JOptionPane.showMessageDialog(
                    this,
                    "接続エラー(" + e.getMessage() + ")",
                    "テーブル選択",
                    JOptionPane.ERROR_MESSAGE
                );
            }
        } else if(tab.getSelectedIndex() == 1) {
            // getSelectedItem returns null when the schema has no tables.
            selectedTableName = (String)tableList.getSelectedItem();

            try {
                setupTable();
                okButton.setEnabled(true);
                nextButton.setEnabled(false);
                tab.setSelectedIndex(2);
            } catch(SQLException e) {
                JOptionPane.showMessageDialog(
                    this,
                    "テーブル情報取得エラー(" + e.getMessage() + ")",
                    "テーブル選択",
                    JOptionPane.ERROR_MESSAGE
                );
            }
        } else {
            assert(false);
        }
    }//GEN-LAST:event_nextButtonActionPerformed

    /**
     * The driver class is loaded by name and registered. Any failure to find, build or cast it is
     * wrapped in an SQLException that keeps the cause, so nextButtonActionPerformed can report it
     * through its single SQLException catch.
     */
    private void connect() throws SQLException {
        try {
            DriverManager.registerDriver(
                (Driver)Class.forName(driverName.getText()).newInstance()
            );
        } catch(Exception e) {
            SQLException ex = new SQLException("bad drivername");
            ex.initCause(e);
            throw ex;
        }

        // Every whitespace character is removed, including ones inside values, so the three-line
        // default string becomes one unbroken string.
        String connstr = connectionText.getText().replaceAll("\\s", "");

        connection = DriverManager.getConnection(
            connstr,
            userName.getText(),
            password.getText()
        );
    }

    /**
     * Clears the combo box first so that going Back and Next again does not duplicate entries.
     * getTables is called with no catalog, the schema name, no name pattern (all tables) and type
     * TABLE; column 3 of its result is TABLE_NAME.
     */
    private void setupList() throws SQLException {
        assert(connection != null) : "connection";

        tableList.removeAllItems();

        DatabaseMetaData dmd = connection.getMetaData();
        ResultSet rs = dmd.getTables(null, getSchemaName(), null, new String[] { "TABLE" });

        while(rs.next()) {
            tableList.addItem(rs.getString(3));
        }

        rs.close();
        tableList.updateUI();
    }

    /**
     * Reads the primary-key column names first (column 4 of getPrimaryKeys is COLUMN_NAME). Each
     * row of getColumns then gives COLUMN_NAME (4), TYPE_NAME (6) and COLUMN_SIZE (7), and a
     * column is marked as a key when its name is in that list.
     */
    private void setupTable() throws SQLException {
        assert(selectedTableName != null) : "selectedTableName";
        assert(selectedTableName.length() > 0) : "selectedTableName length";

        DatabaseMetaData dmd = connection.getMetaData();
        ResultSet rs = null;
        ArrayList ar = new ArrayList();

        try {
            rs = dmd.getPrimaryKeys(null, getSchemaName(), selectedTableName);

            while(rs.next()) {
                ar.add(rs.getString(4));
            }
        } finally {
            // Closes the primary-key result set even when reading it throws.
            rs.close();
        }

        rs = dmd.getColumns(null, getSchemaName(), selectedTableName, null);

        DefaultTableModel tm = (DefaultTableModel)table.getModel();

        // Removes the placeholder rows or the columns of a table shown earlier.
        tm.setRowCount(0);

        while(rs.next()) {
            String cname = rs.getString(4);
            boolean key = ar.contains(cname);
            String type = rs.getString(6);
            int width = rs.getInt(7);

            // A type name with its size, e.g. VARCHAR with size 20 is shown as "VARCHAR(20)".
            type = type + "(" + width + ")";
            tm.addRow(new Object[] {
                cname,
                type,
                Boolean.valueOf(key)
            });
        }

        rs.close();

        table.updateUI();
    }

    /**
     * No listener is called and the settings are not saved; dispose closes the connection.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        selectedTableName = null;
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Listeners are notified before the settings are saved and before dispose closes the
     * connection they were given.
     */
    private void okButtonMouseClicked(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonMouseClicked
        Iterator i = listeners.iterator();

        while(i.hasNext()) {
            TableChoseEventListener l = (TableChoseEventListener)i.next();
            l.commit(connection, selectedTableName);
        }

        // Settings are saved only here, so values that were tried but then cancelled are not kept.
        saveConnectionParams();
        setVisible(false);
        dispose();
    }//GEN-LAST:event_okButtonMouseClicked

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // Unlike Cancel, this keeps selectedTableName, so closing the window on tab 2 leaves
        // getTableName returning the name even though no listener was called.
        setVisible(false);
        dispose();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        TableChooser dlg = new TableChooser(new javax.swing.JFrame(), true);
        // show blocks because the dialog is modal, so exit runs only after the dialog closes.
        dlg.show();
        System.exit(0);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton backButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTextField userName;
    private javax.swing.JScrollPane connectionScrollPane;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JButton okButton;
    private javax.swing.JTextPane connectionText;
    private javax.swing.JTextField password;
    private javax.swing.JPanel loginPanel;
    private javax.swing.JTabbedPane tab;
    private javax.swing.JTextField passwordLabel;
    private javax.swing.JTextField driverName;
    private javax.swing.JTextField userLabel;
    private javax.swing.JTextField connectionLabel;
    private javax.swing.JTable table;
    private javax.swing.JTextField driverLabel;
    private javax.swing.JComboBox tableList;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel tableSelectionPanel;
    private javax.swing.JButton nextButton;
    // End of variables declaration//GEN-END:variables

    private void restoreConnectionParams() {
        // Restore and save must use the same node path, tools/<preference name>, and the same
        // keys (save leaves out the password). A missing key falls back to the default.
        Preferences mine = Preferences.userRoot().node("tools").node(getPreferenceName());

        driverName.setText(mine.get("driver", "oracle.jdbc.OracleDriver"));
        connectionText.setText(mine.get("connection", getDefaultConnectionString()));
        userName.setText(mine.get("user", getDefaultUser()));
        // Save never writes this key, so this value normally comes from getDefaultPassword.
        password.setText(mine.get("password", getDefaultPassword()));
    }

    private void saveConnectionParams() {
        Preferences mine = Preferences.userRoot().node("tools").node(getPreferenceName());

        mine.put("driver", driverName.getText());
        // Stores the text as typed, with its whitespace; connect strips it on each use.
        mine.put("connection", connectionText.getText());
        mine.put("user", userName.getText());
        // The password is not stored: the preferences would keep it as plain text.
    }
}
