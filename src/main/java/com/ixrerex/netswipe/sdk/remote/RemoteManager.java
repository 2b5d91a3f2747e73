/*
 * Manages one client's connection to a remote service: a load balancer call, then a client login,
 * then OCR scan requests. Each step runs as an AsyncTask held in currentTask. A login or scan
 * request that arrives before a session token exists is pushed onto pendingActions, and a load
 * balancer call is started unless one is already pending. The session token is static, so every
 * instance shares it, and stop() on any instance clears it. Failures go through handleError, which
 * stops everything and reports one callback chosen by network state and exception type.
 */
package com.ixrerex.netswipe.sdk.remote;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.util.Stack;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.ixrerex.netswipe.sdk.util.log.DebugLog;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.remote.http.RemoteHttpClient;

public class RemoteManager {
    // tasks waiting for the load balancer call to finish
    Stack pendingActions;
    /**
     * Starts as DISCONNECTED and stop() sets it back to DISCONNECTED; startOcrScanTask runs at
     * once only when it equals CLIENT_LOGIN_CALL_FINISHED.
     */
    ConnectionState state;
    HttpClient httpClient;
    RemoteCallback callback;
    AsyncTask currentTask;
    boolean taskCancelled = false;

    String userName;
    String password;
    /**
     * The empty string means there is no session, which sends login and scan requests through the
     * load balancer path.
     */
    static String sessionToken = "";
    static String lastLoginId = "";
    byte[] pendingImage;
    Location lastLocation;

    Context context;

    public RemoteManager(Context context, String userName, String password, RemoteCallback callback) {
        this.userName = userName;
        this.password = password;
        this.pendingActions = new Stack();
        this.state = ConnectionState.DISCONNECTED;
        HttpParams httpParams = new BasicHttpParams();
        // Sets the default proxy to the NO_HOST marker, so requests do not go through a default
        // proxy.
        httpParams.setParameter("http.route.default-proxy", new HttpHost(ConnRouteParams.NO_HOST));
        // Both the connect and socket read timeouts are 10,000 ms; a connect timeout reaches
        // handleError as ConnectTimeoutException.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        this.httpClient = new RemoteHttpClient(httpParams);
        this.callback = callback;
        this.context = context;
    }

    /**
     * stop() runs first, so pending and running tasks are dropped before any callback fires. The
     * exception is classified only when a connected network exists; a message containing "Bad
     * credentials" maps to onBadCredentials, and any other goes to onError with that message.
     */
    final void handleError(Exception e) {
        e.printStackTrace();
        stop();
        ConnectivityManager connMgr = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (e instanceof ConnectTimeoutException)
                callback.onConnectionTimeout();
            else if (e instanceof org.apache.http.conn.HttpHostConnectException)
                callback.onHostConnectionError();
            else if (e.getMessage() != null && e.getMessage().contains("Bad credentials"))
                callback.onBadCredentials();
            else
                callback.onError(e.getMessage());
        } else {
            // With no active or no connected network, onNoNetwork is reported whatever the
            // exception was.
            callback.onNoNetwork();
        }
    }

    private void startLoadBalancerCall() {
        state = ConnectionState.LOAD_BALANCER_CALL_PENDING;
        this.taskCancelled = false;
        this.currentTask = new LoadBalancerTask(this);
        this.currentTask.execute();
    }

    public ConnectionState getCurrentState() {
        return state;
    }

    public void startLoginTask() {
        // With a token, the login runs at once. Without one it is queued behind a load balancer
        // call, so repeated calls queue several logins but start only one call.
        if (sessionToken.equals("")) {
            if (state != ConnectionState.LOAD_BALANCER_CALL_PENDING)
                startLoadBalancerCall();
            pendingActions.add(new ClientLoginTask(this));
        } else {
            this.taskCancelled = false;
            this.currentTask = new ClientLoginTask(this);
            this.currentTask.execute();
        }
    }

    public void startOcrScanTask(byte[] pendingImage, Location lastLocation) {
        // Overwrites any image and location stored by an earlier call.
        this.pendingImage = pendingImage;
        this.lastLocation = lastLocation;
        if (state == ConnectionState.CLIENT_LOGIN_CALL_FINISHED) {
            this.taskCancelled = false;
            this.currentTask = new OcrScanTask(this);
            this.currentTask.execute();
        }
        else {
            // A token may exist while login has not finished; in that case the scan is only queued
            // and no call is started.
            if (sessionToken.equals("") && state != ConnectionState.LOAD_BALANCER_CALL_PENDING)
                startLoadBalancerCall();
            pendingActions.add(new OcrScanTask(this));
        }
    }

    public void stop() {
        state = ConnectionState.DISCONNECTED;
        pendingActions.clear();
        if (currentTask != null) {
            DebugLog.debug("RemoteManager", "active task canceled");
            // cancel(true) also interrupts the task's thread if it is running.
            currentTask.cancel(true);
            taskCancelled = true;
        }
        currentTask = null;
        // Clearing the shared token sends the next login or scan on any instance back through the
        // load balancer.
        sessionToken = "";
    }

}
