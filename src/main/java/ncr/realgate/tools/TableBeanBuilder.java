/*
 * Reads a database table's columns and primary keys through JDBC metadata into an editable Swing
 * grid, then writes Java source for a bean class with a field, setter and getter per column plus
 * find, update and remove methods built on PreparedStatement. The grid's model holds the shared
 * state. It has five columns: column name, SQL type with width, key flag, property name and Java
 * type name. initTable fills it, saveObjects and restoreObjects write and read it with XMLEncoder
 * and XMLDecoder as one flat object sequence, and the inner generators read it row by row.
 * generate picks BeanGenerator, which keeps an updatable ResultSet between findForUpdateBy and
 * update, or OracleGenerator, whose hooks issue explicit INSERT and UPDATE statements instead. The
 * dirty flag tracks unsaved project changes across edits, loads and saves.
 */
package ncr.realgate.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TableBeanBuilder extends FrameBase {

  /**
   * Java type name that switches the generated code for a row from a plain field to a long
   * millisecond field plus a Calendar; it is compared with equals against column 4 of each grid
   * row.
   */
  static final String DATE_TYPE = "java.sql.Date";

  // プロジェクトファイルに現れる要素
  private static final Set<String> PROJECT_ELEMENTS = new HashSet<String>(Arrays.asList(
    "java", "null", "string", "char", "boolean", "byte", "short", "int", "long", "float", "double"));

  /**
   * Set by initTable and by accepted Javadoc edits, and cleared only by a completed saveObjects or
   * restoreObjects; checkDirty reads it before the Exit menu quits.
   */
  private boolean dirty;
  /**
   * Null until Open or Save As picks a file; the Save menu uses null to decide between prompting
   * for a name and overwriting this file.
   */
  private File currentProject;
  /**
   * targetTableName is pasted into every generated SQL string and Javadoc line; document is free
   * text for the class Javadoc, and null selects a default sentence.
   */
  private String targetTableName, document;
  /**
   * Chooses OracleGenerator in generate. It is set from the connection's class name when a table
   * is chosen and is stored as the last object of the project file.
   */
  private boolean oracle;
  /**
   * Its DefaultTableModel is the state that saving, restoring and all generators read by column
   * index.
   */
  private JTable table;
  private JMenuItem newMenuItem;
  private JSeparator jSeparator2;
  private JMenuItem envSettingMenu;
  private JSeparator jSeparator4;
  private JScrollPane jScrollPane1;
  private JLabel jLabel1;
  private JMenuItem jMenuItem2;
  private JMenu jMenu2;
  private JPanel jPanel3;
  private JLabel jLabel2;
  private JButton viewSource;
  private JMenuItem saveAsMenu;
  private JPanel jPanel2;
  private JMenuItem openMenu;
  private JMenuItem jMenuItem1;
  private JMenu jMenu3;
  private JMenuItem exitMenu;
  private JTextField className;
  private JSeparator jSeparator1;
  private JPanel jPanel1;
  private JMenuItem saveMenu;
  private JTextField packageName;
  private JMenuItem compileMenu;
  private JMenu jMenu1;
  private JSeparator jSeparator3;
  private JMenuBar jMenuBar1;

  /**
   * Components are built first so that the inherited restoreTable call has a JTable to fill; the
   * table is restored only when restoreSetting returns true.
   */
  public TableBeanBuilder() {
    initComponents();
    setEnvironment();
    if (restoreSetting()) {
      restoreTable("table", table);
    }
  }

  /**
   * Creates the project and source directories named by SettingEnvDialog, including missing
   * parents, so the file choosers and writeSource have a place to start; the mkdirs result is
   * ignored, so a directory that already exists is fine.
   */
  private void setEnvironment() {
    File d = new File(SettingEnvDialog.getProjectDirectory());
    d.mkdirs();
    d = new File(SettingEnvDialog.getSourceDirectory());
    d.mkdirs();
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    jPanel1 = new JPanel();
    jLabel1 = new JLabel();
    className = new JTextField();
    jLabel2 = new JLabel();
    packageName = new JTextField();
    jPanel3 = new JPanel();
    jScrollPane1 = new JScrollPane();
    table = new JTable();
    jPanel2 = new JPanel();
    viewSource = new JButton();
    jMenuBar1 = new JMenuBar();
    jMenu1 = new JMenu();
    newMenuItem = new JMenuItem();
    jSeparator1 = new JSeparator();
    openMenu = new JMenuItem();
    jSeparator2 = new JSeparator();
    saveMenu = new JMenuItem();
    saveAsMenu = new JMenuItem();
    jSeparator3 = new JSeparator();
    exitMenu = new JMenuItem();
    jMenu3 = new JMenu();
    compileMenu = new JMenuItem();
    jMenuItem1 = new JMenuItem();
    jSeparator4 = new JSeparator();
    jMenuItem2 = new JMenuItem();
    jMenu2 = new JMenu();
    envSettingMenu = new JMenuItem();

    setTitle("Table Bean Builder");
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent evt) {
          exitForm(evt);
        }
      });

    jPanel1.setLayout(new GridBagLayout());

    jLabel1.setText("クラス名");
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.ipadx = 5;
    gridBagConstraints1.ipady = 5;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel1, gridBagConstraints1);

    className.setColumns(20);
    className.setToolTipText("クラス名を入力");
    // Default constraints leave gridx and gridy RELATIVE, which puts the class name field to the
    // right of the label just added in row 0.
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();

    jPanel1.add(className, gridBagConstraints6);

    jLabel2.setText("パッケージ名");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.ipadx = 5;
    gridBagConstraints1.ipady = 5;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    jPanel1.add(jLabel2, gridBagConstraints1);

    packageName.setColumns(20);
    packageName.setText("ncr.realgate.appl");
    packageName.setToolTipText("パッケージ名を設定");
    gridBagConstraints1 = new GridBagConstraints();
    // With gridx left RELATIVE, gridy 1 places the package field after its label in the second
    // row.
    gridBagConstraints1.gridy = 1;
    jPanel1.add(packageName, gridBagConstraints1);

    gridBagConstraints1 = new GridBagConstraints();
    // gridwidth 0 is GridBagConstraints.REMAINDER, so the empty jPanel3 ends its row; weightx 1.0
    // gives it all spare width, which keeps the labels and fields at the left.
    gridBagConstraints1.gridwidth = 0;
    gridBagConstraints1.anchor = GridBagConstraints.EAST;
    gridBagConstraints1.weightx = 1.0;
    jPanel1.add(jPanel3, gridBagConstraints1);

    getContentPane().add(jPanel1, BorderLayout.NORTH);

    jScrollPane1.setPreferredSize(new Dimension(553, 403));
    // The five blank rows are placeholders until initTable or restoreObjects replaces them. Code
    // everywhere reads by index: 0 column name, 1 SQL type with width, 2 key flag, 3 property
    // name, 4 Java type name.
    table.setModel(new DefaultTableModel(
                     new Object[][] {
                       {null, null, null, null, null},
                       {null, null, null, null, null},
                       {null, null, null, null, null},
                       {null, null, null, null, null},
                       {null, null, null, null, null}
                     },

                     new String [] {
        "カラム名", "型", "キー項目", "プロパティ名", "Java型名"
      }
                   ) {
                     // Reporting Boolean for column 2 makes JTable render the key flag as a check
                     // box rather than as text.
                     Class[] types = new Class [] {
                       java.lang.String.class, java.lang.String.class, java.lang.Boolean.class, java.lang.String.class, java.lang.String.class
                     };
                     // Only the property name and Java type name can be edited; column name, SQL
                     // type and key flag come from the database metadata.
                     boolean[] canEdit = new boolean [] {
                       false, false, false, true, true
                     };

                     @SuppressWarnings(value = "unchecked")
                     public Class getColumnClass(int columnIndex) {
                       return types [columnIndex];
                     }

                     public boolean isCellEditable(int rowIndex, int columnIndex) {
                       return canEdit [columnIndex];
                     }
                   });
    jScrollPane1.setViewportView(table);

    getContentPane().add(jScrollPane1, BorderLayout.CENTER);

    viewSource.setText("ソースを参照");
    viewSource.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          viewSourceActionPerformed(evt);
        }
      });

    jPanel2.add(viewSource);

    getContentPane().add(jPanel2, BorderLayout.SOUTH);

    jMenu1.setMnemonic('F');
    jMenu1.setText("ファイル(F)");
    newMenuItem.setMnemonic('N');
    newMenuItem.setText("新規(N)...");
    newMenuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          newMenuItemActionPerformed(evt);
        }
      });

    jMenu1.add(newMenuItem);

    jMenu1.add(jSeparator1);

    openMenu.setMnemonic('O');
    openMenu.setText("開く(O)...");
    openMenu.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          openMenuActionPerformed(evt);
        }
      });

    jMenu1.add(openMenu);

    jMenu1.add(jSeparator2);

    saveMenu.setMnemonic('S');
    saveMenu.setText("保存(S)");
    saveMenu.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          saveMenuActionPerformed(evt);
        }
      });

    jMenu1.add(saveMenu);

    saveAsMenu.setMnemonic('A');
    saveAsMenu.setText("名前を付けて保存(A)...");
    saveAsMenu.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          saveAsMenuActionPerformed(evt);
        }
      });

    jMenu1.add(saveAsMenu);

    jMenu1.add(jSeparator3);

    exitMenu.setMnemonic('X');
    exitMenu.setText("終了(X)");
    exitMenu.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          exitMenuActionPerformed(evt);
        }
      });

    jMenu1.add(exitMenu);

    jMenuBar1.add(jMenu1);

    jMenu3.setMnemonic('B');
    jMenu3.setText("構築(B)");
    compileMenu.setMnemonic('C');
    compileMenu.setText("コンパイル");
    compileMenu.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          compileMenuActionPerformed(evt);
        }
      });

    jMenu3.add(compileMenu);

    jMenuItem1.setMnemonic('D');
    jMenuItem1.setText("配備(D)");
    jMenu3.add(jMenuItem1);

    jMenu3.add(jSeparator4);

    jMenuItem2.setMnemonic('J');
    jMenuItem2.setText("Javdocコメント");
    jMenuItem2.setToolTipText("Javadocコメントの入力");
    jMenuItem2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          jMenuItem2ActionPerformed(evt);
        }
      });

    jMenu3.add(jMenuItem2);

    jMenuBar1.add(jMenu3);

    jMenu2.setMnemonic('O');
    jMenu2.setText("オプション(O)");
    envSettingMenu.setMnemonic('S');
    envSettingMenu.setText("環境設定");
    envSettingMenu.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          envSettingMenuActionPerformed(evt);
        }
      });

    jMenu2.add(envSettingMenu);

    jMenuBar1.add(jMenu2);

    setJMenuBar(jMenuBar1);

    pack();
  }//GEN-END:initComponents

  /**
   * Generates into memory and shows the text in a TextDialog; nothing is written to disk and dirty
   * is not touched.
   */
  private void viewSourceActionPerformed(ActionEvent evt) {//GEN-FIRST:event_viewSourceActionPerformed
    TextDialog td = new TextDialog(this, true);
    td.setText(generate());
    td.show();
  }//GEN-LAST:event_viewSourceActionPerformed

  private void compileMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_compileMenuActionPerformed
    compile();
  }//GEN-LAST:event_compileMenuActionPerformed

  /**
   * The dialog is prefilled with the current Javadoc text. The new text is kept, and the project
   * marked dirty, only when td.isValid() returns true after show returns.
   */
  private void jMenuItem2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed
    TextDialog td = new TextDialog(this, true, true);
    if (document != null) {
      td.setText(document);
    }
    td.show();
    if (td.isValid()) {
      document = td.getText();
      dirty = true;
    }
  }//GEN-LAST:event_jMenuItem2ActionPerformed

  private void envSettingMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_envSettingMenuActionPerformed
    SettingEnvDialog env = new SettingEnvDialog(this, true);
    env.setLocationRelativeTo(this);
    env.show();
  }//GEN-LAST:event_envSettingMenuActionPerformed

  /**
   * TableChooser reports the picked connection and table through commit; all loading happens in
   * that callback.
   */
  private void newMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_newMenuItemActionPerformed
    TableChooser td = new TableChooser(this, true);
    td.setLocationRelativeTo(this);
    td.addTableChoseEventListener(new TableChooser.TableChoseEventListener() {
        public void commit(Connection conn, String tableName) {
          // The test is a case-insensitive substring match on the connection class name, so any
          // driver class with "oracle" anywhere in its name sets the flag.
          if (conn.getClass().getName().toLowerCase().indexOf("oracle") >= 0) {
            oracle = true;
          } else {
            oracle = false;
          }
          // targetTableName is assigned only after initTable succeeds; on SQLException it is reset
          // to null and the message is shown, but rows that initTable already changed stay as they
          // are.
          try {
            initTable(conn, tableName);
            targetTableName = tableName;
          } catch(SQLException e) {
            targetTableName = null;
            JOptionPane.showMessageDialog(TableBeanBuilder.this, e.getMessage(),
                                          "StoreInfo Builder", JOptionPane.ERROR_MESSAGE);
          }
        }
      });
    td.show();
  }//GEN-LAST:event_newMenuItemActionPerformed

  private void openMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openMenuActionPerformed
    JFileChooser chooser = new JFileChooser(SettingEnvDialog.getProjectDirectory());
    chooser.setDialogTitle("プロジェクトを開く");
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Accepts by extension, case-insensitively: "a.PROJECT" and "b.xml" pass, a name with no dot
    // fails.
    chooser.setFileFilter(new FileFilter() {
        public boolean accept(File f) {
          int n = f.getName().lastIndexOf('.');
          if(n < 0) return false;
          String ext = f.getName().substring(n).toLowerCase();
          return ext.equals(".xml") || ext.equals(".project");
        }
        public String getDescription() {
          return "RealGate Project File";
        }
      });
    int returnVal = chooser.showOpenDialog(this);
    if(returnVal == JFileChooser.APPROVE_OPTION) {
      // restoreObjects reads the currentProject field rather than a parameter, so the field must
      // be assigned first.
      currentProject = chooser.getSelectedFile();
      restoreObjects();
    }
  }//GEN-LAST:event_openMenuActionPerformed

  private void saveMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveMenuActionPerformed
    // The first save of a new project goes through Save As to choose a file name.
    if(currentProject == null) {
      saveAsObjects();
    } else {
      saveObjects();
    }
  }//GEN-LAST:event_saveMenuActionPerformed

  private void saveAsMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveAsMenuActionPerformed
    saveAsObjects();
  }//GEN-LAST:event_saveAsMenuActionPerformed

  private void exitMenuActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exitMenuActionPerformed
    // Quits only when checkDirty allows it; the inherited saveSetting and saveTable run before
    // System.exit so the current grid can be restored on the next start.
    if(checkDirty()) {
      saveSetting();
      saveTable("table", table);
      System.exit(0);
    }
  }//GEN-LAST:event_exitMenuActionPerformed

  /** Exit the Application */
  private void exitForm(WindowEvent evt) {//GEN-FIRST:event_exitForm
    // Closing the window saves settings and the grid and exits; unlike the Exit menu, this path
    // does not call checkDirty.
    saveSetting();
    saveTable("table", table);
    System.exit(0);
  }//GEN-LAST:event_exitForm

  /**
   * Returns true when quitting may go on. Yes runs Save As and returns !dirty, so cancelling the
   * chooser or a failed save keeps the application open; No returns true; Cancel or closing the
   * dialog returns false.
   */
  private boolean checkDirty() {
    if(!dirty) return true;
    int n = JOptionPane.showConfirmDialog(this, "プロジェクトを保存しますか?");
    if(n == JOptionPane.YES_OPTION) {
      saveAsObjects();
      return !dirty;
    }
    if(n == JOptionPane.NO_OPTION) {
      return true;
    }
    return false;
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String args[]) {
    // Construction already creates the working directories and restores the last grid before the
    // frame is shown.
    new TableBeanBuilder().show();
  }

  // テーブルカラムを用いてカラム一覧テーブルにロードする。
  private void initTable(Connection con, final String tname) throws SQLException {

    // クラス名の決定
    StringBuffer sb = new StringBuffer();
    // Builds the class name from the table name. For "AB_CD_EF", n is 5 and m is 2, so the tail
    // "EF" goes through TableUtil.convert, its first letter is uppercased and "cd" is put in
    // front; capitalize then uppercases the leading c. The part before the first underscore is
    // dropped. With one underscore only the converted tail is used, and with none, or an
    // underscore only at index 0, the whole name is converted.
    int n = tname.lastIndexOf('_');
    if (n > 0) {
      sb.append(TableUtil.convert(tname.substring(n + 1)));
      int m = tname.indexOf('_');
      if (m >= 0 && n != m) {
        String key = tname.substring(m + 1, n);
        char ch = Character.toUpperCase(sb.charAt(0));
        sb.setCharAt(0, ch);
        sb.insert(0, key.toLowerCase());
      }
    } else {
      sb.append(TableUtil.convert(tname));
    }
    className.setText(capitalize(sb.toString()));
    // Each newly chosen table resets the package field to the default shown at startup.
    packageName.setText("ncr.realgate.appl");

    DatabaseMetaData dmd = con.getMetaData();
    ResultSet rs = null;
    ArrayList ar = new ArrayList();
    // キー項目をリストアップする
    try {
      // Primary keys are looked up under a fixed schema name; column 4 of a getPrimaryKeys row is
      // COLUMN_NAME, so ar ends up with the key column names.
      rs = dmd.getPrimaryKeys(null, "ENTSVR", tname);
      while (rs.next()) {
        ar.add(rs.getString(4));
      }
    } finally {
      rs.close();
    }
    DefaultTableModel tm = (DefaultTableModel) table.getModel();
    // Drops the placeholder or earlier rows before the columns of the new table are added.
    tm.setRowCount(0);
    // カラム一覧をロードする
    rs = dmd.getColumns(null, "ENTSVR", tname, null);
    // In getColumns rows, 4 is COLUMN_NAME, 5 DATA_TYPE (a java.sql.Types code), 6 TYPE_NAME and 7
    // COLUMN_SIZE; for example a VARCHAR of size 20 shows as "VARCHAR(20)", and the Java type
    // comes from the Types code and the size.
    while (rs.next()) {
      String cname = rs.getString(4);
      // Key detection is an exact, case-sensitive string match against the names from
      // getPrimaryKeys.
      boolean key = ar.contains(cname);
      short stype = rs.getShort(5);
      String type = rs.getString(6);
      int width = rs.getInt(7);
      type = type + "(" + width + ")";
      String jtype = TableUtil.convert(stype, width);
      tm.addRow(new Object[]{
                  cname, type, Boolean.valueOf(key), TableUtil.convert(cname), jtype
                });
    }
    rs.close();
    // Refreshes the table display after the model rows were replaced; the grid now differs from
    // any saved project.
    table.updateUI();
    dirty = true;
  }

  private void saveAsObjects() {
    String baseDir = SettingEnvDialog.getProjectDirectory();
    JFileChooser chooser = new JFileChooser(baseDir);
    chooser.setDialogTitle("名前を付けて保存");
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Proposes "<class name>Bean.project" in the project directory as the default file.
    chooser.setSelectedFile(new File(baseDir, className.getText() + "Bean.project"));
    chooser.setFileFilter(new FileFilter() {
        public boolean accept(File f) {
          // Unlike the Open dialog's filter, this one hides directories as well.
          if (f.isDirectory()) return false;
          int n = f.getName().lastIndexOf('.');
          if(n < 0) return false;
          String ext = f.getName().substring(n).toLowerCase();
          return ext.equals(".xml") || ext.equals(".project");
        }
        public String getDescription() {
          return "RealGate Project File";
        }
      });
    int returnVal = chooser.showSaveDialog(this);
    if(returnVal == JFileChooser.APPROVE_OPTION) {
      currentProject = chooser.getSelectedFile();
      saveObjects();
      // Records the chosen file's parent folder under "lastDirectory" in the inherited
      // preferences.
      getPreferences().put("lastDirectory", currentProject.getParent());
    }
  }

  // save form information
  private void saveObjects() {
    // Ends any open cell edit so that the value being typed reaches the model before it is
    // written; generate does the same.
    if (table.isEditing()) table.getCellEditor().stopCellEditing();
    XMLEncoder enc = null;
    boolean success = false;
    try {
      enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(currentProject)));
      DefaultTableModel tm = (DefaultTableModel) table.getModel();
      // File layout: row count, column count, the cells row by row, then class name, package name,
      // table name, document and the oracle flag. restoreObjects reads in exactly this order, so
      // any change here must be matched there. Three rows of five columns give 2 + 15 + 5 = 22
      // objects.
      enc.writeObject(new Integer(tm.getRowCount()));
      enc.writeObject(new Integer(tm.getColumnCount()));
      for (int i = 0, n = tm.getRowCount(); i != n; ++i) {
        for (int j = 0, m = tm.getColumnCount(); j != m; ++j) {
          enc.writeObject(tm.getValueAt(i, j));
        }
      }
      enc.writeObject(className.getText());
      enc.writeObject(packageName.getText());
      enc.writeObject(targetTableName);
      enc.writeObject(document);
      // Autoboxed to Boolean, which restoreObjects casts back.
      enc.writeObject(oracle);
      success = true;
      // dirty is cleared here, before close flushes the XML in the finally block.
      dirty = false;
    } catch (IOException e) {
      // The IOException caught here comes from opening the output file.
      JOptionPane.showMessageDialog(this, e.getMessage(),
                                    "StoreInfo Builder", JOptionPane.ERROR_MESSAGE);
    } finally {
      try {
        // close flushes and finishes the XML; any exception, including a null enc when the file
        // could not be opened, is ignored.
        enc.close();
      } catch (Exception e) {}
      // On failure the chosen file is deleted, so no partly written project is left behind.
      if (!success) currentProject.delete();
    }
  }

  // set form information
  private void restoreObjects() {
    XMLDecoder dec = null;
    try {
      // The structure check runs on the raw XML before any decoding, and a rejection arrives as
      // IOException and stops the load.
      checkProjectFile(currentProject);
      dec = new XMLDecoder(new BufferedInputStream(new FileInputStream(currentProject)));
      DefaultTableModel tm = (DefaultTableModel) table.getModel();
      Integer rows, cols;
      // The row and column counts resize the model first, so each setValueAt index in the loop
      // below exists.
      tm.setRowCount((rows = (Integer) dec.readObject()));
      tm.setColumnCount((cols = (Integer) dec.readObject()));
      for (int i = 0, n = rows.intValue(); i != n; ++i) {
        for (int j = 0, m = cols.intValue(); j != m; ++j) {
          tm.setValueAt(dec.readObject(), i, j);
        }
      }
      className.setText((String) dec.readObject());
      packageName.setText((String) dec.readObject());
      targetTableName = (String) dec.readObject();
      document = (String) dec.readObject();
      oracle = ((Boolean) dec.readObject()).booleanValue();
      // A freshly loaded project counts as saved.
      dirty = false;
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, e.getMessage(),
                                    "StoreInfo Builder", JOptionPane.ERROR_MESSAGE);
    } finally {
      try {
        // dec is still null when the check or the file open failed; that exception is ignored.
        dec.close();
      } catch (Exception e) {}
    }
  }

  // プロジェクトファイルが値要素のみで構成されていることを確認する。
  private void checkProjectFile(File f) throws IOException {
    // Parses with SAX, and the handler throws on the first element whose name is not in
    // PROJECT_ELEMENTS, or on a java element with a class attribute other than XMLDecoder's class
    // name. The root that XMLEncoder writes, java with class java.beans.XMLDecoder, passes, and so
    // do int, string, boolean and null values, while an object or void element is rejected.
    // External general and parameter entities and external DTD loading are switched off first.
    // Parser and SAX errors are rethrown as IOException with the same message, so the caller needs
    // one catch.
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // A feature the parser does not support makes setFeature throw, and that exception also ends
      // up as IOException through the catch blocks below.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.newSAXParser().parse(f, new DefaultHandler() {
          public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
            if (!PROJECT_ELEMENTS.contains(qName)) {
              throw new SAXException("unsupported element: " + qName);
            }
            if (qName.equals("java")) {
              String c = attributes.getValue("class");
              if (c != null && !c.equals(XMLDecoder.class.getName())) {
                throw new SAXException("unsupported class: " + c);
              }
            }
          }
        });
    } catch (ParserConfigurationException e) {
      throw new IOException(e.getMessage());
    } catch (SAXException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Writes "<class name>.java" into the source directory and then compiles that whole directory
   * with the deploy directory as class path; compiler errors appear in a TextDialog, and the
   * result is returned.
   */
  private boolean compile() {
    File src = new File(SettingEnvDialog.getSourceDirectory(), className.getText() + ".java");
    try {
      writeSource(src);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, "ソースファイル(" + src.getPath() + ")作成エラー(" + e.getMessage() + ")",
                                    "TableBean Builder", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    Compiler cmp = new Compiler();
    cmp.setClassPath(SettingEnvDialog.getDeployDirectory());
    try {
      boolean result = cmp.generate(new File(SettingEnvDialog.getSourceDirectory()));
      if (!result) {
        TextDialog td = new TextDialog(this, true);
        td.setText(cmp.getErrorMessage());
        td.setLocationRelativeTo(this);
        td.show();
      }
      return result;
    } catch (FileNotFoundException e) {
      // The FileNotFoundException branch is treated as unreachable; with assertions disabled it
      // returns false.
      assert false : "never happen";
      return false;
    }
  }

  private void writeSource(File f) throws IOException {
    IndentPrintWriter p = null;
    try {
      // The source file is encoded as Windows-31J, which is also the charset of the Japanese
      // Javadoc text the generators emit; closing in finally flushes the buffered writer.
      p = new IndentPrintWriter(new BufferedWriter(new java.io.OutputStreamWriter(new FileOutputStream(f), "Windows-31J")));
      generate(p);
    } finally {
      if (p != null) p.close();
    }
  }

  private CharSequence generate() {
    // Starts with a 16 KB buffer and uses the same generate(PrintWriter) path as writeSource, so
    // the preview matches the file that is compiled.
    StringWriter wtr = new StringWriter(16*1024);
    IndentPrintWriter p = new IndentPrintWriter(wtr);
    generate(p);
    return wtr.toString();
  }

  private void generate(PrintWriter p) {
    if (table.isEditing()) table.getCellEditor().stopCellEditing();
    BeanGenerator gen = null;
    // Generator choice depends only on the oracle flag set when the table was chosen or the
    // project was loaded.
    if (oracle) {
      gen = new OracleGenerator();
    } else {
      gen = new BeanGenerator();
    }
    gen.generate(p);
  }

  /**
   * Uppercases only the first character: "int" becomes "Int", which builds calls such as
   * stm.setInt. Dates are handled separately because "java.sql.Date" would become "Java.sql.Date".
   */
  private String capitalize(Object o) {
    StringBuffer sb = new StringBuffer(o.toString());
    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    return sb.toString();
  }

  /**
   * Overrides the hooks so that the generated bean keeps no statement or ResultSet fields, has an
   * empty cancel, and writes changes with explicit INSERT or UPDATE statements, while FOR UPDATE
   * in the query provides the row locking.
   */
  class OracleGenerator extends BeanGenerator {

    protected void printInstanceVariables(PrintWriter p) {
    }

    protected void printCancelMethod(PrintWriter p) {
    }

    /**
     * Closes the SQL string literal that writeConditions left open, adding " FOR UPDATE" inside it
     * for the update variant; no extra prepareStatement arguments are written, unlike the base
     * version.
     */
    protected void printQueryParams(PrintWriter p, boolean readonly) {
      if (readonly) {
        p.print("\"");
      } else {
        p.print(" FOR UPDATE\"");
      }
    }

    protected void printVariableSave(PrintWriter p) {
    }

    /**
     * A new record is inserted with every column and one placeholder per row. Otherwise an UPDATE
     * sets the non-key columns and filters by the key columns. For rows A (key), B and C this
     * yields "UPDATE T SET B = ?, C = ? WHERE A = ?", where B is bound to 1, C to 2 and A to 3.
     */
    protected void update(PrintWriter p) {
      DefaultTableModel tm = (DefaultTableModel) table.getModel();
      p.println("PreparedStatement stm = null;");
      p.println("try {");
      p.println("if (newRecord) {");
      p.print("stm = conn.prepareStatement(\"INSERT INTO ");
      p.print(targetTableName);
      p.println(" \" +");
      p.print("    \"(");
      for (int i = 0, n = tm.getRowCount(); i != n; ++i) {
        if (i > 0) p.print(",");
        p.print(table.getValueAt(i, 0));
      }
      p.println(")\" +");
      p.println("    \" VALUES \" + ");
      p.print("    \"(");
      for (int i = 0, n = tm.getRowCount(); i != n; ++i) {
        if (i > 0) p.print(",");
        p.print("?");
      }
      p.println(")\");");
      printSets(p, tm, 0, 0);
      p.println("} else {");
      p.print("stm = conn.prepareStatement(\"UPDATE ");
      p.print(targetTableName);
      p.println(" \" +");
      p.println("    \" SET \" + ");
      // cexist puts a separator only between assignments and records whether any non-key column
      // exists.
      boolean cexist = false;
      for (int i = 0, n = tm.getRowCount(); i != n; ++i) {
        if (((Boolean) table.getValueAt(i, 2)).booleanValue()) continue;
        if (cexist) p.println(",\" +");
        p.print("    \"");
        p.print(table.getValueAt(i, 0));
        p.print(" = ?");
        cexist = true;
      }
      // When every column is a key no assignment was printed, so no literal is open and the SET
      // text runs straight into the WHERE line.
      if (cexist) p.println("\" + ");
      p.println("    \" WHERE \" + ");
      writeConditions(p, tm);
      p.println("\");");
      // Non-key values are bound first and key values continue from k, matching the order of the
      // placeholders in SET and then WHERE.
      int k = printSets(p, tm, 2, 0);
      printSets(p, tm, 1, k);
      p.println("}");
      // 実行
      p.println("return stm.executeUpdate();");
      p.println("} finally {");
      p.println("if (stm != null) {");
      p.println("try {stm.close(); } catch (SQLException e) {}");
      p.println("}");
      p.println("}");
    }

    /**
     * cond 0 binds every row, 1 only key rows and 2 only non-key rows. start is the last index
     * already used and is pre-incremented, so the first bind gets start + 1; the last index is
     * returned for chaining.
     */
    int printSets(PrintWriter p, DefaultTableModel tm, int cond, int start) {
      for (int i = 0, n = tm.getRowCount(); i != n; ++i) {
        boolean b = ((Boolean) tm.getValueAt(i, 2)).booleanValue();
        if (cond == 0 || (b && cond == 1) || (!b && cond == 2)) {
          String pname = (String) tm.getValueAt(i, 3);
          String tname = (String) tm.getValueAt(i, 4);
          // Date properties are bound from their millisecond field through a new java.sql.Date.
          if (tname.equals(DATE_TYPE)) {
            p.print("stm.setDate(");
            p.print(++start);
            p.print(", new java.sql.Date(");
            p.print(pname);
            p.println("Time));");
          } else {
            p.print("stm.set");
            p.print(capitalize(tname));
            p.print("(");
            p.print(++start);
            p.print(", ");
            p.print(pname);
            p.println(");");
          }
        }
      }
      return start;
    }

  }

  /**
   * The default generator keeps a scroll-sensitive, updatable ResultSet and its statement in bean
   * fields between findForUpdateBy and update or cancel. printInstanceVariables,
   * printCancelMethod, printQueryParams, printVariableSave and update are the hooks that
   * OracleGenerator replaces.
   */
  class BeanGenerator {

    // プログラムコードを生成する。
    void generate(PrintWriter p) {
      // Output order: package, import, class Javadoc, class header, the newRecord field and hook
      // fields, members for each column in grid order, then findBy, findForUpdateBy, update,
      // removeBy, remove and cancel.
      String pkg = packageName.getText();
      if (pkg != null && pkg.length() > 0) {
        p.print("package ");
        p.print(pkg);
        p.println(';');
      }
      p.println();
      p.println("import java.sql.*;");
      p.println();
      classDocument(p);
      p.print("public class ");
      p.print(className.getText());
      p.println(" {");
      // インスタンス変数を書き出す
      p.println("private boolean newRecord;");
      printInstanceVariables(p);
      DefaultTableModel tm = (DefaultTableModel) table.getModel();
      for (int i = 0, n = tm.getRowCount(); i != n; ++i) {
        // Date rows name their members from the property name directly, and other rows use
        // TableUtil.variable(pname) for the field, setter and getter names.
        String pname = (String) table.getValueAt(i, 3);
        String vname = TableUtil.variable(pname);
        String tname = (String) table.getValueAt(i, 4);
        // Date columns get a long field holding milliseconds and a Calendar field built from it on
        // the first Calendar get. The setter stores the milliseconds and clears the Calendar.
        if (tname.equals(DATE_TYPE)) {
          p.print("private long ");
          p.print(pname);
          p.println("Time;");
          p.print("private java.util.Calendar ");
          p.print(pname);
          p.println(";");
          p.println();
          // プロパティ設定メソッド(引数あり)
          p.print("public void set");
          p.print(capitalize(pname));
          p.print("(");
          p.print(tname);
          // The setter's parameter is "new" followed by the property name, so property "price"
          // gets parameter "newprice".
          p.print(" new");
          p.print(pname);
          p.println(") {");
          p.print(pname);
          p.print("Time = new");
          p.print(pname);
          p.println(".getTime();");
          p.print(pname);
          p.println(" = null;");
          p.println("  }");
          p.println();
          appendGetterDoc(i, p);
          p.print("public long get");
          p.print(capitalize(pname));
          p.println("Time() {");
          p.print("return ");
          p.print(pname);
          p.println("Time;");
          p.println("}");
          p.println();
          // プロパティ取得メソッド(Calendar)
          p.print("public java.util.Calendar get");
          p.print(capitalize(pname));
          p.println("() {");
          p.print("if (");
          p.print(pname);
          p.println(" == null) {");
          p.print(pname);
          p.println(" = java.util.Calendar.getInstance();");
          p.print(pname);
          p.print(".setTimeInMillis(");
          p.print(pname);
          p.println("Time);");
          p.println("}");
          // A clone is returned so that a caller changing it does not alter the cached Calendar.
          p.print("return (java.util.Calendar)");
          p.print(pname);
          p.println(".clone();");
          p.println("}");
        } else {
          p.print("private ");
          p.print(tname);
          p.print(' ');
          p.print(vname);
          p.println(";");
          p.println();
          // プロパティ設定メソッド(引数あり)
          p.print("public void set");
          p.print(capitalize(vname));
          p.print("(");
          p.print(tname);
          p.print(" new");
          p.print(pname);
          p.println(") {");
          p.print(vname);
          p.print(" = new");
          p.print(pname);
          p.println(";");
          p.println("}");
          p.println();

          // プロパティ取得メソッド
          appendGetterDoc(i, p);
          p.print("public ");
          p.print(tname);
          p.print(" get");
          p.print(capitalize(vname));
          p.println("() {");
          p.print("return ");
          p.print(vname);
          p.println(";");
          p.println("}");
        }
        p.println();
      }
      // 内部メソッドを書き出す 1
      p.println("/**");
      p.println(" * DBから指定キーのレコードを読み込む。");
      p.println(" * @return レコードが読みとれなかった場合には偽を返す。");
      p.println(" */");
      // Only the start of the signature is printed here; query adds the key parameters, the
      // closing parenthesis and the body.
      p.print("public boolean findBy(Connection conn, ");
      query(p, true);
      p.println("}");
      p.println();

      // 内部メソッドを書き出す 2
      p.println("/**");
      p.println(" * DBから指定キーのレコードを更新用に読み込む。<br>");
      p.println(" * 更新を行わない場合には、{@link #cancel}を呼び出してリソースを解放する必要がある。");
      p.println(" * (ただし、Oracleの場合は、Connectionをrollbackまたはcommitするまでロックされる)");
      p.println(" * @return レコードが読みとれなかった場合には偽を返す。");
      p.println(" * @see #update");
      p.println(" */");
      p.print("public boolean findForUpdateBy(Connection conn, ");
      query(p, false);
      p.println("}");
      p.println();

      // 内部メソッドを書き出す
      p.println("/**");
      p.println(" * 現在のプロパティ値でテーブルを更新する。新規レコードの場合にはインサートを行う。");
      p.println(" * @return 更新された行数");
      p.println(" * @see #findForUpdateBy");
      p.println(" */");
      p.println("public int update(Connection conn) throws SQLException {");
      update(p);
      p.println("}");
      p.println();

      // 内部メソッドを書き出す
      p.println("/**");
      p.println(" * DBから指定キーのレコードを削除する。<br>");
      p.println(" * @return 削除したレコード数を返す。");
      p.println(" */");
      p.print("public int removeBy(Connection conn, ");
      remove(p, true);
      p.println("}");
      p.println();

      // 内部メソッドを書き出す
      p.println("/**");
      p.println(" * 現在読み込み中のレコードを削除する。<br>");
      p.println(" * @return 削除したレコード数を返す。");
      p.println(" */");
      // No comma follows conn, because remove(p, false) writes no parameters before the closing
      // parenthesis.
      p.print("public int remove(Connection conn");
      remove(p, false);
      p.println("}");
      p.println();

      p.println("/**");
      p.println(" * 更新用に読み込んだレコードセットを廃棄する。");
      p.println(" * @see #findForUpdateBy");
      p.println(" */");
      p.println("public void cancel() {");
      printCancelMethod(p);
      p.println("}");
      p.println();

      p.println("}");
    }

    // 検索条件を書き出す。
    void writeParams(PrintWriter p, DefaultTableModel tm) {
      boolean cexist = false;
      for (int i = 0, n = tm.getRowCount(); i != n; ++i) {
        if (!((Boolean) tm.getValueAt(i, 2)).booleanValue()) continue;
        if (cexist) p.print(", ");
        p.print(tm.getValueAt(i, 4));
        p.print(" key");
        p.print(tm.getValueAt(i, 3));
        cexist = true;
      }
    }

    /**
     * Prints a line `    " COL = ?` for each key column, joined by ` and" + ` line ends, and
     * leaves the last string literal open for the caller to close. For keys A and B this gives `
     * " A = ? and" + ` and then `    " B = ?`.
     */
    protected void writeConditions(PrintWriter p, DefaultTableModel tm) {
      boolean start = true;
      for (int i = 0, n = tm.getRowCount(); i != n; ++i) {
        if (!((Boolean) tm.getValueAt(i, 2)).booleanValue()) continue;
        if (!start) {
          p.println(" and\" + ");
        } else {
          start = false;
        }
        p.print("    \" ");
        p.print(tm.getValueAt(i, 0));
        p.print(" = ?");
      }
    }

    /**
     * x counts key rows only, so each index matches the order of the placeholders written by
     * writeConditions. byparam true binds the key<property> method parameters, which for dates are
     * passed to setDate as they are; false binds the bean's current fields, with dates wrapped
     * from their millisecond field.
     */
    void writeParamSet(PrintWriter p, DefaultTableModel tm, boolean byparam) {
      int x = 0;
      for (int i = 0, n = tm.getRowCount(); i != n; ++i) {
        if (!((Boolean) tm.getValueAt(i, 2)).booleanValue()) continue;
        x++;
        String pname = (String) tm.getValueAt(i, 3);
        String tname = (String) tm.getValueAt(i, 4);
        p.print("stm.set");
        if (tname.equals(DATE_TYPE)) {
          p.print("Date(");
        } else {
          p.print(capitalize(tname));
          p.print("(");
        }
        p.print(x);
        if (byparam) {
          p.print(", key");
          p.print(pname);
        } else {
          p.print(", ");
          if (tname.equals(DATE_TYPE)) {
            p.print("new java.sql.Date(");
            p.print(pname);
            p.print("Time)");
          } else {
            p.print(pname);
          }
        }
        p.println(");");
      }
    }

    /**
     * Deletes the rows that match the key columns. byparam chooses between key parameters in the
     * signature (removeBy) and the bean's current key fields (remove).
     */
    void remove(PrintWriter p, boolean byparam) {
      DefaultTableModel tm = (DefaultTableModel) table.getModel();
      if (byparam) writeParams(p, tm);
      p.println(") throws SQLException {");
      p.println("int result = 0;");
      p.println("PreparedStatement stm = null;");
      p.println("try {");
      p.print("stm = conn.prepareStatement(\"delete from ");
      p.print(targetTableName);
      p.println(" \"+");
      p.println("    \"where \" + ");
      writeConditions(p, tm);
      p.println("\");");
      writeParamSet(p, tm, byparam);
      p.println("result = stm.executeUpdate();");
      p.println("} finally {");
      p.println("if (stm != null) {");
      p.println("try { stm.close(); } catch (SQLException e) {}");
      p.println("}");
      p.println("}");
      p.println("return result;");
    }

    // primaryKeyによる検索メソッドを出力する。
    void query(PrintWriter p, boolean readonly) {
      DefaultTableModel tm = (DefaultTableModel) table.getModel();
      writeParams(p, tm);
      p.println(") throws SQLException {");
      p.println("PreparedStatement stm = null;");
      p.println("ResultSet rs = null;");
      p.println("try {");
      p.print("stm = conn.prepareStatement(\"Select t.* from ");
      p.print(targetTableName);
      p.println(" t \"+");
      p.println("    \"where \" + ");
      writeConditions(p, tm);
      // printQueryParams closes the open SQL literal and either adds ResultSet options or adds FOR
      // UPDATE, depending on the generator.
      printQueryParams(p, readonly);
      p.println(");");
      writeParamSet(p, tm, true);
      p.println("rs = stm.executeQuery();");
      // newRecord records a miss; update later uses it to choose between insert and update.
      p.println("newRecord = !rs.next();");
      p.println("if (!newRecord) {");
      for (int i = 0, n =  tm.getRowCount(); i != n; ++i) {
        String pname = (String) tm.getValueAt(i, 3);
        String tname = (String) tm.getValueAt(i, 4);
        p.print(pname);
        if (tname.equals(DATE_TYPE)) {
          p.print("Time = rs.getDate(");
          p.print(i + 1);
          p.println(").getTime();");
          p.print(pname);
          p.println(" = null;");
        } else {
          p.print(" = rs.get");
          p.print(capitalize(tname));
          p.print("(");
          p.print(i + 1);
          p.println(");");
        }
      }
      // Only the update variant copies the key parameters into the fields on a miss, so that a
      // later update inserts a row with those keys.
      if (!readonly) {
        p.println("} else {");
        for (int i = 0, n =  tm.getRowCount(); i != n; ++i) {
          if (!((Boolean) tm.getValueAt(i, 2)).booleanValue()) continue;
          String pname = (String) tm.getValueAt(i, 3);
          String tname = (String) tm.getValueAt(i, 4);
          p.print(pname);
          if (tname.equals(DATE_TYPE)) {
            p.print("Time = key");
            p.print(pname);
            p.println(".getTime();");
            p.print(pname);
            p.println(" = null;");
          } else {
            p.print(" = key");
            p.print(pname);
            p.println(";");
          }
        }
      }
      p.println("}");
      // printVariableSave moves rs and stm into fields and nulls the locals, so the finally block
      // below leaves them open for update or cancel.
      if (!readonly) {
        printVariableSave(p);
      }
      p.println("} finally {");
      p.println("if (rs != null) {");
      p.println("try { rs.close(); } catch (SQLException e) {}");
      p.println("}");
      p.println("if (stm != null) {");
      p.println("try { stm.close(); } catch (SQLException e) {}");
      p.println("}");
      p.println("}");
      p.println("return !newRecord;");
    }

    /**
     * 更新用のソースを出力する。
     */
    protected void update(PrintWriter p) {
      DefaultTableModel tm = (DefaultTableModel) table.getModel();
      // 実行
      p.println("try {");
      p.println("if (newRecord) {");
      p.println("resultSet.moveToInsertRow();");
      p.println("}");
      for (int i = 0, n = tm.getRowCount(); i != n; ++i) {
        String pname = (String) tm.getValueAt(i, 3);
        String tname = (String) tm.getValueAt(i, 4);
        if (tname.equals(DATE_TYPE)) {
          p.print("resultSet.updateDate(");
          p.print(i + 1);
          p.print(", new java.sql.Date(");
          p.print(pname);
          p.println("Time));");
        } else {
          p.print("resultSet.update");
          p.print(capitalize(tname)); // 型名をつける。
          p.print("(");
          p.print(i + 1);
          p.print(", ");
          p.print(pname);
          p.println(");");
        }
      }
      p.println("if (newRecord) {");
      p.println("resultSet.insertRow();");
      p.println("} else {");
      p.println("resultSet.updateRow();");
      p.println("}");
      p.println("return 1;");
      p.println("} finally {");
      p.println("cancel(); // close");
      p.println("}");
    }

    /**
     * Uses each line of the user's Javadoc text, prefixed with " * ", or a default sentence naming
     * the table, followed by an HTML table of the columns with a circle marking key columns.
     */
    void classDocument(PrintWriter p) {
      p.println("/**");
      // 概要を出力する。
      if (document != null) {
        BufferedReader br = new BufferedReader(new StringReader(document));
        try {
          String buff;
          while ((buff = br.readLine()) != null)  {
            p.print(" * ");
            p.println(buff);
          }
        } catch(IOException e) {
          // Reading lines from an in-memory string is treated as unable to fail, hence the
          // assertions.
          assert false : "never come here.";
        }
        try {
          br.close();
        } catch (IOException e) { assert false : "never come here."; }
      } else {
        p.print(" * ");
        p.print(targetTableName);
        p.println("をオブジェクト化したクラス。");
      }
      p.println(" *");
      p.println(" * <table border=\"1\">");
      p.println(" *  <tr><th>カラム名</th><th>データ型</th><th>キー</th><th>プロパティ名</th></tr>");
      for (int i = 0, n = table.getRowCount(); i != n; ++i) {
        p.print(" *  <tr><td>");
        p.print(table.getValueAt(i, 0));
        p.print("</td><td>");
        p.print(table.getValueAt(i, 1));
        p.print("</td><td>");
        p.print((((Boolean) table.getValueAt(i, 2)).booleanValue()) ? "○" : "");
        p.print("</td><td>");
        p.print(table.getValueAt(i, 3));
        p.println("</td></tr>");
      }
      p.println(" * </table>");
      p.println(" *");
      p.println(" * @author Sample Systems Inc. TableBeanBuilder");
      p.println(" */");
    }

    /**
     * Writes a one-line Javadoc "<table>.<column>(<SQL type>)" for the getter of grid row i.
     */
    void appendGetterDoc(int i, PrintWriter p) {
      p.println("/**");
      p.print(" * ");
      p.print(targetTableName);
      p.print(".");
      p.print(table.getValueAt(i, 0));
      p.print("(");
      p.print(table.getValueAt(i, 1));
      p.println(")の内容を返送する。");
      p.println(" */");
    }

    /**
     * Writes a Javadoc line from the table name and the grid row's SQL type column.
     */
    void appendSetterDoc(int i, PrintWriter p) {
      p.println("  /**");
      p.print("   * ");
      p.print(targetTableName);
      p.print(".");
      p.print(table.getValueAt(i, 1));
      p.println("の内容を設定する。");
      p.println("   */");
    }

    // クエリー実行を保持するインスタンス変数を定義する。
    protected void printInstanceVariables(PrintWriter p) {
      // These fields hold the updatable result and its statement from findForUpdateBy until update
      // or cancel closes them.
      p.println("private ResultSet resultSet;");
      p.println("private PreparedStatement statement;");
    }

    /**
     * Each resource is closed with SQLException ignored and then set to null, so a second cancel
     * does nothing.
     */
    protected void printCancelMethod(PrintWriter p) {
      p.println("if (resultSet != null) {");
      p.println("try {");
      p.println("resultSet.close();");
      p.println("} catch (SQLException e) {}");
      p.println("resultSet = null;");
      p.println("}");
      p.println("if (statement != null) {");
      p.println("try {");
      p.println("statement.close();");
      p.println("} catch (SQLException e) {}");
      p.println("statement = null;");
      p.println("}");
    }

    /**
     * Closes the SQL literal and passes type and concurrency to prepareStatement. findBy gets a
     * forward-only, read-only result, while findForUpdateBy needs a scroll-sensitive, updatable
     * one for moveToInsertRow, insertRow and updateRow.
     */
    protected void printQueryParams(PrintWriter p, boolean readonly) {
      p.println("\", ");
      p.print("    ");
      if (readonly) {
        p.print("ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY");
      } else {
        p.print("ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE");
      }
    }

    /**
     * Moves ownership of the open result and statement from the locals to the fields; nulling the
     * locals keeps the generated finally block from closing them.
     */
    protected void printVariableSave(PrintWriter p) {
      p.println("resultSet = rs;");
      p.println("rs = null;");
      p.println("statement = stm;");
      p.println("stm = null;");
    }

  }
}
