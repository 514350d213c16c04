/*
 * Batch PqAppContext that holds an output stream and one shared report list. createInqOutReports
 * must run before inqOutReport; after clearInqOutReports, appends throw until the list is created
 * again.
 */
package ncr.realgate.platform;

import java.io.OutputStream;
import java.util.LinkedList;
import java.util.ListIterator;

import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * Context for batch processes.
 *
 */
public class PqBatchContext extends BatchContext implements PqAppContext{
    private LinkedList outreports;
    
    public LinkedList getReport(){
		return outreports;
	}

	private OutputStream pqos;

	/**
	 * Each shorter constructor fills in defaults: trace level 5, a fixed Snap, a Trace on
	 * System.out and no IoWriter.
	 */
	public PqBatchContext(){
		this(5);
	}
	public PqBatchContext(int traceLevel){
		this(traceLevel,new Snap("/tmp","TestCon"));
	}
	public PqBatchContext(int traceLevel,Snap snap){
		this(traceLevel,snap,new Trace(System.out),null);
	}
	public PqBatchContext(int traceLevel,Snap snap,Trace trace ,IoWriter ioWriter){
		super(traceLevel,snap , trace,ioWriter);
	}

	public void setPqOutputStream(OutputStream os){
		pqos = os;
	}
	public OutputStream getPqOutputStream(){
		return pqos;
	}
	/**
	 * An existing list is cleared and reused, so a reference obtained earlier sees it emptied.
	 */
	public LinkedList createInqOutReports(){
		if(outreports == null){
			outreports = new LinkedList();
		}
		else{
			outreports.clear();
		}
		return outreports;
	}
	/**
	 * Drains the iterator and appends each remaining element in order, duplicates included.
	 */
	public void inqOutReport(ListIterator newReport){
		if(outreports == null){
			throw new NullPointerException("You must call createInqOutReports() first.");
		}
		if(newReport == null){
			throw new NullPointerException("newReport is null.");
		}
		while(newReport.hasNext()){
			outreports.add(newReport.next());
		}
	}
	/**
	 * Nulls the list rather than clearing it, so getReport then returns null.
	 */
	public void clearInqOutReports(){
		outreports = null;
	}
}
