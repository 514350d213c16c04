/*
 * Sends debug lines from named printers into one shared output, either a file opened for appending
 * or a writer or stream handed in. Printers are created and cached by name through createPrinter,
 * and each fetches the output through getOut on every line, so reopening or closing the trace
 * redirects or silences all of them at once. A level set on the trace flows into every printer
 * that never set its own. A printer's stack of entered methods only sets the indent of its lines.
 */
package ncr.realgate.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Debug trace: one output (a file or a stream) written by named printers. A printer writes only
 * while its debug level is above 0 and the trace has an output.
 */
public class Trace {
    /**
     * Level given to each printer when it is created; setDebugLevel later pushes a new value into
     * printers without their own level.
     */
    private int rootDebugLevel = 1;
    private String filePathName;
    private PrintWriter out;
    /**
     * True only while out wraps a file opened here, so close closes it; writers and streams handed
     * in are only flushed.
     */
    private boolean closable;
    /**
     * Printers keyed by name; every access locks the map itself, so lookup-and-create and level
     * updates don't interleave.
     */
    private final Map printers = new HashMap();

    /**
     * A named writer into the trace. It indents between methodEnter and methodExit.
     */
    public class Printer {
        /**
         * Package-private, like ownLevel, so Trace.setDebugLevel can update it directly.
         */
        int debugLevel;
        boolean ownLevel;
        private final String name;
        private boolean timestampMode;
        /**
         * Names of entered, not yet exited methods; its size is the indent depth, two spaces per
         * entry.
         */
        private final LinkedList methods = new LinkedList();

        public Printer(String newName) {
            name = newName;
            // Copied once, so setRootDebugLevel alone leaves existing printers at the old value
            // until Trace.setDebugLevel runs.
            debugLevel = rootDebugLevel;
        }

        /**
         * A printer given its own level keeps it when the level of the trace changes.
         */
        public void setDebugLevel(int newLevel) {
            debugLevel = newLevel;
            ownLevel = true;
        }

        public Printer setTimestampMode(boolean mode) {
            timestampMode = mode;
            return this;
        }

        /**
         * Forgets the methods entered.
         */
        public void initNew() {
            methods.clear();
        }

        /**
         * Starts a line and returns the output, or null when the level is 0 or below or the trace
         * has no output, in which case callers write nothing. The prefix is an optional timestamp,
         * the name, ": " and the indent; for a printer named Db inside two entered methods it is
         * "Db:" followed by five spaces.
         */
        private PrintWriter line() {
            PrintWriter o = debugLevel > 0 ? getOut() : null;
            if (o != null) {
                if (timestampMode) {
                    o.print(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS ").format(new Date()));
                }
                o.print(name);
                o.print(": ");
                for (int i = 0; i < methods.size(); i++)
                    o.print("  ");
            }
            return o;
        }

        /**
         * Prints a prefixed text without ending the line, so a following println(String) puts a
         * second prefix on the same line.
         */
        public void write(String s) {
            PrintWriter o = line();
            if (o != null)
                o.print(s);
        }

        /**
         * Ends the text line, then prints the stack trace of t below it without prefix or indent.
         */
        public void write(String s, Throwable t) {
            PrintWriter o = line();
            if (o != null) {
                o.println(s);
                t.printStackTrace(o);
            }
        }

        /**
         * Only ends the current line; unlike the other writers it prints no prefix.
         */
        public void println() {
            PrintWriter o = debugLevel > 0 ? getOut() : null;
            if (o != null)
                o.println();
        }

        public Printer println(String s) {
            PrintWriter o = line();
            if (o != null)
                o.println(s);
            return this;
        }

        public Printer println(String subject, Object value) {
            return println(subject + "=" + value);
        }

        public Printer println(String subject, long value) {
            return println(subject + "=" + value);
        }

        public Printer println(String subject, boolean value) {
            return println(subject + "=" + value);
        }

        public Printer println(String subject, byte[] value) {
            return println(subject, value, 0, value.length);
        }

        /**
         * Writes subject=, then the HexDump.dump text of length bytes starting at offset.
         */
        public Printer println(String subject, byte[] value, int offset, int length) {
            return println(subject + "=" + HexDump.dump(value, "", offset, length));
        }

        /**
         * Prints the entry line before pushing, so it sits at the caller's indent and lines until
         * methodExit sit one level deeper; calls must pair with methodExit for the indent to
         * unwind.
         */
        public void methodEnter(String method) {
            println("-> " + method);
            methods.addLast(method);
        }

        /**
         * Pops before printing, so the exit line matches its entry's indent; with nothing entered
         * it prints nothing.
         */
        public void methodExit() {
            if (!methods.isEmpty())
                println("<- " + methods.removeLast());
        }

        /**
         * Prints "<- name=ret" and hands ret back unchanged so it can wrap a return expression;
         * ret is returned even when nothing was entered.
         */
        public Object methodExit(Object ret) {
            if (!methods.isEmpty())
                println("<- " + methods.removeLast(), ret);
            return ret;
        }

        public String methodExit(String ret) {
            // The cast picks the Object overload; without it this call would resolve to itself and
            // recurse.
            methodExit((Object)ret);
            return ret;
        }

        public boolean methodExit(boolean ret) {
            methodExit(Boolean.valueOf(ret));
            return ret;
        }

        public int methodExit(int ret) {
            methodExit(Integer.valueOf(ret));
            return ret;
        }

        public void flush() {
            PrintWriter o = getOut();
            if (o != null)
                o.flush();
        }

        /**
         * Only flushes: the output belongs to the trace, which other printers still share.
         */
        public void close() {
            flush();
        }
    }

    public Trace() {
    }

    public Trace(CharSequence path) {
        initNew(path);
    }

    public Trace(OutputStream stream) {
        initNew(stream);
    }

    /**
     * Printers read the output through this call on each line, so an override changes where all of
     * them write.
     */
    protected PrintWriter getOut() {
        return out;
    }

    protected void setOut(PrintWriter newOut) {
        out = newOut;
    }

    public String getPathName() {
        return filePathName;
    }

    public void setFilePathName(CharSequence path) {
        filePathName = path.toString();
    }

    public void setRootDebugLevel(int level) {
        rootDebugLevel = level;
    }

    /**
     * Sets the root level and copies it into each cached printer that never called its own
     * setDebugLevel; printers created later take it from the root.
     */
    public void setDebugLevel(int newLevel) {
        setRootDebugLevel(newLevel);
        synchronized (printers) {
            for (Iterator it = printers.values().iterator(); it.hasNext();) {
                Printer p = (Printer)it.next();
                if (!p.ownLevel)
                    p.debugLevel = newLevel;
            }
        }
    }

    /**
     * Closes the output and opens the file again.
     */
    public void initNew() {
        // Reopens the path of the last file opened.
        initNew(getPathName());
    }

    public void initNew(CharSequence path) {
        initNew(path, rootDebugLevel);
    }

    /**
     * Closes the current output first. If opening fails, the stack trace goes to standard error
     * and out stays null, so printers write nothing until the next initNew; the level is applied
     * either way.
     */
    public void initNew(CharSequence path, int level) {
        close();
        setFilePathName(path);
        try {
            setOut(new PrintWriter(new BufferedWriter(new FileWriter(filePathName, true))));
            closable = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setDebugLevel(level);
    }

    public void initNew(OutputStream stream) {
        initNew(new OutputStreamWriter(stream));
    }

    public void initNew(OutputStream stream, int level) {
        initNew(stream);
        setDebugLevel(level);
    }

    /**
     * The writer is flushed, never closed, by close().
     */
    public void initNew(Writer writer) {
        close();
        // Autoflush is on, so each println reaches the writer at once.
        setOut(new PrintWriter(writer, true));
        closable = false;
    }

    public void initNew(Writer writer, int level) {
        initNew(writer);
        setDebugLevel(level);
    }

    public Printer createPrinter(String name) {
        // Same name, same printer: a second call returns the cached one with its level, timestamp
        // mode and entered methods.
        return getPrinter(name);
    }

    public Printer createPrinter(Class klass) {
        return createPrinter(klass.getName());
    }

    protected Printer getPrinter(String name) {
        synchronized (printers) {
            Printer p = (Printer)printers.get(name);
            if (p == null) {
                p = new Printer(name);
                printers.put(name, p);
            }
            return p;
        }
    }

    public void flush() {
        PrintWriter o = getOut();
        if (o != null)
            o.flush();
    }

    public void destroy() {
        close();
    }

    public void close() {
        // Closes only a file this trace opened; otherwise flushes. Nulling out afterwards silences
        // every printer until initNew supplies a new output.
        if (out != null && closable)
            out.close();
        else
            flush();
        out = null;
    }
}
