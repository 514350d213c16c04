/*
 * Builds a user variable whose value comes from an if/else-if chain of conditions, reusing the
 * parent's value resolution and "in" expansion. Callers create conditions through createCondition,
 * register them with add, and read the result through getValue, which rebuilds the variable and
 * its rule text only after a change. Conditions form a small class tree: plain and "in"
 * comparisons render expressions, a node can chain further nodes with "&&", and ActionCondition
 * wraps another condition to add an assignment.
 */
package ncr.realgate.tools.generator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VariableGenerator extends SkipGenerator
{
  /**
   * Extra table columns following those declared in SkipGenerator.
   */
  static public final int OPERATOR = 5;
  static public final int ACTION = 6;

  private String type;
  private String varName;
  private Model.Value initValue;
  private Model.Value value;
  private boolean dirty;

  List condList;

  public VariableGenerator(Model initModel, String initType,
                           String name, String initVal)
  {
    super(initModel);
    this.type = initType;
    this.varName = name;

    // initVal is tried first as a named value and only then as a literal of initType.
    this.initValue = model.getValue(initVal);
    if (initValue == null)
    {
      this.initValue = model.getValue(initType, initVal);
      assert this.initValue != null;
    }

    this.condList = new ArrayList();
    this.dirty = false;
  }

  public void add(Condition cond)
  {
    this.condList.add(cond);
    dirty = true;
  }

  /**
   * For "in" the right side must be a comma-separated String; otherwise it is resolved like the
   * left side. The action value is also typed with valueType.
   */
  public Condition createCondition(String valueType, Object lhs, String cond,
                                   Object rhs, String operator,
                                   Object actionValue)
  {
    Condition c = null;
    if (cond.equals("in"))
    {
      c = new ValuesCondition(getValue(lhs, valueType), cond, (String) rhs);
    }
    else
    {
      c = new ValueCondition(getValue(lhs, valueType), cond,
                             getValue(rhs, valueType));
    }
    return new ActionCondition(c, operator,
                               getValue(actionValue, valueType));
  }

  public Condition createCondition(String valueType, Object lhs, String cond,
                                   Object rhs)
  {
    Condition c = null;
    if (cond.equals("in"))
    {
      c = new ValuesCondition(getValue(lhs, valueType), cond, (String) rhs);
    }
    else
    {
      c = new ValueCondition(getValue(lhs, valueType), cond,
                             getValue(rhs, valueType));
    }
    return c;
  }

  public Model.Value getValue()
  {
    // The variable is re-fetched after each add, and a rule is attached only when at least one
    // condition exists.
    if (this.value == null || dirty)
    {
      this.value = model.getUserVariable(this.type, this.varName,
                                         this.initValue.getValue());
      if (condList.size() > 0)
      {
        setRule(this.value);
      }
      dirty = false;
    }

    return this.value;
  }

  private void setRule(Model.Value value)
  {
    StringBuffer sb = new StringBuffer();
    Condition c;
    Iterator i = condList.iterator();
    while (i.hasNext())
    {
      c = (Condition) i.next();
      // Every condition after the first closes the previous block and starts an else-if. Example:
      // two conditions with operator "=" and actions 1 and 2 give "if (c1) {\nv = 1;\n} else if
      // (c2) {\nv = 2;\n}".
      if (sb.length() > 0)
      {
        sb.append("} else ");
      }

      sb.append("if (");
      c.getCondition(sb);
      sb.append(") {\n");

      String action = c.getAction();
      if (action != null)
      {
        sb.append(value.getValue());
        sb.append(action);
      }
      // Without an action the block holds only an empty statement.
      sb.append(";\n");
    }

    sb.append("}");

    value.setRule(sb.toString());
  }

  /**
   * Forwards chaining and rendering to the wrapped condition, so subclasses can add behaviour such
   * as an action around any condition.
   */
  class ConditionFilter extends Condition
  {
    Condition condition;

    ConditionFilter(Condition cond)
    {
      condition = cond;
    }

    public void add(Condition c)
    {
      this.condition.add(c);
    }

    public StringBuffer getCondition(StringBuffer sb)
    {
      return condition.getCondition(sb);
    }
  }

  class ValueCondition extends Condition
  {
    Model.Value rVal;

    ValueCondition(Model.Value lhs, String cond, Model.Value rhs)
    {
      super(lhs, cond);
      this.rVal = rhs;
    }

    StringBuffer addCondition(StringBuffer sb)
    {
      sb.append(lVal.getValue());
      sb.append(" ").append(conditional).append(" ");
      sb.append(rVal.getValue());

      return sb;
    }
  }

  class ValuesCondition extends Condition
  {
    String rVals;

    ValuesCondition(Model.Value lhs, String cond, String rhs)
    {
      super(lhs, cond);
      this.rVals = rhs;
    }

    StringBuffer addCondition(StringBuffer sb)
    {
      generateIn(lVal, rVals, sb);
      return sb;
    }
  }

  class ActionCondition extends ConditionFilter
  {
    Model.Value action;
    String operator;

    ActionCondition(Condition cond, String op, Model.Value a)
    {
      super(cond);
      this.operator = op;
      this.action = a;
    }

    /**
     * Yields text such as " = 5", which setRule appends directly after the variable's value.
     */
    public String getAction()
    {
      return new StringBuffer().append(" ").append(operator).
          append(" ").append(action.getValue()).toString();
    }
  }

  public class Condition
  {
    Condition next;

    Model.Value lVal;
    String conditional;

    Condition(Model.Value lhs, String cond)
    {
      this.lVal = lhs;
      this.conditional = cond;
    }

    Condition()
    {
    }

    /**
     * Holds one successor only: a second call replaces the first, so longer chains are built by
     * calling add on the last node.
     */
    public void add(Condition c)
    {
      this.next = c;
    }

    StringBuffer addCondition(StringBuffer sb)
    {
      return sb;
    }

    public String getAction()
    {
      return null;
    }

    public StringBuffer getCondition(StringBuffer sb)
    {
      // Example: "a == 1" chained to "b < 2" renders "(a == 1) && (b < 2)"; a lone condition gets
      // no parentheses.
      if (next != null)
      {
        sb.append('(');
        addCondition(sb);

        Condition c = next;
        while (c != null)
        {
          sb.append(") && (");
          c.addCondition(sb);
          c = c.next;
        }

        sb.append(')');
      }
      else
      {
        addCondition(sb);
      }

      return sb;
    }
  }
}
