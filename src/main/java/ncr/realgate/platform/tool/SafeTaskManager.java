/*
 * Puts a task container behind an application context: each piece of context state is copied into
 * it, and it is kept in step as that state changes. The constructors pass the IO writer, snap,
 * system info and trace to the container and register the context itself there. Overridden
 * connection, store-info and debug setters call the superclass first and then update the
 * container. The newInstance factories build fresh managers that carry over this instance's
 * stack-trace setting. Task registration, execution and property calls all go straight to the
 * container.
 */
package ncr.realgate.platform.tool;

import java.sql.SQLException;

import javax.sql.DataSource;
import javax.sql.PooledConnection;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.context.ResourceLookup;
import ncr.realgate.platform.context.SafeAppContext;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;

public class SafeTaskManager extends SafeAppContext implements TaskManager {

	/**
	 * Tasks run against this container, so every context value they need must be pushed into it
	 * here and in the overridden setters below.
	 */
	TaskContainer taskContainer = new TaskContainer();

	public SafeTaskManager(int initSeq, PooledConnection initPc, TransactionBase initTransaction, IoWriter initIo, Snap initSnap, SystemInfo initSystemInfo, ResourceLookup initLookup) {
		super(initSeq, initPc, initTransaction, initIo, initSnap, initSystemInfo, initLookup);
		taskContainer.setIoWriter(initIo);
		taskContainer.setSnap(initSnap);
		taskContainer.setSystemInfo(initSystemInfo);
		taskContainer.setTrace(getTrace());
		// Registers this context under the AppContext class key so tasks can look it up by type.
		taskContainer.setProperty(AppContext.class, this);
		// Sets the default stack-trace flag; newInstance replaces it afterwards with the creating
		// instance's value.
		setRequiredStackTrace("false");
	}

	public SafeTaskManager(int initSeq, DataSource initDataSource, TransactionBase initTransaction, IoWriter initIo, Snap initSnap, SystemInfo initSystemInfo, ResourceLookup initLookup) {
		super(initSeq, initDataSource, initTransaction, initIo, initSnap, initSystemInfo, initLookup);
		taskContainer.setIoWriter(initIo);
		taskContainer.setSnap(initSnap);
		taskContainer.setSystemInfo(initSystemInfo);
		taskContainer.setTrace(getTrace());
		taskContainer.setProperty(AppContext.class, this);
		setRequiredStackTrace("false");
	}

	/**
	 * Only the field initializer runs, so the container gets no IO writer, snap, system info,
	 * trace or AppContext entry.
	 */
	public SafeTaskManager() {}

	public ApplicationContextImpl newInstance(int initSeq, PooledConnection initPc, TransactionBase initTransaction, IoWriter initIo, Snap initSnap, SystemInfo initSystemInfo, ResourceLookup initLookup) {
		SafeTaskManager appContext = new SafeTaskManager(initSeq, initPc, initTransaction, initIo, initSnap, initSystemInfo, initLookup);
		// Overwrites the "false" set by the constructor, so a copy inherits this instance's
		// stack-trace setting.
		appContext.setRequiredStackTrace(getRequiredStackTrace());
		return appContext;
	}

	public ApplicationContextImpl newInstance(int initSeq, DataSource initDataSource, TransactionBase initTransaction, IoWriter initIo, Snap initSnap, SystemInfo initSystemInfo, ResourceLookup initLookup) {
		SafeTaskManager appContext = new SafeTaskManager(initSeq, initDataSource, initTransaction, initIo, initSnap, initSystemInfo, initLookup);
		appContext.setRequiredStackTrace(getRequiredStackTrace());
		return appContext;
	}

	/**
	 * The superclass must open the connection first so that getConnection returns it for the
	 * container.
	 */
	public void prepareConnection() throws SQLException {
		super.prepareConnection();
		taskContainer.setConnection(getConnection());
	}

	/**
	 * Clears the container's reference once the superclass has closed the connection, so tasks
	 * cannot reach a closed connection.
	 */
	public void closeConnection(boolean commitable) {
		super.closeConnection(commitable);
		taskContainer.setConnection(null);
	}

	public void setStoreInfo(StoreInfo newStoreInfo) {
		super.setStoreInfo(newStoreInfo);
		taskContainer.setStoreInfo(newStoreInfo);
	}

	/**
	 * Reduces the level to a flag: 0 or any negative level gives false, and 1 or 2 gives true.
	 */
	public void setDebugLevel(int newLevel) {
		super.setDebugLevel(newLevel);
		taskContainer.setDebug(newLevel > 0);
	}

	public void registerTask(TaskManager.Task task) throws ClassNotFoundException, NoSuchMethodException {
		assert taskContainer != null;
		taskContainer.registerTask(task);
	}

	public void executeTask(String taskName) throws Exception {
		assert taskContainer != null;
		taskContainer.executeTask(taskName);
	}

	/**
	 * Unlike the one-argument form, this overload declares no checked exceptions and passes the
	 * listener on to the container.
	 */
	public void executeTask(String taskName, TaskListener taskListener) {
		assert taskContainer != null;
		taskContainer.executeTask(taskName, taskListener);
	}

	public Object execute(String taskName, String applicationName, String methodName) throws Exception {
		assert taskContainer != null;
		return taskContainer.execute(taskName, applicationName, methodName);
	}

	public void setProperty(String name, Object object) {
		assert taskContainer != null;
		taskContainer.setProperty(name, object);
	}

	/**
	 * Stores the object under a class key instead of a name; the constructors use this form for
	 * AppContext.
	 */
	public void setProperty(Class cls, Object object) {
		assert taskContainer != null;
		taskContainer.setProperty(cls, object);
	}

}
