package ncr.realgate.platform.tx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import ncr.realgate.platform.TxException;
import ncr.realgate.util.Base64;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class is a transaction parser handling AES encrypted
 * transaction data. XMLFilter methods are implemented so that it
 * returns the decrypted content to the content handler
 */
public class CipheredTxParser
extends XMLFilterImpl
{
    // XML wrappers put around the decrypted data before it is parsed
    private static final byte[]
    decryptedXMLHeader =
        "<?xml version=\"1.0\" encoding=\"shift_JIS\"?><DecryptedData>"
        .getBytes(),
    decryptedXMLHeaderNs =
        "<?xml version=\"1.0\" encoding=\"shift_JIS\"?><DecryptedData xmlns=\""
        .getBytes(),
    decryptedXMLFooter =
        "</DecryptedData>"
        .getBytes();
    // main objects
    private Cipher cipher;
    private XMLReader decryptedXMLReader;
    // debug buffers
    private StringBuffer decbuff;
    private String lastUri;
    // status
    private boolean
    decrypted;
    // transaction information
    private String storeID, termID, txID;
    // true once the key has been set up for the current document
    private boolean keyInitialized;
    // buffer
    private StringBuffer
    buff;
    // current element
    private String currentElement;

    /**
     * default constructor instantiates an XMLReader implementation provided
     * by CRIMSON
     *
     * @throws TxException
     */
    public CipheredTxParser()
    throws TxException
    {
        this( "org.apache.crimson.parser.XMLReaderImpl" );
    }

    public CipheredTxParser( String className )
    throws TxException
    {
        // parameter check
        assert className != null : "className";
        // instantiate two readers
        try
        {
            final XMLReader reader = XMLReaderFactory.createXMLReader( className );
            setParent( reader );
            decryptedXMLReader = XMLReaderFactory.createXMLReader( className );
            decryptedXMLReader.setContentHandler( new DecryptHandler() );
        }
        catch( SAXException se )
        {
            throw new TxException( "Can't create " + className, se );
        }
        // instantiate cipher
        try
        {
            cipher = TxCipher.getCipher();
        }
        catch( Exception e )
        {
            throw new TxException( "Can't create Cipher", e );
        }
        // for debugging purpose
        assert getParent() instanceof XMLReader;
        assert decryptedXMLReader instanceof XMLReader;
    }

    /**
     * reuest the parser to reset
     */
    public void reset()
    {
        decbuff = null;
    }

    /**
     * request the parser to keep the decrypted data for debugging purpose
     *
     * @param keep
     */
    public void setKeepDecryptedData( boolean keep )
    {
        if( keep )
        {
            decbuff = new StringBuffer( 8000 );
            decbuff.append( "<?xml version=\"1.0\" encoding=\"shift_jis\"?>\n" );
        }
        else
        {
            decbuff = null;
        }
    }

    /**
     * @return true if processed data was encrypted, otherwise false.
     */
    public boolean isEncrypted()
    {
        return decrypted;
    }

    /**
     * returns decrypted xml data
     * @return
     */
    public String getDecryptedString()
    {
        // decbuff must exist
        assert decbuff != null;
        return decbuff.toString();
    }

    /**
     * @see org.xml.sax.helpers.XMLFilterImpl
     */
    public void startDocument()
    throws SAXException
    {
        // make sure buffers are already set free
        assert buff == null : buff.toString();
        buff = null;
        currentElement = "";
        lastUri = "";
        // key will be set
        keyInitialized = false;
        decrypted = false;
        // clear transaction information
        txID = termID = storeID = null;
        super.startDocument();
    }

    /**
     * @see org.xml.sax.helpers.XMLFilterImpl
     */
    public void startElement( String uri, String localName, String qName, Attributes atts )
    throws SAXException
    {
        currentElement = localName;
        // retrieve CipherData
        if( localName.equals( "EncryptedData" ))
        {
            // make sure some transaction information is available
            assert storeID != null : "storeID";
            assert termID != null : "termID";
            assert txID != null : "txID";
            return;
        }
        else if( localName.equals( "CipherData" ))
        {
            // make sure some transaction information is available
            assert storeID != null : "storeID";
            assert termID != null : "termID";
            assert txID != null : "txID";
            return;
        }
        else if( localName.equals( "CipherValue" ))
        {
            // make sure some transaction information is available
            assert storeID != null : "storeID";
            assert termID != null : "termID";
            assert txID != null : "txID";
            // make sure buff was set free
            assert buff == null : "buff remains " + buff.toString();
            // buffer starts with empty one
            buff = new StringBuffer( 256 );
            // set key up
            if( !keyInitialized )
            {
                // set key
                setupKey();
                // set it up so that only first time when hit
                keyInitialized = true;
            }
            // make sure setting is successful
            assert buff != null;
            return;
        }
        // copy tag 2 decbuff for debugging purpose
        if( decbuff != null )
        {
            decbuff.append( '<' ).append( qName );
            // ns specified at this element is new one
            if( uri != null && uri.length() > 0 && !lastUri.equals( uri ))
            {
                decbuff.append( " xmlns=\"" ).append( uri ).append( "\"" );
                lastUri = uri;
            }
            int n = atts.getLength();
            for( int i = 0; i < n; i++ )
            {
                decbuff.append( ' ' ).append( atts.getQName( i )).append( "=\"" );
                appendEscaped( decbuff, atts.getValue( i )).append( '"' );
            }
            decbuff.append( '>' );
        }
        if( localName.equals( "Transaction" ))
        {
            // make sure transaction information have never been set
            assert storeID == null : "storeID:" + storeID;
            assert termID == null : "termID:" + termID;
            assert txID == null : "txID:" + txID;
            // retrieve transaction information
            storeID = atts.getValue( "StoreID" );
            termID = atts.getValue( "TermID" );
            txID = atts.getValue( "TxID" );
            // make some checking
            if( storeID == null || storeID.length() > 4 )
            {
                throw new SAXException( "bad store number:" + storeID );
            }
            if( termID == null || termID.length() > 4 )
            {
                throw new SAXException( "bad terminal number:" + termID );
            }
            if( txID == null || txID.length() > 6 )
            {
                throw new SAXException( "bad transaction number:" + txID );
            }
        }
        super.startElement( uri, localName, qName, atts );
    }

    /**
     * @see org.xml.sax.helpers.XMLFilterImpl
     */
    public void endElement( String uri, String localName, String qName )
    throws SAXException
    {
        if( localName.equals( "EncryptedData" ))
        {
            currentElement = "";
            return; // skip
        }
        else if( localName.equals( "CipherData" ))
        {
            currentElement = "EncryptedData";
            return; // skip
        }
        else if( localName.equals( "CipherValue" ))
        {
            // make sure cipher data buffer is available
            assert buff != null : "no buffer";
            // get base64 encoded cipher data.
            final byte[] encdata = Base64.decodeToBytes( buff );
            // release buffer
            buff = null;
            int len = encdata.length;
            // cipher data must be aligned at 16 bytes boundery
            assert
            encdata.length % 16 == 0 : encdata.length;
            try
            {
                // decrypting is to transform the cipher data to it self
                cipher.doFinal( encdata, 0, len, encdata );
            }
            catch( ShortBufferException e )
            {
                // shouldn't occur
                throw new SAXException( "buffer size=" + len, e );
            }
            catch( IllegalBlockSizeException e )
            {
                assert false : e;
                // shouldn't occur
                throw new SAXException( "block error:" + len, e );
            }
            catch( BadPaddingException e )
            {
                assert false : e;
                // although some bad data (garbage) . Since padding scheme of
                // this routine is same as Cygnas (in-store system), shouldn't occur
                throw new SAXException( "padding error:" + len, e );
            }
            // now we know that decryption was performed
            decrypted = true;
            // decryted data at this point is a string of CipherData specified
            // in CipherData element. However due to padding rule of Cygnas,
            // decrypted data may have a trailing null character(s). To remove
            // it is to check if such character(s) exist within the last 16
            // bytes boundery.
            // make sure length was not destroyed
            assert
            encdata.length == len;
            // decreace string length if null character exists at the last
            for( int i = len-1; i > 0 && i > len-15; i-- )
            {
                if( encdata[ i ] == '\0' )
                {
                    len--;
                }
            }
            final byte[] newdata;
            int headerlen;
            if( uri != null && uri.length() != 0 )
            {
                final byte[] b = uri.getBytes();
                headerlen = decryptedXMLHeaderNs.length + b.length + 2;
                newdata = new byte[ headerlen + len + decryptedXMLFooter.length ];
                System.arraycopy( decryptedXMLHeaderNs, 0, newdata, 0, decryptedXMLHeaderNs.length );
                System.arraycopy( b, 0, newdata, decryptedXMLHeaderNs.length, b.length );
                newdata[ headerlen - 2 ] = '"';
                newdata[ headerlen - 1 ] = '>';
            }
            else
            {
                headerlen = decryptedXMLHeader.length;
                newdata = new byte[ headerlen + len + decryptedXMLFooter.length ];
                System.arraycopy( decryptedXMLHeader, 0, newdata, 0, headerlen );
            }
            System.arraycopy( encdata, 0, newdata, headerlen, len );
            System.arraycopy( decryptedXMLFooter, 0, newdata, headerlen + len, decryptedXMLFooter.length );
            // parse decrypted data
            try
            {
                decryptedXMLReader.parse( new InputSource( new ByteArrayInputStream( newdata )));
            }
            catch( IOException e )
            {
                throw new SAXException( "bad input", e );
            }
            currentElement = "CipherData";
            assert buff == null;
            return;
        }
        if( decbuff != null )
        {
            decbuff.append( "</" ).append( qName ).append( '>' );
        }
        super.endElement( uri, localName, qName );
    }

    /*
     * @see org.xml.sax.helpers.XMLFilterImpl
     */
    public void characters( char[] ch, int start, int length )
    throws SAXException
    {
        if( buff != null )
        {
            buff.append( ch, start, length );
        }
        // pass unencrypted data to proper handler
        else
        {
            if( !currentElement.equals( "EncryptedData" )
                &&
                !currentElement.equals( "CipherData" )
            )
            {
                if( decbuff != null ){
                    appendEscaped( decbuff, new String( ch, start, length ));
                }
            }
            super.characters( ch, start, length );
        }
    }

    /**
     * @see org.xml.sax.helpers.XMLFilterImpl
     */
    public void endDocument()
    throws SAXException
    {
        super.endDocument();
        // just unset the toggle (key dose not have to be unset)
        keyInitialized = false;
    }

    /**
     * sets up the decryption key from the transaction information
     */
    private void setupKey()
    throws SAXException
    {
        // make sure you haven't set up the key
        assert !keyInitialized;
        // make sure transaction information is available
        assert storeID != null : "storeID";
        assert termID != null : "termID";
        assert txID != null : "txID";
        // create key
        byte[] bkey = TxCipher.createKey( storeID, termID, txID );
        // instantiate key
        SecretKeySpec key = new SecretKeySpec( bkey, "AES" );
        // setup key
        try
        {
            cipher.init( Cipher.DECRYPT_MODE, key );
        }
        catch( InvalidKeyException e )
        {
            throw new SAXException( "bad key:" + bkey, e );
        }
    }

    /**
     * appends text to the buffer with XML special characters escaped
     */
    private static StringBuffer appendEscaped( StringBuffer sb, String s )
    {
        for( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            switch( c )
            {
                case '&': sb.append( "&amp;" ); break;
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '"': sb.append( "&quot;" ); break;
                default: sb.append( c );
            }
        }
        return sb;
    }

    /** inner class handling decrypted data */
    private class DecryptHandler extends DefaultHandler
    {
        /**
         * @see org.xml.sax.helpers.DefaultHandler
         */
        public void startElement( String uri, String localName, String qName, Attributes atts )
        throws SAXException
        {
            // ignore DecryptedData tag
            if( !localName.equals( "DecryptedData" ))
            {
                CipheredTxParser.this.startElement( uri, localName, qName, atts );
            }
        }
        /**
         * @see org.xml.sax.helpers.DefaultHandler
         */
        public void endElement( String uri, String localName, String qName )
        throws SAXException
        {
            // ignore DecryptedData tag
            if( !localName.equals( "DecryptedData" ))
            {
                CipheredTxParser.this.endElement( uri, localName, qName );
            }
        }
        /**
         * @see org.xml.sax.helpers.DefaultHandler
         */
        public void characters( char[] ch, int start, int length )
        throws SAXException
        {
            CipheredTxParser.this.characters( ch, start, length );
        }
    }
}
