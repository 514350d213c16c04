/*
 * Generates Java source for a delegating "filter" class from an interface found by reflection.
 * generate fills the MessageFormat header with an import line, the class name and the interface
 * name. printMethod then writes one forwarding method per public interface method, with printType
 * turning reflected names into source spelling and printParameter and setComma laying out lists.
 * All output goes through one buffered PrintWriter. getName returns null until a generate call
 * sets it, and main writes each named interface to a temporary file before moving it to the
 * generated name plus ".java".
 */
package ncr.realgate.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import ncr.realgate.util.Files;

public class FilterBuilder {
	/**
	 * Buffered, so text reaches the target only when flushed; both generate methods flush before
	 * returning.
	 */
	private PrintWriter writer;
	private String generatedName;

	/**
	 * MessageFormat pattern where {0} is the import line, {1} the generated class name and {2} the
	 * interface name; literal braces are quoted because unquoted braces would be read as
	 * arguments.
	 */
	private static final String skeltonHeader = "{0}\n" +
		"/**\n" +
		" * @author Example Corp. ncr.realgate.tools.FilterBuilder\n" +
		" * @version $Revision: 1.3 $ $Date: 2005/12/07 03:20:32 $\n" +
		" */\n" +
		"public class {1} implements {2} '{'\n" +
		"    private {2} inner;\n" +
		"    /**\n" +
		"     * 指定インスタンスを内包したフィルターを作成する。\n" +
		"     * @param org {2}インターフェイスを実装した内包するインスタンス\n" +
		"     */\n" +
		"    public {1}({2} org) '{'\n" +
		"        inner = org;\n" +
		"    '}'\n" +
		"\n" +
		"    /**\n" +
		"     * 空のフィルターを作成する。\n" +
		"     * 有効なメソッドの呼び出し前に'{@link #setParent}'を使用して\n" +
		"     * {2}のインスタンスを設定しなければならない。\n" +
		"     */\n" +
		"    public {1}() '{'\n" +
		"    '}'\n" +
		"\n" +
		"    public {2} getParent() '{'\n" +
		"        return inner;\n" +
		"    '}'\n" +
		"\n" +
		"    public void setParent({2} parent) '{'\n" +
		"        inner = parent;\n" +
		"    '}'";
	private static final String skeltonFooter = "}";
	/**
	 * Parallel to primitiveId: the keyword at index i belongs to the descriptor letter at the same
	 * index.
	 */
	private static final String [] primitiveNames = {
		"byte", "char","double","float",
		"int", "long", "short", "boolean","void"};
	private static final char [] primitiveId = {'B','C','D','F',
		'I','J','S','Z','V'};

	public FilterBuilder(Writer wtr) {
		writer = new PrintWriter(new BufferedWriter(wtr));
	}

	public FilterBuilder(OutputStream os) {
		writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)));
	}

	public String getName() {
		return generatedName;
	}

	/**
	 * Any failure other than an IOException, including the interface check of the Class overload,
	 * is rethrown as an IllegalArgumentException that keeps the original cause.
	 */
	public void generate(String itf) throws IOException {
		assert (writer != null);
		try {
			Class c = Class.forName(itf);
			generate(c);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			IllegalArgumentException ia = new IllegalArgumentException("bad arg:" + itf);
			ia.initCause(e);
			throw ia;
		} finally {
			writer.flush();
		}
	}

	public void generate(Class itf) throws IOException {
		assert (writer != null);
		if (!itf.isInterface()) {
			throw new IllegalArgumentException(itf.getName() + " is not an interface");
		}
		// Takes the text after the last dot, so for p.Outer$Inner this is "Outer$Inner", which
		// yields generatedName "InnerFilter" and source name "Outer.Inner".
		String cname = itf.getName().substring(itf.getName().lastIndexOf('.')+1);
		boolean innerClass = cname.indexOf('$')>0;

		if (innerClass) {
			generatedName = cname.substring(cname.indexOf('$')+1) +"Filter";
			cname = cname.replace('$','.');
		} else {
			generatedName = cname +"Filter";
		}
		writer.println(MessageFormat.format(skeltonHeader, importName(itf), generatedName, cname));
		// getMethods also returns public methods inherited from superinterfaces, and each of them
		// gets a forwarding method too.
		Method [] ms = itf.getMethods();
		for (int i=0; i < ms.length; ++i) {
			writer.println();
			printMethod(ms[i]);		
		}
		writer.println("}");
		writer.flush();
	}

	private String importName(Class c) {
		StringBuffer sb = new StringBuffer();
		if (c.getPackage() != null) {
			sb.append("import ");
			// Everything from the first '$' is cut, so p.Outer$Inner imports p.Outer; when
			// getPackage returns null no import line is written.
			sb.append(c.getName().replaceFirst("\\$.+",""));
			sb.append(";\n");
		}
		return sb.toString();
	}

	private void printMethod(Method m) throws IOException {
		writer.print("    public ");
		printType(m.getReturnType());
		writer.print(" ");
		writer.print(m.getName());
		writer.print("(");

		// Parameters are declared as a0, a1 and so on, with the " a" prefix giving the space after
		// the type; the call reuses paramCount without that space, so (int, String) gives "int a0,
		// String a1" and inner.m(a0, a1).
		Class [] types = m.getParameterTypes();
		int paramCount = 0;
		for (int i=0; i < types.length; ++i) {
			printType(types[i]);
			printParameter(paramCount++, " a",types.length);
		}
		writer.print(")");
		types = m.getExceptionTypes();
		if (types.length > 0) {
			writer.print(" throws ");
			for (int i=0;i < types.length; ++i) {
				printType(types[i]);
				setComma(i,types.length);
			}
		}
		writer.println(" {\n        assert inner != null;");

		// Only a void return omits the return keyword.
		if (m.getReturnType().getName().equals("void")) {
			writer.print("        inner.");
		} else {
			writer.print("        return inner.");
		}
		writer.print(m.getName());
		writer.print("(");
		for (int i=0; i < paramCount; ++i) {
			printParameter(i, "a",paramCount);
		}
		writer.println(");");
		writer.println("    }");
	}

	private void setComma(int index, int last) throws IOException {
		// Writes a separator after every item but the last, so with three items it follows indexes
		// 0 and 1.
		if ( index < last-1 ) {
			writer.print(", ");
		}
	}

	private void printParameter(int index, String arg, int len) throws IOException {
		writer.print(arg);
		writer.print(index);
		setComma(index, len);
	}

	// Prints the type in source form, decoding JVM array descriptors such as "[[I" or "[Ljava.lang.String;"
	private void printType(Class c) throws IOException {
		String tname = c.getName();
		// The last '[' index plus one is both the array depth and where the element descriptor
		// starts: "[[I" gives depth 2 and element "I", printed as "int[][]"; for a non-array it
		// stays -1 and no brackets follow.
		int dimensions = tname.lastIndexOf('[');
		if (dimensions >= 0) {
			dimensions++;
			tname = tname.substring(dimensions);
		}
		if (tname.length() == 1) {
			for ( int i=0; i < primitiveId.length; ++i) {
				if ( tname.charAt(0) == primitiveId[i] ) {
					tname = primitiveNames[i];
					break;
				}
			}
		}else{
			// Object array elements appear as "Lname;", so the leading L and trailing semicolon
			// are removed.
			if (dimensions > 0 && tname.charAt(0) == 'L') {
				tname = tname.substring(1,tname.length()-1);
			}
			// Drops the ten characters "java.lang.", so java.lang.String prints as String.
			if (c.getPackage() != null && c.getPackage().getName().equals("java.lang")) {
				tname = tname.substring(10);
			}
		}
		writer.print(tname.replace('$', '.'));
		for ( int i=0 ; i < dimensions ; ++i) {
			writer.print("[]");
		}
	}
	public static void main(String [] args ) {
		for (int i=0 ; i < args.length; ++i) {
			generateFile(args[i]);
		}
	}
	/**
	 * Generation is written to a temporary file, and fb is set to null on failure so that only a
	 * complete result is moved to the generated name in the current directory; delete is then
	 * called on the temporary file, except when the move fails and the method returns early.
	 */
	private static void generateFile(String clsname) {
		File f = null;
		FilterBuilder fb = null;
		FileWriter fw = null;
		try {
			f = File.createTempFile("fbuilder","tmp");
			fw = new FileWriter(f);
			fb = new FilterBuilder(fw);
			fb.generate(clsname);
		} catch (IOException e) {
			fb = null;
		} catch (IllegalArgumentException e) {
			System.err.println(clsname + ": " + e);
			fb = null;
		} finally {
			if ( fw != null) {
				try { fw.close();} catch (IOException ignore) {}
			}
		}
		if (f != null) {
			if (fb != null) {
				try { Files.move(f, new File(fb.getName() +".java")); } catch (IOException e) { System.err.println("cannot move " + f + ": " + e); return; }
			}
			f.delete();
		}
	}
}
