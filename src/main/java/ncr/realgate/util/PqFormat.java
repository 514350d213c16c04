/*
 * Formats numbers for fixed-width text: it groups digits with commas, pads integers or strings
 * with spaces to a given width, pads with zeros, and rounds quotients half up. The
 * comma-with-width methods group first and then right-align the grouped text, so the commas count
 * toward the width. The String align and zero-fill methods size their padding with
 * HalfWidth.getWidth rather than the character count. A value too wide for its field is replaced
 * by a field of spaces when aligning, but is returned unpadded when zero filling.
 */
package ncr.realgate.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Formatting class.
 * Puts some numbers into the format.
 *
 */
public class PqFormat {

    /**
     *　金額に桁区切りのカンマをつける*
     * @param number
     * @return カンマのついた金額の文字列
     */
    public static String addComma(int number, int digits) {
        // Groups the digits with addComma(int), then right-aligns that text through the String
        // rightAlign, whose fit is judged by HalfWidth.getWidth; grouped text wider than the field
        // comes back as digits spaces.
        return rightAlign(addComma(number), digits);
    }

    /**
     * 金額に桁区切りのカンマをつける。右寄せになる
     * @param number
     * @param digits 右寄せする桁数
     * @return カンマのついた金額の文字列
     */
    public static String addComma(long number, int digits) {
        // Same as the int version, with the grouping done by addComma(long).
        return rightAlign(addComma(number), digits);
    }

    /**
     * 金額に桁区切りのカンマをつける。4ケタ以上は3ケタごとに区切る
     * @param number
     * @return カンマのついた金額の文字列
     */
    public static String addComma(int number) {
        StringBuffer sepnum;
        // The sign is handled apart so the loop below only ever sees digits.
        if (number >= 0) {
            //正の数
            sepnum = new StringBuffer().append(number);
            //桁数が3ケタ以下であればそのまま文字列を返す
            if (sepnum.length() >= 4) {
                // Inserting from the right leaves the offsets further left unchanged: 1234567 has
                // length 7, so ',' goes in at 4 ("1234,567"), then at 1 ("1,234,567"), and the
                // loop stops at len 1.
                for (int len = sepnum.length(); len > 3; len = len - 3) {
                    //insertメソッドの第一引数はオフセットなので文字の位置とは合わない
                    //ループするごとに引数を3減らす
                    sepnum.insert(len - 3, ',');
                }
            }

        } else {
            //負の数：絶対値をとって区切り、最後に頭に"-"をつける
            sepnum = new StringBuffer(Integer.toString(Math.abs(number)));
            //桁数が3ケタ以下であればそのまま文字列を返す
            if (sepnum.length() > 3) {
                // Same right-to-left insertion on the absolute value; the minus is added only
                // afterwards, so it never shifts where the commas go: -1234 becomes "1,234" and
                // then "-1,234".
                for (int len = sepnum.length(); len > 3; len = len - 3) {
                    sepnum.insert(len - 3, ',');
                }
            }
            //頭に"-"をつける
            sepnum.insert(0, '-');
        }
        //文字列に変換する
        String comma = sepnum.toString();
        return comma;
    }

    /**
     *
     * 金額に桁区切りのカンマをつける。4ケタ以上は3ケタごとに区切る
     * @param number
     * @return カンマがついた文字列
     */
    public static String addComma(long number) {
        StringBuffer sepnum;
        // Same algorithm as addComma(int), but appended from a long so values past the int range
        // are grouped too: 12345678901 gets commas at 8, 5 and 2, giving "12,345,678,901".
        if (number >= 0) {
            //正の数
            sepnum = new StringBuffer().append(number);
            //桁数が3ケタ以下であればそのまま文字列を返す
            if (sepnum.length() >= 4) {
                for (int len = sepnum.length(); len > 3; len = len - 3) {
                    sepnum.insert(len - 3, ',');
                }
            }

        } else {
            //負の数：絶対値をとって区切り、最後に頭に"-"をつける
            sepnum = new StringBuffer().append(Math.abs(number));
            //桁数が3ケタ以下であればそのまま文字列を返す
            if (sepnum.length() > 3) {
                for (int len = sepnum.length(); len > 3; len = len - 3) {
                    sepnum.insert(len - 3, ',');
                }
            }
            //頭に"-"をつける
            sepnum.insert(0, '-');
        }
        //文字列に変換する
        String comma = sepnum.toString();
        return comma;
    }

    /**
     * int型の値を右寄せに文字列に変換する
     * @param amount
     * @param digits
     * @return 右寄せされた文字列
     */
    public static String rightAlign(int amount, int digits) {
        //引数で与えたint型の数値の桁数と、digits(指定すべき桁数)が合わない場合は
        //半角スペースを貼り付けておく
        if (String.valueOf(amount).length() > digits) {
            //桁数をあわせる：空白を貼り付ける
            StringBuffer blank = new StringBuffer();
            // A number wider than the field is not cut; the whole field is blanked instead, so
            // 123456 in 5 gives five spaces. The minus sign counts toward the width.
            for (int i = 1; i <= digits; i = i + 1) {
                blank = blank.append(" ");
            }
            return blank.toString();
        }

        //桁数の長さに合わせてスペースを連ねる
        StringBuffer basebuff = new StringBuffer();
        // Builds digits spaces, then the return replaces the last n of them with the number's n
        // characters, so 42 in 5 becomes "   42". The check above keeps digits - n from going
        // negative.
        for (int i = 1; i <= digits; i++) {
            //スペースを貼り付け
            basebuff.append(" ");
        }

        //基底部分に数値を右寄せで貼り付ける
        return basebuff.replace(digits - Integer.toString(amount).length(), digits, Integer.toString(amount)).toString();
    }

    /**
     * 文字列を右寄せで返す。
     * @param str 日本語は二つで一文字として扱う。漢字は1文字、ローマ字2文字
     * @param digits 指定すべき文字長。日本文字のケタ数
     * @return
     */
    public static String rightAlign(String str, int digits) {

        //入力された文字列が指定字数よりも多いときは、空白を貼り付けておく
        if (HalfWidth.getWidth(str) > digits) {
            // Overflow is judged by HalfWidth.getWidth(str), the width the paste offset below uses.
            StringBuffer blank = new StringBuffer();
            for (int i = 1; i <= digits; i++) {
                blank.append(" ");
            }
            return blank.toString();
        }

        //指定字数の長さに合わせてスペースを連ねる
        StringBuffer basebuff = new StringBuffer();
        // The return pastes str from digits minus HalfWidth.getWidth(str) to the end of the base,
        // so the text ends at the field's last column.
        for (int i = 0; i < digits; i++) {
            //スペースを貼り付け
            basebuff.append(" ");
        }

        //基底部分に文字列を右寄せで貼り付ける
        //全角文字が含まれる可能性があるので文字数をよみとる
        return basebuff.replace(digits - HalfWidth.getWidth(str), digits, str).toString();
    }

    /**
     * 数値を左寄せで文字列に変換する
     * 使用法はrightAlignと同じ
     * 小数点を含む数値は文字列を渡す
     * @param amount
     * @param digits
     * @return 左寄せされた文字列
     */
    public static String leftAlign(int amount, int digits) {
        //引数で与えたint型の数値の桁数と、digits(指定すべき桁数)が合わない場合は
        //半角スペースを貼り付けておく
        if (String.valueOf(amount).length() > digits) {
            //桁数をあわせる：空白を貼り付ける
            StringBuffer blank = new StringBuffer();
            for (int i = 1; i <= digits; i = i + 1) {
                blank.append(" ");
            }
            return blank.toString();
        }

        //基底に数値を貼り付ける
        StringBuffer fill = new StringBuffer().append(amount);

        //桁数の長さに合わせてスペースを連ねる
        int amtlen = fill.length();
        // Pads on the right with digits - amtlen spaces: 42 in 5 gives "42   " and -7 in 3 gives
        // "-7 ". When the number exactly fills the field, no space is added.
        for (int t = 1; t <= digits - amtlen; t = t + 1) {
            fill.append(" ");
        }

        //基底部分に数値を左寄せで貼り付ける
        return fill.toString();
    }

    /**
     * 文字列を左寄せで変換する
     * @param str  変換したい文字列
     * @param digits 指定文字数
     * @return
     */
    public static String leftAlign(String str, int digits) {
        //入力された文字列が指定字数よりも多いときは、空白を貼り付けておく
        if (HalfWidth.getWidth(str) > digits) {
            // Overflow is judged by HalfWidth.getWidth(str), the width the padding loop below uses.
            StringBuffer blank = new StringBuffer();
            for (int i = 1; i <= digits; i++) {
                blank.append(" ");
            }
            return blank.toString();
        }

        //入力文字列を基底に使う
        StringBuffer basebuff = new StringBuffer(str);
        //指定字数の長さに合わせてスペースを連ねる
        for (int i = 0; i < digits - HalfWidth.getWidth(str); i++) {
            //スペースを貼り付け
            basebuff.append(" ");
        }
        //基底部分に文字列を左寄せで貼り付けて戻す
        return basebuff.toString();
    }

    /**
     * 端数処理。四捨五入する
     * @param number
     * @param divide_number
     * @return
     */
    public static long round(long number, long divide_number) {
        // Zero returns at once. Otherwise the scale-less divide below keeps num's scale, which is
        // 0 for an integer string, so the quotient is rounded half up to a whole number: 25/10
        // gives 3, -25/10 gives -3, and 24/10 gives 2.
        if (number == 0) {
            return number;
        }
        BigDecimal num = new BigDecimal(String.valueOf(number));
        BigDecimal divide = new BigDecimal(String.valueOf(divide_number));
        // A divide_number of 0 makes BigDecimal.divide throw ArithmeticException.
        return num.divide(divide, BigDecimal.ROUND_HALF_UP).longValue();
    }

    /**
     * 端数処理。四捨五入する
     * @param number
     * @param divide_number
     * @return
     */
    public static long round(double number, long divide_number) {
        if (number == 0.0) {
            return 0;
        }
        // new BigDecimal(double) takes the double's exact binary value, and the divide below asks
        // for scale 0 with HALF_UP, so 1250.0 divided by 100 gives 12.5 and then 13.
        BigDecimal num = new BigDecimal(number);
        BigDecimal divide = new BigDecimal((double) divide_number);
        return num.divide(divide, 0, BigDecimal.ROUND_HALF_UP).longValue();
    }

    /**
     *四捨五入する。戻り値は小数点以下fraction_digits桁まで
     * @param number
     * @param divide_number
     * @param fraction_digits
     * @return
     */
    public static double round(double number, int divide_number, int fraction_digits) {
        // A zero divisor returns 0 rather than the infinity or NaN that double division would
        // give.
        if (number == 0.00 || divide_number == 0) {
            return 0;
        }
        //フォーマットクラスをつくる
        DecimalFormat df = new DecimalFormat();

        //パターンを指定
        df.setMaximumFractionDigits(fraction_digits);
        // DecimalFormat rounds HALF_EVEN unless told otherwise. With HALF_UP and fraction_digits
        // 2, 10/3 formats as "3.33" and 2/3 as "0.67".
        df.setRoundingMode(RoundingMode.HALF_UP);

        // 入力
        double d = number / divide_number;

        //指定のフォーマットにかえる
        String st = df.format(d);

        //カンマを取り除く
        Double ft = new Double(st.replaceAll(",", ""));

        // The formatted text may carry grouping commas, as in "1,234,567"; they are stripped above
        // so Double can parse it back, and the rounded value is returned as a double.
        return ft.doubleValue();
    }

    /**
     * 数値の前に０を埋める
     * @param number
     * @param digits
     * @return
     */
    public static String fillZero(int number, int digits) {
        //入力された数値の桁数が指定字数よりも多い場合は0フィルを省略する
        if (String.valueOf(number).length() > digits) {
            // A number with more characters than digits, minus sign included, comes back as plain
            // text: 123456 with 4 gives "123456".
            return String.valueOf(number);
        }
        if (number < 0) {
            // The sign is kept in front and the digits are filled to one place less: -42 with 5
            // becomes "-" plus fillZero("42", 4), giving "-0042".
            return "-" + fillZero(String.valueOf(number).substring(1), digits - 1);
        }

        StringBuffer basebuff = new StringBuffer();
        for (int i = 0; i < digits; i = i + 1) {
            //        指定字数の長さに合わせて'0'を連ねる
            basebuff = basebuff.append("0");
        }
        //基底部分に0を埋め込む
        StringBuffer fill = new StringBuffer();
        // Overlays the number's text on the tail of the zeros, so 42 in 5 gives "00042".
        fill = basebuff.replace(digits - HalfWidth.getWidth(String.valueOf(number)), digits, String.valueOf(number));
        //文字列に変換して戻す
        String zero = fill.toString();
        return zero;
    }

    /**
     * 文字列に"0"をうめこむ。右詰になる
     * @param str
     * @param digits
     * @return
     */
    public static String fillZero(String str, int digits) {
        //入力された数値の桁数が指定字数よりも多い場合は0フィルを省略する
        if (HalfWidth.getWidth(str) > digits) {
            // Wider input comes back unchanged.
            return str;
        }

        StringBuffer basebuff = new StringBuffer();
        //指定字数の長さに合わせて'0'を連ねる
        for (int i = 0; i < digits; i = i + 1) {
            basebuff = basebuff.append("0");
        }
        //基底部分に0を埋め込む
        StringBuffer fill = new StringBuffer();
        // String.valueOf on a String gives that same string, so str itself is right-justified over
        // the zeros.
        fill = basebuff.replace(digits - HalfWidth.getWidth(String.valueOf(str)), digits, String.valueOf(str));
        //文字列に変換して戻す
        String zero = fill.toString();
        return zero;
    }
}
