/*
 * A checked exception that carries an integer category code next to its message, so a catcher can
 * branch on getExceptionType by comparing it with the public constants below. The code is set at
 * construction and can be replaced afterwards through the setter.
 */
package com.android.core.general;

public class JalriTixExeption extends Exception
{
	private static final long serialVersionUID = 3716730231663604792L;

	/*
	 Types of JalriTixExeption:
	  
	 200 -Data Transfer Error
	 300 -Cannot connect
	 400 -Malformed URL Exception
	 500 -File Not Found Exception
	 
	*/
	private int exceptionType; 
	
	/**
	 * These are plain ints rather than an enum, so the constructor and setter accept any number,
	 * including ones not listed here.
	 */
	public static final int NO_INTERNET_EXCEPTION = 100;
	public static final int DATA_TRANSFER_EXCEPTION = 200;
	public static final int CANNOT_CONNECT_EXCEPTION = 300;
	public static final int MALFORMED_URL_EXCEPTION = 400;
	public static final int FILE_NOTFOUND_EXCEPTION = 500; 
	public static final int URL_BEING_REDIRECT = 600; 
	public static final int WRONG_VOUCHER = 700; 
	public static final int CARROUSEL_STRING = 701; 
	public static final int CARROUSEL_JSON= 702;
	public static final int DATABASE_ERROR = 703; 
	
	public JalriTixExeption(String message, int exceptionType) 
	{
	    super(message);
	    this.exceptionType = exceptionType;
	  }

	public int getExceptionType() {
		return exceptionType;
	}

	  // Setter for custom exception types 
	public void setExceptionType(int exceptionType) {
		this.exceptionType = exceptionType;
	}
}
