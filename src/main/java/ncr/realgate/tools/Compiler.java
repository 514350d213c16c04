/*
 * Compiles every Java source under a directory through Ant's javac task and keeps its output for
 * the caller. The constructor wires a private AntLogger into an Ant Project and seeds the class
 * path from java.class.path; generate then runs javac with Windows-31J source encoding and source
 * level 1.8 while System.err is redirected into the logger's byte buffer. After generate,
 * getErrorMessage reads that buffer and getReport drains the collected log lines.
 */
package ncr.realgate.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.types.Path;

public class Compiler {

	private Project project = new Project();
	private Path classPath;
	private String lastError;
	private boolean verbose;

	AntLogger logger = new AntLogger();

	private class AntLogger extends DefaultLogger {
		private StringBuffer reportBuf = new StringBuffer();
		private ByteArrayOutputStream stream;
		private PrintStream pstream;
		private PrintStream stderr = System.err;

		AntLogger(){
			stream = new ByteArrayOutputStream();
			pstream = new PrintStream(stream);
			setOutputPrintStream(pstream);
			setErrorPrintStream(pstream);
		}

		/**
		 * Leaving this empty keeps DefaultLogger from printing, so messages only reach reportBuf
		 * through log.
		 */
		protected void printMessage(String message, PrintStream stream, int priority) {
			// DefaultLoggerの動作をOFFする
		}

		protected void log(String message) {
			reportBuf.append(message);
			reportBuf.append(System.getProperty("line.separator"));
		}

		protected String getReport() {
			String report = reportBuf.toString();
			// Clearing the buffer makes each report hold only the lines logged since the previous
			// call.
			reportBuf.setLength(0);
			return report;
		}

		private String getError(){
			pstream.flush();
			try {
				// Windows-31Jエンコーディングで取得

				return stream.toString("Windows-31J");
			} catch (UnsupportedEncodingException e) {
				return stream.toString();
			}
		}

		private void setErr(){
			System.setErr(pstream);
		}

		private void resetErr(){
			System.setErr(stderr);
		}
	} 

	public Compiler() {
		// Level 2 is Ant's info level, so verbose and debug messages are dropped.
		logger.setMessageOutputLevel(2);
		project.addBuildListener(logger);
		project.init();
		classPath = new Path(project);
		classPath.setPath(System.getProperty("java.class.path"));
	}

	public void setClassPath(CharSequence name){
		File rep = new File(name.toString());
		classPath.setLocation(rep);
	}

	public void setVerbose(boolean newValue){
		verbose = newValue;
	}

	public boolean generate(File srcdir)throws FileNotFoundException{
		Javac javac = (Javac)project.createTask("javac");
		javac.setVerbose(verbose);
		Path src = new Path(project);
		// ソースディレクトリを登録する
		src.setLocation(srcdir);
		javac.setSrcdir(src);
		javac.setEncoding("Windows-31J");
		javac.setClasspath(classPath);
		javac.setSource("1.8");

		boolean success = true;
		// Clearing the buffer before the run keeps errors from an earlier generate out of
		// getErrorMessage.
		logger.stream.reset();
		try {
			logger.setErr();
			javac.execute();
		} catch (BuildException e) {
			lastError = e.getMessage();
			success = false;
		} finally {
			// Restoring in finally puts the real System.err back even when javac throws.
			logger.resetErr();
		}
		return success;
	}

	public String getErrorMessage() {
		String s = logger.getError();
		// Falls back to the BuildException message when javac wrote nothing to the captured
		// stream.
		return (s.trim().length() == 0 && lastError != null) ? lastError : s;
	}

	public String getReport() {
		return logger.getReport();
	}

	public static void main(String[] args){
		if(args.length != 1){
			System.err.println("usage: java ncr.realgate.tools.Compiler directory");
			return;
		}
		Compiler c = new Compiler();
		try {
			if(!c.generate(new File(args[0]))){
				System.out.println(c.getErrorMessage());
			}
			System.out.println(c.getReport());
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
