/*
 * Holds six tool paths in a static params array: project, source and deploy directories plus the
 * tools, Ant and JUnit jars. They are loaded from the user Preferences node tools when the class
 * loads and can be read through static getters without opening the dialog. The dialog shows the
 * paths in a two-column table, where the user edits column 1 by typing or through a right-click
 * chooser. On OK it checks that every path exists, then copies the table back into params and
 * saves it to the same node. getExitStatus then tells the caller whether OK succeeded.
 */
package ncr.realgate.tools;

import java.awt.Point;
import java.io.File;
import java.util.HashSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultCellEditor;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class SettingEnvDialog extends javax.swing.JDialog {
    /**
     * Each index is at once a row of dirTable and a slot in params, keynames and defaultparams, so
     * the table rows built in initComponents must stay in this order.
     */
    private static final int PROJECTDIR = 0;
    private static final int SRCDIR = 1;
    private static final int DEPLOYDIR = 2;
    private static final int TOOLS = 3;
    private static final int ANT = 4;
    private static final int JUNIT = 5;
    private static final int LAST_PARAM = JUNIT + 1;

    /**
     * Static and shared by every dialog; the static getters read it, and only a successful OK
     * overwrites it.
     */
    private static final String[] params = new String[LAST_PARAM];
    private static final String[] keynames = {"projdir",
                                      "srcdir",
                                      "deploydir",
                                      "tools.jar",
                                      "ant.jar",
                                      "junit.jar"};
    /**
     * Slot 0 is never read, because the static block uses user.home as the project directory
     * default.
     */
    private static final String[] defaultparams = {"",
                                      "/var/realgate/src",
                                      "/home/entsvr_ADMI/share/webapps/tx/WEB-INF/classes",
                                      "/usr/j2se/lib/tools.jar",
                                      "/usr/local/ant/lib/ant.jar",
                                      "/usr/local/junit/junit.jar"};
    /**
     * Rows whose chooser result must be a directory; the other rows get a .jar filter instead.
     */
    private static final HashSet directoryParams;

    /**
     * Becomes true only after OK passed validation and saved; Cancel and closing the window leave
     * it false.
     */
    private boolean result;
    private JTextField textField;
    /**
     * The row under the last middle or right click, recorded before the popup opens so the chooser
     * action knows which cell to fill.
     */
    private int currentTableRow;

    static {
        // Runs once at class initialization; for each key a stored value wins over the default.
        Preferences mine = Preferences.userRoot().node("tools");
        params[PROJECTDIR] = mine.get(keynames[PROJECTDIR], System.getProperty("user.home"));
        for (int i = 1; i < LAST_PARAM; i++) {
            params[i] = mine.get(keynames[i], defaultparams[i]);
        }

        directoryParams = new HashSet();
        directoryParams.add(new Integer(PROJECTDIR));
        directoryParams.add(new Integer(SRCDIR));
        directoryParams.add(new Integer(DEPLOYDIR));
    }

    public SettingEnvDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        initTable();
    }

    /**
     * Fills column 1 from params, so the dialog opens with the current values, including any saved
     * by an earlier OK in the same run.
     */
    private void initTable() {
        textField = new JTextField();
        dirTable.getColumnModel().getColumn(1).setCellEditor(
                new DefaultCellEditor(textField));

        DefaultTableModel tm = (DefaultTableModel) dirTable.getModel();
        dirTable.getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(40);
        dirTable.getTableHeader().resizeAndRepaint();

        for (int i = 0; i < LAST_PARAM; i++) {
            tm.setValueAt(params[i], i, 1);
        }
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        popupMenu = new javax.swing.JPopupMenu();
        refMenuItem = new javax.swing.JMenuItem();
        jPanel1 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        dirTable = new javax.swing.JTable();
        jPanel3 = new javax.swing.JPanel();

        refMenuItem.setText("参照...");
        refMenuItem.setToolTipText(null);
        refMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(refMenuItem);

        getContentPane().setLayout(new java.awt.BorderLayout(2, 2));

        setTitle("環境設定");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jButton1.setText("OK");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton1);

        jButton2.setMnemonic('C');
        jButton2.setText("キャンセル(C)");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton2);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel2.setPreferredSize(new java.awt.Dimension(420, 120));
        // Column 0 holds fixed labels and is read-only; column 1 holds the editable path.
        dirTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                    {"プロジェクトディレクトリ", null},
                    {" ソースディレクトリ", null},
                    {" 配備ディレクトリ", null},
                    {" J2SE tools.jar", null},
                    {" ant.jar", null},
                    {" junit.jar", null}
                },
                new String [] {
                    "Title 1", "Title 2"
                }
            ) {
                Class[] types = new Class [] {
                    java.lang.String.class, java.lang.String.class
                };
                boolean[] canEdit = new boolean [] {
                    false, true
                };

                public Class getColumnClass(int columnIndex) {
                    return types [columnIndex];
                }

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return canEdit [columnIndex];
                }
            }
        );
        dirTable.setAlignmentX(1.0F);
        dirTable.setAlignmentY(1.0F);
        dirTable.setPreferredSize(new java.awt.Dimension(420, 120));
        dirTable.setRowHeight(20);
        dirTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                dirTableMousePressed(evt);
            }
        });

        jPanel2.add(dirTable, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel3, java.awt.BorderLayout.NORTH);

        pack();
    }//GEN-END:initComponents

    /**
     * Only buttons 2 and 3 open the popup; left clicks are left to normal cell editing.
     */
    private void dirTableMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dirTableMousePressed
        int b = evt.getButton();
        if (b == java.awt.event.MouseEvent.BUTTON2 || b == java.awt.event.MouseEvent.BUTTON3) {
            currentTableRow = dirTable.rowAtPoint(new Point(evt.getX(), evt.getY()));
            popupMenu.show(dirTable, evt.getX(), evt.getY());
        }

    }//GEN-LAST:event_dirTableMousePressed

    private void refMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refMenuItemActionPerformed
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("ファイルを選択");
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        // For a row outside directoryParams, the filter shows directories so the user can
        // navigate. It also shows files whose extension, compared case-insensitively, is .jar:
        // ANT.JAR is listed, while a name with no dot is hidden.
        boolean dironly = directoryParams.contains(new Integer(currentTableRow));
        if (!dironly) {
            chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public boolean accept(File f) {
                        if (f.isDirectory()) {
                            return true;
                        }
                        int n = f.getName().lastIndexOf('.');
                        if (n < 0) {
                            return false;
                        }
                        String ext = f.getName().substring(n).toLowerCase();
                        return ext.equals(".jar");
                    }
                    public String getDescription() {
                        return "Java Archive File";
                    }
                });
        }
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            // A directory row rejects a non-directory choice with a message and keeps its old
            // value; jar rows take whatever was picked, a directory included, since
            // FILES_AND_DIRECTORIES allows both.
            if (dironly) {
                if (chooser.getSelectedFile().isDirectory()) {
                    dirTable.setValueAt(chooser.getSelectedFile().getPath(), currentTableRow, 1);
                } else {
                    JOptionPane.showMessageDialog(this, "ディレクトリを指定してください。", getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            } else {
                dirTable.setValueAt(chooser.getSelectedFile().getPath(), currentTableRow, 1);
            }
        }
        
    }//GEN-LAST:event_refMenuItemActionPerformed

    /**
     * Cancel closes without touching params or Preferences.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // Commits a half-typed cell into the model first; otherwise the check and the copy below
        // would read the value from before the edit.
        if (dirTable.isEditing()) {
            dirTable.getCellEditor().stopCellEditing();
        }
        DefaultTableModel tm = (DefaultTableModel) dirTable.getModel();
        int n = tm.getRowCount();
        File f;
        // The first row that does not name an existing file or directory stops the save with an
        // error and leaves the dialog open. A blank cell counts as missing, since new File("")
        // does not exist.
        for (int i = 0; i < n; i++) {
            String s = (String)tm.getValueAt(i, 1);
            f = new File(s);
            if (!f.exists()) {
                JOptionPane.showMessageDialog(this, s + "が存在しません", getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // copy table contents to params[].
        int n1 = tm.getRowCount();
        // Row i goes to params[i], relying on the row order matching the index constants.
        for (int i = 0; i < n1; i++) {
            params[i] = (String)tm.getValueAt(i, 1);
        }
        // Saves every slot under its key name, so the next class load in a later run reads these
        // values.
        Preferences mine = Preferences.userRoot().node("tools");
        for (int i = 0; i < LAST_PARAM; i++) {
            mine.put(keynames[i], params[i]);
        }
        try {
            // A BackingStoreException from flush is swallowed; params already holds the new values
            // for this run either way.
            mine.flush();
        } catch (BackingStoreException e) {}

        setVisible(false);
        result = true;
        dispose();
    }//GEN-LAST:event_jButton1ActionPerformed
    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        new SettingEnvDialog(new javax.swing.JFrame(), true).show();
        System.exit(0);
    }
    
    public boolean getExitStatus() {
        return result;
    }

    /**
     * These getters read the static params directly: they return stored or default values even if
     * no dialog was opened, and the new values after a successful OK.
     */
    public static String getAntJar() {
        assert params != null && params[ANT] != null;
        
        return params[ANT];
    }

    public static String getToolJar() {
        assert params != null && params[TOOLS] != null;
        
        return params[TOOLS];
    }

    public static String getProjectDirectory() {
        assert params != null && params[PROJECTDIR] != null;
        
        return params[PROJECTDIR];
    }

    public static String getSourceDirectory() {
        assert params != null && params[SRCDIR] != null;
        
        return params[SRCDIR];
    }

    public static String getJUnitJar() {
        assert params != null && params[JUNIT] != null;
        
        return params[JUNIT];
    }

    public static String getDeployDirectory() {
        assert params != null && params[DEPLOYDIR] != null;
        
        return params[DEPLOYDIR];
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTable dirTable;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JButton jButton2;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JButton jButton1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JMenuItem refMenuItem;
    private javax.swing.JPanel jPanel1;
    // End of variables declaration//GEN-END:variables
    
}
