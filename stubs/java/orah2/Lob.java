/*
 * Stand-in for Oracle's LOB locators (not Oracle's code), over H2: the oracle.sql.CLOB/BLOB that
 * getClob/getBlob of a result set of Jdbc hand out. A CLOB reads through H2's; what is written
 * through their output streams becomes the column's value, by an UPDATE of the row that the query
 * picked (its table, column and WHERE clause with the same parameters), at each flush and close.
 * An ASCII stream writes one character per byte (ISO-8859-1).
 */
package orah2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Lob {
	static final Pattern WHERE = Pattern.compile("(?is).*?(\\swhere\\s.*?)(\\sfor\\s+update.*)?");
	final Jdbc query;
	final String table, column;

	Lob(Jdbc query, String table, String column) {
		this.query = query;
		this.table = table;
		this.column = column;
	}

	/** Sets the column of the row to the value. */
	void write(Object value) throws IOException {
		Matcher w = WHERE.matcher(query.sql);
		try {
			PreparedStatement u = query.con.prepareStatement("update " + table + " set " + column + " = ?"
				+ (w.matches() ? w.group(1) : ""));
			try {
				u.setObject(1, value);
				for (Iterator it = query.params.values().iterator(); it.hasNext();) {
					Object[] p = (Object[]) it.next();
					Object[] a = ((Object[]) p[1]).clone();
					a[0] = (Integer) a[0] + 1;
					((Method) p[0]).invoke(u, a);
				}
				u.executeUpdate();
			} finally {
				u.close();
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	OutputStream bytes(final boolean ascii) {
		return new ByteArrayOutputStream() {
			public void flush() throws IOException {
				Lob.this.write(ascii ? (Object) toString("ISO-8859-1") : toByteArray());
			}

			public void close() throws IOException {
				flush();
			}
		};
	}

	static class Clob extends oracle.sql.CLOB {
		final java.sql.Clob h2;
		final Lob lob;

		Clob(java.sql.Clob h2, Lob lob) {
			this.h2 = h2;
			this.lob = lob;
		}

		public long length() throws SQLException {
			return h2.length();
		}

		public String getSubString(long pos, int length) throws SQLException {
			return h2.getSubString(pos, length);
		}

		public Reader getCharacterStream() throws SQLException {
			return h2.getCharacterStream();
		}

		public void open(int mode) {
		}

		public void close() {
		}

		public Writer getCharacterOutputStream() {
			return new Writer() {
				final StringBuilder sb = new StringBuilder();

				public void write(char[] c, int off, int len) {
					sb.append(c, off, len);
				}

				public void flush() throws IOException {
					lob.write(sb.toString());
				}

				public void close() throws IOException {
					flush();
				}
			};
		}

		public Writer getCharacterOutputStream(long pos) {
			return getCharacterOutputStream();
		}

		public OutputStream getAsciiOutputStream() {
			return lob.bytes(true);
		}
	}

	static class Blob extends oracle.sql.BLOB {
		final Lob lob;

		Blob(Lob lob) {
			this.lob = lob;
		}

		public OutputStream getBinaryOutputStream() {
			return lob.bytes(false);
		}
	}
}
