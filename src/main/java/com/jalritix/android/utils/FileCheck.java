package com.jalritix.android.utils;

import com.jalritix.android.general.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCheck {
	/**
	 * Returns null when the file is invalid or missing; the caller must close the stream it gets.
	 */
	public static InputStream checkFile(File file) {
		FileInputStream fin = null;
		try {
			// Passing false means a file that does not exist is created here, so reading can yield
			// an empty stream.
			if(!fileValid(file, false)){
				L.d("FileCheck", "readFile", "File not valid");
			}else{
				fin = new FileInputStream(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			L.d("FileCheck", "readFile", "File Not Found");
		}
		return fin;
	}
    
    /**
     * Helper method to check if a file object is writable or is going to be created. If the
     * file does not exist and is not flagged as new, it is created here
     * @param customCats
     * @param allowCreate true if the caller is going to create the file itself
     * @return true if file is good for use or has been created
     */
    public static boolean fileValid(File customCats, boolean allowCreate){
    	boolean ret = false;
    	try {
    		// --- check if we can write or if we want to create the file
    		if(customCats.canWrite() || allowCreate){
    			// --- if we want to create the file
    			
    			if(allowCreate || customCats.exists() || customCats.createNewFile() ){
    				ret = true;
    			}else{
    				L.d("FileCheck", "fileValid", "Unable to create new file");
    			}
    			
    		}
		} catch (IOException e) {
			e.printStackTrace();
			L.d("FileCheck", "fileValid", "IO Exception");
		}catch(SecurityException e){
			e.printStackTrace();
			L.d("FileCheck", "fileValid", "Security Exception");
		}

    	return ret;
    }
    
    public static OutputStream getOutputStream(File customCats){
    	
    	OutputStream fileStreamOut = null;
    	try{
    		// Opening the stream truncates any existing file; the caller must close it.
    		fileStreamOut= new FileOutputStream(customCats);
    	}catch(IOException ex){
    		ex.printStackTrace();
    		L.d("FileCheck", "getOutputStream", "IO Exception");
    		fileStreamOut = null;
    	}catch(SecurityException ex){
    		ex.printStackTrace();
    		L.d("FileCheck", "getOutputStream", "Security Exception");
    		fileStreamOut = null;
    	}
    	return fileStreamOut;
    }
    
    /**
     * Helper method get the first cause message from an exception (exceptions can be nested). This one will
     * get the innermost one
     * @param e
     * @return the message of the innermost cause (if any)
     */
    public static String getFirstCauseMessage(Throwable e){
    	Throwable cause=e;
    	String message = null;
    	boolean causeFound = false;
    	// e must not be null. The loop walks to the last cause in the chain.
    	while(cause.getCause() != null){
    		cause = cause.getCause();
    		causeFound = true;
    	}

    	// Returns null when e has no cause, even if e itself has a message.
    	if(causeFound){
    		message = cause.getMessage();
    	}
    	return message;
    }
    
}
