/*
 * Turns rows of a condition table into Java source text and supplies the Swing combo boxes and
 * cell editors used to fill those rows. generateTransaction walks the rows through transaction,
 * which resolves each cell with getValue and writes one guarded "return true;" block per
 * AND-joined group to a PrintWriter. setSInfoRule builds a null-check rule for a search key: it
 * either throws or sets a header error flag chosen from errorSets. The static valueTypes set
 * decides whether generated comparisons use "==" or ".equals(...)".
 */
package ncr.realgate.tools.generator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.DefaultTableModel;

import ncr.realgate.tools.DCObject;

public class SkipGenerator
{
  /**
   * Column indices into the table model read by transaction; VariableGenerator adds further
   * columns after CONTINUE.
   */
  static final public int TYPE = 0;
  static final public int VARIABLE = 1;
  static final public int CONDITION = 2;
  static final public int RVALUE = 3;
  static final public int CONTINUE = 4;

  /**
   * Each model is built lazily once and then shared by every combo returned, so those combos also
   * share one selected item.
   */
  static DefaultComboBoxModel errorComboModel;
  static DefaultComboBoxModel errorFlagComboModel;

  /**
   * Types compared with "=="; insertion order is kept so the type combos list them as added here.
   */
  static Set valueTypes = new LinkedHashSet();

  static
  {
    valueTypes.add("int");
    valueTypes.add("boolean");
    valueTypes.add("long");
    valueTypes.add("hexInt");
    valueTypes.add("hexLong");
    valueTypes.add("DateTime");
    valueTypes.add("double");
  }

  /**
   * Chosen by setSInfoRule with a 1-based action index; the third argument picks what getAction
   * returns.
   */
  static ErrorSetting[] errorSets =
      {
          new ErrorSetting("TxErrorFlag", "AErrorReasonFlag", 0),
          new ErrorSetting("TxErrorFlag", "AErrorReasonFlag", 1),
          new ErrorSetting("TxErrorFlag", "BErrorReasonFlag", 0),
          new ErrorSetting("TxErrorFlag", "BErrorReasonFlag", 1),
      };

  public static JComboBox getTypeCombo()
  {
    // A fresh model is built per call; "String" and "java.util.Calendar" are offered but are not
    // in valueTypes, so generateIn compares them with equals.
    DefaultComboBoxModel typeComboModel =
        new DefaultComboBoxModel(new Vector(valueTypes));
    typeComboModel.addElement("String");
    typeComboModel.addElement("java.util.Calendar");

    return new JComboBox(typeComboModel);
  }

  public static DefaultCellEditor getTypeCellEditor()
  {
    DefaultComboBoxModel typeComboModel =
        new DefaultComboBoxModel(new Vector(valueTypes));
    typeComboModel.addElement("String");
    typeComboModel.addElement("java.util.Calendar");

    return new DefaultCellEditor(new JComboBox(typeComboModel));
  }

  public static DefaultCellEditor getConditionCellEditor()
  {
    JComboBox jc = new JComboBox();
    jc.addItem("==");
    jc.addItem("!=");
    jc.addItem("<");
    jc.addItem("<=");
    jc.addItem(">");
    jc.addItem(">=");
    jc.addItem("in");
    jc.addItem("matches");

    return new DefaultCellEditor(jc);
  }

  public static DefaultCellEditor getJunctionCellEditor()
  {
    JComboBox jc = new JComboBox();
    jc.addItem("");
    jc.addItem("AND");

    return new DefaultCellEditor(jc);
  }

  public static JComboBox getErrorComboBox()
  {
    if (errorComboModel == null)
    {
      errorComboModel = new DefaultComboBoxModel(new String[]
      {"例外", "Aエラー(中断)", "Aエラー(継続)", "Bエラー(中断)", "Bエラー(継続)"});
    }

    JComboBox combo = new JComboBox(errorComboModel);

    return combo;
  }

  public static JComboBox getErrorFlagComboBox()
  {
    if (errorFlagComboModel == null)
    {
      errorFlagComboModel = new DefaultComboBoxModel();
      for (int i = 1; i <= 20; i++)
      {
        errorFlagComboModel.addElement(String.valueOf(i));
      }
    }
    JComboBox combo = new JComboBox(errorFlagComboModel);
    return combo;
  }

  Model model;
  DefaultTableModel tmodel;
  PrintWriter prt;

  protected SkipGenerator(Model m)
  {
    this.model = m;
  }

  private SkipGenerator(PrintWriter writer, DefaultTableModel tm, Model m)
  {
    this.prt = writer;
    this.tmodel = tm;
    this.model = m;
  }

  public static void setSInfoRule(Model.SInfo info, int action,
                                  int flag, Model model)
  {
    // A negative flag also falls back to the throwing rule, because flag + 1 would otherwise name
    // a nonexistent flag.
    if (action < 0 || flag < 0)
    {
      action = 0;
    }

    StringBuffer sb = new StringBuffer();
    sb.append("if (").append(info.getValue()).append(" == null) {\n");

    if (action == 0)
    {
      sb.append("throw new TxException(");
      sb.append("\"search key error\"");
      sb.append(");\n");
    }
    else
    {
      // action is a 1-based index into errorSets
      assert action >= 0 && action <= errorSets.length;
      // Example: action 2 with flag 0 selects the second entry and reads header value
      // "AErrorReasonFlag1"; that entry's getAction is null, so the key gets a new instance of its
      // type.
      ErrorSetting e = errorSets[action - 1];
      Model.Value v = e.getValue(model, flag + 1);

      sb.append(v.getAssign("true")).append("\n");
      String act = e.getAction();
      if (act != null)
      {
        sb.append(act).append("\n");
      }
      else
      {
        sb.append(info.getValue()).append(" = new ");
        sb.append(info.getType()).append("();\n");
      }
    }
    sb.append("}\n");

    info.setRule(sb.toString());
  }

  public static void generateTransaction(PrintWriter p,
                                         DefaultTableModel tmodel, Model model)
      throws IOException
  {
    SkipGenerator gen = new SkipGenerator(p, tmodel, model);
    gen.transaction();
  }

  void transaction()
      throws IOException
  {
    // True while no group is open; an AND row clears it so later rows extend the same if-clause.
    boolean start = true;
    int n = tmodel.getRowCount();
    for (int i = 0; i < n; i++)
    {
      if (start)
      {
        prt.print("if (");
      }

      // The CONTINUE cell must hold a non-null String, either "" or "AND", or equals throws.
      String junc = (String)tmodel.getValueAt(i, CONTINUE);
      if (start && junc.equals("AND"))
      {
        prt.print("(");
      }

      String type = (String) tmodel.getValueAt(i, TYPE);
      Model.Value v = getValue(tmodel.getValueAt(i, VARIABLE), type);
      assert v != null;

      String cond = (String)tmodel.getValueAt(i, CONDITION);
      if (cond.equals("in"))
      {
        generateIn(v, (String)tmodel.getValueAt(i, RVALUE));
      }
      else if (cond.equals("matches"))
      {
        assert false : "not yet supported";
      }
      else
      {
        Object o = tmodel.getValueAt(i, RVALUE);
        // The right-hand cell is resolved with the left value's type, so a literal such as "5" is
        // typed to match the variable.
        Model.Value rv = getValue(o, v.getType());

        prt.print(v.getValue());
        prt.print(" ");
        prt.print(cond);
        prt.print(" ");
        prt.print(rv.getValue());
      }

      if (junc.equals("AND"))
      {
        prt.print(") && (");
        start = false;
      }
      else
      {
        // Example: row 0 "a == 1" with AND, then row 1 "b == 2" with "" prints "if ((a == 1) && (b
        // == 2)) {"; a single row prints "if (a == 1) {".
        prt.println(start ? ") {" : ")) {");
        start = true;
        prt.println("return true;");
        prt.println("}");
      }
    }
  }

  /**
   * Resolution order: a DC target becomes a DC value, an existing Value is used as is, and any
   * other object must be a String, which is first looked up as a named value and then built as a
   * literal of the given type.
   */
  Model.Value getValue(Object o, String type)
  {
    Model.Value v = null;
    if (o instanceof DCObject.Target)
    {
      v = model.getDCValue(type, (DCObject.Target)o);
    }
    else if (o instanceof Model.Value)
    {
      v = (Model.Value)o;
    }
    else
    {
      v = model.getValue((String)o);
      if (v == null)
      {
        v = model.getValue(type, (String)o);
      }
    }
    return v;
  }

  void generateIn(Model.Value v, String cond)
      throws IOException
  {
    StringBuffer sb = new StringBuffer();
    generateIn(v, cond, sb);
    prt.print(sb.toString());
  }

  void generateIn(Model.Value v, String cond,
                  StringBuffer sb)
  {
    // Splits a comma list, trimming spaces around each comma. Example: an int variable x with "1,
    // 2" gives "(x == 1) || (x == 2)", while a String variable with "A" gives "(x.equals("A"))".
    String[] conds = cond.split("\\s*,\\s*");
    for (int i = 0; i < conds.length; i++)
    {
      sb.append("(").append(v.getValue());

      boolean valueType = checkType(v.getType());
      if (valueType)
      {
        sb.append(" == ");
      }
      else
      {
        sb.append(".equals(");
      }

      sb.append(getValue(v, conds[i]));
      if (!valueType)
      {
        sb.append(")");
      }

      sb.append(")");

      if (i + 1 < conds.length)
      {
        sb.append(" || ");
      }
    }
  }

  boolean checkType(String s)
  {
    return valueTypes.contains(s);
  }

  String getValue(Model.Value v, String s)
  {
    // Only the exact type "String" gets quotes; all other types take the text as a literal.
    if (v.getType().equals("String"))
    {
      return new StringBuffer().append("\"").append(s).append("\"").toString();
    }
    else
    {
      return s;
    }
  }

  static class ErrorSetting
  {
    ErrorSetting(String accessorName, String targetName, int act)
    {
      accessor = accessorName;
      target = targetName;
      action = act;
    }

    Model.Value getValue(Model model, int index)
    {
      // The 1-based flag index is appended to the target name, e.g. target "BErrorReasonFlag" with
      // index 3 reads "BErrorReasonFlag3".
      String targetName = new StringBuffer().append(target).append(String.
          valueOf(index)).toString();
      return model.getHeaderValue("boolean", accessor, targetName);
    }

    String getAction()
    {
      // "return false;" ends the generated method early; null tells setSInfoRule to create a
      // default value for the missing key instead.
      if (action == 0)
      {
        return "return false;";
      }
      else if (action == 1)
      {
        return null;
      }
      else
      {
        assert false;
        return null;
      }
    }

    String accessor;
    String target;
    int action;
  }
}
