/*
 * Shows a text in a scrolling editor pane above a centred OK button, inside a dialog owned by the
 * given frame. The constructor builds the layout once. show(String) swaps in the text and makes
 * the dialog visible. Pressing OK or closing the window hides and disposes it.
 */
package ncr.realgate.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MessageBox extends JDialog {

    private JScrollPane jScrollPane1;
    private JEditorPane message;
    private JPanel jPanel3;
    private JButton okButton;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    
    /** Creates new form MessageBox */
    public MessageBox(Frame parent, String title) {
        super(parent, title);
        initComponents();
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        message = new JEditorPane();
        jPanel3 = new JPanel();
        okButton = new JButton();
        jPanel4 = new JPanel();
        jPanel5 = new JPanel();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        addWindowListener(new WindowAdapter() {
                              public void windowClosing(WindowEvent evt) {
                                  closeDialog(evt);
                              }
                          });

        // This preferred size only feeds pack(); the fixed setSize further down replaces the
        // window size, so the pane fills whatever 300x200 leaves after the button row.
        jScrollPane1.setPreferredSize(new Dimension(400, 150));
        jScrollPane1.setEnabled(false);
        jScrollPane1.setViewportView(message);

        getContentPane().add(jScrollPane1, "Center");

        jPanel3.setLayout(new BorderLayout());
        jPanel3.setPreferredSize(new Dimension(100, 40));
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
                                       public void actionPerformed(ActionEvent evt) {
                                           okButtonActionPerformed(evt);
                                       }
                                   });

        jPanel3.add(okButton, "Center");

        // The empty North and South panels take no height, so the row keeps its 40-pixel preferred
        // height for the button.
        jPanel3.add(jPanel4, "North");

        jPanel3.add(jPanel5, "South");

        // The 50-pixel West and East spacers inset the OK button from both dialog edges rather
        // than letting it span the full width.
        jPanel6.setPreferredSize(new Dimension(50, 10));
        jPanel3.add(jPanel6, "West");

        jPanel7.setPreferredSize(new Dimension(50, 10));
        jPanel3.add(jPanel7, "East");

        getContentPane().add(jPanel3, "South");

        // pack() first realises the layout, then a fixed 300x200 size is imposed and centred on
        // screen, e.g. a 1920x1080 screen puts the corner at (810, 440).
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(new Dimension(300, 200));
        setLocation((screenSize.width - 300) / 2, (screenSize.height - 200) / 2);
    }//GEN-END:initComponents

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Hide before dispose so the window leaves the screen before its native resources are
        // released; the window-close path does the same.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_okButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog
    
    /**
     * Each call replaces the previous text. JDialog(Frame, String) creates a non-modal dialog, so
     * the inherited show() returns without waiting for OK.
     */
    public void show(String msg) {
        message.setText(msg);
        show();
    }
}
