package ncr.realgate.tools;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes width * nest spaces before the first output of each line. startLine records whether that
 * prefix is still owed, so several print calls on one line indent only once.
 */
public class IndentPrintWriter extends PrintWriter{
    private int current = 0;
    private int width = 4;
    private boolean startLine = true;

    /**
     * Creates a new PrintWriter, without automatic line flushing, from an
     * existing Writer.
     *
     * @param out A character-output stream
     */
    public IndentPrintWriter(Writer out) {
        super(out);
    }

    /**
     *　インデント幅の設定
     * @param newWidth NEW width
     */
    public void setWidth(int newWidth) {
        // Zero is allowed and turns indentation off.
        if (newWidth<0) throw new IllegalArgumentException("bad width:"+newWidth);
        width=newWidth;
    }

    /**
     *　インデント数の設定
     * @param nest NEW nest
     */
    public void setNest(int nest) {
        // The nest is not range-checked. Unmatched closing braces can drive it negative, which
        // suppresses indentation until it climbs back above zero.
        current = nest;
    }

    /**
     * インデント数の取得
     * @return int インデント数
     */
    public int getNest() {
        return current;
    }

    /**
     *　インデント幅の取得
     * @return width インデント幅
     */
    public int getWidth() {
        return width;
    }

    private void indent() {
        // Example: width 4 and nest 2 give 8 spaces. A width of 0, or a nest at or below 0, gives
        // none.
        int n = width * current;
        for(int i=0; i<n; i++) super.print(' ');
    }

    /**
     * Terminate the current line by writing the line separator string.
     * The line separator string is defined by the system property
     * <code>line.separator</code>, and is not necessarily a single
     * newline character (<code>'\n'</code>).
     *
     * @see java.io.PrintWriter#println()
     */
    public void println() {
        super.println();
        // A bare line break leaves the nest alone and makes the next output indent.
        startLine = true;
    }

    /**
     * Print a String.  If the argument <code>str</code> is <code>null</code>
     * then the string <code>"null"</code> is printed.  Otherwise, the
     * string's characters are converted into bytes according to the platform's
     * default character encoding, and these bytes are written in exactly the
     * manner of the <code>write(int)</code> method.
     *
     * @param      s   The <code>String</code> to be printed
     */
    public void print(String s) {
        if (startLine) indent();
        super.print(s);
        startLine = false;
    }

    /**
     * Print a String and then terminate the line.  This method behaves as
     * though it invokes <code>{@link #print(String)}</code> and then
     * <code>{@link #println()}</code>.
     * A line consisting of or starting with "}" decreases the nest,
     * a line ending with "{" increases it.
     *
     * @param s The <code>String</code> to be printed.
     */
    public void println(String s) {
        // s must not be null, because length() is called before printing. The nest drops before
        // indenting, so a closing line sits at its opener's level. It rises after indenting, so
        // only the lines that follow go deeper. Example with width 4 and nest 1: "} else {" drops
        // to 0, prints at column 0, then returns to 1.
        char c = s.length() > 0 ? s.charAt(0) : ' ';
        if (s.length()==1 && c == '}') current--;
        else if (s.length()>1 && c == '}') current--;
        if (startLine) indent();

        // An empty string changes nothing, yet it still writes the indent spaces before the line
        // break.
        c = s.length() > 0 ? s.charAt(s.length()-1) : ' ';
        if (c=='{') current++;

        super.print(s);
        super.println();
        startLine = true;
    }

    /**
     * オブジェクトの出力
     * @param o
     * @see java.io.PrintWriter#print(java.lang.Object)
     */
    public void print(Object o) {
        if (startLine) indent();
        super.print(o);
        startLine = false;
    }

    /**
     * オブジェクトの出力後に行の終端を表す記号を出力します。
     * @param o The <code>Object</code> to be printed.
     */
    public void println(Object o) {
        // Only println(String), println(char) and println(char[]) adjust the nest. A String passed
        // as Object is printed with no brace handling.
        if (startLine) { indent(); startLine = false; }
        super.println(o);
        startLine = true;
    }

    /**
     * Print a boolean value.  The string produced by {@link
     * java.lang.String#valueOf(boolean)} is translated into bytes
     * according to the platform's default character encoding, and these bytes
     * are written in exactly the manner of the <code>write(int)</code>
     * method.
     *
     * @param      b   The <code>boolean</code> to be printed
     */
    public void print(boolean b) {
        if (startLine) indent();
        super.print(b);
        startLine = false;
    }

    /**
     * Print a boolean and then terminate the line.  This method behaves as
     * though it invokes <code>{@link #print(boolean)}</code> and then
     * <code>{@link #println()}</code>.
     *
     * @param b The <code>boolean</code> to be printed
     */
    public void println(boolean b) {
        if (startLine) { indent(); startLine = false; }
        super.println(b);
        startLine = true;
    }

    /**
     * Print a double-precision floating-point number.  The string produced by
     * {@link java.lang.String#valueOf(double)} is translated into bytes
     * according to the platform's default character encoding, and these bytes
     * are written in exactly the manner of the <code>write(int)</code>
     * method.
     *
     * @param      d   The <code>double</code> to be printed
     */
    public void print(double d) {
        if (startLine) indent();
        super.print(d);
        startLine = false;
    }

    /**
     * Print a double and then terminate the line.  This method behaves as
     * though it invokes <code>{@link #print(double)}</code> and then
     * <code>{@link #println()}</code>.
     *
     * @param d The <code>double</code> to be printed.
     */
    public void println(double d) {
        if (startLine) { indent(); startLine = false; }
        super.println(d);
        startLine = true;
    }

    /**
     * Print a floating-point number.  The string produced by {@link
     * java.lang.String#valueOf(float)} is translated into bytes according
     * to the platform's default character encoding, and these bytes are
     * written in exactly the manner of the <code>write(int)</code> method.
     *
     * @param      f   The <code>float</code> to be printed
     */
    public void print(float f) {
        if (startLine) indent();
        super.print(f);
        startLine = false;
    }

    /**
     * Print a float and then terminate the line.  This method behaves as
     * though it invokes <code>{@link #print(float)}</code> and then
     * <code>{@link #println()}</code>.
     *
     * @param f The <code>float</code> to be printed.
     */
    public void println(float f) {
        if (startLine) { indent(); startLine = false; }
        super.println(f);
        startLine = true;
    }

    /**
     * Print an integer.  The string produced by {@link
     * java.lang.String#valueOf(int)} is translated into bytes according
     * to the platform's default character encoding, and these bytes are
     * written in exactly the manner of the <code>write(int)</code> method.
     *
     * @param      i   The <code>int</code> to be printed
     * @see        java.lang.Integer#toString(int)
     */
    public void print(int i) {
        if (startLine) indent();
        super.print(i);
        startLine = false;
    }

    /**
     * Print an integer and then terminate the line.  This method behaves as
     * though it invokes <code>{@link #print(int)}</code> and then
     * <code>{@link #println()}</code>.
     *
     * @param i The <code>int</code> to be printed.
     */
    public void println(int i) {
        if (startLine) { indent(); startLine = false; }
        super.println(i);
        startLine = true;
    }

    /**
     * Print a long integer.  The string produced by {@link
     * java.lang.String#valueOf(long)} is translated into bytes according
     * to the platform's default character encoding, and these bytes are
     * written in exactly the manner of the <code>write(int)</code> method.
     *
     * @param      l   The <code>long</code> to be printed
     * @see        java.lang.Long#toString(long)
     */
    public void print(long l) {
        if (startLine) indent();
        super.print(l);
        startLine = false;
    }

    /**
     * Print a long and then terminate the line.  This method behaves as
     * though it invokes <code>{@link #print(long)}</code> and then
     * <code>{@link #println()}</code>.
     *
     * @param l The <code>long</code> to be printed.
     */
    public void println(long l) {
        if (startLine) { indent(); startLine = false; }
        super.println(l);
        startLine = true;
    }

    /**
     * Print an array of characters.  The characters are converted into bytes
     * according to the platform's default character encoding, and these bytes
     * are written in exactly the manner of the <code>{@link #write(int)}</code>
     * method.
     *
     * @param s The array of chars to be printed
     *
     * @throws  NullPointerException  If <code>s</code> is <code>null</code>
     */
    public void print(char s[]) {
        print(new String(s));
    }

    /**
     * Print an array of characters and then terminate the line.  This method
     * behaves as though it invokes <code>{@link #print(char[])}</code> and
     * then <code>{@link #println()}</code>.
     *
     * @param s an array of chars to print.
     */
    public void println(char s[]) {
        // Going through println(String) applies the brace rules to char arrays too. A null array
        // throws NullPointerException from the String constructor.
        println(new String(s));
    }

    /**
     * Print a character.  The character is translated into one or more bytes
     * according to the platform's default character encoding, and these bytes
     * are written in exactly the manner of the <code>{@link #write(int)}</code>
     * method.
     *
     * @param      c   The <code>char</code> to be printed
     */
    public void print(char c) {
        if (startLine) indent();
        super.print(c);
        startLine = false;
    }

    /**
     * Print a character and then terminate the line.  This method behaves as
     * though it invokes <code>{@link #print(char)}</code> and then
     * <code>{@link #println()}</code>.
     *
     * @param c The <code>char</code> to be printed.
     */
    public void println(char c) {
        // check for next nest
        if (c=='}') {
            // A lone '}' lowers the nest before indenting and '{' raises it after, the same order
            // as println(String).
            current--;
        }
        if (startLine) { indent(); startLine = false; }
        if (c=='{') current++;
        super.println(c);
        startLine = true;
    }

}
