/*
 * Runs registered tasks by reflection. A task is a list of applications, and each application is a
 * class that is instantiated fresh, filled through its setters, and then has its methods invoked
 * in order. registerTask stores tasks by name in taskMap, and executeTask or execute looks them up
 * and hands each application to executeApp. Values for setters and method arguments come from two
 * registries: propNameMap, keyed by the part of a setter name after "set", and propMap, keyed by
 * exact parameter class. PropGetter entries are resolved at each injection, so values changed
 * through setDebug or setConnection after construction are seen by later runs.
 */
package ncr.realgate.platform.tool;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * 등록된 task 의 application 들을 instantiate 하고, setter 와 method 인자에 property 를 binding 하여
 * method 를 차례로 수행한다
 */

class TaskContainer implements TaskManager {
    /**
     * Component name passed to ioWriter.write as the source of the overwrite warning.
     */
    static final String TASKNAME = "TaskCntr";

    /**
     * Shared empty argument array used by execute when the target method takes no parameters.
     */
    static final Object[] DUMMY_ARGS = new Object[0];

    /** primitive type 인자에 binding할 property 가 없을 때 쓰는 기본값 */
    static final HashMap DEFAULT_MAP;

    static {
        // Keys are primitive class objects such as int.class, so only primitive parameters get
        // zero or false; an unbound reference type finds no entry and fillArgs passes null.
        DEFAULT_MAP = new HashMap();
        DEFAULT_MAP.put(byte.class, new Byte((byte) 0));
        DEFAULT_MAP.put(short.class, new Short((short) 0));
        DEFAULT_MAP.put(int.class, new Integer(0));
        DEFAULT_MAP.put(long.class, new Long((long) 0));
        DEFAULT_MAP.put(char.class, new Character((char) 0));
        DEFAULT_MAP.put(double.class, new Double((double) 0));
        DEFAULT_MAP.put(float.class, new Float((float) 0));
        DEFAULT_MAP.put(boolean.class, Boolean.FALSE);
    }

    /**
     * taskName과 task 의 mapper string+task
     */
    HashMap taskMap = new HashMap();

    /** 1. ioWriter.write() 2. PropGetter binding */
    IoWriter ioWriter;

    /** PropGetter binding */
    Snap snap;

    /** 1. trace.createPrinter() 2. PropGetter binding */
    Trace trace;

    /** "Debug" 이름으로 PropGetter binding */
    boolean debug;

    /**
     * 1. getServerID(), getNodeName() 2. PropGetter binding
     */
    SystemInfo sysInfo;

    /** 1. storeInfo.table() 2. PropGetter binding */
    StoreInfo storeInfo;

    /**
     * PropGetter binding, Connection type 인 경우에 사용된다
     */
    Connection connection;

    /**
     * type 과 그에 대응되는 값(또는 PropGetter)을 binding
     */
    HashMap propMap = new HashMap();

    ///////////////////////////////////////////////////////////////////////////////////
    //   	Property Admin. 														 //
    ///////////////////////////////////////////////////////////////////////////////////

    /**
     * property 이름과 그에 대응되는 값(또는 PropGetter)을 binding
     */
    HashMap propNameMap;

    ///////////////////////////////////////////////////////////////////////////////////
    //   	Initializer 															 //
    ///////////////////////////////////////////////////////////////////////////////////

    /**
     * 이름으로 binding되는 property 들. 호출할 때마다 현재 값을 돌려준다
     */
    {
        // Entries here win over propMap in setupProperty because the name is checked first; for
        // example setServerID(String) receives sysInfo.getServerID() even if a String binding
        // exists in propMap.
        propNameMap = new HashMap();
        // The getter reads the field on every call, so a value changed through setDebug is seen by
        // the next application set up; it is boxed to Boolean for the reflective setter call.
        propNameMap.put("Debug", new PropGetter() {
            public Object get(Class rtType, Object dummyOwner) {
                return debug;// debug는 계속 바뀐다
            }
        });
        propNameMap.put("ServerID", new PropGetter() {
            public Object get(Class rtType, Object dummyOwner) {
                // Called with a null type from setupProperty, which is fine because only sysInfo
                // is read; sysInfo must be set through setSystemInfo first, or this throws
                // NullPointerException.
                String ret = sysInfo.getServerID();
                return ret;
            }
        });
        propNameMap.put("NodeName", new PropGetter() {
            public Object get(Class rtType, Object dummyOwner) {
                String ret = sysInfo.getNodeName();
                return ret;
            }
        });
    }

    /**
     * Lazy binding: get receives the requested parameter type (null when matched by name) and the
     * object being injected, so one entry can compute a value per request instead of storing a
     * fixed one.
     */
    private interface PropGetter {
        Object get(Class type, Object owner);
    }

    /**
     * event Listener
     */
    static TaskListener DEFAULT_LISTENER = new TaskManager.TaskListener() {
        // Every callback accepts, so with this listener every method runs; executeApp also checks
        // for this exact instance and rethrows method exceptions instead of calling abort.
        public void instantiated(String appName, Object object) {
        }

        public boolean start(String appName, String methodName) {
            return true;
        }

        public boolean end(String appName, String methodName, Object result) {
            return true;
        }

        public boolean abort(String appName, String methodName, Throwable exception) {
            return true;
        }
    };

    /**
     * Class objects for the built-in bindings, filled by the constructor through classForName
     * while still null and reused by later instances.
     */
    static Class ioWriterClass;
    static Class snapClass;
    static Class traceClass;
    static Class tracePrinterClass;
    static Class systemInfoClass;
    static Class storeInfoClass;
    static Class connectionClass;
    static Class taskManagerClass;
    static Class taskContainerClass;

    TaskContainer() {
        // The ternary looks the class up by name only while the static field is null and stores
        // the result, so later constructions reuse the stored Class.
        propMap.put(ioWriterClass != null ? ioWriterClass : (ioWriterClass = classForName("ncr.realgate.util.IoWriter")), new PropGetter() {
            public Object get(Class rtType, Object dummyOwner) {
                return ioWriter;
            }
        });

        propMap.put(snapClass != null ? snapClass : (snapClass = classForName("ncr.realgate.util.Snap")), new PropGetter() {
            public Object get(Class rtType, Object dummyOwner) {
                return snap;
            }
        });

        propMap.put(traceClass != null ? traceClass : (traceClass = classForName("ncr.realgate.util.Trace")), new PropGetter() {
            public Object get(Class rtType, Object dummyOwner) {
                return trace;
            }
        });

        // 요청한 object 의 class 로 Printer 를 만든다
        propMap.put(tracePrinterClass != null ? tracePrinterClass : (tracePrinterClass = classForName("ncr.realgate.util.Trace$Printer")),
                new PropGetter() {
                    public Object get(Class rtType, Object dummyOwner) {
                        // dummyOwner is the application instance being set up or called, so each
                        // application gets a new printer created for its own class; trace must
                        // already be set.
                        return trace.createPrinter(dummyOwner.getClass());
                    }
                });

        propMap.put(systemInfoClass != null ? systemInfoClass : (systemInfoClass = classForName("ncr.realgate.platform.SystemInfo")),
                new PropGetter() {
                    public Object get(Class rtType, Object dummyOwner) {
                        return sysInfo;
                    }
                });

        propMap.put(storeInfoClass != null ? storeInfoClass : (storeInfoClass = classForName("ncr.realgate.platform.StoreInfo")),
                new PropGetter() {
                    public Object get(Class rtType, Object dummyOwner) {
                        return storeInfo;
                    }
                });

        propMap.put(connectionClass != null ? connectionClass : (connectionClass = classForName("java.sql.Connection")),
                new PropGetter() {
                    public Object get(Class rtType, Object dummyOwner) {
                        return connection;
                    }
                });

        propMap.put(taskManagerClass != null ? taskManagerClass : (taskManagerClass = classForName("ncr.realgate.platform.tool.TaskManager")),
                new PropGetter() {
                    public Object get(Class rtType, Object dummyOwner) {
                        // Lets an application receive this container, so its code can call the
                        // TaskManager methods on this same instance.
                        return TaskContainer.this;
                    }
                });
    }

    /**
     * Only the reference is stored; the getters registered in the constructor read it at each
     * injection, so replacing it affects later setups.
     */
    void setIoWriter(IoWriter writer) {
        assert (writer != null);
        this.ioWriter = writer;
    }

    void setSnap(Snap snap) {
        assert (snap != null);
        this.snap = snap;
    }

    void setTrace(Trace trace) {
        assert (trace != null);
        this.trace = trace;
    }

    void setSystemInfo(SystemInfo info) {
        assert (info != null);
        this.sysInfo = info;
    }

    /**
     * store 의 각 table class 를 type 으로 binding 한다
     */
    void setStoreInfo(StoreInfo info) {
        assert (info != null);
        this.storeInfo = info;

        // Each table object's runtime class becomes a propMap key. The getter looks up the
        // requested type, which equals that key because propMap matching is exact, so a setter
        // taking that table class receives storeInfo.table of the same class. A later registration
        // for the same class, including setProperty(Class, ...), replaces this one.
        Iterator e = info.tables();
        while (e.hasNext()) {
            Class tableClass = e.next().getClass();

            propMap.put(tableClass, new PropGetter() {
                public Object get(Class rtType, Object dummyOwner) {
                    return storeInfo.table(rtType);
                }
            });
        }
    }

    void setDebug(boolean debug) {
        this.debug = debug;
    }

    void setConnection(Connection conn) {
        // Unlike the other setters this accepts null, and the Connection getter then injects null.
        this.connection = conn;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //   	Public 																 //
    ///////////////////////////////////////////////////////////////////////////////////

    /******************************************************************************
     ** registerTask( task )
     **
     ** Description:
     ** TaskManager interface 에서 호출되는 entry point
     ** 1. 구현 Task 가 아니면 checkTask()로 변환하여 등록한다
     ** 2. 같은 이름의 task 는 덮어쓰며, 구성이 다르면 경고를 출력한다
     **
     ** Returns: void
     ******************************************************************************/
    public void registerTask(TaskManager.Task ref_of_task_interface) throws ClassNotFoundException, NoSuchMethodException {
        // Tasks that already are the implementation class are stored as given; others are copied
        // by checkTask into a new implementation Task.
        ncr.realgate.platform.tool.Task task;

        if (ref_of_task_interface instanceof ncr.realgate.platform.tool.Task)
            task = (ncr.realgate.platform.tool.Task) ref_of_task_interface;
        else
            task = checkTask(ref_of_task_interface);

        // HashMap.put returns the previous task under the same name, so replacement always
        // happens; the warning is written only when ioWriter is set and diffTask reports a
        // different layout.
        ncr.realgate.platform.tool.Task oldTask = (ncr.realgate.platform.tool.Task) this.taskMap.put(task.getName(), task);

        if (oldTask != null && this.ioWriter != null && diffTask(task, oldTask))
            this.ioWriter.write('W', TASKNAME, "A0", task.getName() + " overwritten");
    }

    /**
     * 두 task 의 application 과 method 구성이 다르면 true
     */
    boolean diffTask(ncr.realgate.platform.tool.Task first, ncr.realgate.platform.tool.Task second) {
        // Comparison is by position: applications are compared index by index by class name, then
        // their methods by name. Example: the same class with methods [init, run] versus [run,
        // init] returns true at j = 0.
        List firstAppList = first.getApplications();
        List secondAppList = second.getApplications();

        // 1. check app numbers (application 이 없는 task 는 항상 다른 것으로 본다)
        if (firstAppList.size() != secondAppList.size() || firstAppList.isEmpty()) return true;

        // 2. diff check each apps
        else
            for (int i = 0, n = firstAppList.size(); i < n; i++) {
                // 2-a. get two apps
                Application firstApp = (Application) firstAppList.get(i);
                Application secondApp = (Application) secondAppList.get(i);

                // 2-b. check class name
                if (!firstApp.getClassName().equals(secondApp.getClassName())) return true;

                // 2-c. get two method lists
                List firstMethodList = firstApp.getMethods();
                List secondMethodList = secondApp.getMethods();

                // 2-d. check method numbers
                if (firstMethodList.size() != secondMethodList.size()) return true;

                // 2-e. diff check each method in the methodList
                else
                    for (int j = 0, m = firstMethodList.size(); j < m; j++) {
                        TaskManager.Method firstMethod = (TaskManager.Method) firstMethodList.get(j);
                        TaskManager.Method secondMethod = (TaskManager.Method) secondMethodList.get(j);

                        if (!firstMethod.getName().equals(secondMethod.getName())) return true;
                    } // for j
            } // for i

        // Application names are never compared, so renaming an application alone returns false.
        return false;
    }

    /**
     * 1. task 의 모든 application 을 기본 listener 로 수행한다. exception 은 그대로 전달된다
     */
    public void executeTask(String taskName) throws Exception {
        // Fails with InstantiateException before any application runs if the name is unknown;
        // after that the first exception from any method stops the whole task, because
        // DEFAULT_LISTENER makes executeApp rethrow it.
        ncr.realgate.platform.tool.Task task = getTask(taskName);

        for (Iterator e = task.getApplications().iterator(); e.hasNext();) {
            ncr.realgate.platform.tool.Task.ApplicationImpl app = (ncr.realgate.platform.tool.Task.ApplicationImpl) e.next();
            executeApp(app, DEFAULT_LISTENER);
        }
    }

    /**
     * 1. task 의 application 들을 listener 와 함께 수행한다. listener 가 중단시키면 멈춘다
     */
    public void executeTask(String taskName, TaskListener listener) {
        assert (listener != null);

        ncr.realgate.platform.tool.Task task = getTask(taskName);
        for (Iterator e = task.getApplications().iterator(); e.hasNext();) {
            ncr.realgate.platform.tool.Task.ApplicationImpl app = (ncr.realgate.platform.tool.Task.ApplicationImpl) e.next();

            try {
                // A false result means the listener stopped at end or abort, so the remaining
                // applications are skipped.
                if (!executeApp(app, listener)) break;
            } catch (Exception e2) {
                // Method failures normally reach listener.abort inside executeApp, so what arrives
                // here comes mainly from newInstance or setup, or from DEFAULT_LISTENER when
                // passed explicitly; all are wrapped with the task and application names.
                InstantiateException ex = new InstantiateException("task: " + taskName + ", " + "app: " + app.getName() + " init failed", e2);
                throw ex;
            }
        }
    }

    /**
     * 1. 특정 application 중 해당하는 method 를 수행한다
     */
    public Object execute(String taskName, String applicationName, String methodName) throws Exception {
        // Only the first application with a matching name is used; it gets a new instance and one
        // method call, with no listener involved, and the method's return value is passed back.
        ncr.realgate.platform.tool.Task task = getTask(taskName);

        for (Iterator e = task.getApplications().iterator(); e.hasNext();) {
            ncr.realgate.platform.tool.Task.ApplicationImpl app = (ncr.realgate.platform.tool.Task.ApplicationImpl) e.next();

            if (app.getName().equals(applicationName)) return executeApp(app, methodName);
        } // for e

        throw new InstantiateException("task: " + taskName + ", " + "app: " + applicationName + " not found");
    }

    /**
     * setProperty(name, object) 1. setXxx( object ) 형태의 setter 에 Xxx 이름으로 binding 될 값을 등록한다
     */
    public void setProperty(String name, Object prop) {
        // Name bindings are checked before type bindings using containsKey, so registering null
        // under a name makes the matching setter receive null rather than fall back to propMap.
        assert (propNameMap != null);
        assert (name != null);
        propNameMap.put(name, prop);
    }

    /**
     * setProperty(type, object) 1. 해당 type 의 setter 및 method 인자에 binding 될 값을 등록한다
     */
    public void setProperty(Class rtType, Object prop) {
        assert (propMap != null);
        assert (rtType != null);
        // Replaces any built-in binding for the same class; a plain object is injected as is into
        // every application, since PropGetter is private to this class and outside callers cannot
        // register computed values.
        propMap.put(rtType, prop);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //   	Privater 																 //
    ///////////////////////////////////////////////////////////////////////////////////

    ncr.realgate.platform.tool.Task getTask(String taskName) {
        ncr.realgate.platform.tool.Task task = (ncr.realgate.platform.tool.Task) taskMap.get(taskName);

        // Unknown names fail here rather than returning null, so every caller can use the result
        // directly.
        if (task == null) throw new InstantiateException("task: " + taskName + " not found");

        return task;
    }

    /**
     * 1. application 을 instantiate 하고 method 를 순서대로 수행한다. listener 가 중단시키면 false
     */
    boolean executeApp(ncr.realgate.platform.tool.Task.ApplicationImpl app, TaskListener listener) throws Exception {
        assert (listener != null);

        // A new instance per run, so no field state carries over between executions; the class
        // needs an accessible no-argument constructor.
        Object appInstance = app.klass.newInstance();
        setup(app, appInstance);
        // The listener sees the object only after all of its setters have run.
        listener.instantiated(app.getName(), appInstance);

        Iterator j = app.getMethods().iterator();
        while (j.hasNext()) {
            ncr.realgate.platform.tool.Task.MethodImpl methodImpl = (ncr.realgate.platform.tool.Task.MethodImpl) j.next();

            // A false from start skips only this method; the loop goes on with the next one.
            if (!listener.start(app.getName(), methodImpl.getName())) continue;

            try {
                Object result = execute(appInstance, methodImpl.method);

                // A false from end stops this application and, in executeTask, all later ones.
                if (!listener.end(app.getName(), methodImpl.getName(), result)) return false;
            } catch (Exception e2) {
                // With the default listener the method's own exception, already unwrapped by
                // execute, propagates unchanged.
                if (listener == DEFAULT_LISTENER) throw e2;

                // Returning true from abort ignores the failure and continues with the next
                // method.
                if (!listener.abort(app.getName(), methodImpl.getName(), e2)) return false;
            }
        }

        return true;
    }

    /**
     * executeApp(app, methodName ) 1. application 을 instantiate 하여 해당 method 하나를 수행한다
     */
    Object executeApp(ncr.realgate.platform.tool.Task.ApplicationImpl app, String methodName) throws Exception {
        // The first method entry with this name wins; matching is by name only.
        java.lang.reflect.Method method = null;

        for (Iterator j = app.getMethods().iterator(); j.hasNext();) {
            ncr.realgate.platform.tool.Task.MethodImpl methodImpl = (ncr.realgate.platform.tool.Task.MethodImpl) j.next();

            if (methodName.equals(methodImpl.getName())) {
                method = methodImpl.method;
                break;
            }
        }

        // app is formatted with its toString here, not getName.
        if (method == null) throw new InstantiateException("app: " + app + ", " + "method: " + methodName + " not found");

        // Instantiation happens only after the method is found, so an unknown method name creates
        // no instance.
        Object appObj = app.klass.newInstance();
        setup(app, appObj);
        return execute(appObj, method);
    }

    /**
     * property setting
     */
    void setup(ncr.realgate.platform.tool.Task.ApplicationImpl app, Object target) {
        try {
            // Setters run in setterList order; the first failure stops the rest and is wrapped
            // with the application name, leaving the instance partly set up.
            for (Iterator i = app.setterList.iterator(); i.hasNext();) {
                java.lang.reflect.Method method = (java.lang.reflect.Method) i.next();

                setupProperty(method, target);
            }
        } catch (Exception e) {
            throw new InstantiateException(app.getName() + " exception in setup", e);
        }
    }

    /**
     * setupProperty( method, target )
     */
    void setupProperty(java.lang.reflect.Method method, Object target) {
        Object propValue = null;
        Class type = null;

        // setter 이름에서 "set" 뒤의 부분으로 먼저 찾고, 없으면 parameter type 으로 찾는다
        String setterName = method.getName().substring(3);

        // The name after "set" is used as is, so setDebug gives "Debug" and setNodeName gives
        // "NodeName"; a method name shorter than three characters would make substring throw.
        if (propNameMap.containsKey(setterName))
            propValue = propNameMap.get(setterName);

        else {// 두번째 해결하는 부분
            Class paramType = method.getParameterTypes()[0];

            // With no binding by name or by exact parameter class the setter is not called, so
            // that property keeps whatever the constructor gave it.
            if (!propMap.containsKey(paramType)) return;

            type = paramType;
            propValue = propMap.get(type);
        }

        // type stays null for name matches, so a name-bound PropGetter must not depend on its type
        // argument; the built-in name getters ignore it.
        if (propValue instanceof PropGetter) propValue = ((PropGetter) propValue).get(type, target);

        try {
            method.invoke(target, new Object[] { propValue });
        } catch (Exception e) {
            Exception cause = e;
            // The setter's own Exception is reported as the cause instead of the reflection
            // wrapper; an Error thrown by the setter keeps the wrapper as cause.
            if (e instanceof InvocationTargetException && ((InvocationTargetException) e).getTargetException() instanceof Exception) cause = (Exception) ((InvocationTargetException) e).getTargetException();

            throw new InstantiateException("prop: " + setterName + ", " + "val: " + propValue + ", " + "for: " + target, cause);
        }
    }// setupProperty()

    /**
     * type 에 binding된 값을 얻는다
     */
    Object getProperty(Class type, Object target) {
        // Returns null when the type has no binding; fillArgs calls this only after containsKey
        // succeeds, so null here means null was bound or a getter produced it.
        Object propValue = propMap.get(type);

        if (propValue instanceof PropGetter) propValue = ((PropGetter) propValue).get(type, target);

        return propValue;
    }

    /**
     * method 를 호출한다. 인자는 fillArgs()로 채우고, method 가 던진 exception 은 그대로 전달한다
     */
    Object execute(Object target, java.lang.reflect.Method method) throws Exception {
        Class[] paramTypes = method.getParameterTypes();

        try {
            // Zero-parameter methods skip fillArgs, whose assert requires at least one parameter.
            if (paramTypes.length == 0) return method.invoke(target, DUMMY_ARGS);
            return method.invoke(target, fillArgs(paramTypes, target));

        } catch (Exception exception) {
            Exception thrown = exception;
            // Errors thrown by the invoked method are rethrown directly, and exceptions are
            // unwrapped from InvocationTargetException so callers and listeners see the original
            // type; reflection failures such as IllegalAccessException are thrown as they are.
            if (exception instanceof InvocationTargetException && ((InvocationTargetException) exception).getTargetException() instanceof Error) throw (Error) ((InvocationTargetException) exception).getTargetException();
            if (exception instanceof InvocationTargetException && ((InvocationTargetException) exception).getTargetException() instanceof Exception) thrown = (Exception) ((InvocationTargetException) exception).getTargetException();

            throw thrown;
        }
    }

    Object[] fillArgs(Class[] paramTypes, Object app) {
        assert (paramTypes != null && paramTypes.length > 0);

        Object[] methodArgs = new Object[paramTypes.length];

        // Each parameter is matched by exact class. Example: run(int count, Trace t) with Trace
        // bound gets {Integer 0, trace}, while an unbound String parameter gets null.
        for (int i = 0; i < paramTypes.length; i++)
            if (propMap.containsKey(paramTypes[i]))
                methodArgs[i] = getProperty(paramTypes[i], app);

            else
                methodArgs[i] = (Object) DEFAULT_MAP.get(paramTypes[i]);

        return methodArgs;
    }

    /**
     * checkTask(task) 1. TaskManager.Task 를 구현 Task 로 변환한다
     */
    ncr.realgate.platform.tool.Task checkTask(TaskManager.Task task) throws ClassNotFoundException, NoSuchMethodException {
        // Only names are read: the new Task gets the same task name and, for each application in
        // order, its name, class name and method names.
        ncr.realgate.platform.tool.Task taskImpl = new ncr.realgate.platform.tool.Task(task.getName());

        for (Iterator e1 = task.getApplications().iterator(); e1.hasNext();) {
            TaskManager.Application app = (TaskManager.Application) e1.next();

            List methodList = app.getMethods();
            String[] methodNames = new String[methodList.size()];

            for (int j = 0; j < methodNames.length; j++)
                methodNames[j] = ((TaskManager.Method) methodList.get(j)).getName();

            taskImpl.newApplication(app.getName(), app.getClassName(), methodNames);
        }

        return taskImpl;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing built-in class becomes NoClassDefFoundError with the original exception as
            // cause, so the constructor needs no checked-exception handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
