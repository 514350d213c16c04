/*
 * Parses an XML file with SAX into a flat list of accessor objects, each holding the target
 * elements found under it. create installs a top-level handler that watches for accessor elements
 * and, on each one, switches the same reader over to an AccessorParser. That parser builds a
 * HeaderInfo or ItemInfo from the accessor's id and desc and attaches the target elements that
 * follow to it. At the accessor's end tag it hands events back to the top-level handler. Both
 * handlers share one list, which fills in document order.
 */
package ncr.realgate.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * XML-Object reader.
 *<br><br>An XML file is read to create Accessor type data.
 */

public class DCObject
{
    /**
     * Class name passed to XMLReaderFactory; if it cannot be loaded, create fails with a
     * SAXException.
     */
    static final String PARSER = "org.apache.crimson.parser.XMLReaderImpl";	// default parser

    /**
     *A list has relevant description to XML file specified as a parameter.
     *@param dialog xml file
     *@result List has accessors
     */
    public List create( File dialog ) throws SAXException, IOException
    {
        XMLReader rd = null;
        final List list = new ArrayList();
        
        try {
            final XMLReader r = XMLReaderFactory.createXMLReader( DCObject.PARSER );
            r.setContentHandler( new DefaultHandler() {
                public void startElement( String uri, String localName, String qName, Attributes attrs ) {
                    if( localName.equals( "accessor" )) {
                        // Switching handlers mid-parse sends every later event, including this
                        // accessor's children, to the new parser; this handler is passed along so
                        // it can be restored afterwards.
                        r.setContentHandler( new AccessorParser( r, this, list, attrs ));
                    }
               }
            });
            rd = r;
        } catch( Exception ex ) {
            // Any failure to build or configure the reader, including a missing parser class, is
            // rethrown as a SAXException with the cause attached.
            throw new SAXException( "no crimson", ex ); 
        }

        InputStream filerd = null;
        try {
            filerd = new BufferedInputStream( new FileInputStream( dialog ));
            // Parsing is synchronous, so the list is complete when parse returns; parse errors
            // reach the caller after the stream is closed.
            rd.parse( new InputSource( filerd ));
        } finally {
            if( filerd != null ) {
                try {
                    // A failed close is ignored unless assertions are enabled, in which case it
                    // raises an AssertionError.
                    filerd.close();
                } catch( Exception e ) { assert false : "can't close Reader"; }
            }
        }
        return list;
    }

    /**
     *A part of Accessor<br><br>
     * This is implementation class
     */
    public static class ItemInfo extends Accessor implements Serializable
    {
        public ItemInfo( String id, String desc ) { super( id, desc ); }
        public ItemInfo() {}
    }

    /**
     *A part of Accessor<br><br>
     * This is implementation class
     */
    public static class HeaderInfo extends Accessor implements Serializable
    {
        public HeaderInfo( String id, String desc ) { super( id, desc ); }
        public HeaderInfo() {}
    }
    
    /**
     *Container basic unit, holding its Targets.
     */
    public static class Accessor extends Item
    {
        /**
         * Transient, so targets are not serialized; readObject gives a deserialized accessor a
         * fresh empty list instead of null.
         */
        transient ArrayList targets = new ArrayList();
        public Accessor( String initID, String initDesc ) { super( initID, initDesc ); }
        public Accessor() {}

        /**
         *The Targets belonging to this accessor can be got with an iterator.
         */
        public Iterator iterator() { return targets.iterator(); }
        void add( Target target ) { targets.add( target ); }

        private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            targets = new ArrayList();
        }
    }


    /**
     *Accessor is a assembly unit of Targets
     */
    public static class Target extends Item implements Serializable
    {
        /**
         * Set through setAccessor, which also registers this target in the accessor's list, so
         * both sides of the link agree.
         */
        Accessor parent;
        public Target( String initName, String initDesc ) { super( initName, initDesc ); }
        public Target() {}

        /**
         *Accessor this Target belongs to.
         */
        public Accessor getAccessor() { assert(( parent != null )); return parent; }

        public void setAccessor( Accessor accessor ) {
            this.parent = accessor;
            accessor.add( this );
        }
    }

    /**
     *To implements Item
     *It is base class of Accessor and Target.
     */
    public static class Item implements Serializable
    {
        String name, desc;
        public Item( String initName, String initDesc ) {
            this.name = initName;
            this.desc = initDesc;
        }
        /**
         * Without a given name, the name defaults to Object.toString, the class name plus hash
         * code, so a default-built item has a non-null name.
         */
        public Item() { name = super.toString(); }
        public String toString() { return name; }
        public String getName() { return name; }
        public String getDescription() { return desc; }
        public void setName( String name ) { this.name = name; }
        public void setDescription( String desc ) { this.desc = desc; }
    }


    private class AccessorParser extends DefaultHandler
    {
        XMLReader reader;
        List list;
        Accessor accessor;
        String id, desc;
        DefaultHandler parent;

        /**
         * Captures the accessor element's id and desc up front; they are applied to whichever
         * HeaderInfo or ItemInfo child appears later.
         */
        private AccessorParser( XMLReader reader, DefaultHandler parent, List list, Attributes attr ) {
            this.reader = reader;
            this.list = list;
            this.parent = parent;
            id = attr.getValue( "id" );
            desc = attr.getValue( "desc" );
            accessor = null;
        }

        /**
         * A headerInfo or itemInfo child creates the accessor and appends it to the shared list;
         * each target joins the most recently created one, so a target must come after one of
         * those children, otherwise accessor is still null when setAccessor uses it.
         */
        public void startElement( String uri, String localName, String qName, Attributes attrs ) {
            if( localName.equals( "headerInfo" )) {
                this.accessor = new HeaderInfo( id, desc );
                list.add( accessor );
            } else if( localName.equals( "itemInfo" )) {
                // A second headerInfo or itemInfo in one accessor adds another list entry with the
                // same id and desc, and later targets go to it.
                this.accessor = new ItemInfo( id, desc );
                list.add( accessor );
            } else if( localName.equals( "target" )) {
                Target target = new Target( attrs.getValue( "name" ), attrs.getValue( "desc" ));
                target.setAccessor( accessor );
            }
        }

        public void endElement( String uri, String localName, String qName ) {
            if( localName.equals( "accessor" )) {
                // Returns the remaining events to the top-level handler, which then waits for the
                // next accessor.
                reader.setContentHandler( parent );
            }
        }
    }

}
