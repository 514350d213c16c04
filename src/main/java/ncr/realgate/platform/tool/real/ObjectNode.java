/*
 * Runs one method of a configured class as a node. A creator supplies the target instance from the
 * shared map or builds a new one, then applies DI and property setters. An InvokeHelper checks the
 * precondition and invokes the action method between SpmHelper start and stop calls. forStart and
 * forExit run optional lifecycle methods on the instance bound under the node's name. hasState
 * marks a completed forStart so later creates skip DI. newInstance validates the argument lists,
 * loads the class and resolves the methods before building the node.
 */
package ncr.realgate.platform.tool.real;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ncr.realgate.util.LoaderUtil;

public class ObjectNode
  implements AppNode {
  public static final String ATT_SCOPE_OBJECT = "object";
  public static final String ATT_SCOPE_PROCEDURE = "procedure";
  public static final String ATT_SCOPE_APP = "application";
  public static final String ATT_SCOPE_GLOBAL = "global";

  /**
   * StaticCreator when the method is static, yielding no instance; ObjectCreator otherwise.
   */
  final ObjectCreator creator;

  //コンテキストの参照変数
  final String name;
  /**
   * One of the SCOPE_ ids. SCOPE_OBJECT keeps execute from binding the instance under name and
   * makes forExit clear that binding.
   */
  int scope;
  List properties;  //bean property
  Class klass;
  //for-start, for-exit
  Invoker startInvoker;
  Invoker exitInvoker;
  //アクションメソッド実行
  InvokeHelper invoker;

  /**
   * False until forStart's start method finishes, and reset by forExit. While it is true, create
   * reuses the bound instance without reapplying DI.
   */
  boolean hasState;
  String description;

  /**
   * Parallel to SCOPE_LIST: the attribute at each index maps to the scope id at the same index.
   */
  private static final String[] ATT_LIST = {
    ATT_SCOPE_OBJECT, ATT_SCOPE_PROCEDURE,
    ATT_SCOPE_APP, ATT_SCOPE_GLOBAL};
  private static final int[] SCOPE_LIST = {
    SCOPE_OBJECT, SCOPE_PROCEDURE,
    SCOPE_APP, SCOPE_GLOBAL}; 

  /**
   * The description is name#method, or class#method when there is no name. start and exit methods
   * require a name because forStart and forExit keep the instance in the map under it.
   */
  ObjectNode(String initName, Class initClass,
             Method initMethod,
             Method start, Method exit,
             List props, List args,
             Node store,
             Node condition,  //実行の事前条件
             boolean sttic,
             int initScope) {
    super();

    assert initClass != null;
    assert initMethod != null;
    assert args != null;
    assert props != null;

    if (sttic) {
      creator = new StaticCreator();
    } else {
      creator = new ObjectCreator();
    }

    if (initName != null) {
        description = new StringBuffer().append(initName)
            .append("#").append(initMethod.getName()).toString();
    } else {
        description = new StringBuffer().append(initClass.getName())
            .append("#").append(initMethod.getName()).toString();
    }
    name = initName;
    klass = initClass;
    scope = initScope;
    // props is copied, so later changes to the caller's list do not reach this node.
    properties = new ArrayList(props);
    invoker = new InvokeHelper(initMethod, args, store, condition);
    if (start != null) {
        if (initName == null) {
            throw new IllegalArgumentException("for-start needs the name attribute");
        }
      startInvoker = new Invoker(start);
    }
    if (exit != null) {
        if (initName == null) {
            throw new IllegalArgumentException("for-exit needs the name attribute");
        }
      exitInvoker = new Invoker(exit);
    }
  }
  
  public void setDescription(String desc) {
      if (desc != null) {
          description = desc;
      }
  }
  
  public String getDescription() {
      return description;
  }
  
  public int getScope() {
      return scope;
  }
  
  /**
   * Clears the binding when the given scope id is at least this node's scope. An unnamed node has
   * nothing to clear.
   */
  public void deleteObject(int sc, Map env) {
      if (name != null && sc >= scope) {
          env.put(name, null);
      }
  }
  
    /**
     * Gets the target first so the precondition can see it; a failed condition returns null
     * without binding or invoking. success turns false only on InvocationTargetException, so other
     * exceptions reach SpmHelper.stop as successes.
     */
    public Object execute(Map map) throws Exception {
        assert klass != null && invoker != null; //なければ不正ノード

        Object o = creator.create(map);
        //check then act
        if (!invoker.validate(map, o)) {
            return null;
        }
        if (name != null && scope != SCOPE_OBJECT) {
            map.put(name, o);
        }

        SpmHelper.start(name, invoker.getMethodName(), map);
        boolean success = true;
        try {
            Object result = invoker.execute(map, o, false);
            return result;
        } catch (InvocationTargetException e) {
            success = false;
            throw e;
        } finally {
            SpmHelper.stop(success, name, invoker.getMethodName(), map);
        }
    }

  //init and start
  public Object forStart(Map map) throws Exception {
    // Clears hasState first so create injects DI, binds the instance under name before the start
    // method runs, and sets hasState only after start returns.
    assert name != null;
    hasState = false;
    Object o = creator.create(map);
    map.put(name, o);
    if (startInvoker != null) {

        boolean success = true;
        SpmHelper.start(name, startInvoker.getMethodName(), map);
        try {
            startInvoker.execute(map, o);
        } catch (InvocationTargetException e) {
            success = false;
            throw e;
        } finally {
            SpmHelper.stop(success, name, startInvoker.getMethodName(), map);
        }
    }
    hasState = true;
    return null;
  }

  /**
   * Uses the bound instance, creating one when none is bound, so the exit method has a target. An
   * object-scoped binding is cleared afterwards even when no exit method is set.
   */
  public Object forExit(Map map) throws Exception {
    assert name != null;
    hasState = false;

    if (exitInvoker != null) {
      Object o = map.get(name);
      if (o == null) { //create
        o = creator.create(map);
      }

        boolean success = true;
        SpmHelper.start(name, exitInvoker.getMethodName(), map);
        try {
            exitInvoker.execute(map, o);
        } catch (InvocationTargetException e) {
            success = false;
            throw e;
        } finally {
            SpmHelper.stop(success, name, exitInvoker.getMethodName(), map);
        }
    }
    if (scope == SCOPE_OBJECT) { //clean up map
        map.put(name, null);
    }
    return null;
  }

  /**
   * Shortest form: no properties, no arguments and a NullNode store, passed to the overload below.
   */
  public static ObjectNode newInstance(String name, String cname, String mname) {
    return newInstance(name, cname, mname, null, Invoker.NULL_LIST, NullNode.newInstance());
  }
  
  /**
   * No lifecycle methods and no condition, with an instance-bound, object-scoped node.
   */
  public static ObjectNode newInstance(String name, String cname, String mname,
                                       List props, List args,
                                       Node store) {
    return newInstance(name, cname, mname, null, null,
                       props, args, store, null, false, SCOPE_OBJECT);
  }

  public static ObjectNode newInstance(String name, String cname, String mname,
                                       String start, String exit,
                                       List props, List args,
                                       Node store,
                                       Node condition) {
    return newInstance(name, cname, mname, start, exit,
                       props, args, store, condition, false, SCOPE_OBJECT);
  }


  /**
   * Checks the element types of props and args, loading each checked class once into a static
   * field. It then loads cname and resolves the action method with args, and start and exit with
   * no arguments. A missing method raises IllegalArgumentException from checkMethod.
   */
  public
  static ObjectNode newInstance(String name, String cname, String mname,
                                String start, String exit,
                                List props, List args,
                                Node store,
                                Node cond,
                                boolean sttc, int scope) {
    assert args != null;
    if (props == null) {
      props = Invoker.NULL_LIST;
    } else {
      UsingNode.check(props, propertySetterNodeClass == null?(propertySetterNodeClass = classForName("ncr.realgate.platform.tool.real.PropertySetterNode")):propertySetterNodeClass);
    }
    UsingNode.check(args, argumentClass == null?(argumentClass = classForName("ncr.realgate.platform.tool.real.Argument")):argumentClass);

    Class c = LoaderUtil.loadClass(cname);
    Method m = checkMethod(c, mname, args);
    Method s = start != null ? checkMethod(c, start, null) : null;
    Method e = exit != null ? checkMethod(c, exit, null) : null;
    return new ObjectNode(name, c, m, s, e,
                          props, new ArrayList(args),
                          store, cond, sttc, scope);
  }

  /**
   * A null args list means a method with no arguments.
   */
  static Method checkMethod(Class c, String s, List args) {
      if (args == null) args = Invoker.NULL_LIST;
    Method m = Invoker.findMethod(c, s, args);
    if (m != null) return m;
    throw new IllegalArgumentException(c.getName() + "#" + s + " not found");
  }

  /**
   * Matching is case-sensitive. Null or empty gives SCOPE_OBJECT, "procedure" gives
   * SCOPE_PROCEDURE, and an unknown name throws.
   */
  public static int convertToScopeId(String attr) {
      assert SCOPE_LIST.length == ATT_LIST.length;
      if (attr == null || attr.length() == 0) return SCOPE_OBJECT;

      for (int i=0; i < SCOPE_LIST.length; i++) {
          if (ATT_LIST[i].equals(attr))
              return SCOPE_LIST[i];
      }
      throw new
          IllegalArgumentException("unknown scope attr:" + attr);
  }

  /**
   * Reuses the instance bound under name or builds klass with its no-argument constructor. DI is
   * injected unless hasState is set, and every property setter is applied on each call, including
   * on reused instances.
   */
  class ObjectCreator {
    Object create(Map map) throws Exception {
      Object o = null;
      if (name != null) {
          o = map.get(name);
      }
      if (o == null) {
          o = klass.newInstance();
      }
      if (!hasState) {
          DIHelper.set(o, map);
      }

      if (properties != null) {
        for (Iterator it = properties.iterator();
             it.hasNext(); ) {
          PropertySetterNode pn = (PropertySetterNode) it.next();
          pn.apply(o, map);
        }
      }
      return o;
    }
  }

  /**
   * Returns null so the action runs without an instance; no DI or properties are applied.
   */
  class StaticCreator
      extends ObjectCreator {
    Object create(Map map) throws Exception {
      return null;
    }
  }

    /** Loads the class for the specified class name.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Filled lazily by newInstance.
     */
    static Class propertySetterNodeClass;
    static Class argumentClass;
}
