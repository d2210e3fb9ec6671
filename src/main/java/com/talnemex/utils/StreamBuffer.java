/*
 * Extends ByteArrayOutputStream with direct access to its backing array. It also adds a bulk Read
 * that fills the array from an InputStream and doubles it whenever a read fills all remaining
 * space, and an ASCII string writer.
 */
package com.talnemex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamBuffer extends ByteArrayOutputStream {
    
    public StreamBuffer(int capacity) {
        // A capacity of zero or less becomes 4096 bytes.
        super(capacity > 0? capacity : 4096 );
    }
    
    public int  Read(InputStream fis) throws IOException {
        
        // Reading starts at offset 0, so any earlier contents are overwritten and count is
        // replaced, not extended.
        int cbReadAll = 0;
        int cbAvail = buf.length;
        int cbRead;
        do {
            cbRead = fis.read(buf, cbReadAll, cbAvail);
            if(cbRead < 0) {
                break; // EOF
            }
            // A read of 0 bytes changes nothing and the loop simply reads again; only -1 ends it.
            if (cbRead != 0) {
                cbReadAll += cbRead;
                if(cbRead >= cbAvail) {
                    // overflow
                    // resizeing
                    byte []newbuf = new byte[(buf.length<<1)];
                    System.arraycopy( buf, 0, newbuf, 0, buf.length );
                    buf = newbuf;
                }
                cbAvail = buf.length - cbReadAll; 
            }
            
        } while(true);
        count = cbReadAll;
        return cbReadAll;
    }
    
    public byte[] getBuffer() {
        // Returns the live backing array, whose length can exceed size(); only the first size()
        // bytes are data.
        return buf;
    }

    /**
     * Appends the string's characters as single ASCII bytes.
     */
    public void writeASCII(String s) {
        // Characters outside US-ASCII are encoded as '?', giving exactly one byte per character.
        final byte[] bytes = s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        write(bytes, 0, bytes.length);
    }
}
