/*
 * Runs a Swing desktop tool that builds a Java application class from transaction-skip, store-info
 * and variable definitions, and saves and reopens that work as a project. A transaction XML file
 * is parsed into accessors, and the ones the user checks become a drag source tree. Store-info
 * lookups and extra variables become further trees, whose leaves are dragged into the condition,
 * key and update tables. The compile menu writes the source through SkipGenerator and the shared
 * Model, adding the imports gathered in packages. Saving writes the Model to a side file ending in
 * ".model", then writes the transaction path and tree with XMLEncoder. Restoring reads the Model
 * first, checks the encoded file against the allowed element, class and property lists, and only
 * then decodes it.
 */
package ncr.realgate.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.SAXParserFactory;

import ncr.realgate.tools.generator.Model;
import ncr.realgate.tools.generator.SkipGenerator;
import ncr.realgate.tools.generator.VariableGenerator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Main window. One shared Model, the chosen transaction file and the project file tie the event
 * handlers together, so the menus are meant to run in order: transaction, then store info or
 * variables, then compile or save.
 */
public class TotalBuilder extends FrameBase {
    /**
     * Cleared to false after a successful save or restore.
     */
    boolean dirty;
    /**
     * The XMLEncoder project file; its ".model" sibling holds the Model. It stays null until Open
     * or Save As picks a file, and Save falls back to Save As while it is null.
     */
    File projectFile;
    /** What saveProject writes: the elements, the classes of the objects and their properties. */
    static final List PROJECT_ELEMENTS=Arrays.asList(
        new String[] {"java","string","char","int","null","object","void"});
    /**
     * Values allowed in a class attribute: the decoder class that XMLEncoder names on the root
     * java element, plus the three DCObject types that make up the transaction tree.
     */
    static final List PROJECT_CLASSES=Arrays.asList(new String[] {"java.beans.XMLDecoder",
        DCObject.Target.class.getName(),DCObject.HeaderInfo.class.getName(),DCObject.ItemInfo.class.getName()});
    /**
     * Property names allowed on encoded beans, so the DCObject types that saveProject writes must
     * expose no other encoded properties or restoring their project fails the check.
     */
    static final List PROJECT_PROPERTIES=Arrays.asList(new String[] {"accessor","description","name"});
    /**
     * Transaction XML chosen from the resource menu or read back from a project. Its path is the
     * first object in the project file, and saveProject writes no project file while it is null.
     */
    File dcFile;
    /**
     * Single Model that every generator, drop handler and tree leaf works against; setDC, restore,
     * save and output all go through this instance.
     */
    Model model = new Model();
    /**
     * Fully qualified class names that the compile step emits as import lines; because it is a
     * set, picking the same store info twice adds each import once.
     */
    Set packages = new HashSet();
    
    //sinfo method パラメーター
    private SInfoUtil.InfoPair selectedInfo;

    private JButton txSkipAdd;
    private JMenuItem saveMenu;
    private JTable itemTable;
    private JMenuItem variableMenu;
    private JScrollPane txScrollPane;
    private JButton varPickerRemove;
    private JSeparator jSeparator2;
    private JSeparator jSeparator1;
    private JPanel jPanel61;
    private JPopupMenu jPopupMenu1;
    private JButton sInfoPickerOk;
    private JMenu jMenu3;
    private JMenu jMenu2;
    private JMenuItem removeRowMenuItem;
    private JMenu jMenu1;
    private JTable varTable;
    /**
     * Tree of the fixed header values, default variables and user-defined variables; its leaves
     * carry Model.Value objects.
     */
    private JTree varTree;
    /**
     * Accessor picker rows: the accessor object, a kind label, and a use check box.
     */
    private JTable dcPickerTable;
    private JTextField varInitValue;
    private JPanel jPanel10;
    private JSplitPane split2;
    private JSplitPane split1;
    private JPanel jPanel51;
    private JTextField varName;
    private JMenuItem quitMenu;
    private JLabel jLabel6;
    private JButton varPickerAdd;
    private JLabel jLabel5;
    private JLabel jLabel4;
    private JMenuItem openMenu;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JButton dcPickerCancel;
    private JLabel jLabel1;
    private JComboBox errorValueCombo;
    private JButton variablePickerCancel;
    /**
     * Tree of the checked accessors and their targets; only DCObject.Target leaves can be dragged
     * out of it.
     */
    private JTree txTree;
    private JMenuItem sInfoMenu;
    private JPanel jPanel9;
    private JPanel jPanel8;
    private JPanel jPanel7;
    private JPanel jPanel6;
    private JPanel jPanel5;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JComboBox typeSelector;
    private JScrollPane jScrollPane8;
    private JPanel jPanel2;
    private JScrollPane jScrollPane7;
    private JScrollPane jScrollPane6;
    private JPanel jPanel1;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane3;
    private JButton itemExtAdd;
    private JScrollPane jScrollPane2;
    private JButton itemExtRemove;
    private JScrollPane jScrollPane1;
    private JMenuItem addRowMenuItem;
    private JTable txTable;
    private JInternalFrame variablePicker;
    private JButton dcPickerOk;
    private JComboBox keyErrorCombo;
    private JButton tableReferButton;
    private JMenuItem newMenu;
    private JDesktopPane desktop;
    private JTabbedPane resourcePane;
    private JMenuItem jMenuItem1;
    private JTabbedPane jTabbedPane2;
    private JInternalFrame dcAccessorPicker;
    private JMenuItem saveAsMenu;
    private JInternalFrame sInfoKeyPicker;
    /**
     * One row per parameter of the chosen store info's first finder; the value column of every row
     * must be filled before OK is accepted.
     */
    private JTable keySetTable;
    private JButton sInfoPickerCancel;
    private JButton txSkipRemove;
    private JMenuBar jMenuBar1;
    private JButton variablePickerOK;
    /**
     * Filled by initTable with one row per database column.
     */
    private JTable updateTable;
    private JMenuItem txMenu;
    private JTextField tableNameField;
    /** Creates new form TotalBuider */
    public TotalBuilder() {
        // Components must exist before the split positions are restored and before any transfer
        // handler is installed.
        initComponents();
        // restoreSetting comes from FrameBase; the split keys must match the ones saveSetting
        // writes.
        if (restoreSetting()) {
        	restoreSplit("split1",split1);
        	restoreSplit("split2",split2);
        }
        // Runs after initComponents because it fills varTree and reads the Model.
        initVarTree();
        // The drag source hands over the selected node's Target itself, not a copy or a string.
        // Any other node yields null, and no drag starts.
        txTree.setTransferHandler(new TransferHandlerFilter(txTree.getTransferHandler()) {
            protected Transferable createTransferable(JComponent c) {
                TreePath tp = txTree.getSelectionPath();
                DefaultMutableTreeNode tn = (DefaultMutableTreeNode)tp.getLastPathComponent();
                // Accessor nodes are built with children, so only target leaves pass this test.
                if (tn.isLeaf() && tn.getUserObject() instanceof DCObject.Target) {
                    final DCObject.Target t = (DCObject.Target)tn.getUserObject();
                    return new Transferable() {
                        public Object getTransferData(DataFlavor flavor) {
                            return t;
                        }
                        public DataFlavor[] getTransferDataFlavors() {
                        	// The flavor only describes the data; getTransferData ignores the
                        	// flavor it is asked for and always returns the same Target.
                        	DataFlavor[] fvs={new DataFlavor(DCObject.Target.class,t.toString())};
                            return fvs;
                        }
                        public boolean isDataFlavorSupported(DataFlavor flavor) {
                            return true;
                        }
                    };
                }
                return null;
            } 
        });
        // The plain tables share TableTransferHandler, which writes into columns 1, 3 or 6 of the
        // selected cell.
        txTable.setTransferHandler(new TableTransferHandler(txTable));
        itemTable.setTransferHandler(new TableTransferHandler(itemTable));
        // Drops on the update table always go to column 3 of the selected row, whatever cell is
        // under the pointer. If no row is selected the row is -1, setValueAt throws, and the catch
        // below prints it.
        updateTable.setTransferHandler(new TableTransferHandler(updateTable) {
            public boolean importData(JComponent comp, Transferable t) {
                if (comp.equals(updateTable)) {
                    DefaultTableModel tm = (DefaultTableModel)updateTable.getModel();
                    updateTable.getDropTarget();
                    DataFlavor[] ds = t.getTransferDataFlavors();
                    for(int i = 0; i < ds.length; i++) {
                        try {
                            Object o = t.getTransferData(ds[i]);
                            int row = updateTable.getSelectedRow();
                            // A Target or Model.Value is stored as is and ends the loop over
                            // flavors.
                            if (o instanceof DCObject.Target) {
                                tm.setValueAt(o, row, 3);
                                return true;
                            }
                            // A string from a value tree is turned back into its Model.Value. This
                            // branch does not return, so the loop moves on to the next flavor, if
                            // any.
                            if (o instanceof String) {
                                tm.setValueAt(model.getValue((String)o), row, 3);
                            }
                            else if (o instanceof Model.Value) {
                                tm.setValueAt(o, row, 3);
                                return true;
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reports success even when nothing was stored.
                return true;
            }
        });
        varTable.setTransferHandler(new TableTransferHandler(varTable));    
        // Same scheme as the update table, but the store-info key table takes its value in column
        // 2, the only editable column.
        keySetTable.setTransferHandler(new TableTransferHandler(keySetTable) {
            public boolean importData(JComponent comp, Transferable t) {
                if (comp.equals(keySetTable)) {
                    DefaultTableModel tm = (DefaultTableModel)keySetTable.getModel();
                    keySetTable.getDropTarget();
                    DataFlavor[] ds = t.getTransferDataFlavors();
                    for(int i = 0; i < ds.length; i++) {
                        try {
                            Object o = t.getTransferData(ds[i]);
                            int row = keySetTable.getSelectedRow();
                            if (o instanceof DCObject.Target) {
                                tm.setValueAt(o, row, 2);
                                return true;
                            }
                            if (o instanceof String) {
                                tm.setValueAt(model.getValue((String)o), row, 2);
                            }
                            else if (o instanceof Model.Value) {
                                tm.setValueAt(o, row, 2);
                                return true;
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        }); 
        // The initial-value field accepts a drop of any flavor onto itself and shows the dropped
        // value as text.
        varInitValue.setTransferHandler(new TransferHandler() {
            public boolean canImport(JComponent comp,DataFlavor[] transferFlavors) {
                if (comp.equals(varInitValue)) {
                    return true;
                }
                return false;
            }
            public boolean importData(JComponent comp, Transferable t) {
                if (comp.equals(varInitValue)) {
                    keySetTable.getDropTarget();
                    DataFlavor[] ds = t.getTransferDataFlavors();
                    for(int i = 0; i < ds.length; i++) {
                        try {
                            Object o = t.getTransferData(ds[i]);
                            // A Target is turned into a value of the type currently selected in
                            // typeSelector, so the type should be chosen before dropping.
                            if (o instanceof DCObject.Target) {
                                varInitValue.setText(model.getDCValue((String)typeSelector.getSelectedItem(),(DCObject.Target)o).toString());
                                return true;
                            }
                            // Value-tree leaves transfer a string, which is shown unchanged; the
                            // first flavor that reads without error ends the loop.
                            varInitValue.setText(o.toString());
                            return true;
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        }); 
    }
    
    /**
     * Builds the whole window. Three internal frames on the desktop, which are hidden until a menu
     * shows them, hold the variable, store-info key and accessor pickers. A left tab pane holds
     * the source trees, a lower tab pane holds the transaction, item and update tables, and every
     * button and menu item that has a listener forwards to a handler below.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPopupMenu1 = new JPopupMenu();
        addRowMenuItem = new JMenuItem();
        removeRowMenuItem = new JMenuItem();
        split2 = new JSplitPane();
        split1 = new JSplitPane();
        resourcePane = new JTabbedPane();
        txScrollPane = new JScrollPane();
        txTree = new JTree();
        jScrollPane7 = new JScrollPane();
        varTree = new JTree();
        jScrollPane1 = new JScrollPane();
        desktop = new JDesktopPane();
        variablePicker = new JInternalFrame();
        jPanel7 = new JPanel();
        jLabel3 = new JLabel();
        // The type, error and flag combo boxes come from SkipGenerator, so their entries match
        // what the generator expects.
        typeSelector = SkipGenerator.getTypeCombo();
        jLabel4 = new JLabel();
        varName = new JTextField();
        jPanel9 = new JPanel();
        varPickerAdd = new JButton();
        jLabel5 = new JLabel();
        varInitValue = new JTextField();
        varPickerRemove = new JButton();
        jPanel8 = new JPanel();
        variablePickerOK = new JButton();
        variablePickerCancel = new JButton();
        jScrollPane8 = new JScrollPane();
        varTable = new JTable();
        sInfoKeyPicker = new JInternalFrame();
        jScrollPane5 = new JScrollPane();
        keySetTable = new JTable();
        jPanel1 = new JPanel();
        sInfoPickerOk = new JButton();
        sInfoPickerCancel = new JButton();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        keyErrorCombo = SkipGenerator.getErrorComboBox();
        jLabel1 = new JLabel();
        errorValueCombo = SkipGenerator.getErrorFlagComboBox();
        dcAccessorPicker = new JInternalFrame();
        jPanel3 = new JPanel();
        dcPickerOk = new JButton();
        dcPickerCancel = new JButton();
        jScrollPane6 = new JScrollPane();
        dcPickerTable = new JTable();
        jTabbedPane2 = new JTabbedPane();
        jPanel4 = new JPanel();
        jScrollPane2 = new JScrollPane();
        txTable = new JTable();
        jPanel5 = new JPanel();
        txSkipAdd = new JButton();
        txSkipRemove = new JButton();
        jPanel6 = new JPanel();
        jScrollPane3 = new JScrollPane();
        itemTable = new JTable();
        jPanel51 = new JPanel();
        itemExtAdd = new JButton();
        itemExtRemove = new JButton();
        jPanel61 = new JPanel();
        jScrollPane4 = new JScrollPane();
        updateTable = new JTable();
        jPanel10 = new JPanel();
        jLabel6 = new JLabel();
        tableNameField = new JTextField();
        tableReferButton = new JButton();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        newMenu = new JMenuItem();
        openMenu = new JMenuItem();
        jSeparator1 = new JSeparator();
        saveMenu = new JMenuItem();
        saveAsMenu = new JMenuItem();
        jSeparator2 = new JSeparator();
        quitMenu = new JMenuItem();
        jMenu2 = new JMenu();
        txMenu = new JMenuItem();
        sInfoMenu = new JMenuItem();
        variableMenu = new JMenuItem();
        jMenu3 = new JMenu();
        jMenuItem1 = new JMenuItem();

        addRowMenuItem.setMnemonic('A');
        addRowMenuItem.setText("\u6761\u4ef6\u3092\u8ffd\u52a0(A)");
        jPopupMenu1.add(addRowMenuItem);

        removeRowMenuItem.setMnemonic('D');
        removeRowMenuItem.setText("\u6761\u4ef6\u3092\u524a\u9664");
        jPopupMenu1.add(removeRowMenuItem);

        // The windowClosing listener runs exitForm, which saves the settings and exits on its own.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Total Builder");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        // Default divider positions; the constructor overwrites them with saved ones when
        // restoreSetting succeeds.
        split2.setDividerLocation(300);
        split2.setDividerSize(3);
        split2.setOrientation(JSplitPane.VERTICAL_SPLIT);
        split1.setDividerLocation(210);
        split1.setDividerSize(3);
        split1.setPreferredSize(new Dimension(211, 500));
        resourcePane.setMinimumSize(new Dimension(100, 300));
        txScrollPane.setDoubleBuffered(true);
        txScrollPane.setPreferredSize(new Dimension(203, 150));
        txTree.setDragEnabled(true);
        txTree.setAutoscrolls(true);
		// Registering the tree is what lets the tooltips set by DCCellRenderer appear.
		ToolTipManager.sharedInstance().registerComponent(txTree);
        txScrollPane.setViewportView(txTree);

        resourcePane.addTab("\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3", txScrollPane);

        jScrollPane7.setPreferredSize(new Dimension(79, 150));
        varTree.setDragEnabled(true);
        jScrollPane7.setViewportView(varTree);

        resourcePane.addTab("\u305d\u306e\u4ed6", jScrollPane7);

        split1.setLeftComponent(resourcePane);

        variablePicker.setResizable(true);
        variablePicker.setTitle("\u5909\u6570\u5b9a\u7fa9");
        jPanel7.setLayout(new GridBagLayout());

        jPanel7.setPreferredSize(new Dimension(323, 76));
        jLabel3.setText("\u578b");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel7.add(jLabel3, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel7.add(typeSelector, gridBagConstraints1);

        jLabel4.setText("\u5909\u6570\u540d");
        jPanel7.add(jLabel4, new GridBagConstraints());

        varName.setText("variableName0");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = 2;
        jPanel7.add(varName, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        jPanel7.add(jPanel9, gridBagConstraints1);

        varPickerAdd.setText("\u8ffd\u52a0");
        varPickerAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                varPickerAddActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 5;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        jPanel7.add(varPickerAdd, gridBagConstraints1);

        jLabel5.setText("\u521d\u671f\u5024");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel7.add(jLabel5, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel7.add(varInitValue, gridBagConstraints1);

        varPickerRemove.setText("\u524a\u9664");
        varPickerRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                varPickerRemoveActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 5;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        jPanel7.add(varPickerRemove, gridBagConstraints1);

        variablePicker.getContentPane().add(jPanel7, BorderLayout.NORTH);

        variablePickerOK.setMnemonic('O');
        variablePickerOK.setText("OK");
        variablePickerOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                variablePickerOKActionPerformed(evt);
            }
        });

        jPanel8.add(variablePickerOK);

        variablePickerCancel.setMnemonic('C');
        variablePickerCancel.setText("\u30ad\u30e3\u30f3\u30bb\u30eb(C)");
        variablePickerCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                variablePickerCancelActionPerformed(evt);
            }
        });

        jPanel8.add(variablePickerCancel);

        variablePicker.getContentPane().add(jPanel8, BorderLayout.SOUTH);

        // Seven columns, read by index in variablePickerOK: 0 type, 1 variable, 2 comparison, 3
        // compared object, 4 junction, 5 assignment operator, 6 assigned value.
        varTable.setModel(new DefaultTableModel(
                new Object[][] {
                },
                new String[] {
                        "\u578b", "\u5909\u6570\u540d", "\u6bd4\u8f03", "\u5bfe\u8c61", "\u9023\u7d50", "\u6f14\u7b97\u5b50", "\u5024"
                }
        ) {
            // getColumnClass indexes this array, so its length must equal the column count. Object
            // columns keep dropped Model.Value and Target objects as they are.
            Class[] types = new Class [] {
                Object.class, Object.class, String.class, Object.class, String.class, String.class, Object.class
            };
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        }
        );
        // The editors line up with the indexes above: type in 0, comparison in 2, junction in 4,
        // operator in 5.
        varTable.getColumnModel().getColumn(0).setCellEditor(SkipGenerator.getTypeCellEditor());
        varTable.getColumnModel().getColumn(2).setCellEditor(SkipGenerator.getConditionCellEditor());
        varTable.getColumnModel().getColumn(4).setCellEditor(SkipGenerator.getJunctionCellEditor());
        varTable.getColumnModel().getColumn(5).setCellEditor(
        new DefaultCellEditor(
                new JComboBox(
                        new Object[] {
                                "=", "*=", "+=","-=","/="
                        }
                )
        ));
        jScrollPane8.setViewportView(varTable);

        variablePicker.getContentPane().add(jScrollPane8, BorderLayout.CENTER);

        // JInternalFrame starts invisible, so adding it here only places it on the desktop.
        variablePicker.setBounds(0, 10, 430, 280);
        desktop.add(variablePicker, JLayeredPane.DEFAULT_LAYER);

        sInfoKeyPicker.setTitle("\u5e97\u8217\u60c5\u5831\u53c2\u7167\u8a2d\u5b9a");
        // The four placeholder rows are replaced when a store info is chosen. Only column 2 is
        // editable; the other two are filled by code.
        keySetTable.setModel(new DefaultTableModel(
                new Object[][] {
                        {null, null, null},
                        {null, null, null},
                        {null, null, null},
                        {null, null, null}
                },
                new String[] {
                    "\u30ad\u30fc", "\u578b", "\u5024"
                }
        )
        {
            Class[] types = new Class [] {
                String.class, String.class, Object.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, true
            };
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        }
        );
        jScrollPane5.setViewportView(keySetTable);

        sInfoKeyPicker.getContentPane().add(jScrollPane5, BorderLayout.CENTER);

        sInfoPickerOk.setMnemonic('O');
        sInfoPickerOk.setText("OK");
        sInfoPickerOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sInfoPickerOkActionPerformed(evt);
            }
        });

        jPanel1.add(sInfoPickerOk);

        sInfoPickerCancel.setMnemonic('C');
        sInfoPickerCancel.setText("\u30ad\u30e3\u30f3\u30bb\u30eb(C)");
        sInfoPickerCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sInfoPickerCancelActionPerformed(evt);
            }
        });

        jPanel1.add(sInfoPickerCancel);

        sInfoKeyPicker.getContentPane().add(jPanel1, BorderLayout.SOUTH);

        jLabel2.setText("\u30ad\u30fc\u30a8\u30e9\u30fc");
        jPanel2.add(jLabel2);

        jPanel2.add(keyErrorCombo);

        jLabel1.setText("\u30d5\u30e9\u30b0\u5024");
        jPanel2.add(jLabel1);

        jPanel2.add(errorValueCombo);

        sInfoKeyPicker.getContentPane().add(jPanel2, BorderLayout.NORTH);

        sInfoKeyPicker.setBounds(40, 10, 340, 280);
        desktop.add(sInfoKeyPicker, JLayeredPane.DEFAULT_LAYER);

        dcAccessorPicker.setTitle("DC\u53c2\u7167\u8a2d\u5b9a");
        dcPickerOk.setMnemonic('O');
        dcPickerOk.setText("OK");
        dcPickerOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dcPickerOkActionPerformed(evt);
            }
        });

        jPanel3.add(dcPickerOk);

        dcPickerCancel.setMnemonic('C');
        dcPickerCancel.setText("\u30ad\u30e3\u30f3\u30bb\u30eb(C)");
        dcPickerCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dcPickerCancelActionPerformed(evt);
            }
        });

        jPanel3.add(dcPickerCancel);

        dcAccessorPicker.getContentPane().add(jPanel3, BorderLayout.SOUTH);

        // Column 0 holds the DCObject.Accessor object, read back with a cast in
        // dcPickerOkActionPerformed. Column 2 is the only editable one, and its Boolean class
        // gives it a check box.
        dcPickerTable.setModel(new DefaultTableModel(
                new Object[][] {
                        {null, null, null},
                        {null, null, null},
                        {null, null, null},
                        {null, null, null}
                },
                new String[] {
                        "\u30a2\u30af\u30bb\u30b5\u540d", "\u30bf\u30a4\u30d7", "\u4f7f\u7528"
                }
        )
        {
            Class[] types = new Class [] {
                    Object.class, String.class, Boolean.class
            };
            boolean[] canEdit = new boolean [] {
                    false, false, true
            };
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        }
        );
        jScrollPane6.setViewportView(dcPickerTable);

        dcAccessorPicker.getContentPane().add(jScrollPane6, BorderLayout.CENTER);

        dcAccessorPicker.setBounds(20, 0, 390, 300);
        desktop.add(dcAccessorPicker, JLayeredPane.DEFAULT_LAYER);

        jScrollPane1.setViewportView(desktop);

        split1.setRightComponent(jScrollPane1);

        split2.setLeftComponent(split1);

        jTabbedPane2.setMinimumSize(new Dimension(64, 100));
        jTabbedPane2.setPreferredSize(new Dimension(600, 150));
        jPanel4.setLayout(new BorderLayout());

        jPanel4.setMinimumSize(new Dimension(59, 150));
        jPanel4.setPreferredSize(new Dimension(600, 150));
        jScrollPane2.setPreferredSize(new Dimension(600, 100));
        // Five String columns; the whole model is passed to SkipGenerator.generateTransaction when
        // compiling, so its column order is part of that contract.
        txTable.setModel(new DefaultTableModel(
                new Object[][] {
                },
                new String[] {
                        "\u578b", "\u5909\u6570\u540d", "\u6761\u4ef6", "\u6bd4\u8f03\u5bfe\u8c61", "\u9023\u7d50"
                }
        ) {
            Class[] types = new Class [] {
                String.class, String.class, String.class, String.class, String.class
            };
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        }
        );
        txTable.getColumnModel().getColumn(0).setCellEditor(SkipGenerator.getTypeCellEditor());
        txTable.getColumnModel().getColumn(2).setCellEditor(SkipGenerator.getConditionCellEditor());
        txTable.getColumnModel().getColumn(4).setCellEditor(SkipGenerator.getJunctionCellEditor());
        jScrollPane2.setViewportView(txTable);

        jPanel4.add(jScrollPane2, BorderLayout.CENTER);

        // Eight fixed grid slots keep the two buttons at a fixed height, whatever the panel's
        // height.
        jPanel5.setLayout(new GridLayout(8, 1));

        jPanel5.setMinimumSize(new Dimension(59, 24));
        jPanel5.setPreferredSize(new Dimension(59, 150));
        txSkipAdd.setText("\u8ffd\u52a0");
        txSkipAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txSkipAddActionPerformed(evt);
            }
        });

        jPanel5.add(txSkipAdd);

        txSkipRemove.setText("\u524a\u9664");
        txSkipRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txSkipRemoveActionPerformed(evt);
            }
        });

        jPanel5.add(txSkipRemove);

        jPanel4.add(jPanel5, BorderLayout.EAST);

        jTabbedPane2.addTab("\u53d6\u5f15\u30b9\u30ad\u30c3\u30d7\u6761\u4ef6", jPanel4);

        jPanel6.setLayout(new BorderLayout());

        jPanel6.setMinimumSize(new Dimension(59, 150));
        jPanel6.setPreferredSize(new Dimension(600, 150));
        jScrollPane3.setPreferredSize(new Dimension(600, 100));
        // Same five-column shape and editors as the transaction table.
        itemTable.setModel(new DefaultTableModel(
                new Object[][] {
                },
                new String[] {
                        "\u578b", "\u5909\u6570\u540d", "\u6bd4\u8f03", "\u5bfe\u8c61", "\u9023\u7d50"
                }
        ) {
            Class[] types = new Class [] {
                String.class, String.class, String.class, String.class, String.class
            };
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        }
        );
        itemTable.getColumnModel().getColumn(0).setCellEditor(SkipGenerator.getTypeCellEditor());
        itemTable.getColumnModel().getColumn(2).setCellEditor(SkipGenerator.getConditionCellEditor());
        itemTable.getColumnModel().getColumn(4).setCellEditor(SkipGenerator.getJunctionCellEditor());
        jScrollPane3.setViewportView(itemTable);

        jPanel6.add(jScrollPane3, BorderLayout.CENTER);

        jPanel51.setLayout(new GridLayout(8, 1));

        jPanel51.setMinimumSize(new Dimension(59, 24));
        jPanel51.setPreferredSize(new Dimension(59, 130));
        itemExtAdd.setText("\u8ffd\u52a0");
        itemExtAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                itemExtAddActionPerformed(evt);
            }
        });

        jPanel51.add(itemExtAdd);

        itemExtRemove.setText("\u524a\u9664");
        itemExtRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                itemExtRemoveActionPerformed(evt);
            }
        });

        jPanel51.add(itemExtRemove);

        jPanel6.add(jPanel51, BorderLayout.EAST);

        jTabbedPane2.addTab("\u30a2\u30a4\u30c6\u30e0\u62bd\u51fa\u6761\u4ef6", jPanel6);

        jPanel61.setLayout(new BorderLayout());

        jPanel61.setMinimumSize(new Dimension(59, 100));
        jPanel61.setPreferredSize(new Dimension(600, 150));
        jScrollPane4.setPreferredSize(new Dimension(600, 128));
        // Name, type and key flag come from database metadata and stay read-only; the value column
        // is filled by drag and drop and the operator by the combo.
        updateTable.setModel(new DefaultTableModel(
                new Object[][] {
                },
                new String[] {
                        "\u30ab\u30e9\u30e0\u540d", "\u578b\u540d", "\u30ad\u30fc\u9805\u76ee", "\u8a2d\u5b9a\u5024", "\u6f14\u7b97\u5b50"
                }
        ) {
            Class[] types = new Class [] {
                String.class, String.class, Boolean.class, Object.class, String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, true, true
            };
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        }
        );
        // With no fixed preferred size, the table sizes itself from its rows inside the scroll
        // pane.
        updateTable.setPreferredSize(null);
        updateTable.getColumnModel().getColumn(4).setCellEditor(
        new DefaultCellEditor(
                new JComboBox(
                        new Object[] {
                                "+", "-", "="
                        }
                )
        ));
        jScrollPane4.setViewportView(updateTable);

        jPanel61.add(jScrollPane4, BorderLayout.CENTER);

        jPanel10.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel6.setText("\u30c6\u30fc\u30d6\u30eb\u540d");
        jPanel10.add(jLabel6);

        tableNameField.setColumns(24);
        jPanel10.add(tableNameField);

        tableReferButton.setText("\u53c2\u7167");
        tableReferButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tableReferButtonActionPerformed(evt);
            }
        });

        jPanel10.add(tableReferButton);

        jPanel61.add(jPanel10, BorderLayout.NORTH);

        jTabbedPane2.addTab("\u66f4\u65b0\u8a2d\u5b9a", jPanel61);

        split2.setRightComponent(jTabbedPane2);

        getContentPane().add(split2, BorderLayout.CENTER);

        jMenu1.setMnemonic('F');
        jMenu1.setText("\u30d5\u30a1\u30a4\u30eb(F)");
        newMenu.setMnemonic('N');
        newMenu.setText("\u65b0\u898f(N)");
        jMenu1.add(newMenu);

        openMenu.setMnemonic('O');
        openMenu.setText("\u958b\u304f(O)");
        openMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openMenuActionPerformed(evt);
            }
        });

        jMenu1.add(openMenu);

        jMenu1.add(jSeparator1);

        saveMenu.setMnemonic('S');
        saveMenu.setText("\u4fdd\u5b58(S)");
        saveMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveMenuActionPerformed(evt);
            }
        });

        jMenu1.add(saveMenu);

        saveAsMenu.setMnemonic('A');
        saveAsMenu.setText("\u540d\u524d\u3092\u4ed8\u3051\u3066\u4fdd\u5b58(A)");
        saveAsMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveAsMenuActionPerformed(evt);
            }
        });

        jMenu1.add(saveAsMenu);

        jMenu1.add(jSeparator2);

        quitMenu.setMnemonic('X');
        quitMenu.setText("\u7d42\u4e86(X)");
        quitMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                quitMenuActionPerformed(evt);
            }
        });

        jMenu1.add(quitMenu);

        jMenuBar1.add(jMenu1);

        jMenu2.setMnemonic('R');
        jMenu2.setText("\u30ea\u30bd\u30fc\u30b9(R)");
        txMenu.setMnemonic('T');
        txMenu.setText("\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3(T)");
        txMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txMenuActionPerformed(evt);
            }
        });

        jMenu2.add(txMenu);

        sInfoMenu.setMnemonic('S');
        sInfoMenu.setText("\u5e97\u8217\u60c5\u5831(S)");
        sInfoMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sInfoMenuActionPerformed(evt);
            }
        });

        jMenu2.add(sInfoMenu);

        variableMenu.setMnemonic('O');
        variableMenu.setText("\u305d\u306e\u4ed6(O)");
        variableMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                variableMenuActionPerformed(evt);
            }
        });

        jMenu2.add(variableMenu);

        jMenuBar1.add(jMenu2);

        jMenu3.setMnemonic('B');
        jMenu3.setText("\u69cb\u7bc9(B)");
        jMenuItem1.setMnemonic('C');
        jMenuItem1.setText("\u30b3\u30f3\u30d1\u30a4\u30eb(C)");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });

        jMenu3.add(jMenuItem1);

        jMenuBar1.add(jMenu3);

        setJMenuBar(jMenuBar1);

        pack();
    }//GEN-END:initComponents

    /**
     * Opens a TableChooser. Its commit callback refills the update table and sets the name field
     * only after initTable succeeds, so on an SQLException the old rows are cleared or kept but
     * the name field stays unchanged.
     */
    private void tableReferButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tableReferButtonActionPerformed
    	TableChooser td=new TableChooser(this,true);
        td.setLocationRelativeTo(TotalBuilder.this);
    	td.addTableChoseEventListener(new TableChooser.TableChoseEventListener() {
    		public void commit(Connection conn,String tableName) {
    			try {
					initTable(conn,tableName);
					tableNameField.setText(tableName);
    			}
    			catch(SQLException e) {
    				JOptionPane.showMessageDialog(TotalBuilder.this,e.getMessage(),"Total Builder",JOptionPane.ERROR_MESSAGE);
    			}
    		}
    	});
        td.show();
    }//GEN-LAST:event_tableReferButtonActionPerformed
    
    /**
     * Builds the update rows from JDBC metadata for the schema ENTSVR. The primary key column
     * names (getPrimaryKeys column 4) are collected first, then each column from getColumns (4
     * name, 5 SQL type, 6 type name, 7 size) becomes a row. For example, a key column CODE of type
     * CHAR and size 8 gives {"CODE", "CHAR(8)", TRUE, null, "+"}.
     */
    private void initTable(Connection con,String tableName) throws SQLException {
        DatabaseMetaData dmd=con.getMetaData();
        ResultSet rs=null;
        ArrayList ar=new ArrayList();
        try {
            rs=dmd.getPrimaryKeys(null,"ENTSVR",tableName);
            while(rs.next()) {
                ar.add(rs.getString(4));
            }
        }
        finally {
            // The key result set is closed before the column query opens another one on the same
            // metadata.
            if (rs!=null) rs.close();
        }
        DefaultTableModel tm=(DefaultTableModel) updateTable.getModel();
        // Clears rows from any earlier table before refilling.
        tm.setRowCount(0);
        rs=dmd.getColumns(null,"ENTSVR",tableName,null);
        while(rs.next()) {
            String cname=rs.getString(4);
            boolean key=ar.contains(cname);
            short stype=rs.getShort(5);
            String type=rs.getString(6);
            int width=rs.getInt(7);
            type=type+"("+width+")";
            TableUtil.convert(stype,width);
            tm.addRow(new Object[] {cname,type,Boolean.valueOf(key),null,"+"});
        }
        rs.close();
        // Repaints the table after its rows change.
        updateTable.updateUI();
    }
    /**
     * Shows the variable picker with an empty condition table; the type, name and initial value
     * fields keep what was entered last time.
     */
    private void variableMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_variableMenuActionPerformed
        DefaultTableModel tm=(DefaultTableModel) varTable.getModel();
        tm.setRowCount(0);
        
        variablePicker.setVisible(true);
    }//GEN-LAST:event_variableMenuActionPerformed

    private void varPickerRemoveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_varPickerRemoveActionPerformed
        removeTableRow(varTable);
    }//GEN-LAST:event_varPickerRemoveActionPerformed

    private void varPickerAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_varPickerAddActionPerformed
    	// New rows start with "==" as the comparison and "=" as the operator; the other columns
    	// are empty.
    	addTableRow(varTable, new Object[] {"","","==","","","=",""});
    }//GEN-LAST:event_varPickerAddActionPerformed

    /**
     * Turns the picker into one VariableGenerator. A row with a non-empty junction in column 4
     * opens a chain: it becomes the parent of the next row and carries no operator or value. A row
     * with an empty junction carries operator and value from columns 5 and 6 and closes the chain.
     * For rows A (junction set), B (none), C (none): A goes to v, B goes into A, C goes to v.
     */
    private void variablePickerOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_variablePickerOKActionPerformed
        variablePicker.setVisible(false);
        VariableGenerator v=new VariableGenerator(model,(String)typeSelector.getSelectedItem(),varName.getText(),varInitValue.getText());
        DefaultTableModel tm=(DefaultTableModel) varTable.getModel();
        VariableGenerator.Condition cond=null;
        for(int i=0,n=tm.getRowCount();i<n;i++) {
            String jc=(String) tm.getValueAt(i,4);
            boolean conj=(jc!=null&&jc.length()!=0);
            VariableGenerator.Condition c;
            if (conj) {
                c=v.createCondition(
                        (String) tm.getValueAt(i,0),tm.getValueAt(i,1),(String)tm.getValueAt(i,2),tm.getValueAt(i,3));
            }
            else {
                c=v.createCondition(
                        (String) tm.getValueAt(i,0),tm.getValueAt(i,1),(String)tm.getValueAt(i,2),tm.getValueAt(i,3),
                        (String)tm.getValueAt(i,5), tm.getValueAt(i,6));
            }
            // A row joins the open chain if there is one, otherwise the generator itself.
            if (cond!=null) {
                cond.add(c);
            }
            else {
                v.add(c);
            }
            if (conj) {
                cond=c;
            }
            else {
                cond=null;
            }
        }
        // The new variable becomes a leaf of the variable tree so it can be dragged like the fixed
        // entries.
        DefaultTreeModel trm=(DefaultTreeModel) varTree.getModel();
        DefaultMutableTreeNode root=(DefaultMutableTreeNode) trm.getRoot();
        DefaultMutableTreeNode nx=new DefaultMutableTreeNode(v.getValue(),false);
        root.add(nx);
        varTree.updateUI();
    }//GEN-LAST:event_variablePickerOKActionPerformed

    private void variablePickerCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_variablePickerCancelActionPerformed
        variablePicker.setVisible(false);
    }//GEN-LAST:event_variablePickerCancelActionPerformed
    
    /**
     * Picks a project file and restores it. The filter shows folders and names ending in .xml or
     * .project, in any case: "a.PROJECT" is listed, and "README", having no dot, is not.
     */
    private void openMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openMenuActionPerformed
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("プロジェクトを開く");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory())
                    return true;
                int n=f.getName().lastIndexOf('.');
                if (n<0)
                	return false;
                String ext=f.getName().substring(n).toLowerCase();
                return (ext.equals(".xml")||ext.equals(".project"));
            }
            public String getDescription() {
            	return "RealGate Project File";
            }            
        });
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            projectFile=chooser.getSelectedFile();
            restoreProject();
        }
}//GEN-LAST:event_openMenuActionPerformed
    
    /**
     * With no project file yet, Save behaves like Save As.
     */
    private void saveMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveMenuActionPerformed
        if (projectFile==null) {
            saveAsProject();
        }
        else {
            saveProject();
        }
    }//GEN-LAST:event_saveMenuActionPerformed
    
    private void saveAsMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveAsMenuActionPerformed
        saveAsProject();
    }//GEN-LAST:event_saveAsMenuActionPerformed
    
    private void itemExtRemoveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_itemExtRemoveActionPerformed
        removeTableRow(itemTable);
    }//GEN-LAST:event_itemExtRemoveActionPerformed
    
    private void txSkipRemoveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txSkipRemoveActionPerformed
        removeTableRow(txTable);
    }//GEN-LAST:event_txSkipRemoveActionPerformed
    
    /**
     * Removes the selected row, or the last row when none is selected; for example, with three
     * rows and no selection it removes index 2. An empty table is left as it is.
     */
    private void removeTableRow(JTable table) {
        DefaultTableModel model=(DefaultTableModel)table.getModel();
        int n=table.getSelectedRow();
        if (n<0) {
            n=model.getRowCount()-1;
        }
        if (n>=0) {
            model.removeRow(n);
            table.updateUI();
        }
    }
    
    
    private void itemExtAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_itemExtAddActionPerformed
        addTableRow(itemTable, new Object[] {"int","","==","",""});
    }//GEN-LAST:event_itemExtAddActionPerformed
    
    private void txSkipAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txSkipAddActionPerformed
        addTableRow(txTable, new Object[] {"int","","==","",""});
    }//GEN-LAST:event_txSkipAddActionPerformed
    
    /**
     * Appends the row and repaints; it is shared by the add buttons of all three condition tables.
     */
    private void addTableRow(JTable table,Object[] rowData) {
        DefaultTableModel model=(DefaultTableModel)table.getModel();
        model.addRow(rowData);
        table.updateUI();
    }
    
    /**
     * Writes the generated class to a fixed path. The execute method gets a cache setup guard and
     * the transaction skip code, and model.output writes the rest of the class body before the
     * closing brace. Imports gathered in packages follow the platform import.
     */
    private void jMenuItem1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        // Ends an open cell edit so a half-typed value reaches the table model before the
        // generator reads it.
        if (txTable.isEditing()) txTable.getCellEditor().stopCellEditing();
        File file=new File("/var/tmp/Total.java");
        PrintWriter pr=null;
        try {
            // Creating the FileWriter is where an IOException surfaces when the file cannot be
            // opened; the writer is closed in the finally block either way.
            pr=new IndentPrintWriter(new FileWriter(file));
            pr.println("package ncr.realgate.appl;");
            pr.println("import ncr.realgate.platform.*;");
            Iterator it=packages.iterator();
            while(it.hasNext()) {
                pr.print("import ");
                pr.print((String)it.next());
                pr.println(";");
            }
            pr.println("import java.sql.*;");
            pr.println("public class Total implements ncr.realgate.platform.RetailApplication {");
            pr.println("public void initialize(AppContext env) throws DbException {");
            pr.println("}");
            pr.println("public boolean execute(AppContext env, TransactionBase tx)");
            pr.println("throws DbException, TxException {");
            pr.println("Cache cache = new Cache();");
            pr.println("if (!cache.setup(env, (ncr.realgate.platform.tx.DCTransaction)tx)) {");
            pr.println("return true;");
            pr.println("}");
            pr.println("// check transaction skip");
            // The skip conditions are read from the transaction table, with the Model resolving
            // the values they name.
            SkipGenerator.generateTransaction(pr,(DefaultTableModel)txTable.getModel(),model);
            pr.println("// check Item skip");
            pr.println("return true;");
            pr.println("}");
            model.output(pr);
            pr.println("}");
        }
        catch(java.io.IOException e) {
            JOptionPane.showMessageDialog(this,e.getMessage(),"Total Builder",JOptionPane.ERROR_MESSAGE);
            return;
        }
        finally {
            if (pr!=null) pr.close();
        }
}//GEN-LAST:event_jMenuItem1ActionPerformed

    private void dcPickerCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dcPickerCancelActionPerformed
        dcAccessorPicker.setVisible(false);
    }//GEN-LAST:event_dcPickerCancelActionPerformed

    /**
     * Builds the transaction tree from the picker. The root is named after the picker's title,
     * which initDcPicker set to the file name. Each checked accessor becomes a branch holding one
     * leaf per Target it yields, and unchecked accessors are left out.
     */
    private void dcPickerOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dcPickerOkActionPerformed
        dcAccessorPicker.setVisible(false);
        DefaultTableModel tm=(DefaultTableModel) dcPickerTable.getModel();
        DefaultMutableTreeNode root=new DefaultMutableTreeNode(dcAccessorPicker.getTitle());
        for(int i=0,n=tm.getRowCount();i<n;i++) {
            // The column holds Boolean objects, all false when initDcPicker fills it, so the cast
            // and unboxing hold for those rows.
            if (((Boolean)tm.getValueAt(i,2)).booleanValue()) {
                DCObject.Accessor a=(DCObject.Accessor)tm.getValueAt(i,0);
                DefaultMutableTreeNode nd=new DefaultMutableTreeNode(a,true);
                for(Iterator j=a.iterator();j.hasNext();) {
                    DCObject.Target t=(DCObject.Target)j.next();
                    DefaultMutableTreeNode nx=new DefaultMutableTreeNode(t,false);
                    nd.add(nx);
                }
                root.add(nd);
            }
        }
        // Replacing the model drops any tree built earlier; the renderer adds target tooltips, and
        // the first tab is brought to the front.
        txTree.setModel(new DefaultTreeModel(root));
		txTree.setCellRenderer(new DCCellRenderer());
        txScrollPane.updateUI();
        resourcePane.setSelectedIndex(0);
    }//GEN-LAST:event_dcPickerOkActionPerformed

    private void sInfoPickerCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_sInfoPickerCancelActionPerformed
        sInfoKeyPicker.setVisible(false);
    }//GEN-LAST:event_sInfoPickerCancelActionPerformed

    /**
     * Accepts the key values only when every row has one, then turns each into a Model.Value. A
     * Target is converted with the row's type, a Model.Value is kept, and a String (what typing
     * into an Object column yields) is parsed with the row's type. It then registers the store
     * info in the Model, sets its error rules, and opens a tab whose leaves are its properties.
     */
    private void sInfoPickerOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_sInfoPickerOkActionPerformed
        DefaultTableModel tm=(DefaultTableModel)keySetTable.getModel();
        for(int i=0,n=tm.getRowCount();i<n;i++) {
            // Stops at the first empty value and leaves the picker open so it can be completed.
            if (tm.getValueAt(i,2)==null) {
                JOptionPane.showMessageDialog(this,"すべてのキーを設定してください。","Total Builder",JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // The picker is hidden from here on, even when a later step returns early.
        sInfoKeyPicker.setVisible(false);
        Model.Value[] keys=new Model.Value[tm.getRowCount()];
        for(int i=0,n=tm.getRowCount();i<n;i++) {
            Object o=tm.getValueAt(i,2);
            if (o instanceof DCObject.Target) {
                DCObject.Target t=(DCObject.Target)o;
                keys[i]=model.getDCValue((String)tm.getValueAt(i,1),t);
            }
            else if (o instanceof Model.Value) {
                keys[i]=(Model.Value)o;
            }
            else if (o instanceof String) {
                keys[i]=model.getValue((String)tm.getValueAt(i,1),(String)o);
            }
        }

        // Property lookup may fail with ClassNotFoundException; in that case nothing is added to
        // the Model.
        SInfoUtil.PropertyInfo[] pis=null;
        try {
            pis=selectedInfo.getProperties();
        } catch (ClassNotFoundException e) {
            JOptionPane.showMessageDialog(this,e.getMessage(),"Total Builder",JOptionPane.ERROR_MESSAGE);
            return;
        }
        Model.Value val=model.getSInfo(selectedInfo, keys);
        // The combo indexes, not their labels, are passed, so their order must match what
        // SkipGenerator expects.
        SkipGenerator.setSInfoRule((Model.SInfo) val,
            keyErrorCombo.getSelectedIndex(), errorValueCombo.getSelectedIndex(), model);
        JTree tree=new JTree();
        tree.setDragEnabled(true);
        tree.setPreferredSize(new Dimension(200, 80));
        // Leaves of this tree drag as strings through SInfoTransferHandler, like the variable
        // tree.
        tree.setTransferHandler(
            new SInfoTransferHandler(tree, tree.getTransferHandler()));
        ToolTipManager.sharedInstance().registerComponent(tree);
        JScrollPane pane=new JScrollPane();
        pane.setViewportView(tree);
        // Two imports per store info, the class name plus "Table" and plus "Item"; for package
        // "a.b" and name "Foo" they are "a.b.FooTable" and "a.b.FooItem".
        String imp=selectedInfo.getPackageName()+"."+selectedInfo.getName();
        packages.add(imp+"Table");
        packages.add(imp+"Item");
        DefaultMutableTreeNode root=new DefaultMutableTreeNode(selectedInfo.getName());
        for(int i=0;i<pis.length;i++) {
            // Each property leaf is a value taken from the Model, built without children.
            DefaultMutableTreeNode nx=new DefaultMutableTreeNode(
                model.getSInfoValue(selectedInfo.getItemName(),pis[i].getName()),false);
            root.add(nx);
        }
        // With asksAllowsChildren true the tree shows the property nodes as leaves, because they
        // were built without children.
        tree.setModel(new DefaultTreeModel(root,true));
        resourcePane.addTab(selectedInfo.getName(),pane);
    }

    /**
     * Asks for a store info and prepares the key picker from the parameter types of its first
     * finder. For a finder taking (int, long) the rows become {1, "int", null} and {2, "long",
     * null}, leaving the values to be filled. With no finders a message is shown instead.
     */
    private void sInfoMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_sInfoMenuActionPerformed
        selectedInfo = null;
        SInfoChooser sc = new SInfoChooser(this, true);
        sc.setLocationRelativeTo(this);
        sc.addSInfoChoseEventListener(new SInfoChooser.SInfoChoseEventListener() {
            public void commit(SInfoUtil.InfoPair info) {
                selectedInfo = info;
            }
        });
        // selectedInfo is read right after show returns, so this relies on the chooser blocking
        // until a choice is made or cancelled.
        sc.show();
        Method[] ms;
        if (selectedInfo!=null) {
            try {
                ms=selectedInfo.getFinders();
            } catch (ClassNotFoundException e) {
                JOptionPane.showMessageDialog(this,e.getMessage(),"Total Builder",JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (ms.length!=0) {
                DefaultTableModel tm=(DefaultTableModel)keySetTable.getModel();
                tm.setRowCount(0);
                // Only the first finder's parameters define the keys.
                Class[] params=ms[0].getParameterTypes();
                tm.setRowCount(params.length);
                for(int i=0,n=params.length;i<n;i++) {
                    tm.setValueAt(new Integer(i+1),i,0);
                    tm.setValueAt(params[i].getName(),i,1);
                }
                sInfoKeyPicker.setVisible(true);
                sInfoKeyPicker.setTitle(selectedInfo.getName());
            } else {
                JOptionPane.showMessageDialog(this,
                    "ツールをサポートしていない店舗情報オブジェクトです。",
                    "Total Builder",JOptionPane.INFORMATION_MESSAGE);
            }
        }
}//GEN-LAST:event_sInfoMenuActionPerformed

	/**
	 * Chooses a transaction XML file, listing folders and .xml names in any case, then fills the
	 * accessor picker from it.
	 */
	private void txMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_txMenuActionPerformed
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("ファイルを開く");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				int n = f.getName().lastIndexOf('.');
				if (n < 0) {
					return false;
				}
				String ext = f.getName().substring(n).toLowerCase();
				return (ext.equals(".xml"));
			}

			public String getDescription() {
				return "Extensible Markup Lanugage";
			}
		});
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			dcFile = chooser.getSelectedFile();
			// The picker is shown before it is filled; initDcPicker hides it again when the file
			// cannot be parsed.
			dcAccessorPicker.setVisible(true);
			initDcPicker(dcFile);
		}
	}//GEN-LAST:event_txMenuActionPerformed
    
    /**
     * Lists every accessor from the file, marks each with one label for HeaderInfo accessors and
     * another for all others, and starts every check box unchecked. The picker title becomes the
     * file name, which later names the tree root.
     */
    private void initDcPicker(File file) {
    	List list=initDCObject(file);
    	if (list==null) {
    		dcAccessorPicker.setVisible(false);
    		return;
    	}
        DefaultTableModel tm=(DefaultTableModel) dcPickerTable.getModel();
        // Rows from a previously chosen file are cleared first.
        tm.setRowCount(0);
        for(Iterator i=list.iterator();i.hasNext();) {
            DCObject.Accessor a= (DCObject.Accessor)i.next();
            tm.addRow(new Object[] {a,(a instanceof DCObject.HeaderInfo)?"ヘッダ":"アイテム",Boolean.valueOf(false)});
        }
        dcAccessorPicker.setTitle(file.getName());
        dcAccessorPicker.setVisible(true);
    }
    
    /**
     * Parses the transaction file with DCObject and hands the accessor list to the Model, so the
     * picker, the tree and the Model all see the same objects. On IOException or SAXException it
     * shows the message and returns null without touching the Model.
     */
    private List initDCObject(File file) {
        DCObject dc=new DCObject();
        List list=null;
        try {
            list=dc.create(file);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,e.getMessage(),"Total Builder",JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (SAXException e) {
            JOptionPane.showMessageDialog(this,e.getMessage(),"Total Builder",JOptionPane.ERROR_MESSAGE);
            return null;
        }
        model.setDC(list);
        return list;
    }
    
    /**
     * Saves the window settings, then exits without asking about the open project.
     */
    private void quitMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_quitMenuActionPerformed
        saveSetting();
        System.exit(0);
    }//GEN-LAST:event_quitMenuActionPerformed
    
    /**
     * Reached from windowClosing; it saves the settings before the process ends.
     */
    private void exitForm(WindowEvent evt) {//GEN-FIRST:event_exitForm
        saveSetting();
        System.exit(0);
    }//GEN-LAST:event_exitForm
    
    /**
     * Picks where to save, suggesting total.project in the chooser's current folder, with the same
     * filter as Open; the chosen file becomes projectFile before saveProject runs.
     */
    private void saveAsProject() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("名前を付けて保存");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setSelectedFile(new File("total.project"));
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory())
                    return true;
                int n=f.getName().lastIndexOf('.');
                if (n<0)
                    return false;
                String ext=f.getName().substring(n).toLowerCase();
                return (ext.equals(".xml")||ext.equals(".project"));
            }
            public String getDescription() {
                return "RealGate Project File";
            }
        });
        int returnVal = chooser.showSaveDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            projectFile=chooser.getSelectedFile();
            saveProject();
        }
    }
    
    /**
     * Writes two files. First comes the ".model" file: an XML declaration, then whatever
     * model.save prints. Then comes the project file: the transaction path, the accessor count
     * and, for each accessor, its target count followed by its targets. For two accessors with 3
     * and 1 targets the stream is path, 2, 3, t, t, t, 1, t. restoreProject reads this exact
     * order.
     */
    private void saveProject() {
        PrintWriter pr=null;
        try {
            // The Model file sits beside the project file and is written even when the steps below
            // stop.
            pr=new PrintWriter(new BufferedWriter(new FileWriter(projectFile.getPath()+".model")));
            pr.println("<?xml version=\"1.0\" encoding=\"shift_JIS\"?>");
            model.save(pr);
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(this,e.getMessage(),"Total Builder",JOptionPane.ERROR_MESSAGE);
        }
        finally {
            if (pr!=null) pr.close();
        }
        // Without a transaction file there is no tree to save, so only the Model file exists
        // afterwards.
        if (dcFile==null) {
            JOptionPane.showMessageDialog(this,"トランザクションファイルが選択されていません。","Total Builder",JOptionPane.ERROR_MESSAGE);
            return;
        }
        XMLEncoder enc = null;
        boolean success=false;
        try {
            enc = new XMLEncoder(
                new BufferedOutputStream(new FileOutputStream(projectFile)));
            // The path is stored as given, so a project reopened elsewhere still points to the
            // original location.
            enc.writeObject(dcFile.getPath());
            DefaultTreeModel trm=(DefaultTreeModel) txTree.getModel();
            DefaultMutableTreeNode root=(DefaultMutableTreeNode) trm.getRoot();
            // Counts are written as Integer objects so the reader can cast them back.
            enc.writeObject(new Integer(root.getChildCount()));
            for(Enumeration e=root.children();e.hasMoreElements();) {
                DefaultMutableTreeNode n=(DefaultMutableTreeNode)e.nextElement();
                enc.writeObject(new Integer(n.getChildCount()));
                for(Enumeration e1=n.children();e1.hasMoreElements();) {
                    DefaultMutableTreeNode l=(DefaultMutableTreeNode)e1.nextElement();
                    // The leaf's Target is encoded with its properties; the allowed property list
                    // in restoreProject has to cover them.
                    enc.writeObject(l.getUserObject());
                }
            }
            success=true;
            // Cleared only when the whole tree was written.
            dirty=false;
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(this,e.getMessage(),"Total Builder",JOptionPane.ERROR_MESSAGE);
        }
        finally {
            try {
                enc.close();
            }
            catch(Exception e) {
            }
            if (!success) {
                // A failed write removes the project file so no partial stream is left to reopen.
                projectFile.delete();
            }
        }
    }
    
    /**
     * Restores in three steps, each of which stops the restore on error: the Model from the
     * ".model" file, a SAX pass over the project file, and then the decoding. Decoding re-parses
     * the transaction file, which also resets the Model's accessor list, and rebuilds the tree.
     */
    private void restoreProject() {
        try {
            model.restore(new File(projectFile.getPath()+".model"));
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this,e.getMessage(),"TotalBuilder Builder",JOptionPane.ERROR_MESSAGE);
            return;
        } catch (SAXException e) {
            JOptionPane.showMessageDialog(this,e.getMessage(),"TotalBuilder Builder",JOptionPane.ERROR_MESSAGE);
            return;
        } 
        try {
            // XMLDecoder makes any class that the file names and calls any method, so the file is
            // first checked to hold only what saveProject writes.
            SAXParserFactory.newInstance().newSAXParser().parse(projectFile, new DefaultHandler() {
                public void startElement(String uri, String localName, String qName, Attributes attrs)
                        throws SAXException {
                    // Checked on every start tag; for example, <void property="name"> passes,
                    // while any element carrying a method attribute, such as <void method="add">,
                    // fails.
                    String c=attrs.getValue("class"), p=attrs.getValue("property");
                    if (!PROJECT_ELEMENTS.contains(qName) || attrs.getValue("method")!=null
                        || (c!=null && !PROJECT_CLASSES.contains(c))
                        || (p!=null && !PROJECT_PROPERTIES.contains(p)))
                        throw new SAXException(projectFile.getName()+": <"+qName+"> is not of a project file");
                }
            });
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,e.getMessage(),"TotalBuilder Builder",JOptionPane.ERROR_MESSAGE);
            return;
        }
        XMLDecoder dec=null;
        try {
            dec=new XMLDecoder(new BufferedInputStream(new FileInputStream(projectFile)));
            // The first object written is the transaction path, and the rest depends on it.
            dcFile=new File((String)dec.readObject());
            // The list it returns is not used here; if parsing fails a message is shown, but the
            // tree is still rebuilt from the saved targets.
            initDCObject(dcFile);
            // The transaction tree as saveProject wrote it: for each accessor its target count and
            // targets, each target linked to its accessor.
            DefaultMutableTreeNode root=new DefaultMutableTreeNode(dcFile.getName());
            // The loops count down from the stored counts, matching the nesting saveProject wrote.
            for(int i=((Integer)dec.readObject()).intValue();i>0;i--) {
                DefaultMutableTreeNode nd=null;
                for(int j=((Integer)dec.readObject()).intValue();j>0;j--) {
                    DCObject.Target t=(DCObject.Target)dec.readObject();
                    if (nd==null) {
                        // The branch node is made from the first target's accessor, so an accessor
                        // saved with zero targets gets no node after restore.
                        nd=new DefaultMutableTreeNode(t.getAccessor(),true);
                        root.add(nd);
                    }
                    nd.add(new DefaultMutableTreeNode(t,false));
                }
            }
            txTree.setModel(new DefaultTreeModel(root));
            // Same renderer as a freshly picked tree, so the tooltips keep working.
            txTree.setCellRenderer(new DCCellRenderer());
            dirty=false;
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(this,e.getMessage(),"TotalBuilder Builder",JOptionPane.ERROR_MESSAGE);
        }
        finally {
            try {
                dec.close();
            }
            catch(Exception e) {
            }
        }
    }
    
    /**
     * Keeps the base settings and adds both divider positions under the keys the constructor
     * restores.
     */
    protected void saveSetting() {
        super.saveSetting();
        saveSplit("split1",split1);
        saveSplit("split2",split2);
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        new TotalBuilder().show();
    }
    
    /**
     * Fills the variable tree with fixed entries: three header values and two default variables.
     * The default variables' initializers are Java expressions copied into the generated code.
     * User variables are appended to the same root later.
     */
    private void initVarTree() {
        DefaultMutableTreeNode root=new DefaultMutableTreeNode("その他");
        DefaultMutableTreeNode nx=new DefaultMutableTreeNode(model.getHeaderValue("long","CorporateID"), false);
        root.add(nx);
        nx=new DefaultMutableTreeNode(model.getHeaderValue("int", "TQ"), false);
        root.add(nx);
        nx=new DefaultMutableTreeNode(model.getHeaderValue("int","GQ"),false);
        root.add(nx);
        nx=new DefaultMutableTreeNode(model.getDefaultVariable("long", "buzDateTime", "env.getStoreInfo().getToday(dc.getCorporateID()).getTimeInMillis()"), false);
        root.add(nx);
        nx=new DefaultMutableTreeNode(model.getDefaultVariable("java.util.Calendar", "buzDate", "env.getStoreInfo().getToday(dc.getCorporateID())"), false);
        root.add(nx);
        varTree.setModel(new DefaultTreeModel(root,true));
        // Leaves drag as the string form of their Model.Value; the drop handlers call
        // model.getValue on that string, so the round trip relies on the Model resolving it back
        // to the same value.
        varTree.setTransferHandler(
            new SInfoTransferHandler(varTree, varTree.getTransferHandler()));
    }

	/**
	 * Renders tree nodes as usual and gives Target leaves their description as a tooltip.
	 */
	private class DCCellRenderer extends DefaultTreeCellRenderer {
		public DCCellRenderer() {
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
					row, hasFocus);
			// The renderer is one component reused for every row, so the tooltip is reset to null
			// for other nodes rather than keeping the previous row's tip.
			String tips = null;
			if (leaf) {
				DCObject.Target t = getTarget(value);
				if (t != null) {
					tips = t.getDescription();
				}
			}
			setToolTipText(tips);
			return this;
		}

		/**
		 * Assumes the tree's nodes are DefaultMutableTreeNode, which holds for every model this
		 * class builds.
		 */
		DCObject.Target getTarget(Object value) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object o = node.getUserObject();
			if (o instanceof DCObject.Target) {
				return (DCObject.Target) o;
			}
			return null;
		}
	}

    /**
     * Drop handler for the condition tables. It writes into the selected cell, not the cell under
     * the pointer, and only when columns 1, 3 or 6 are selected. A Target is stored as is, and
     * dropping it on column 1 sets the type column to "int". A string is resolved through the
     * Model, and both the value and its type (column 0) are written.
     */
    private class TableTransferHandler extends TransferHandler {
    	JTable table;
    	TableTransferHandler(JTable tbl) {
    		table=tbl;
    	}
        public boolean importData(JComponent comp, Transferable t) {
            if (comp.equals(table)) {
                DefaultTableModel tm = (DefaultTableModel)table.getModel();
                keySetTable.getDropTarget();
                DataFlavor[] ds = t.getTransferDataFlavors();
                int row = table.getSelectedRow();
                int col = table.getSelectedColumn();
                // Other columns accept the drop but change nothing; column 6 exists only in the
                // variable table.
                if (col == 1 || col == 3 || col == 6) {
	                for(int i = 0; i < ds.length; i++) {
	                    try {
	                        Object o = t.getTransferData(ds[i]);
	                        if (o instanceof DCObject.Target) {
	                            tm.setValueAt(o, row, col);
	                            if (col == 1) {
	                            	tm.setValueAt("int",row,0);
	                        	}
	                            return true;
	                        }
	                        if (o instanceof String) {
                                Model.Value v=model.getValue((String)o);
	                            // The assertion is checked only with assertions enabled; otherwise
	                            // a null value makes getType throw, and the catch below prints it.
	                            assert v != null: "illegal Drop";
                               	tm.setValueAt(v.getType(), row, 0);
    	                        tm.setValueAt(v, row, col);
	                        }
	                    }
	                    catch(Exception e) {
	                        e.printStackTrace();
	                    }
	                }
                }
            }
            // Reports success whether or not a value was stored.
            return true;
        }
        /**
         * Accepts any flavor, as long as the target is this handler's own table.
         */
        public boolean canImport(JComponent comp,DataFlavor[] transferFlavors) {
            if (comp.equals(table)) {
                return true;
            }
            return false;
        }
    }
    /**
     * Drag source for value trees: a leaf's Model.Value is offered as its string form. The handler
     * it was given is passed to TransferHandlerFilter.
     */
    private class SInfoTransferHandler extends TransferHandlerFilter {
        private JTree tree;
        private SInfoTransferHandler(JTree initTree, TransferHandler initHandler) {
            super(initHandler);
            tree = initTree;
        }
        protected Transferable createTransferable(JComponent c) {
            TreePath tp = tree.getSelectionPath();
            DefaultMutableTreeNode tn = (DefaultMutableTreeNode)tp.getLastPathComponent();
            // Leaves are cast to Model.Value, so every leaf of a tree using this handler must hold
            // one; a branch yields null, and no drag starts.
            if (tn.isLeaf()) {
                final Model.Value v = (Model.Value)tn.getUserObject();
                return new Transferable() {
                    // Any flavor returns the same string.
                    public Object getTransferData(DataFlavor flavor) {
                        return v.toString();
                    }

                    public DataFlavor[] getTransferDataFlavors() {
                        // The MIME type names this tool's own kind of data, and the value's string
                        // is the name shown for it.
                        DataFlavor[] fvs={
                            new DataFlavor("application/x-realgate-model-object",v.toString())};
                        return fvs;
                    }

                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return true;
                    }
                };
            }
            return null;
        }
    }

}
