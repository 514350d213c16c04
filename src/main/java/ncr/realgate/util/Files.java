package ncr.realgate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/** ファイルに関するユーティリティです
 */
public class Files {
	/** 使うべからず */
	private Files() {}

	final static int BUFF_SIZE = 64 * 1024;

	/** ファイルコピーを行います(チャンネルコピー有)
	 * @param	src		CharSequence型のコピー元ファイル名
	 * @param	dest	CharSequence型のコピー先ファイル名及びディレクトリ
	 * @exception	FileNotFoundException コピー元ファイルが存在しない
	 * @exception	IOException ファイルのコピーに失敗
	 */
	public static void copy(
		final CharSequence src, final CharSequence dest)
		throws FileNotFoundException, IOException {
		
		copy(new File(src.toString()), new File(dest.toString()));
	}

	/** ファイルコピーを行います(チャンネルコピー)
	 * @param	src		コピー元ファイル
	 * @param	dest	コピー先ファイル及びディレクトリ
	 * @exception	FileNotFoundException コピー元ファイルが存在しない
	 * @exception	IOException ファイルのコピーに失敗
	 */
	public static void copy(final File src, File dest)
			throws FileNotFoundException, IOException {

		if (!src.isFile())
			throw new FileNotFoundException(src.getPath() + "\u304c\u5b58\u5728\u3057\u307e\u305b\u3093");

		if (dest.isDirectory())
			dest = new File(dest, src.getName());
		else
			if (dest.getParent() != null) {
				File dir = new File(dest.getParent());
				if (!dir.isDirectory())
					throw new FileNotFoundException(dest.getPath()
						+ "\u306f\u4f5c\u6210\u3067\u304d\u307e\u305b\u3093");
			}

		final FileChannel fs = new FileInputStream(src).getChannel();
		FileChannel fo = null;
		try {
			fo = new FileOutputStream(dest).getChannel();
			final ByteBuffer buff = ByteBuffer.allocateDirect(BUFF_SIZE);
			while (fs.read(buff) >= 0) {
				buff.flip();
				fo.write(buff);
				buff.clear();
			}
		} finally {
			try {
				fs.close();
			} catch (IOException ignore) {
				assert false;
			}
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException ignore) {
					assert false;
				}
			}
		}
	}

	/** ファイル移動を行います(チャンネルコピー有)
	 * @param	src	CharSequence型のコピー元ファイル名
	 * @param	dest	CharSequence型のコピー先ファイル名及びディレクトリ
	 * @exception	FileNotFoundException コピー元ファイルが存在しない
	 * @exception	IOException ファイルのコピーに失敗
	 */
	public static void move(final CharSequence src, final CharSequence dest)
			throws FileNotFoundException, IOException {

		move(new File(src.toString()), new File(dest.toString()));
	}

	/** ファイル移動を行います(チャンネルコピー)
	 * @param	src	コピー元ファイル
	 * @param	dest	コピー先ファイル及びディレクトリ
	 * @exception	FileNotFoundException コピー元ファイルが存在しない
	 * @exception	IOException ファイルの移動に失敗
	 */
	public static void move(final File src, File dest)
			throws FileNotFoundException, IOException {

		copy(src, dest);
		if (!src.delete())
			throw new IOException(src.getPath() + "\u3092\u524a\u9664\u3067\u304d\u307e\u305b\u3093");
	}
}
