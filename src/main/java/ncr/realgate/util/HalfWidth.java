/*
 * Measures display width and splits text into lines by it; split uses the same per-character
 * widths as getWidth.
 */
package ncr.realgate.util;

import java.util.ArrayList;

/**
 * <p>文字列の表示幅を扱います。半角文字(ASCII、半角カナ)は1、それ以外(全角)は2と数えます。</p>
 */
public class HalfWidth {
    private HalfWidth() {
    }

    private static int getWidth(char c) {
        // Only ASCII and U+FF61 to U+FF9F count 1. Each surrogate half counts 2, so a character
        // outside the BMP counts 4.
        return (c < 0x80 || ('\uff61' <= c && c <= '\uff9f')) ? 1 : 2;
    }

    public static int getWidth(CharSequence s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += getWidth(s.charAt(i));
        }
        return width;
    }

    /**
     * 表示幅がwidthを超えないように文字列を分割します。改行でも分割し、改行自体は含めません。
     * 全角文字は途中で分けません。
     */
    public static String[] split(CharSequence s, int width) {
        ArrayList list = new ArrayList();
        StringBuffer line = new StringBuffer();
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                list.add(line.toString());
                line.setLength(0);
                w = 0;
                continue;
            }
            int cw = getWidth(c);
            // The non-empty check puts a character wider than width alone on its own line instead
            // of dropping it. For example, width 1 and "あい" give ["あ", "い"].
            if (w + cw > width && line.length() > 0) {
                list.add(line.toString());
                line.setLength(0);
                w = 0;
            }
            line.append(c);
            w += cw;
        }
        // A trailing newline adds no empty last line, while "\n\n" gives two empty strings and
        // empty input gives an empty array.
        if (line.length() > 0) {
            list.add(line.toString());
        }
        return (String[]) list.toArray(new String[list.size()]);
    }
}
