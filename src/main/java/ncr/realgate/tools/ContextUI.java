/*
 * Edits the current user's Java Preferences tree in a Swing window. The JTree on the left mirrors
 * the preference nodes below the user root, and the table on the right lists the key/value pairs
 * of the node picked in the tree. Picking a tree node calls showValues, which sets currentEdit,
 * the shared field that value edits, new values and export work through. Right-click popups add,
 * rename, delete, import and export nodes, and add or delete values. Window size, place, divider
 * and column widths are saved under tools/contextUI on close or OK, and the constructor reads them
 * back.
 */
package ncr.realgate.tools;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A single frame. Its widgets are built only by initComponents, so anything that touches split,
 * table or tree must run after it.
 */
public class ContextUI extends javax.swing.JFrame {
    /**
     * Node whose values the table shows. showValues, treeInit and copyToNewKey set it, and value
     * edits, new values and export read it.
     */
    private NodeHolder currentEdit;
    /**
     * Table row under the last middle or right press, or -1 when the press fell outside every row;
     * deleteItemActionPerformed acts on it.
     */
    private int currentTableRow;

    public ContextUI() {
        initComponents();
        // Runs after initComponents because it sizes the split pane and table columns created
        // there; the tree itself is filled later, when the window is first shown.
        setSetting();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        popup = new javax.swing.JPopupMenu();
        deleteKeyItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        addKeyItem = new javax.swing.JMenuItem();
        keyChangeItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        exportItem = new javax.swing.JMenuItem();
        importItem = new javax.swing.JMenuItem();
        tpopup = new javax.swing.JPopupMenu();
        deleteItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        addValueItem = new javax.swing.JMenuItem();
        jPanel1 = new javax.swing.JPanel();
        split = new javax.swing.JSplitPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        tree = new javax.swing.JTree();
        jScrollPane1 = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        jPanel3 = new javax.swing.JPanel();
        ok = new javax.swing.JButton();

        // Font style 0 is Font.PLAIN; every popup item uses the same 12-point Dialog font.
        deleteKeyItem.setFont(new java.awt.Font("Dialog", 0, 12));
        deleteKeyItem.setText("キーの削除");
        deleteKeyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteKeyItemActionPerformed(evt);
            }
        });

        popup.add(deleteKeyItem);
        popup.add(jSeparator1);

        addKeyItem.setFont(new java.awt.Font("Dialog", 0, 12));
        addKeyItem.setText("キーの追加");
        addKeyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addKeyItemActionPerformed(evt);
            }
        });

        popup.add(addKeyItem);

        keyChangeItem.setFont(new java.awt.Font("Dialog", 0, 12));
        keyChangeItem.setText("名前の変更");
        keyChangeItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keyChangeItemActionPerformed(evt);
            }
        });

        popup.add(keyChangeItem);
        popup.add(jSeparator3);

        exportItem.setFont(new java.awt.Font("Dialog", 0, 12));
        exportItem.setText("エクスポート...");
        exportItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportItemActionPerformed(evt);
            }
        });

        popup.add(exportItem);

        importItem.setFont(new java.awt.Font("Dialog", 0, 12));
        importItem.setText("インポート...");
        importItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importItemActionPerformed(evt);
            }
        });

        popup.add(importItem);

        deleteItem.setFont(new java.awt.Font("Dialog", 0, 12));
        deleteItem.setText("値の削除");
        deleteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteItemActionPerformed(evt);
            }
        });

        tpopup.add(deleteItem);
        tpopup.add(jSeparator2);

        addValueItem.setFont(new java.awt.Font("Dialog", 0, 12));
        addValueItem.setText("値の追加");
        addValueItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addValueItemActionPerformed(evt);
            }
        });

        tpopup.add(addValueItem);

        // Window listeners run before the default close operation, so exitForm saves the layout
        // and exits first.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("ContextBuilder");
        setName("frame"); // NOI18N
        // Showing the window triggers the first load of the tree from the store; until then the
        // tree holds the model JTree builds by itself.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        split.setDividerLocation(200);
        split.setDividerSize(6);
        tree.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
        tree.setPreferredSize(new java.awt.Dimension(200, 400));
        tree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
                // Null when the selection is cleared, for example when the model is replaced by
                // treeInit.
                DefaultMutableTreeNode nd = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                if (nd == null) {
                    return;
                }
                // The user object is cast to NodeHolder; showValues then switches currentEdit to
                // it and reloads the table.
                NodeHolder n = (NodeHolder)nd.getUserObject();
                showValues(n);
            }
        });
        // Single selection keeps getLastSelectedPathComponent and getSelectionPath on the one node
        // that the popup actions work on.
        tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Turns editing on just long enough to attach a listener to the tree's cell editor, then
        // off again; a rename is possible only after keyChangeItem turns editing on.
        addEditListener();
        tree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                treeMousePressed(evt);
            }
        });

        jScrollPane2.setViewportView(tree);

        split.setLeftComponent(jScrollPane2);

        // KeyValueModel rather than a plain DefaultTableModel, so that cell edits are written into
        // currentEdit's preferences; column 0 is the key and column 1 the value.
        table.setModel(new KeyValueModel(
            new Object [][] {
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null}
            },
            new String [] {
                "名前", "データ"
            }
        ));
        table.setPreferredSize(new java.awt.Dimension(300, 400));
        // A middle or right press in the table opens tpopup through tableMousePressed.
        table.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                tableMousePressed(evt);
            }
        });

        jScrollPane1.setViewportView(table);

        split.setRightComponent(jScrollPane1);

        getContentPane().add(split, java.awt.BorderLayout.CENTER);

        jPanel3.setLayout(new java.awt.GridBagLayout());

        ok.setText("OK");
        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okActionPerformed(evt);
            }
        });
        // A mouse click on OK saves the layout, flushes the whole user preference tree and
        // disposes the frame without calling System.exit.
        ok.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                okMouseClicked(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        // Leaves 10 pixels above and below the OK button.
        gridBagConstraints1.insets = new java.awt.Insets(10, 0, 10, 0);
        jPanel3.add(ok, gridBagConstraints1);

        getContentPane().add(jPanel3, java.awt.BorderLayout.SOUTH);

        // pack sizes the frame from preferred sizes; setSetting in the constructor then replaces
        // that size with the saved or default one.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Loads a preferences XML file chosen by the user into the store, then rebuilds the tree from
     * the user root; the input stream is closed in finally even when parsing fails.
     */
    private void importItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importItemActionPerformed
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("ファイルを開く");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            BufferedInputStream bi = null;
            try {
                bi = new BufferedInputStream(new FileInputStream(chooser.getSelectedFile()));
                // importPreferences merges the file's nodes and keys into the user or system tree
                // named in the file, not into the selected node, so the whole tree is rebuilt
                // afterwards.
                Preferences.importPreferences(bi);
                treeInit();
                // treeInit has just set currentEdit to the new root holder, so the table shows the
                // root's values and not those of the node selected before the import.
                showValues(currentEdit);
                tree.updateUI();
                table.updateUI();
            } catch (InvalidPreferencesFormatException e) {
                // On malformed XML or a read error the message goes into a MessageBox, and because
                // treeInit is never reached the tree stays as it was.
                MessageBox mb = new MessageBox(this, "XML形式エラー");
                mb.show(e.getMessage());
            } catch (IOException e) {
                MessageBox mb = new MessageBox(this, "ファイルエラー");
                mb.show(e.getMessage());
            } finally {
                if (bi != null) {
                    try {
                        bi.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

    }//GEN-LAST:event_importItemActionPerformed

    /**
     * Writes the node shown in the table, with all its descendants, to the chosen file as
     * preferences XML.
     */
    private void exportItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportItemActionPerformed
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("ファイルの保存");
        int returnVal = chooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            BufferedOutputStream bo = null;
            try {
                bo = new BufferedOutputStream(new FileOutputStream(chooser.getSelectedFile()));
                // The subtree is flushed before exportSubtree reads it; a BackingStoreException
                // from either call ends the export without a message.
                currentEdit.pref.flush();
                currentEdit.pref.exportSubtree(bo);
                // Flushing here, inside the try, makes a write error surface as an IOException
                // that gets reported; the IOException from close in finally is not reported.
                bo.flush();
            } catch (BackingStoreException e) {
            } catch (IOException e) {
                MessageBox mb = new MessageBox(this, "ファイルエラー");
                mb.show(e.getMessage());
            } finally {
                if (bo != null) {
                    try {
                        bo.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }//GEN-LAST:event_exportItemActionPerformed

    /**
     * Removes the selected node and its whole subtree from the store, then from the tree.
     */
    private void deleteKeyItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteKeyItemActionPerformed
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        NodeHolder n = (NodeHolder)nd.getUserObject();
        try {
            // The popup disables this item on the root, whose preference node cannot be removed; a
            // BackingStoreException is only printed, and the tree node is removed anyway.
            n.pref.removeNode();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        // The root tree node has no parent to detach from, so it stays in the view. Otherwise the
        // parent is selected first, so the table and currentEdit move to it from the removed node.
        if (!nd.isRoot()) {
            tree.setSelectionPath(tree.getSelectionPath().getParentPath());
            ((DefaultMutableTreeNode)(nd.getParent())).remove(nd);
        }
        tree.updateUI();
    }//GEN-LAST:event_deleteKeyItemActionPerformed

    /**
     * Creates a child of the selected node called newKey-N, using the first N with no existing
     * child: with newKey-0 and newKey-1 taken, it makes newKey-2.
     */
    private void addKeyItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addKeyItemActionPerformed
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        NodeHolder n = (NodeHolder)nd.getUserObject();
        // The node clicked in the tree should be the one the table shows, because every selection
        // change passes through showValues.
        assert(currentEdit == n) : currentEdit;
        String s = "";
        for (int i = 0;;++i) {
            s = "newKey-" + i;
            try {
                if (!n.pref.nodeExists(s)) {
                    break;
                }
            } catch (BackingStoreException e) {
                // If the store cannot be read, no node is added.
                return;
            }
        }
        // node(s) creates the child in the store; the matching tree node is appended under the
        // selected one without rebuilding the tree.
        Preferences p = n.pref.node(s);
        // The flag true lets the new node take children later.
        nd.add(new DefaultMutableTreeNode(new NodeHolder(s, p), true));
        tree.updateUI();
    }//GEN-LAST:event_addKeyItemActionPerformed

    /**
     * Copies every key and, recursively, every child node of src into dst under the same names;
     * values are copied as strings, and keys already in dst are overwritten.
     */
    private void copyNode(Preferences src, Preferences dst) throws BackingStoreException {
        for (String s: src.keys()) {
            dst.put(s, src.get(s, ""));
        }
        for (String nm: src.childrenNames()) {
            copyNode(src.node(nm), dst.node(nm));
        }
    }

    /**
     * Starts in-place editing of the selected node's label; the typed name is handled by the cell
     * editor listener from addEditListener, which calls copyToNewKey.
     */
    private void keyChangeItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_keyChangeItemActionPerformed
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        tree.setEditable(true);
        tree.startEditingAtPath(tree.getSelectionPath());
    }//GEN-LAST:event_keyChangeItemActionPerformed

    /**
     * Returns the first newItem-N that is not yet a key of currentEdit: with keys newItem-0 and
     * newItem-2, the loop rejects N=0 and returns newItem-1.
     */
    private String getNewValueName() {
        for (int i = 0;;++i) {
            String newName = "newItem-" + i;
            boolean found = false;
            try {
                for (String nm: Arrays.asList(currentEdit.pref.keys())) {
                    if (nm.equals(newName)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return newName;
                }
            } catch (Exception e) {
                // Without the keys no name can be picked, and the loop would never end.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Opens the key popup on a middle or right press over a tree row, but only when that row is
     * already the selected one.
     */
    private void treeMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_treeMousePressed
        int b = evt.getButton();
        if (!((b == MouseEvent.BUTTON2)||(b == MouseEvent.BUTTON3))) {
            return;
        }
        // A press on empty space below the rows does nothing.
        if (tree.getRowForLocation(evt.getX(), evt.getY()) < 0) {
            return;
        }
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        // The two TreePath objects are compared with ==, not equals.
        if (tree.getSelectionPath() == tree.getPathForLocation(evt.getX(), evt.getY())) {
            // Only the root has no parent, so rename and delete are disabled there, while add,
            // import and export stay enabled.
            boolean noroot = (nd.getParent() != null);
            keyChangeItem.setEnabled(noroot);
            deleteKeyItem.setEnabled(noroot);
            popup.show(tree, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_treeMousePressed

    /**
     * Adds a value with a fresh newItem-N name and an empty string, both as a table row and in
     * currentEdit's node.
     */
    private void addValueItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addValueItemActionPerformed
        assert(currentEdit != null) : currentEdit;
        DefaultTableModel tm = (DefaultTableModel)(table.getModel());
        String name = getNewValueName();
        tm.addRow(new Object[] {name, ""});
        currentEdit.pref.put(name, "");
    }//GEN-LAST:event_addValueItemActionPerformed

    /**
     * Deletes the key in the row last pressed, first from the store and then from the table; the
     * popup disables this item when that row is -1.
     */
    private void deleteItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteItemActionPerformed
        assert(currentTableRow >= 0) : currentTableRow;
        assert(currentEdit != null) : currentEdit;
        DefaultTableModel tm = (DefaultTableModel)(table.getModel());
        // Column 0 holds the key name, so the store entry is removed by that name before the row
        // index is dropped from the model.
        currentEdit.pref.remove(tm.getValueAt(currentTableRow, 0).toString());
        tm.removeRow(currentTableRow);
        table.updateUI();
    }//GEN-LAST:event_deleteItemActionPerformed

    private void tableMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tableMousePressed
        int b = evt.getButton();
        if ((b == MouseEvent.BUTTON2)||(b == MouseEvent.BUTTON3)) {
            // rowAtPoint gives -1 outside the rows; the value is kept for
            // deleteItemActionPerformed.
            currentTableRow = table.rowAtPoint(new Point(evt.getX(), evt.getY()));
            deleteItem.setEnabled(currentTableRow >= 0);
            tpopup.show(table, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_tableMousePressed

    /**
     * Reports whether p already has a key called name. An unreadable store counts as a duplicate,
     * so the caller refuses the rename.
     */
    private boolean checkDupKeyName(Preferences p, String name) {
        try {
            for (String s: p.keys()) {
                if (name.equals(s)) {
                    return true;
                }
            }
            return false;
        } catch (BackingStoreException e) {
            return true;
        }
    }

    // Renames the current node by copying it under the new name and removing the old one.
    private void copyToNewKey(String name) {
        // When a node of that name exists already (the node itself included), or the store cannot
        // be read, the rename is dropped and neither the preferences nor the tree change.
        try {
            if (currentEdit.pref.parent().nodeExists(name)) {
                return;
            }
        } catch (BackingStoreException e) {
            return;
        }
        // node(name) creates the new sibling under the same parent as the current node.
        Preferences np = currentEdit.pref.parent().node(name);
        try {
            // Copies the keys and children first, then removes the old node with its subtree; an
            // exception from either step is dropped, and the tree is rebuilt regardless.
            copyNode(currentEdit.pref, np);
            currentEdit.pref.removeNode();
        } catch (Exception e) {
        }
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)nd.getParent();
        // The edited tree node is replaced by a fresh one built from np, so its children come from
        // the store rather than from the old tree node.
        parent.remove(nd);
        // currentEdit moves to the new holder so that later value edits go to the renamed node.
        currentEdit = new NodeHolder(name, np);
        nd = new DefaultMutableTreeNode(currentEdit);
        try {
            addNode(nd, np);
        } catch (BackingStoreException e) {
        }
        // add appends, so the renamed node moves to the end of its siblings.
        parent.add(nd);
        tree.updateUI();
    }

    /**
     * Attaches the rename handling to the tree's cell editor, then leaves editing off until
     * keyChangeItem turns it on for one edit.
     */
    private void addEditListener() {
        tree.setEditable(true);
        tree.getCellEditor().addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {
                 DefaultMutableTreeNode nd = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
                 nd.getUserObject().toString();
                 // Cancelling leaves the name and the store unchanged and turns editing back off.
                 tree.setEditable(false);
                 return;
            }

            public void editingStopped(ChangeEvent e) {
                 DefaultMutableTreeNode nd = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
                 // The tree model stores the typed text in the node's user object, so toString
                 // here yields the new name.
                 String newName = nd.getUserObject().toString();
                 // copyToNewKey reads the tree selection, which still points at nd.
                 copyToNewKey(newName);
                 // Puts a NodeHolder back in place of the typed String. When the rename was
                 // refused, currentEdit is still the old holder, so the old name shows again.
                 nd.setUserObject(currentEdit);
                 tree.setEditable(false);
                 tree.updateUI();
            }
        });
        tree.setEditable(false);
    }

    /**
     * Makes nd the current node and refills the table with its keys and values; a holder with no
     * preference node leaves everything as it was.
     */
    private void showValues(NodeHolder nd) {
        Preferences p = nd.pref;
        if (p == null) {
            return;
        }
        if (table.isEditing()) {
            // A cell still being edited is cancelled first, so that its pending edit is not
            // applied to the rows of the newly chosen node.
            table.getCellEditor().cancelCellEditing();
        }
        currentEdit = nd;
        DefaultTableModel tm = (DefaultTableModel)(table.getModel());
        // Clears every row before the keys are listed in the order keys() returns them.
        tm.setRowCount(0);
        try {
            for (Iterator i = Arrays.asList(p.keys()).iterator(); i.hasNext();) {
                String k = (String)i.next();
                // Each row is [key, value]; a key that vanishes between keys() and get shows as an
                // empty string.
                tm.addRow(new Object[] {k, p.get(k, "")});
            }
        } catch (BackingStoreException e) {
        }
    }

    /**
     * Adds a tree node for every child of p under n, recursing depth first, so the whole subtree
     * below p is loaded at once.
     */
    private void addNode(DefaultMutableTreeNode n, Preferences p) throws BackingStoreException {
        for (Iterator i = Arrays.asList(p.childrenNames()).iterator(); i.hasNext();) {
            String nm = (String)i.next();
            Preferences pr = p.node(nm);
            DefaultMutableTreeNode nd = new DefaultMutableTreeNode(new NodeHolder(nm, pr), true);
            addNode(nd, pr);
            // Each node is attached only after its own children have been filled in.
            n.add(nd);
        }
    }

    /**
     * Rebuilds the tree model from Preferences.userRoot() and resets currentEdit to the root
     * holder labelled user.
     */
    private void treeInit() {
        Preferences root = Preferences.userRoot();
        currentEdit = new NodeHolder("user", root);
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(currentEdit);
        try {
            addNode(rootNode, root);
        } catch (BackingStoreException e) {
        }
        // With asksAllowsChildren true, a node counts as a leaf only when its allowsChildren flag
        // is false; nodes built here have the flag set, so nodes without children still show as
        // folders.
        DefaultTreeModel model = new DefaultTreeModel(rootNode, true);
        tree.setModel(model);
    }

    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        // The table shows the root's values from the start, so no placeholder row, which no node
        // backs, can be edited.
        treeInit();
        showValues(currentEdit);
    }//GEN-LAST:event_formComponentShown

    /**
     * Stores the window's screen position, size, divider position and both column widths under
     * tools/contextUI, a node inside the very user tree this editor shows; setSetting reads the
     * same keys.
     */
    private void saveSetting() {
        Preferences mine = Preferences.userRoot().node("tools").node("contextUI");
        mine.putInt("x", getLocationOnScreen().x);
        mine.putInt("y", getLocationOnScreen().y);
        mine.putInt("w", getSize().width);
        mine.putInt("h", getSize().height);
        mine.putInt("s", split.getDividerLocation());
        // The widths come from the header cells and are read back as preferred column widths.
        mine.putInt("col0", table.getTableHeader().getHeaderRect(0).width);
        mine.putInt("col1", table.getTableHeader().getHeaderRect(1).width);
    }

    private void setSetting() {
        Preferences mine = Preferences.userRoot().node("tools").node("contextUI");
        // The defaults apply when no layout has been saved: 500×400 window, centred, divider at
        // 200, column widths 100 and 190. A saved place is set after centring, so it holds.
        setSize(mine.getInt("w", 500), mine.getInt("h", 400));
        setLocationRelativeTo(null);
        setLocation(mine.getInt("x", getX()), mine.getInt("y", getY()));
        split.setDividerLocation(mine.getInt("s", 200));
        TableColumnModel tm = table.getTableHeader().getColumnModel();
        if (tm != null) {
            tm.getColumn(0).setPreferredWidth(mine.getInt("col0", 100));
            tm.getColumn(1).setPreferredWidth(mine.getInt("col1", 190));
            // Makes the header pick up the new preferred widths.
            table.getTableHeader().resizeAndRepaint();
        }
    }
    
    private void okMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_okMouseClicked
        // saveSetting only puts the values; the flush of the whole user root that follows writes
        // them to the store together with all edits.
        saveSetting();
        try {
            Preferences.userRoot().flush();
        } catch (BackingStoreException e) {
        }
        dispose();
    }//GEN-LAST:event_okMouseClicked

    private void okActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okActionPerformed
    }//GEN-LAST:event_okActionPerformed

    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        // Saves the layout before System.exit ends the process.
        saveSetting();
        System.exit(0);
    }//GEN-LAST:event_exitForm
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        new ContextUI().show();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem addKeyItem;
    private javax.swing.JMenuItem addValueItem;
    private javax.swing.JMenuItem deleteItem;
    private javax.swing.JMenuItem deleteKeyItem;
    private javax.swing.JMenuItem exportItem;
    private javax.swing.JMenuItem importItem;
    private javax.swing.JMenuItem keyChangeItem;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JButton ok;
    private javax.swing.JPopupMenu popup;
    private javax.swing.JSplitPane split;
    private javax.swing.JTable table;
    private javax.swing.JPopupMenu tpopup;
    private javax.swing.JTree tree;
    // End of variables declaration//GEN-END:variables

    private class NodeHolder {
        /**
         * Label shown in the tree: the child's name, or user for the root.
         */
        private String name;
        /**
         * The preference node this holder stands for; the assertion rejects null when assertions
         * are on.
         */
        private Preferences pref;
        
        private NodeHolder(String initName, Preferences initPref) {
            super();
            assert(initPref != null);
            name = initName;
            pref = initPref;
        }
        boolean isNode() {
            return (pref != null);
        }
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Table model that writes each changed cell into currentEdit's preferences before storing it
     * in the row.
     */
    private class KeyValueModel extends DefaultTableModel {
        KeyValueModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // A value equal to the current one is stored without touching the preferences, for
            // example when a cell is left with the same text.
            if (getValueAt(row, column).equals(aValue)) {
                super.setValueAt(aValue, row, column);
                return;
            }
            Preferences p = currentEdit.pref;
            // The old key and value are read before the cell changes, because a key rename needs
            // the old value and a value change needs the key.
            String oldKey = getValueAt(row, 0).toString();
            String oldVal = getValueAt(row, 1).toString();
            // A key rename is done as remove plus put, carrying the old value over. If the new
            // name already exists as a key, the stored entry and the cell are left as they were.
            if (column == 0) {
                if (!checkDupKeyName(currentEdit.pref, aValue.toString())) {
                    p.remove(oldKey);
                    p.put(aValue.toString(), oldVal);
                } else {
                    return;
                }
            }
            else {
                // Editing column 1 overwrites the value stored under the row's key.
                p.put(oldKey, aValue.toString());
            }
            // The cell changes only after the store has been updated.
            super.setValueAt(aValue, row, column);
        }
    }
}
