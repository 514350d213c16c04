/*
 * Uses Nibble for the two-digit hex of each byte and shows only printable ASCII as text.
 */
package ncr.realgate.util;

/**
 * <p>バイト列をデバッグ出力用の16進ダンプ文字列にします。</p>
 * 1行目は見出しとバイト数、以降は1行16バイトで「位置: 16進 文字」の形です。
 */
public class HexDump {
    private HexDump() {
    }

    public static String dump(byte[] b, String title) {
        return dump(b, title, 0, b.length);
    }

    public static String dump(byte[] b, String title, int offset, int length) {
        StringBuffer sb = new StringBuffer(title).append(" (").append(length).append(" bytes)");
        for (int line = offset; line < offset + length; line += 16) {
            int n = Math.min(16, offset + length - line);
            // The position is the absolute index into b, not relative to offset; for example,
            // offset 20 starts the first line at 0014.
            sb.append('\n').append(String.format("%04X:", line));
            for (int i = 0; i < 16; i++) {
                // Missing bytes on the last line become three spaces each, so the text column
                // lines up.
                sb.append(i < n ? " " + Nibble.toString(b, line + i, 1) : "   ");
            }
            sb.append("  ");
            for (int i = line; i < line + n; i++) {
                // Bytes 0x20 to 0x7E are shown as is; any other byte is shown as a dot.
                sb.append((0x20 <= b[i] && b[i] < 0x7f) ? (char) b[i] : '.');
            }
        }
        return sb.toString();
    }
}
