/*
 * Extends Trace so that one shared instance gives each thread its own output file and its own set
 * of named Printers. A thread's file is the configured path plus "#" and a name from
 * UniqueName.newThreadName(), opened for append. Per-thread state lives in ThreadLocals, while
 * shared collections track every open file and every printer so that destroy() and setDebugLevel()
 * reach all threads. A thread that asks for a printer while any file is open gets its own file
 * opened on demand.
 */
package ncr.realgate.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Multi Threading前提のTrace.<br/>
 * Trace同様、１インスタンス　＝　１トレースを維持する
 */
public class MultiTrace extends Trace {
    /**
     * Every Printer created by any thread, guarded by its own lock and walked by setDebugLevel()
     * and destroy().
     */
    List               allPrinters = new ArrayList();
    /**
     * Per-thread map from printer name to Printer, created empty on first use in each thread.
     */
    ThreadLocal        printerHolder = new ThreadLocal() {
        protected Object initialValue() {
            return new HashMap();
        }
    };
    /**
     * All open outputs of all threads; an Out missing from this set counts as closed even if a
     * thread still refers to it.
     */
    Set                outSet = new HashSet();
    /**
     * The calling thread's current Out, or null.
     */
    ThreadLocal        innerOut = new ThreadLocal();

    class Out {
        PrintWriter out;
        String      name;

        Out(PrintWriter initOut, String initName) {
            out  = initOut;
            name = initName;
        }
        /**
         * The file is deleted when nothing was written to it, so threads that never traced leave
         * no empty file behind.
         */
        void close() {
            out.close();
            File f = new File(name);
            if (f.length() == 0)
                f.delete();
        }
    }

    public void setDebugLevel(int newLevel) { 
        setRootDebugLevel(newLevel);
        synchronized (allPrinters) {
            for (Iterator it=allPrinters.iterator(); it.hasNext(); ) {
                Printer p = (Printer)it.next();
                // Printers in every thread get the new level, not just the caller's.
                p.debugLevel = newLevel;
            }
        }
    }

    protected PrintWriter getOut() {
        Out out = (Out)innerOut.get();
        if (out != null){
            // If destroy() in another thread closed this output, the stale reference is dropped
            // and null is returned; getPrinter() then reopens a file only while some other output
            // is open.
            synchronized(outSet) {
                if (outSet.contains(out))
                    return out.out;
            }
            innerOut.set(null);
            return null;
        } else
            return null;
    }

    /**
     * this class does never use this method, 
     * but calls getOut() each time
     */
    protected void setOut(PrintWriter newOut) {
        assert false;
        throw new UnsupportedOperationException("never set out directly");
    }

    public MultiTrace(CharSequence path) {
        initNew(path);
    }

    /**
     * creates a new MultiTrace which should be share by
     * serveral threads.
     * The specific trace to a thread is created by
     * initNew(CharSequence nextPath, int level)
     */
    public MultiTrace() {
        super();
    }

    /**
     * close all ouput, and open by original file.
     * do not change debug level
     */
    public void initNew() {
        // Closes every thread's output, then opens a new file for the calling thread only; other
        // threads get theirs on their next getPrinter().
        destroy();
        openFile();
    }

    public void destroy() {
        synchronized(allPrinters) {
            for (Iterator it=allPrinters.iterator(); it.hasNext(); ) {
                Printer p = (Printer)it.next();
                p.initNew();
            }
        }
        synchronized(outSet) {
            for (Iterator i = outSet.iterator(); i.hasNext();) {
                Out o = (Out)i.next();
                o.close();
            }
            // Clearing the set is what tells each thread, through getOut(), that its output is
            // gone.
            outSet.clear();
        }
    }

    /**
     * Unlike destroy(), this affects only the calling thread's printers and file.
     */
    public void close() {
        Map printers = (Map)printerHolder.get();
        for (Iterator it=printers.values().iterator(); it.hasNext(); ) {
            Printer p = (Printer)it.next();
            p.initNew();
        }

        Out out = (Out)innerOut.get();
        if (out != null) {
            synchronized(outSet) {
                outSet.remove(out);
            }
            out.close();
        }
        innerOut.set(null);
    }

    /**
     *
     * @param nextPath the original filepath, actual path is
     *                 "file#" followed by a thread name
     * @param level DebugLevel
     */
    public void initNew(CharSequence nextPath, int level) {
        // The current file of this thread is closed first, so a thread holds one file at a time.
        if (getOut() != null)
            close();

        setFilePathName(nextPath);
        openFile();
        setRootDebugLevel(level);
    }

    /**
     * filePathName must be set by setFilePathName()
     */
    void openFile() {
        assert getPathName() != null;

        try {
            // add threadName to distinguish the file name
            String pathName= getPathName()+"#"+UniqueName.newThreadName();
            // The writer appends, so reopening a path with the same name adds to it. On
            // IOException the stack trace is printed and no Out is set, so getOut() stays null for
            // this thread.
            PrintWriter out =  new PrintWriter(new BufferedWriter(new FileWriter(pathName,true)));
            Out o = new Out(out,pathName);
            synchronized(outSet) {
                outSet.add(o);
            }
            innerOut.set(o);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initNew(OutputStream stream) {
        throw new UnsupportedOperationException("not for multithreading");
    }

    public void initNew(OutputStream stream, int level) {
        throw new UnsupportedOperationException("not for multithreading");
    }

    public void initNew(Writer writer) {
        throw new UnsupportedOperationException("not for multithreading");
    }

    public void initNew(Writer writer, int level) {
        throw new UnsupportedOperationException("not for multithreading");
    }

    protected Printer getPrinter(String name) {
        int osize = 0;
        synchronized(outSet) {
            osize = outSet.size();
        }
        // Lazy per-thread open: osize is zero before any file was opened or after destroy(), and
        // then no file is created.
        if (getOut() == null && osize > 0)
            openFile();

        Map printers = (Map)printerHolder.get();
        Printer p = (Printer)printers.get(name);
        // The first request for a name in this thread makes a Printer that is also registered
        // globally, so level changes and destroy() reach it.
        if (p == null) {
            p = new Printer(name);
            printers.put(name,p);
            synchronized(allPrinters) {
                allPrinters.add(p);
            }
        }
        return p;
    }

}
