/*
 * Copies servlet I/O into an in-memory buffer so the traffic can be logged. The request and
 * response wrappers hand out tracing streams and writers on first use. Each of these forwards
 * every call to the real stream while copying the data aside. The copy goes to the context's
 * "Capture" trace printer as a timestamped "IN" or "OUT" entry: input when a read reaches end of
 * stream or on close, output on flush or close. The buffer is then emptied. Readiness and listener
 * calls pass straight to the wrapped servlet stream.
 */
package ncr.realgate.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import ncr.realgate.platform.AppContext;
import ncr.realgate.util.Trace;

class CaptureHelper {



    /**
     * Only getInputStream is replaced; all other request calls reach req unchanged.
     */
    static HttpServletRequest newRequest(HttpServletRequest req , AppContext cx){
        return new CaptureRequest(req , cx);
    }
    
    static HttpServletResponse newResponse( HttpServletResponse resp , AppContext cx ){
        return new CaptureResponse( resp , cx );
    }
    
    private static class CaptureRequest extends HttpServletRequestWrapper {
        /**
         * Cached so every call returns the same tracer and keeps appending to one buffer.
         */
        ServletInputStream in;
        AppContext context;
        private CaptureRequest( HttpServletRequest req , AppContext cx ){
            super(req);
            // The input stream is obtained and wrapped only when first asked for, so the reader
            // and form parameters of the wrapped request remain usable.
            context = cx;
        }
        
        public ServletInputStream getInputStream() throws IOException {
            if ( in==null ){
                in = new TraceServletInputStream(super.getInputStream(),context);
            }
            return in;
        }
        
    }

    private static class CaptureResponse extends HttpServletResponseWrapper {
        /**
         * The stream and the writer are cached independently, each wrapping the matching call on
         * the wrapped response.
         */
        ServletOutputStream out = null;
        PrintWriter writer = null;
        AppContext context;
        private CaptureResponse( HttpServletResponse resp , AppContext cx ){
            super(resp);
            context = cx;
        }
        public ServletOutputStream getOutputStream() throws IOException {
            if ( out==null ){
                out = new TraceServletOutputStream(super.getOutputStream(),context);
            }
            return out;
        }
        public PrintWriter getWriter() throws IOException {
            if ( writer==null ){
                writer = new TracePrintWriter(super.getWriter(),context);
            }
            return writer;
        }
    }
    
    static class TraceServletInputStream extends ServletInputStream {

        InputStream in;
        /**
         * Holds the bytes read since the last capture; toString decodes them with the platform
         * default charset.
         */
        ByteArrayOutputStream out;
        Trace.Printer prt;

        TraceServletInputStream( InputStream initIn , AppContext cx ) {
            in = initIn;
            out = new ByteArrayOutputStream();
            prt = cx.createPrinter("Capture");
            prt.flush();
        }
        
        /**
         * Writes nothing when the buffer is empty, so repeated end-of-stream reads log a batch
         * once: reading 5 bytes and then getting -1 twice produces one IN entry of 5 bytes. The
         * reset starts the next batch empty.
         */
        void capture(){
            if ( out.size()>0 ){
                prt.setTimestampMode(true).println( "IN" , out.toString() ).flush();
                out.reset();
            }
        }

        /**
         * Skipped bytes never enter the buffer, so they are missing from the trace.
         */
        public long skip( long n ) throws IOException {
            return in.skip( n );
        }

        public int available() throws IOException {
            return in.available();
        }

        public void close() throws IOException {
            capture();
            in.close();
        }

        public void mark( int readlimit ) {
            in.mark( readlimit );
        }

        /**
         * Bytes read again after a reset are appended again, so they appear twice in the trace.
         */
        public void reset() throws IOException {
            in.reset();
        }

        public boolean markSupported() {
            return in.markSupported();
        }

        /**
         * The single-byte form treats only a negative result as end of stream.
         */
        public int read() throws IOException {
            int n = in.read();
            if ( n<0 ){
                capture();
            }
            else {
                out.write(n);
            }
            return n;
        }

        public int read( byte[] b ) throws IOException {
            int n = in.read( b );
            // A result of zero also triggers capture, so a read into an empty array logs the
            // pending batch early.
            if ( n<=0 ){
                capture();
            }
            else {
                out.write( b,0,n );
            }
            return n;
        }

        public int read( byte[] b , int off , int len ) throws IOException {
            int n = in.read( b , off , len );
            if ( n<=0 ){
                capture();
            }
            else {
                out.write( b,off,n );
            }
            return n;
        }

        /**
         * These three methods cast the wrapped stream and throw ClassCastException when it is a
         * plain InputStream; readLine checks the type first instead.
         */
        public boolean isFinished() {
            return ((ServletInputStream)in).isFinished();
        }

        public boolean isReady() {
            return ((ServletInputStream)in).isReady();
        }

        public void setReadListener( ReadListener l ) {
            ((ServletInputStream)in).setReadListener( l );
        }

        public int readLine( byte[] b , int off , int len ) throws IOException {
            if ( !(in instanceof ServletInputStream) ) {
                throw new UnsupportedOperationException( "not ServletInputStream" );
            }
            int n = ((ServletInputStream)in).readLine( b , off , len );
            if ( n<=0 ){
                capture();
            }
            else {
                out.write( b , off , n );
            }
            return n;
        }
    }

    /**
     * The superclass writes to initOut, while each overridden write also copies the characters
     * into buff. PrintWriter's print and println methods end in these overrides, so their text is
     * copied too.
     */
    static class TracePrintWriter extends PrintWriter {

        StringWriter writer;
        PrintWriter buff;
        Trace.Printer prt;

        TracePrintWriter( PrintWriter initOut , AppContext cx ) {
            super( initOut );
            prt = cx.createPrinter("Capture");
            writer = new StringWriter();
            buff = new PrintWriter(writer);
        }

        /**
         * Closing buff pushes its text into writer before it is read. When close is false, a fresh
         * pair replaces it so later output forms a new entry. When true, the closed pair stays, so
         * later writes are not recorded.
         */
        void capture( boolean close ){
            buff.close();
            String data = writer.toString();
            if ( data.length()>0 ){
                prt.setTimestampMode(true).println( "OUT" , data ).flush();
            }
            if ( !close ){
                writer = new StringWriter();
                buff = new PrintWriter(writer);
            }
        }

        /**
         * Capture runs before the real flush, so each flush yields its own OUT entry: text, flush,
         * text, flush gives two entries.
         */
        public void flush() {
            capture( false );
            super.flush();
        }

        public void close() {
            capture( true );
            super.close();
        }

        public void write( int c ) {
            buff.write( c );
            super.write( c );
        }

        public void write( char[] cbuff , int off , int len ) {
            buff.write( cbuff , off , len );
            super.write( cbuff , off , len );
        }

        public void write( String s , int off , int len ) {
            buff.write( s , off , len );
            super.write( s , off , len );
        }

        public void println() {
            buff.println();
            super.println();
        }
    }

    /**
     * Every byte written goes both to buff and to the wrapped stream; buff is logged and emptied
     * on flush and on close.
     */
    static class TraceServletOutputStream extends ServletOutputStream {

        OutputStream out;
        ByteArrayOutputStream buff;
        Trace.Printer prt;

        TraceServletOutputStream( OutputStream initOut , AppContext cx ) {
            out = initOut;
            buff = new ByteArrayOutputStream();
            prt = cx.createPrinter("Capture");
        }

        void capture(){
            if ( buff.size()>0 ){
                prt.setTimestampMode(true).println( "OUT" , buff.toString() ).flush();
                buff.reset();
            }
        }

        public void close() throws IOException {
            capture();
            out.close();
        }

        public void flush() throws IOException {
            capture();
            out.flush();
        }

        /**
         * Bytes are buffered before the real write, so if that write throws they are still logged
         * at the next flush.
         */
        public void write( byte[] b , int off , int len ) throws IOException {
            buff.write( b , off , len );
            out.write( b , off , len );
        }

        public void write( int b ) throws IOException {
            buff.write( b );
            out.write( b );
        }

        public boolean isReady() {
            return ((ServletOutputStream)out).isReady();
        }

        public void setWriteListener( WriteListener l ) {
            ((ServletOutputStream)out).setWriteListener( l );
        }

        /**
         * Writes a bare '\n' to both targets instead of going through the superclass println.
         */
        public void println() throws IOException {
            buff.write('\n');
            out.write('\n');
        }
    }
    
    /**
     * Prevents instances; access is through the static factories and nested classes.
     */
    private CaptureHelper() {}

}
