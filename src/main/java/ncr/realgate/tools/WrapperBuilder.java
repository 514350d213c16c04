/*
 * Generates Java source for a delegating class around an interface or non-final class: the
 * generated class keeps the target in a field named inner, and each public method that is neither
 * final nor static forwards to it. generate(String) loads the class by name and hands it to
 * generate(Class), which writes the filled header template, one forwarding method per eligible
 * method through printMethod and printType, and then the closing brace. generatedName is set
 * during generate and read back through getName, which generateFile uses to name the output file.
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
import java.lang.reflect.Modifier;
import java.text.MessageFormat;

import ncr.realgate.util.Files;

public class WrapperBuilder {
	/**
	 * Buffered over the caller's writer, so nothing reaches it until a flush; both generate
	 * methods flush before returning.
	 */
	PrintWriter writer;
	/**
	 * Null until generate(Class) has run.
	 */
	String generatedName;
	/**
	 * MessageFormat pattern where {0} is the import line, {1} the generated class name, {2}
	 * "implements" or "extends" and {3} the wrapped type; braces meant for the Java output are
	 * quoted as '{' and '}' so MessageFormat does not read them as arguments.
	 */
	static final String
	skeltonHeader = "{0}\n"
	+ "/**\n"
	+ " * @author Example Vendor ncr.realgate.tools.WrapperBuilder\n"
	+ " */\n"
	+ "public class {1} {2} {3} '{'\n"
	+ "    private {3} inner;\n"
	+ "    /**\n"
	+ "     * 指定インスタンスを内包したフィルターを作成する。\n"
	+ "     * @param org {3}インターフェイスを実装した内包するインスタンス\n"
	+ "     */\n"
	+ "    public {1}({3} org) '{'\n"
	+ "        inner = org;\n"
	+ "    '}'\n\n"
	+ "    /**\n"
	+ "     * 空のフィルターを作成する。\n"
	+ "     * 有効なメソッドの呼び出し前に'{@link #setParent}'を使用して\n"
	+ "     * {3}のインスタンスを設定しなければならない。\n"
	+ "     */\n"
	+ "    public {1}() '{'\n"
	+ "    '}'\n\n"
	+ "    public {3} getParent() '{'\n"
	+ "        return inner;\n"
	+ "    '}'\n\n"
	+ "    public void setParent({3} parent) '{'\n"
	+ "        inner = parent;\n"
	+ "    '}'";
	static final String skeltonFooter = "}";
	/**
	 * Parallel to primitiveId: the descriptor letter at index i maps to the keyword at the same
	 * index, so both arrays must keep the same order.
	 */
	static final String[] primitiveNames =
		{"byte", "char", "double", "float", "int", "long", "short", "boolean", "void"};
	static final char[] primitiveId =
		{'B'   , 'C'   ,       'D',    'F',   'I',   'J',     'S',       'Z',    'V'};
	
	public WrapperBuilder(Writer wtr) {
		writer = new PrintWriter(new BufferedWriter(wtr));
	}
	public WrapperBuilder(OutputStream os) {
		writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)));
	}
	
	public String getName() {
		return generatedName;
	}
	
	/**
	 * Class-loading failures and the final-class rejection surface as IllegalArgumentException
	 * with the original cause; the finally flush pushes any partial output to the writer even on
	 * failure.
	 */
	public void generate(String itf) throws IOException {
		assert writer != null;
		try {
			Class c = Class.forName(itf);
			generate(c);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			IllegalArgumentException iae =
				new IllegalArgumentException("bad arg:" + itf);
			iae.initCause(e);
			throw iae;
		} finally {
			writer.flush();
		}
	}
	public void generate(Class itf) throws IOException {
		assert writer != null;
		if ((itf.getModifiers() & Modifier.FINAL) != 0) {
			throw new IllegalArgumentException(itf.getName() + " is final");
		}
		// Simple name after the last dot; a nested class keeps its '$', e.g. java.util.Map$Entry
		// gives Map$Entry, then generatedName EntryFilter and cname Map.Entry for the declared
		// type.
		String cname = itf.getName().substring(itf.getName().lastIndexOf('.') + 1);
		boolean innerClass = cname.indexOf('$') > 0;
		if (innerClass) {
			generatedName = cname.substring(cname.indexOf('$') + 1)
									+ postFix(itf);
			cname = cname.replace('$', '.');
		}
		else {
			generatedName = cname + postFix(itf);
		}
		writer.println(MessageFormat.format(
		skeltonHeader,
		importName(itf),
		generatedName,
		(itf.isInterface() ? "implements":"extends"),
		cname
		));
		// getMethods includes inherited public methods, so wrapping a class also forwards Object
		// methods such as toString; final ones like getClass and wait are skipped by the check
		// below.
		Method[] ms = itf.getMethods();
		for (int i = 0; i < ms.length; i++) {
			if ((ms[i].getModifiers() & (Modifier.FINAL | Modifier.STATIC)) == 0) {
				writer.println();
				printMethod(ms[i]);
			}
		}
		
		writer.println(skeltonFooter);
		writer.flush();
	}
	String postFix(Class itf) {
		return itf.isInterface() ? "Filter" : "Wrapper";
	}
	/**
	 * Drops any nested-class suffix so the outer class is imported, e.g. java.util.Map$Entry gives
	 * "import java.util.Map;"; for a class without a package the string is empty and {0} stays
	 * blank.
	 */
	String importName(Class c) {
		StringBuffer sb = new StringBuffer();
		if (c.getPackage() != null) {
			sb.append("import ");
			sb.append(c.getName().replaceFirst("\\$.+", ""));
			sb.append(";\n");
		}
		return sb.toString();
	}
	
	/**
	 * Parameters are named a0, a1 and so on; the " a" prefix in the signature puts a space after
	 * the type, while the forwarding call uses plain "a" and the same count.
	 */
	void printMethod(Method m) throws IOException {
		writer.print("    public ");
		printType(m.getReturnType());
		writer.print(" ");
		writer.print(m.getName());
		writer.print("(");
		Class[] types = m.getParameterTypes();
		int paramCount = 0;
		for (int i = 0 ; i < types.length; i++) {
			printType(types[i]);
			printParameter(paramCount++, " a", types.length);
		}
		writer.print(")");
		types = m.getExceptionTypes();
		if (types.length > 0) {
			writer.print(" throws ");
			for (int i = 0; i < types.length; i++) {
				printType(types[i]);
				setComma(i, types.length);
			}
		}
		writer.println(" {\n        assert inner != null;");
		// Only a void return omits "return" in the forwarding call.
		if (m.getReturnType().getName().equals("void")) {
			writer.print("        inner.");
		}
		else {
			writer.print("        return inner.");
		}
		writer.print(m.getName());
		writer.print("(");
		for (int i = 0 ; i < paramCount; i++) {
			printParameter(i, "a", paramCount);
		}
		writer.println(");");
		writer.println("    }");
	}
	/**
	 * Writes ", " after every item except the last one of last items.
	 */
	void setComma(int index, int last) throws IOException {
		if (index < last -1) {
			writer.print(", ");
		}
	}
	void printParameter(int index, String arg, int len) throws IOException {
		writer.print(arg);
		writer.print(index);
		setComma(index, len);
	}
	void printType(Class type) throws IOException {
		String tname = type.getName();
		// number of array dimensions, taken from the position of the last '['
		int dims = tname.lastIndexOf('[');
		if (dims >= 0) {
			// Turns the index of the last '[' into the dimension count and the start of the
			// element descriptor, e.g. "[[I" gives dims 2 and tname "I", printed as int[][].
			dims++;
			tname = tname.substring(dims);
		}
		// A one-letter remainder is a primitive descriptor code from an array name.
		if (tname.length() == 1) {
			for (int i = 0; i < primitiveId.length; i++) {
				if (tname.charAt(0) == primitiveId[i]) {
					tname = primitiveNames[i];
					break;
				}
			}
		} else {
			// Array element class names arrive as "Lname;", e.g. "[Ljava.lang.String;" becomes
			// java.lang.String.
			if (dims > 0 && tname.charAt(0) == 'L') {
				tname = tname.substring(1, tname.length() -1);
			}
			if (type.getPackage() != null
				&& type.getPackage().getName().equals("java.lang"))
			{
				// 10 is the length of "java.lang.", so java.lang.Runnable prints as Runnable.
				tname = tname.substring(10);
			}
		}
		writer.print(tname.replace('$', '.'));
		for (int i = 0; i < dims; i++) {
			writer.print("[]");
		}
	}
	
	/**
	 * Each argument is a class name and produces its own source file.
	 */
	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			generateFile(args[i]);
		}
	}
	/**
	 * The source goes to a temp file first and is moved to <generatedName>.java in the current
	 * directory only if no IOException occurred. The temp file is deleted afterwards unless the move
	 * failed.
	 */
	static void generateFile(String clsname) {
		File f = null;
		WrapperBuilder fb = null;
		FileWriter fw = null;
		try {
			f = File.createTempFile("fbuilder", "tmp");
			fw = new FileWriter(f);
			fb = new WrapperBuilder(fw);
			fb.generate(clsname);
		} catch (IOException e) {
			System.err.println(clsname + ": " + e);
			// Clearing fb marks the failure so the temporary file is only deleted, never moved.
			fb = null;
		} catch (IllegalArgumentException e) {
			System.err.println(clsname + ": " + e);
			fb = null;
		} finally {
			// Closed before the move so all written text is in the file.
			if (fw != null) try {fw.close();}catch (IOException e){}
		}
		if (f != null) {
			if (fb != null) {
				try {
					Files.move(f,
						new File(fb.getName() + ".java"));
				} catch (IOException e) {
					System.err.println("cannot move " + f + ": " + e);
					return;
				}
			}
			f.delete();
		}
	}
}
