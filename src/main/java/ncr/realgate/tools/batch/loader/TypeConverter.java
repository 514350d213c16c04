/*
 * Converts command-line strings to the type named by a parameter's Class.getName(). getConverter
 * finds the name in typeTable and returns the converter at the same index in convTable; primitive
 * and wrapper names share one instance. Integral types are parsed with Long.decode and floating
 * types with Double.parseDouble, each followed by a range check. Parse errors, range errors and
 * unsupported names all surface as IllegalArgumentException.
 */
package ncr.realgate.tools.batch.loader;

import java.util.GregorianCalendar;

public abstract class TypeConverter {
    /**
     * Linear scan by exact name, so array types or any class not listed are rejected.
     */
    public static TypeConverter getConverter(String name) {
        for (int i = 0; i < typeTable.length; i++) {
            if (name.equals(typeTable[i])) {
                return convTable[i];
            }
        }
        throw new IllegalArgumentException
            (name + "は変換不可能な型です");
    }

    public abstract Object convert(String value);

    /**
     * Index order must match the slots filled in the static block; a new type needs its name here
     * and its converter at the same index.
     */
    private static final String[] typeTable =
    { "byte","char","double","float","int","long","short","boolean",
      "java.lang.Byte","java.lang.Character","java.lang.Double","java.lang.Float","java.lang.Integer","java.lang.Long","java.lang.Short","java.lang.Boolean",
      "java.lang.String", "void", "java.util.Calendar"
    };

    private static final TypeConverter[] convTable = new TypeConverter[typeTable.length];
    static {
        convTable[0] = new ByteConverter();
        convTable[1] = new CharConverter();
        convTable[2] = new DoubleConverter();
        convTable[3] = new FloatConverter();
        convTable[4] = new IntConverter();
        convTable[5] = new LongConverter();
        convTable[6] = new ShortConverter();
        convTable[7] = new BooleanConverter();
        // Slots 8 to 15 reuse the primitive converters; for example, "java.lang.Integer" gets the int
        // converter in slot 4. The converters return wrapper objects, which reflection unwraps for
        // primitive parameters.
        for (int i = 8; i <= 15; i++) {
            convTable[i] = convTable[i-8];
        }
        convTable[16] = new StringConverter();
        convTable[17] = new VoidConverter();
        convTable[18] = new CalendarConverter();
    }

    // convert string to long
    long convert(String value, long min, long max) {
        try {
            long l = Long.decode(value).longValue();
            if (l < min || l > max) {
                throw new IllegalArgumentException
                    (value + "範囲エラー");
            }
            return l;
        } catch (NumberFormatException e) {
            IllegalArgumentException iae = new IllegalArgumentException
                (value + "変換エラー");
            iae.initCause(e);
            throw iae;
        }
    }

    // convert string to double
    double convertToDouble(String value, double min, double max) {
        // Bounds are finite, so "Infinity" is rejected, as is "1e39" for float, since it exceeds
        // Float.MAX_VALUE.
        try {
            double d = Double.parseDouble(value);
            if (d < min || d > max) {
                throw new IllegalArgumentException
                    (value + "範囲エラー");
            }
            return d;
        } catch (NumberFormatException e) {
            IllegalArgumentException iae = new IllegalArgumentException
                (value + "変換エラー");
            iae.initCause(e);
            throw iae;
        }
    }

    /**
     * converter for void (always null)
     */
    private static class VoidConverter extends TypeConverter {
        public Object convert(String value) {
            return null;
        }
    }

    /**
     * converter to string
     */
    private static class StringConverter extends TypeConverter {
        public Object convert(String value) {
            return value;
        }
    }

    /**
     * converter to java.lang.Boolean
     */
    private static class BooleanConverter extends TypeConverter {
        /**
         * Yields true only for "true" in any letter case; anything else, "1" included, gives
         * false.
         */
        public Object convert(String value) {
            return Boolean.valueOf(value);
        }
    }

    /**
     * converter to java.lang.Byte
     */
    private static class ByteConverter extends TypeConverter {
        public Object convert(String value) {
            // convert to byte
            return new Byte((byte)convert(value, Byte.MIN_VALUE, Byte.MAX_VALUE));
        }
    }

    /**
     * converter to java.lang.Short
     */
    private static class ShortConverter extends TypeConverter {
        public Object convert(String value) {
            // convert to short
            return new Short((short)convert(value, Short.MIN_VALUE, Short.MAX_VALUE));
        }
    }

    /**
     * converter to java.lang.Character
     */
    private static class CharConverter extends TypeConverter {
        public Object convert(String value) {
            // Exactly one character is accepted; an empty string is rejected as well.
            if (value.length() != 1) {
                throw new IllegalArgumentException(value + " is too long");
            } else {
                return new Character(value.charAt(0));
            }
        }
    }

    /**
     * converter to java.lang.Integer
     */
    private static class IntConverter extends TypeConverter {
        public Object convert(String value) {
            // convert to integer
            return new Integer((int)convert(value, Integer.MIN_VALUE, Integer.MAX_VALUE));
        }
    }

    /**
     * converter to java.lang.Long
     */
    private static class LongConverter extends TypeConverter {
        public Object convert(String value) {
            // convert to long
            return new Long(convert(value, Long.MIN_VALUE, Long.MAX_VALUE));
        }
    }

    /**
     * converter to java.lang.Float
     */
    private static class FloatConverter extends TypeConverter {
        public Object convert(String value) {
            // convert to float
            return new Float((float)convertToDouble(value, -Float.MAX_VALUE, Float.MAX_VALUE));
        }
    }

    /**
     * converter to java.lang.Double
     */
    private static class DoubleConverter extends TypeConverter {
        public Object convert(String value) {
            // convert to double
            return new Double(convertToDouble(value, -Double.MAX_VALUE, Double.MAX_VALUE));
        }
    }

    /**
     * converter to java.util.Calendar
     */
    private static class CalendarConverter extends TypeConverter {
        public Object convert(String value) {
            // Expects eight characters, yyyymmdd; the month is one-based in the text, while
            // GregorianCalendar months start at zero, hence the minus one.
            if (value.length() != 8) {
                throw new IllegalArgumentException("calendar must be a yyyymmdd format");
            }
            try {
                int y = Integer.parseInt(value.substring(0, 4));
                int m = Integer.parseInt(value.substring(4, 6)) - 1;
                int d = Integer.parseInt(value.substring(6, 8));
                return new GregorianCalendar(y, m, d);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException
                    (value + "is not a valid yyyymmdd format");
            }
        }
    }
}
