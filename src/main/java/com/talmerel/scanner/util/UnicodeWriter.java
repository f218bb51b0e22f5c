/*
 * Wraps an OutputStreamWriter in a chosen charset and may start the output with the byte order
 * mark U+FEFF; write, flush and close delegate to it.
 */
package com.talmerel.scanner.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class UnicodeWriter extends Writer {
    
    private final OutputStreamWriter writer;
    private String encoding = null;

    public UnicodeWriter(OutputStream outStream, String bomEncoding, String defaultEncoding) throws IOException{
    	// A non-null bomEncoding is both the charset and the request for a mark; otherwise
    	// defaultEncoding, then the platform default.
    	if(bomEncoding!=null) {
    		encoding = bomEncoding;
    	} else if(defaultEncoding!=null) {
    		encoding = defaultEncoding;
    	}
    	if(encoding==null) {
    		writer = new OutputStreamWriter(outStream);
    	} else {
    		// The label systemDefault, in any case, selects the platform charset; an unknown name
    		// makes OutputStreamWriter throw UnsupportedEncodingException.
    		if(encoding.equalsIgnoreCase("systemDefault")) {
    			writer = new OutputStreamWriter(outStream);
    		} else {
	    		writer = new OutputStreamWriter(outStream, encoding); 
    		}
    	}
    	if(bomEncoding != null) {
    		if(bomEncoding.equalsIgnoreCase("UTF-8")) {
    			// Writer.write(int) routes through write(char[],int,int), so the inner writer
    			// encodes the mark in the chosen charset.
    			this.write(0xFEFF);
    		} else if(bomEncoding.equalsIgnoreCase("UTF-16BE")) {
    			this.write(0xFEFF);
    		} else if(bomEncoding.equalsIgnoreCase("UTF-16LE")) {
    			this.write(0xFEFF);
    		} else if(bomEncoding.equalsIgnoreCase("UTF-32BE")) {
    			this.write(0xFEFF);
    		} else if(bomEncoding.equalsIgnoreCase("UTF-32LE")) {
    			this.write(0xFEFF);
    		}
    	} else if(encoding!=null) {
    		if(encoding.equalsIgnoreCase("UTF-16BE")) {
    			this.write(0xFEFF);
    		} else if(encoding.equalsIgnoreCase("UTF-16LE")) {
    			this.write(0xFEFF);
    		} else if(encoding.equalsIgnoreCase("UTF-32BE")) {
    			this.write(0xFEFF);
    		} else if(encoding.equalsIgnoreCase("UTF-32LE")) {
    			this.write(0xFEFF);
    		}
    	}
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        writer.write(cbuf, off, len);
    }

    @Override
    public void flush() throws IOException {
    	writer.flush();
    }

    @Override
    public void close() throws IOException {
       writer.close();    
    }
    
    public String getEncoding() {
    	return (encoding!=null ? encoding : writer.getEncoding());
    }
}
