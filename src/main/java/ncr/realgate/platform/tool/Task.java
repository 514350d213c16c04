/*
 * Describes a named task as a list of applications, each tied to a class loaded by name and to
 * chosen public methods of it. newApplication loads the class and resolves every method name. The
 * application is added to the task only when every name resolves. Each application also gathers
 * its class's public setter methods when it is built. Callers get read-only views of both the
 * application and method lists.
 */
package ncr.realgate.platform.tool;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named task holding applications, each bound to a class and a list of its methods.
 */
public class Task implements TaskManager.Task {
    String name;
    /**
     * Holds ApplicationImpl objects in the order newApplication created them.
     */
    ArrayList appList;

    public Task(String initName) {
        assert initName != null;
        name = initName;
        appList = new ArrayList();
    }

    public TaskManager.Application newApplication(String name, String className, String[] methods) throws ClassNotFoundException, NoSuchMethodException {
        assert appList != null;
        assert name != null;
        assert methods != null;
        // An empty method array is rejected before any class loading; an application named
        // "billing" gives the message "App:billing, no method".
        if (methods.length == 0) {
            throw new IllegalArgumentException(new StringBuffer().append("App:").append(name).append(", no method").toString());
        }
        // A ClassNotFoundException here, or a NoSuchMethodException in the loop, leaves appList
        // unchanged, because the add comes after every method resolves.
        Class c = Class.forName(className);
        ApplicationImpl app = new ApplicationImpl(name, c);
        for (int i = 0; i < methods.length; i++) {
            app.addMethod(methods[i]);
        }
        appList.add(app);
        return app;
    }

    public String getName() {
        return name;
    }

    public List getApplications() {
        // Returns a read-only view, so applications added later still show through it.
        return Collections.unmodifiableList(appList);
    }

    static class ApplicationImpl implements TaskManager.Application {
        Class klass;
        String name;
        ArrayList methodList;
        ArrayList setterList;

        ApplicationImpl(String initName, Class initClass) {
            assert initName != null && initClass != null;
            klass = initClass;
            name = initName;
            methodList = new ArrayList();
            setterList = new ArrayList();
            initSetter();
        }

        // collects public one-argument void methods named setXxx
        void initSetter() {
            Method[] methods = klass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                String methodName = methods[i].getName();
                // "setName(String)" returning void is kept; "set" fails the length test; "setup"
                // fails because 'u' is lowercase; a digit or underscore in the fourth position
                // passes.
                if (methodName.length() > 3
                        && methodName.charAt(0) == 's'
                        && methodName.charAt(1) == 'e'
                        && methodName.charAt(2) == 't'
                        && !Character.isLowerCase(methodName.charAt(3))
                        && (methods[i].getReturnType().getName().equals("void"))
                        && (methods[i].getParameterTypes().length == 1)) {
                    setterList.add(methods[i]);
                }
            }
        }

        public String getName() {
            assert name != null;
            return name;
        }

        public String getClassName() {
            assert klass != null;
            return klass.getName();
        }

        public List getMethods() {
            assert methodList != null;
            return Collections.unmodifiableList(methodList);
        }

        void addMethod(String methodName) throws NoSuchMethodException {
            assert methodName != null;
            // Covers public methods, inherited ones included, and takes the first name match; with
            // overloads, the one chosen depends on the unspecified order of getMethods.
            Method[] methods = klass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(methodName)) {
                    methodList.add(new MethodImpl(methods[i]));
                    return;
                }
            }
            // For method "run" in application "billing" backed by a class C, the message reads
            // "run: billing(C)".
            throw new NoSuchMethodException(new StringBuffer().append(methodName).append(": ").append(name).append("(").append(klass.getName()).append(")").toString());
        }
    }

    static class MethodImpl implements TaskManager.Method {
        /**
         * Wraps the reflective method; only its name is exposed.
         */
        Method method;

        MethodImpl(Method method) {
            assert method != null;
            this.method = method;
        }

        public String getName() {
            return method.getName();
        }
    }

}
