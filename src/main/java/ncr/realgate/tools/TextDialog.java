/*
 * A Swing dialog that shows text in a fixed-width text area, 110 columns by 25 rows, with an OK
 * button below it. The three-argument constructor can also make the text editable and show a
 * cancel button. Callers fill the area with setText, show the dialog, and afterwards read getText
 * and isValid. isValid is true only when OK closed the dialog.
 */
package ncr.realgate.tools;

/*
 * テキストを表示するためのダイアログ
 */
public class TextDialog extends javax.swing.JDialog {
/** Creates new form TextDialog */
  public TextDialog(java.awt.Frame parent, boolean modal) {
	super(parent, modal);
	initComponents();
  }

  /**
   * With isEdit false the result is the same read-only, OK-only dialog that the two-argument
   * constructor builds.
   */
  public TextDialog(java.awt.Frame parent, boolean modal ,boolean isEdit){
        this(parent,modal);
        if(isEdit) {
          cancelButton.setVisible(true);
          textArea.setEditable(true);
        }
  }

/** This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents()
  {
	jScrollPane1 = new javax.swing.JScrollPane();
	textArea = new javax.swing.JTextArea();
	jPanel1 = new javax.swing.JPanel();
	okButton = new javax.swing.JButton();
	cancelButton = new javax.swing.JButton();

	// Closing from the window frame goes through closeDialog, which leaves valid false, the same
	// as cancel does.
	addWindowListener(new java.awt.event.WindowAdapter() {
	  public void windowClosing(java.awt.event.WindowEvent evt) {
	    closeDialog(evt);
	  }
	});

	textArea.setColumns(110);
	textArea.setEditable(false);
	// DialogInput is a monospaced logical font, and style 0 is plain, so text columns line up.
	textArea.setFont(new java.awt.Font("DialogInput", 0, 12));
	textArea.setRows(25);
	jScrollPane1.setViewportView(textArea);

	getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

	okButton.setMnemonic('O');
	okButton.setText("OK");
	okButton.addActionListener(new java.awt.event.ActionListener() {
	  public void actionPerformed(java.awt.event.ActionEvent evt) {
		okButtonActionPerformed(evt);
	  }
	});

	jPanel1.add(okButton);

	cancelButton.setMnemonic('C');
	cancelButton.setText("キャンセル(C)");
	cancelButton.setToolTipText(null);
	// The cancel button is hidden by default; only the isEdit constructor shows it.
	cancelButton.setVisible(false);
	cancelButton.addActionListener(new java.awt.event.ActionListener() {
	  public void actionPerformed(java.awt.event.ActionEvent evt) {
		cancelButtonActionPerformed(evt);
	  }
	});

	jPanel1.add(cancelButton);

	getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

	// pack sizes the dialog from the text area's preferred 110 x 25 character size plus the button
	// row.
	pack();
  }

  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
    {

      setVisible(false);
      dispose();
  }

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // This is the only place valid becomes true, so isValid tells an OK press apart from cancel or
    // window close.
    valid = true;
    setVisible(false);
    dispose();
  }

  /** Closes the dialog */
  private void closeDialog(java.awt.event.WindowEvent evt)
  {
	setVisible(false);
	dispose();
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String args[])
  {
	new TextDialog(new javax.swing.JFrame(), true).show();
  }

  private boolean valid = false;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JButton okButton;
  private javax.swing.JTextArea textArea;
  private javax.swing.JButton cancelButton;

  public boolean isValid(){
    return valid;
  }

	public String getText(){
		return  textArea.getText();
	}

	public void setText(java.lang.CharSequence newText){
		  // The text area's content is replaced; toString lets any CharSequence, such as a
		  // StringBuilder, be passed, and a null argument throws NullPointerException.
		  textArea.setText(newText.toString());
	}

	/**
	 * Each line read is appended with a newline, so text already in the area is kept in front. An
	 * IOException is swallowed, leaving whatever lines were read before it.
	 */
	public void setText(java.io.File file){
      java.io.BufferedReader reader = null;
      try {
        reader = new java.io.BufferedReader(new java.io.FileReader(file));

        String s = null;
        while((s = reader.readLine())!=null){
          textArea.append(s + "\n");
        }
        try {
          textArea.modelToView(0);
        } catch (javax.swing.text.BadLocationException e) {
        }
      } catch (java.io.IOException e) {

      } finally {
        // The reader is closed here whether the read finished or failed.
        if( reader != null ) {
          try {
            reader.close();
          } catch (Exception e) {
          }
        }
      }
  }
}
