package com.android.core.communications;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.core.R;
import com.android.core.commands.Command;
import com.android.core.general.CommunicationConstants;
import com.android.core.general.L;
import com.android.core.general.JalriTixExeption;
import com.android.core.items.Error;
import com.android.core.responses.Response;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Sends a single command to the JalriTix server and parses the response.
 * The request body is deflate-compressed and the response is inflated. Progress is reported
 * to an optional Handler (what = 0 before connecting, what = 1 before sending).
 */
public class Commander {	
	private String serverUrl;			// current server being used
	private String userToken;			// user token sent with the request
	private int deviceType;				// Current device type
	/**
	 * This is read once, when the class loads, so App.getContext() must already be available by
	 * then.
	 */
	private static boolean SECURE_CONNECTION = App.getContext().getResources().getBoolean(R.bool.secure_connection);
	
	public boolean secureConnection = true;								//true when the current command is sent over HTTPS (set by execute)
	
	private byte[] rawResponse = null;									//holds the raw response from server if any
	private Error lastServerError = null;								//set this when a server or client exception has occurred
	private HttpURLConnection conn = null;								//connection instance
	
	// *********** CONSTRUCTOR **************************************************************** CONSTRUCTOR *********** //
	
	/**
	 * Constructor
	 */
	public Commander() {
		super();
		
		deviceType = App.getContext().getResources().getInteger(R.integer.device_type);
	}
	
	// ************ PUBLIC ******************************************************************************* PUBLIC *********** //
	
	/**
	 * Compresses and sends the command, then reads and parses the response.
	 * If command get executed succesfully, a response is returned. If not null is returned. Use {@link Commander#getLastServerError()} to retrieve
	 * the last server error if any.
	 * 
	 * @param sendCommand the command to send.
	 * @return Response, the response object.
	 */
	public Response execute(Command sendCommand, Context context, Handler handler, String serverUrl, String userToken) throws JalriTixExeption {
				
		//return value for this method
		Response ret = null;
		this.serverUrl = serverUrl;
		this.userToken = userToken;
		//handy local vars
		conn = null;
		
		try {			
			//open connection to URL
			Message mg = Message.obtain();
			// Progress what codes: 0 means the connection is being opened and 1 means the request
			// is being sent. Nothing is sent when the handler is null.
			mg.what = 0;
			if (handler!=null) handler.sendMessage(mg);
			
			// HTTPS is used only when both the command and the app-wide secure_connection resource
			// allow it. Either one being false sends plain HTTP.
			if (sendCommand.isSecureConnection() && SECURE_CONNECTION)
				secureConnection = true;
			else
				secureConnection = false;
			
			conn = openConnection(context, sendCommand);
			
			//send request
			mg = Message.obtain();
			mg.what = 1;
			if (handler!=null) handler.sendMessage(mg);
			
			// The request body must be sent before poolRawResponse reads the response, because the
			// stream is a single POST exchange.
			sendRequest(conn, sendCommand.getJsonRequestByteArray());
			
			//read response from server
			rawResponse = poolRawResponse(conn);
			
		} catch (JalriTixExeption e) {
			throw e;
		} finally {
			// The connection is released on success and on every JalriTixExeption, so
			// closeConnection afterwards finds a disconnected instance.
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		// Fewer than 4 bytes, or no bytes at all, is treated as no response. lastServerError
		// becomes the 666 "NULL RESPONSE" error and null is returned.
		if ((rawResponse != null) && (rawResponse.length >= 4)) {	
			Error err=null;
			try {
				// The payload is first parsed as an Error. A ParseException here leaves err null,
				// so the command's own response parser is skipped and null is returned.
				err = new Error(rawResponse, true);
				// The error stays recorded until parseFromRawData succeeds. A parse that returns
				// false therefore still exposes this error through getLastServerError.
				lastServerError = err; //do not set to null, a error possible
				L.d("Commander", "Execute", "Command: " + sendCommand.getRequestCode() + "   Error code: " + err.getErrorCode() + "   Error message: " + err.getErrorMessage());
			} catch (ParseException e2) {
				//do nothing, not an error in itself
				L.d("Commander", "Execute", "Parse error during parsing error.");
			}
			// The command-specific response is parsed only when the error envelope parsed and
			// reports no error.
			if (err!=null && !err.isError()) {
				Response response = sendCommand.createResponseObject(); //external for each command
				try {
					if(response.parseFromRawData(rawResponse)){
						//reset lastServerError, since everything ended OK
						lastServerError = null;
						//command was parsed successfully, return the result
						ret = response;
					}
					//if parsed but errors isError , is already set as lastServerError.
				} catch (ParseException e) {
					L.d("Commander", "Execute", "Parse error. Class: " + response.getClass() + ". Cause: " + e.getMessage() + "Trace: " + Log.getStackTraceString(e));
				}
			}
		} else {
			//could not parse response from server
			Error error = new Error(CommunicationConstants.RESPONSE_CODE.NULL_RESPONSE, "NULL RESPONSE");
			lastServerError = error;
		}
		return ret;
	}
	
	/**
	 * internal function to open a POST connection for the given command
	 * 
	 * @param context has the context activity that is running in moment to get event online
	 * @param command the command whose request code is put in the URL
	 * @return the connected connection
	 * @throws JalriTixExeption
	 */
	private HttpURLConnection openConnection(Context context, Command command) throws JalriTixExeption {
		//check again if there current is online mode to execute this Command
		if (!BaseUtils.isOnline(context)) {
			throw new JalriTixExeption("No connection available", JalriTixExeption.NO_INTERNET_EXCEPTION);
		}
		
		//now try to open the connection
		try {
			
			//get request URL for IS command or not
			URL vcURL = null;
			if (secureConnection) {
				String secureDomain = serverUrl.replace("http://", "https://");
				vcURL = new URL(secureDomain + "JsonCommand.axd?zip=true&cmd=" + command.getRequestCode() + "&platform=" + deviceType + "&user=" + userToken);
			} else {
				vcURL = new URL(serverUrl + "JsonCommand.axd?zip=true&cmd=" + command.getRequestCode() + "&platform=" + deviceType + "&user=" + userToken);
			}	
			
			// the query is left out so the user token does not end up in the log
			L.d("Commander", "OpenningConnection" , "--------------------------------------");
			L.d("Commander", "OpenningConnection" , "URL to connect is: " + vcURL.getProtocol() + "://" + vcURL.getAuthority() + vcURL.getPath() + " cmd=" + command.getRequestCode());
			L.d("Commander", "OpenningConnection" , "--------------------------------------");
			
			HttpURLConnection connHttp = null; 
			//connection instance
			if ( vcURL.getProtocol().toLowerCase(Locale.US).equals("https") ) {
				HttpsURLConnection https = (HttpsURLConnection) vcURL.openConnection();
				connHttp = https;
			} else {
				connHttp = (HttpURLConnection) vcURL.openConnection();
			}
			connHttp.setRequestMethod("POST");
			connHttp.setDoOutput(true); 
			connHttp.setDoInput(true); 
			connHttp.setUseCaches(false); 
			connHttp.setAllowUserInteraction(true); 
			connHttp.setRequestProperty("Content-type", "application/json");			
			
			// The timeouts are in milliseconds and are taken per command. A value of 0 means no
			// timeout.
			connHttp.setConnectTimeout(command.connectTimeout);
			connHttp.setReadTimeout(command.readTimeout);
			connHttp.connect();
			return connHttp;
			
		} catch (MalformedURLException e) {
			// The numeric types map to cases in ExecuteCommand.processVCCommException: 100
			// offline, 200 transfer, 300 connect, 400 bad URL, 500 not found, 600 redirect.
			throw new JalriTixExeption(e.getMessage(), JalriTixExeption.MALFORMED_URL_EXCEPTION);
		} catch (IOException e) {
			throw new JalriTixExeption(e.getMessage(), JalriTixExeption.CANNOT_CONNECT_EXCEPTION);
		}
	}
	
	/**
	 * Retrieves the last response as bytes
	 * 
	 * @return
	 */
	public byte[] getRawResponse() {
		return rawResponse;
	}
	
	/** 
	 * internal function to send the deflate-compressed request to current URL.Connection
	 */
	private void sendRequest(HttpURLConnection conn, byte[] data) throws JalriTixExeption {
		try {
			Deflater deflater = new Deflater();
			deflater.setInput(data);
			deflater.finish();
						
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Output is drained in 8 KB chunks until finished(). This requires finish() to be
			// called first, otherwise deflate would wait for more input and the loop would not
			// end.
			while(!deflater.finished()){
				int byteCount = deflater.deflate(buf);
				baos.write(buf, 0, byteCount);
			}
			
			// This frees the native zlib memory, which the garbage collector does not reclaim
			// promptly.
			deflater.end();
			
			conn.getOutputStream().write(baos.toByteArray());
			conn.getOutputStream().close();
			
		} catch (IOException e) {
			throw new JalriTixExeption(e.getMessage(), JalriTixExeption.DATA_TRANSFER_EXCEPTION);
		}
	}
	
	/** 
	 * internal function to retrieve and inflate the response from current URL.Connection
	 * 
	 * @return
	 * @throws JalriTixExeption
	 */
	private byte[] poolRawResponse(HttpURLConnection conn) throws JalriTixExeption {
		//handy obj to return
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    try {
			
			// The response body is expected to be zlib-deflated, matching the zip=true query
			// parameter. An uncompressed body fails as an IOException and is reported as type 200.
			InflaterInputStream in = new InflaterInputStream(conn.getInputStream());
			
	    	L.d("Commander", "poolRawResponse", "Host: " + conn.getURL().getHost());
	    	L.d("Commander", "poolRawResponse", "Served by: " + conn.getHeaderField("x-served-by"));
	    	L.d("Commander", "poolRawResponse", "Response Code: " + conn.getResponseCode());
	    	
	    	// a different host means the request was redirected
	    	boolean isSameServer = serverUrl.contains(conn.getURL().getHost());
	    	if (!isSameServer) {
	    		throw new JalriTixExeption(serverUrl, JalriTixExeption.URL_BEING_REDIRECT);
	    	}
	    	// This point is reached only after the host check has passed. Later calls on this
	    	// instance that read serverUrl need it to be set again by execute.
	    	serverUrl = null;
			
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = in.read(buf)) > 0) {
			  baos.write(buf, 0, bytesRead);
			}
			in.close();
		} catch(FileNotFoundException fnfE){
			throw new JalriTixExeption(fnfE.getMessage(), JalriTixExeption.FILE_NOTFOUND_EXCEPTION);
		} catch (IOException e) {
			throw new JalriTixExeption(e.getMessage(), JalriTixExeption.DATA_TRANSFER_EXCEPTION);
		}
		return baos.toByteArray();
	}
	
	/**
	 * Returns last JalriTix server error.
	 * Set when the response is empty or the server returns an error. If command is executed successfully, this record is set to null again.
	 * 
	 * @return errorCode
	 */
	public Error getLastServerError() {
		return lastServerError;
	}
	
	/**
	 * Convenience method to check if a connection to network is available
	 * @param ctx
	 * @return true if connected
	 */
	public static boolean isConnectedToNetwork( Context ctx ) {
	    ConnectivityManager conManager = (ConnectivityManager)ctx.getSystemService( Context.CONNECTIVITY_SERVICE );
	    NetworkInfo currNetworkInfo = null;
	    NetworkInfo[] allNetworkInfo = conManager.getAllNetworkInfo();
	    boolean anythingConnected = false;
	    // Returns true as soon as any network reports CONNECTED. An empty array gives false.
	    for( int i = 0; i < allNetworkInfo.length; i++ ) {
	      currNetworkInfo = allNetworkInfo[i];
	      if ( currNetworkInfo.getState() == NetworkInfo.State.CONNECTED ) {
	        anythingConnected = true;
	        break;
	      }
	    }
	    return anythingConnected; 
	  }	
	
	/**
	 * Closes current connection if any.
	 * 
	 * You can simply call this method without restrictions, this will do nothing if there is no connection.
	 */
	public void closeConnection() {
		//if there is a connection, it closes
		if (conn != null) {
			L.d("Commander", "closeConnection", "----- **** ---- DISCONNECT ----- **** ------");
			conn.disconnect();
		}
	}
	
	// ************ CERTIFICATE HANDLING *************************************** CERTIFICATE  HANDLING ******************* //

	// uses the platform's default host name check
	static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
	    // This delegates to the platform default verifier, so hostnames are checked as they would
	    // be without it.
	    public boolean verify(String hostname, SSLSession session) {
	      return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	    }
	  };

} // end class
