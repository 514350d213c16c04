/*
 * Dialog that lists the SInfoUtil.InfoPair entries found under the deploy directory in a combo
 * box, and shows the chosen entry's property names and types in a read-only table. Picking an
 * entry refills the table, and the constructor selects the first entry so the table starts filled.
 * OK hides the dialog, passes the selected entry to each registered listener's commit, then
 * disposes it. Cancel and closing the window dispose it without notifying anyone.
 */
package ncr.realgate.tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class SInfoChooser extends JDialog {

    /**
     * Because this is a HashSet, the same listener registered twice gets one commit call, and the
     * order of the calls is not fixed.
     */
    Set listeners = new HashSet();

    public void addSInfoChoseEventListener(SInfoChoseEventListener l) {
        listeners.add(l);
    }

    public void removeSInfoChoseEventListener(SInfoChoseEventListener l) {
        listeners.remove(l);
    }

    public interface SInfoChoseEventListener {
        public abstract void commit(SInfoUtil.InfoPair ip);
    }

    /** Creates new form SInfoChooser */
    public SInfoChooser(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Selecting index 0 fires the combo box action and so fills the table for the first entry.
        // JComboBox rejects index 0 on an empty list, so getAll must have found at least one
        // entry.
        sinfoSelection.setSelectedIndex(0);
    }
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JTable props;
    private JButton okButton;
    private JComboBox sinfoSelection;
    private JButton cancelButton;

    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        props = new JTable();
        jPanel4 = new JPanel();
        // The entries are read once, when the dialog is built; entries added to the deploy
        // directory later appear only in a new dialog.
        sinfoSelection = new JComboBox(SInfoUtil.getAll(new File(SettingEnvDialog.getDeployDirectory())).toArray());
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setMnemonic('O');
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel1.add(okButton);

        cancelButton.setMnemonic('C');
        cancelButton.setText("キャンセル(C)");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);

        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        getContentPane().add(jPanel2, BorderLayout.NORTH);

        jPanel3.setLayout(new BorderLayout());

        // These four empty rows are replaced as soon as the constructor selects the first entry.
        // Both columns hold strings, and no cell can be edited.
        props.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null}
                },
                new String[]{
                    "プロパティ名", "型"
                }) {

            Class[] types = new Class[]{
                String.class, String.class
            };
            boolean[] canEdit = new boolean[]{
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jScrollPane1.setViewportView(props);

        jPanel3.add(jScrollPane1, BorderLayout.CENTER);

        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));

        sinfoSelection.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                sinfoSelectionActionPerformed(evt);
            }
        });

        jPanel4.add(sinfoSelection);

        jPanel3.add(jPanel4, BorderLayout.NORTH);

        getContentPane().add(jPanel3, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents
    /**
     * The dialog is hidden before any listener is called and disposed only after all of them
     * return. Each listener receives the same selected item, cast to InfoPair.
     */
    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed

        setVisible(false);
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            SInfoChoseEventListener l = (SInfoChoseEventListener) i.next();
            l.commit((SInfoUtil.InfoPair) sinfoSelection.getSelectedItem());
        }
        dispose();
    }//GEN-LAST:event_okButtonActionPerformed

    private void sinfoSelectionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_sinfoSelectionActionPerformed
        SInfoUtil.PropertyInfo[] pi = null;
        SInfoUtil.InfoPair ip = (SInfoUtil.InfoPair) sinfoSelection.getSelectedItem();
        try {
            // On ClassNotFoundException the table is emptied so no rows of the previous selection remain.
            pi = ip.getProperties();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ((DefaultTableModel) props.getModel()).setRowCount(0);
            return;
        }
        // The old rows are cleared before one row per property is added, in the order
        // getProperties returns them.
        DefaultTableModel tm = (DefaultTableModel) props.getModel();
        tm.setRowCount(0);
        for (int i = 0; i < pi.length; i++) {
            tm.addRow(new Object[]{
                pi[i].getName(),
                pi[i].getType()
            });
        }
    }//GEN-LAST:event_sinfoSelectionActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Because the dialog is modal, show blocks until it is closed, and then the program exits.
        // No listener is registered here, so OK only closes the dialog.
        new SInfoChooser(new JFrame(), true).show();
        System.exit(0);
    }


}
