/*
 * Downloads the full content of a URL into a growing byte array and can later write those bytes to
 * a file named by the caller in an "images" subdirectory. The constructor does all the reading, so
 * writeImage only writes out what was already buffered. parsePathFromFile is a helper that gives
 * the directory part of a path with a trailing separator.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.util.GyzrLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

public class ImageBytes {
	private int imageFileSize = 20000;
  private String name;
  /**
   * The starting capacity is the 20000 in imageFileSize, which is set before this initializer
   * runs.
   */
  byte[] bytes =  new byte[imageFileSize];
  private int length = 0;
  
  public ImageBytes(URL url, String writeName) throws IOException {
  	name = writeName;
  	int index = 0;
  	InputStream stream = null;
    try {
    	stream = url.openStream();
    	int value;
    	while ((value = stream.read()) != -1) {
    		if (index == bytes.length) {
    			// A full buffer grows to twice its size plus one: 20000, then 40001, then 80003.
    			bytes = Arrays.copyOf(bytes, bytes.length * 2 + 1);
    		}
    		bytes[index] = (byte)value;
    		index++;
    	}
    	// Only the first length bytes are valid. The rest of the array is spare capacity.
    	length = index;
    }
    finally {
    	if (stream != null) {
    		try {
    			stream.close();
    		}
    		catch (Exception e) {
    			// A failure to close is logged and not thrown, so the bytes already read are kept.
    			GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.investigator.ImageBytes.IMAGEBY_301")); //$NON-NLS-1$
    		}
    	}
    }
  }
  
  /**
   * For "a/b/c.gif" it returns "a/b" plus the platform separator. A forward slash is looked for
   * first and a backslash only if none exists. With neither, it logs and returns "".
   */
  public String parsePathFromFile (String fileName) throws Exception {
  	int separator = fileName.lastIndexOf("/"); //$NON-NLS-1$
	  if (separator == -1) {
	  	separator = fileName.lastIndexOf("\\"); //$NON-NLS-1$
	  	if (separator == -1) {
	  		GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.investigator.ImageBytes.IMAGEBY_302")); //$NON-NLS-1$
	  		return ""; //$NON-NLS-1$
	  	}
	  }
	  String pathName = fileName.substring(0, separator) + File.separator;
  	return pathName;
  }
    
  public void setSize(int size) {
  	this.imageFileSize = size;
  }
  
  public void writeImage(String parentPath) throws IOException {
  	String fileName = null;
  	// parentPath is joined without adding a separator, so it must already end with one, as
  	// parsePathFromFile's result does. mkdir makes only one level, so a missing parent raises the
  	// IOException.
  	File imageDir = new File(parentPath + "images" + File.separator); //$NON-NLS-1$
  	if (!imageDir.exists()) {
  		if (!imageDir.mkdir()) {
        throw new IOException (CoreMessages.getString("com.talmerel.scanner.investigator.ImageBytes.UNABLET_303")); //$NON-NLS-1$
      }
  	}
  	fileName = (imageDir + File.separator + name);

    FileOutputStream imageFileOut = null;
  	try {
  		imageFileOut = new FileOutputStream(new File(fileName));
      // Writes just the bytes that were read, replacing any file of the same name.
      imageFileOut.write(bytes, 0, length);      
      imageFileOut.flush();
  	}
  	finally {
  		if (imageFileOut != null) {
  			try {
  			imageFileOut.close();
  			}
  			catch (Exception e) {
          GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.investigator.ImageBytes.IMAGEBY_304")); //$NON-NLS-1$
        }
  		}
  	}
  }
}
