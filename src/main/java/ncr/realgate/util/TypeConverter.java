/*
 * Turns strings into values of a Java type named by one of the strings in typeTable. getConverter
 * finds the name's index and returns the converter stored at the same index of convTable, one
 * shared instance per slot, filled in a static block. Integral types go through Long.decode with a
 * range check, floating types through Double.parseDouble, and the date types through a yyyymmdd
 * parse. Input rejected by these checks surfaces as IllegalArgumentException.
 */
package ncr.realgate.util;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class TypeConverter
{
    /**
     *
     * @param name String
     * @return TypeConverter
     */
    public static TypeConverter getConverter(String name)
    {
        // Linear search by exact name. A null name throws NullPointerException from equals, and an
        // unknown one ends in IllegalArgumentException.
        for(int i=0;i<typeTable.length;i++){
            if(name.equals(typeTable[i])){
                return convTable[i];
            }
        }
        throw new IllegalArgumentException(name+"は変換不可能な型です");
    }

    /**
     *
     * @param arg String
     * @return Object
     */
    public abstract Object convert(String arg);

    /**
     * Positions here must match the slots filled in the static block below. Wrapper entries 8-15
     * must list the same types, in the same order, as primitives 0-7.
     */
    private static final String[] typeTable=new String[]{
        "byte",              // 0
        "char",              // 1
        "double",            // 2
        "float",             // 3
        "int",               // 4
        "long",              // 5
        "short",             // 6
        "boolean",           // 7
        "java.lang.Byte",    // 8
        "java.lang.Character",   // 9
        "java.lang.Double",             // 10
        "java.lang.Float",               // 11
        "java.lang.Integer",             // 12
        "java.lang.Long",                    // 13
        "java.lang.Short",               // 14
        "java.lang.Boolean", // 15
        "java.lang.String",  // 16
        "void",              // 17
        "java.util.Calendar",// 18
        "java.lang.CharSequence",// 19
        "java.util.Date",           // 20
        "java.sql.Date"           // 21
    };

    private static final TypeConverter[] convTable=new TypeConverter[typeTable.length];
    static{
        convTable[0]=new ByteConverter();
        convTable[1]=new CharConverter();
        convTable[2]=new DoubleConverter();
        convTable[3]=new FloatConverter();
        convTable[4]=new IntConverter();
        convTable[5]=new LongConverter();
        convTable[6]=new ShortConverter();
        convTable[7]=new BooleanConverter();
        // Wrapper names share the primitive converters: slot 12, java.lang.Integer, gets the
        // object at slot 4, int.
        for(int i=8;i<=15;i++){
            convTable[i]=convTable[i-8];
        }
        convTable[16]=new StringConverter();
        convTable[17]=new VoidConverter();
        convTable[18]=new CalendarConverter();
        convTable[19]=new CharSequenceConverter();
        convTable[20]=new UDateConverter();
        convTable[21]=new SDateConverter();
    }

    /**
     *
     * @param s String
     * @param min long
     * @param max long
     * @throws IllegalArgumentException
     * @return long
     */
    long convert(String s,long min,long max)
    {
        try{
            // Long.decode also takes a sign and hex or octal forms, so "0x7F" gives 127 and "010"
            // gives 8.
            long l=Long.decode(s);

            if(l<min || l>max){
                // Thrown inside the try but not caught below, since the catch takes only
                // NumberFormatException: "200" for byte fails here.
                throw new IllegalArgumentException(s+"範囲エラー");
            }
            return l;
        }catch(NumberFormatException e){
            IllegalArgumentException iae=new IllegalArgumentException(s+"変換エラー");
            // Keeps the parse failure as the cause.
            iae.initCause(e);
            throw iae;
        }
    }

    /**
     *
     * @param s String
     * @param min double
     * @param max double
     * @throws IllegalArgumentException
     * @return double
     */
    double convertToDouble(String s,double min,double max)
    {
        try{
            // Accepts forms such as "1e3". "Infinity" lies outside any finite range and is
            // rejected below.
            double d=Double.parseDouble(s);

            if(d<min || d>max){
                throw new IllegalArgumentException(s+"範囲エラー");
            }
            return d;
        }catch(NumberFormatException e){
            IllegalArgumentException iae=new IllegalArgumentException(s+"変換エラー");
            iae.initCause(e);
            throw iae;
        }
    }


    private static class ByteConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            // The range check makes the narrowing cast exact; the int and short converters rely on
            // the same check.
            return new Byte((byte)convert(s,Byte.MIN_VALUE,Byte.MAX_VALUE));
        }
    }

    private static class CharConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            // Exactly one char is required, so an empty string is rejected too.
            if(s.length()!=1){
                throw new IllegalArgumentException(s+" is too long");
            }
            return new Character(s.charAt(0));
        }
    }

    private static class DoubleConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            return new Double(convertToDouble(s,-Double.MAX_VALUE,Double.MAX_VALUE));
        }
    }

    private static class FloatConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            // The range is checked against float limits before the cast, so "1e39" is rejected
            // instead of becoming infinity.
            return new Float((float)convertToDouble(s,-Float.MAX_VALUE,Float.MAX_VALUE));
        }
    }

    private static class IntConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            return new Integer((int)convert(s,Integer.MIN_VALUE,Integer.MAX_VALUE));
        }
    }

    private static class LongConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            return new Long(convert(s,Long.MIN_VALUE,Long.MAX_VALUE));
        }
    }

    private static class ShortConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            return new Short((short)convert(s,Short.MIN_VALUE,Short.MAX_VALUE));
        }
    }

    private static class BooleanConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            // Any decimal with no leading zero, such as "1" or "42", is true. Everything else goes
            // to Boolean.valueOf, which is true only for "true" in any case, so "0" and "yes" are
            // false.
            if(s.matches("^[1-9]\\d*$")){
                return Boolean.TRUE;
            }else{
                return Boolean.valueOf(s);
            }
        }
    }

    private static class StringConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            // Returns the argument itself; CharSequence requests get the same String back.
            return s;
        }
    }

    private static class VoidConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            // void has no value, so any input gives null.
            return null;
        }
    }

    private static class CalendarConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            // Only the length is checked here; each part must still parse as an integer below.
            if(s.length()!=8){
                throw new IllegalArgumentException("calendar must be a yyyymmdd format");
            }
            try{
                int y=Integer.parseInt(s.substring(0,4));
                // The month is 1-based in the text and 0-based in Calendar: "19991231" gives year
                // 1999, month index 11, day 31.
                int m=Integer.parseInt(s.substring(4,6))-1;
                int d=Integer.parseInt(s.substring(6,8));
                // GregorianCalendar is lenient by default, so "20010230" rolls over to 2 March
                // 2001. The time is midnight in the default time zone.
                return new GregorianCalendar(y,m,d);
            }catch(NumberFormatException e){
                throw new IllegalArgumentException(s+"is not a valid yyyymmdd format");
            }
        }
    }

    private static class CharSequenceConverter extends TypeConverter
    {
        public Object convert(String s)
        {
            return s;
        }
    }

    private static class UDateConverter extends CalendarConverter
    {
        public Object convert(String s)
        {
            Calendar c=(Calendar)super.convert(s);
            // Reuses the calendar parse and keeps the same instant.
            return new java.util.Date(c.getTimeInMillis());
        }
    }

    private static class SDateConverter extends CalendarConverter
    {
        public Object convert(String s)
        {
            Calendar c=(Calendar)super.convert(s);
            // Same instant as the parsed calendar, wrapped as java.sql.Date.
            return new java.sql.Date(c.getTimeInMillis());
        }
    }
}
