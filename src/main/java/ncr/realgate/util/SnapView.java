/*
 * Reads a snap file of variable-length records by mapping it read-only into memory in
 * little-endian order. Each record starts with a 4-byte length covering the whole record, then the
 * rest of a Snap.HEADER_SIZE-byte header with a timestamp, a type byte and a 16-byte comment, then
 * the data. Records are fetched by byte offset through getRecord, or walked in order with iterator
 * over a private duplicate of the mapping. main prints the comment, time and text of the record at
 * a given offset.
 */
package ncr.realgate.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class SnapView
{
    private File snap;
    /**
     * Its position is moved by getRecord, while iterators read through their own duplicate.
     */
    private MappedByteBuffer mbb;

    public SnapView(File snapFile)
        throws FileNotFoundException
    {
        snap=snapFile;
        // A missing file throws before any mapping is tried.
        if(!snap.exists()){
            throw new FileNotFoundException(snapFile.getPath()+"は存在しません");
        }
        try{
            FileChannel fc=new FileInputStream(snap).getChannel();
            try{
                // A mapping stays valid after its channel is closed, so only the buffer is kept.
                mbb=fc.map(FileChannel.MapMode.READ_ONLY,0,fc.size());
                mbb.order(ByteOrder.LITTLE_ENDIAN);
            }finally{
                fc.close();
            }
        }catch(FileNotFoundException e){
            // Any other read failure trips the assertion when assertions are on; otherwise the
            // view is left with a null buffer.
            assert false:snap;
            mbb=null;
        }catch(IOException e){
            assert false:snap;
            mbb=null;
        }
    }

    /**
     *
     * @param pathName CharSequence
     * @throws FileNotFoundException
     */
    public SnapView(CharSequence pathName)throws FileNotFoundException
    {
        this(new File(pathName.toString()));
    }
    /**
     *
     * @return Iterator
     */
    public Iterator iterator()
    {
        return new Records(mbb);
    }

    /**
     *
     * @param bb ByteBuffer
     * @param offset long
     * @return Record
     */
    private static Record newRecord(ByteBuffer bb,long offset)
    {
        // Moves the position of the buffer passed in, then reads the record's length from its
        // first four bytes in that buffer's byte order.
        bb.position((int)offset);
        int vli=bb.getInt();
        return new Record(bb,offset,vli);
    }

    /**
     *
     * @param offset long
     * @return Record
     */
    public Record getRecord(long offset)
    {
        // The offset must leave room for a whole header before the limit.
        if(offset>=0 && offset<=mbb.limit()-Snap.HEADER_SIZE){
            return newRecord(mbb,offset);
        }else{
            throw new IllegalArgumentException("badd offset:"+offset+" for limit="+mbb.limit());
        }
    }

    /**
     *
     * @param s String[]
     */
    public static void main(String[] s)
    {
        if(s.length!=2){
            System.err.println("usage: java ncr.realgate.util.SnapView snap offset");
            return;
        }
        try{
            SnapView sv=new SnapView(s[0]);
            Record r=sv.getRecord(Integer.parseInt(s[1]));
            System.out.println(r.getComment());
            System.out.println(MessageFormat.format("{0,date,yyyy/MM/dd HH:mm:ss}",r.getCalendar().getTime()));
            System.out.println(r.getText());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static class Record
    {
        private int vli;
        private Calendar time;
        private int type;
        private String comment;
        private ByteBuffer buff;
        private long position;

        /**
         *
         * @param bb ByteBuffer
         * @param pos long
         * @param len int
         */
        private Record(ByteBuffer bb,long pos,int len)
        {
            buff=bb;
            position=pos;
            vli=len;

            // Header layout as read here: bytes 0-3 hold the length, 4-10 one timestamp field
            // each, 11 the type and 16-31 the comment. Snap.HEADER_SIZE must therefore be at least
            // 32.
            bb.position((int)pos);
            byte[] b=new byte[Snap.HEADER_SIZE];
            bb.get(b);
            time=Calendar.getInstance();
            // clear resets every field, so nothing of the current time is left in the fields set
            // below.
            time.clear();
            // Each field is read from one byte by Nibble.toInt. The year is an offset from 2000,
            // and the month is 1-based in the file, hence the minus one for Calendar.
            time.set(
                Nibble.toInt(b,4,1)+2000,
                Nibble.toInt(b,5,1)-1,
                Nibble.toInt(b,6,1),
                Nibble.toInt(b,7,1),
                Nibble.toInt(b,8,1),
                Nibble.toInt(b,9,1)
            );
            // Byte 10 counts hundredths of a second, so 7 gives 70 ms.
            time.set(Calendar.MILLISECOND,Nibble.toInt(b,10,1)*10);
            type=b[11]&0xff;
            // Decoded with the platform default charset and trimmed of surrounding blanks.
            comment=new String(b,16,16).trim();
        }

        public String getComment()
        {
            return comment;
        }

        public Calendar getCalendar()
        {
            return time;
        }

        public int getType()
        {
            return type;
        }

        public byte[] getData()
        {
            // The data is whatever follows the header up to the record's length: a length of
            // HEADER_SIZE + 10 yields 10 bytes.
            byte[] r=new byte[vli-Snap.HEADER_SIZE];
            // Reads through a duplicate so the position of the buffer this record was read from
            // stays where it is.
            ByteBuffer d=buff.duplicate();
            d.position((int)position+Snap.HEADER_SIZE);
            d.get(r);
            return r;
        }

        public String getText()
        {
            byte[] b=getData();
            int n=b.length;
            // Only the first 128 bytes decide between text and the Nibble.toString form.
            if(n>128){
                n=128;
            }
            boolean dump=false;
            for(int i=0;i<n;i++){
                // A byte from 0 to 31, or 127, that Character.isWhitespace rejects forces the
                // Nibble.toString form. Tab, newline and carriage return do not, and bytes 128-255
                // are negative here, so they never do.
                if((b[i]>=0&&b[i]<32||b[i]==127)&&!Character.isWhitespace((char)b[i])){
                    dump=true;
                    break;
                }
            }
            if(dump){
                return Nibble.toString(b);
            }else{
                // Decoded with the platform default charset.
                return new String(b);
            }
        }
    }

    private static class Records implements Iterator
    {
        private MappedByteBuffer mbb;

        private Records(MappedByteBuffer b)
        {
            // ByteBuffer.duplicate gives an independent position but resets the byte order to
            // big-endian, so little-endian is set again before lengths are read.
            mbb=(MappedByteBuffer)b.duplicate();
            mbb.order(ByteOrder.LITTLE_ENDIAN);
            mbb.position(0);
        }

        public boolean hasNext()
        {
            return mbb.position()<mbb.limit();
        }

        public Object next()
        {
            if(mbb.position()>=mbb.limit()){
                throw new NoSuchElementException("Snap");
            }
            int pos=mbb.position();
            int vli=mbb.getInt();
            Record r=new Record(mbb,pos,vli);
            // Building the Record moved the position inside the header; jumping to pos + vli puts
            // the next call at the following record.
            mbb.position(pos+vli);
            return r;
        }

        public void remove()
        {
            throw new UnsupportedOperationException("readonly object");
        }
    }
}
