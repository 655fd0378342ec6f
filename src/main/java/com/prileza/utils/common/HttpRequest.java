/*
 * Wraps one HttpURLConnection for a single request. The constructor opens it with 15-second
 * connect and read timeouts and no caching; setMethod, addRequestHeader and setRequestBody
 * configure it; navigate sends the request, reads the whole response and disconnects. Results stay
 * in fields read through getStatus, getResponseBody and getResponseHeaders, so navigate runs once,
 * after setup and before the getters. navigate does not throw: failures become a status value,
 * 14000 to 14005 for network errors. Logging goes through WLog and is gated by three static flags.
 */
package com.prileza.utils.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prileza.app.CurrentApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class HttpRequest {
    /**
     * FULL_VERBOSE enables every message below, and REQUEST_VERBOSE enables only the request start
     * and completion lines. BODY_VERBOSE prints body content instead of its length, but only when
     * FULL_VERBOSE lets logVerbose through.
     */
    private static boolean FULL_VERBOSE = false;
    private static boolean BODY_VERBOSE = false;
    private static boolean REQUEST_VERBOSE = false;

    /**
     * Logs the network count and the active network's state after unknown-host and socket errors.
     * Every failure here is caught, so diagnostics cannot change the request's outcome, and a
     * NetworkInfo getter that throws still leaves the partial line logged.
     */
    private static void logConnectivityInfo() {
        try {
            Context applicationContext = CurrentApplication.getAppContext();
            if (applicationContext == null) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("HTTP: Connectivity: ");
            NetworkInfo[] networkInfoArray = connectivityManager.getAllNetworkInfo();
            if (networkInfoArray != null) {
                stringBuilder.append(networkInfoArray.length);
                stringBuilder.append(" networks");
            }
            stringBuilder.append("\nHTTP: Active network: ");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                try {
                    stringBuilder.append(networkInfo.isConnected() ? "connected:" : "disconnected:");
                    stringBuilder.append(networkInfo.getTypeName());
                    stringBuilder.append('.');
                    stringBuilder.append(networkInfo.getSubtypeName());
                    stringBuilder.append(':');
                    stringBuilder.append(networkInfo.getDetailedState().toString());
                    stringBuilder.append(":extra=");
                    stringBuilder.append(networkInfo.getExtraInfo());
                    stringBuilder.append(":reason=");
                    stringBuilder.append(networkInfo.getReason());
                    stringBuilder.append(":avail=");
                    stringBuilder.append(networkInfo.isAvailable());
                    stringBuilder.append(":failover=");
                    stringBuilder.append(networkInfo.isFailover());
                    stringBuilder.append(":roam=");
                    stringBuilder.append(networkInfo.isRoaming());
                } catch (Exception e) {
                    WLog.v("HTTP: failed to dump network info, " + e.getClass().getName() + ", message = " + e.getMessage());
                }
            }
            WLog.v(stringBuilder.toString());
        } catch (Exception e) {
            WLog.v("HTTP: failed to dump connectivity info, " + e.getClass().getName() + ", message = " + e.getMessage());
        }
    }

    private static void logVerbose(String message) {
        if (FULL_VERBOSE) {
            WLog.v(message);
        }
    }

    private static void logRequestDetail(String message) {
        if (FULL_VERBOSE || REQUEST_VERBOSE) {
            WLog.v(message);
        }
    }

    HttpURLConnection connection;
    byte[] requestBody = null;
    byte[] responseBody = null;
    String[] responseHeaders = null;
    /**
     * 500 is what the getter reports before navigate. It is also what a plain IOException or other
     * exception while sending the body leaves in place, since those handlers change status only
     * when it is 0.
     */
    int status = 500;

    public HttpRequest(String url) throws IOException {
        // This system property turns off keep-alive for every HttpURLConnection in the process,
        // not just this one.
        System.setProperty("http.keepAlive", "false");
        URL wrapper = new URL(url);
        connection = (HttpURLConnection) wrapper.openConnection();
        logRequestDetail("HTTP: Requesting '" + connection.getURL().toString() + "' ...");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setUseCaches(false);
    }

    public void addRequestHeader(String name, String value) {
        logVerbose("HTTP: -> request header: " + name + " = " + value);
        connection.setRequestProperty(name, value);
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public String[] getResponseHeaders() {
        return responseHeaders;
    }

    public int getStatus() {
        return status;
    }

    public void navigate() {
        try {
            BufferedInputStream in;
            logVerbose("HTTP: -> executing request ...");
            if (requestBody != null) {
                // Fixed-length mode sends a Content-Length of requestBody.length and streams
                // without buffering the whole body, so exactly that many bytes must be written.
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(requestBody.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(requestBody);
                outputStream.close();
            }
            // If getResponseCode throws, status stays 0 and the IOException and Exception handlers
            // pick a code. Once it returns, a failure while reading the body keeps the real HTTP
            // status.
            status = 0;
            status = connection.getResponseCode();

            // Status 400 and above comes with an error stream instead of an input stream, and
            // getInputStream() would throw. An error without a body has no error stream and reads
            // as an empty body.
            if (status < 400) {
                in = new BufferedInputStream(connection.getInputStream(), 4096);
            } else {
                InputStream error = connection.getErrorStream();
                in = new BufferedInputStream(error != null ? error : new ByteArrayInputStream(new byte[0]), 4096);
            }
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;

                // Reads to end of stream in 1 KB chunks; the finally closes the stream even when a
                // read throws.
                while ((bytesRead = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
                responseBody = bos.toByteArray();
            } finally {
                in.close();
            }
            if (responseBody == null) {
                logVerbose("HTTP: -> response body is null");
            } else {
                if (BODY_VERBOSE) {
                    logVerbose("HTTP: -> response body:  " + new String(responseBody) + " bytes");
                } else {
                    logVerbose("HTTP: -> response body has size = " + responseBody.length + " bytes");
                }
            }

            // Each header keeps only its first value. The status line appears in getHeaderFields
            // under a null key, so one pair may have a null name; two headers plus the status line
            // give a 6-entry array.
            Map<String, List<String>> headerMap = connection.getHeaderFields();
            Iterator<Map.Entry<String, List<String>>> headerIterator = headerMap.entrySet().iterator();
            int index = 0;
            // Flat array of alternating header names and first values
            responseHeaders = new String[headerMap.entrySet().size() * 2];

            while (headerIterator.hasNext()) {
                Map.Entry<String, List<String>> item = headerIterator.next();
                logVerbose("HTTP: -> response header: " + item.getKey() + " = " + item.getValue().get(0));
                responseHeaders[index++] = item.getKey();
                responseHeaders[index++] = item.getValue().get(0);
            }
        } catch (java.net.UnknownHostException e) {
            // These catches run from most to least specific. The first four classes extend
            // IOException, and NoRouteToHostException and ConnectException also extend
            // SocketException, so moving SocketException or IOException higher would swallow codes
            // 14004 and 14005.
            logConnectivityInfo();
            WLog.e("HTTP: -> socket exception of class ", e);
            status = 14002;
        } catch (java.net.NoRouteToHostException e) {
            WLog.e("HTTP: -> socket exception of class ", e);
            status = 14004;
        } catch (javax.net.ssl.SSLException e) {
            WLog.e("HTTP: -> socket exception of class ", e);
            status = 14003;
        } catch (java.net.ConnectException e) {
            WLog.e("HTTP: -> socket exception of class ", e);
            status = 14005;
        } catch (java.net.SocketException e) {
            logConnectivityInfo();
            WLog.e("HTTP: -> socket exception of class ", e);
            status = 14000;
        } catch (IOException e) {
            WLog.e("HTTP: -> socket exception of class ", e);
            // Only when no response code was read: a message containing "authentication challenge"
            // becomes 401, and any other message becomes 14001.
            if (status == 0)
                if (e.getMessage() != null && e.getMessage().contains("authentication challenge"))
                    status = 401;
                else
                    status = 14001;
        } catch (Exception e) {
            WLog.e("HTTP: -> socket exception of class ", e);
            if (status == 0) {
                status = 500;
            }
        } finally {
            // Runs after success and after every caught failure, so the connection is always
            // released and the final status logged.
            connection.disconnect();
            logRequestDetail("HTTP:  -> completed with status = " + status);
        }
    }

    /**
     * HttpURLConnection rejects unknown method names with ProtocolException; this must be called
     * before navigate.
     */
    public void setMethod(String method) throws ProtocolException {
        logVerbose("HTTP: -> request method is set to " + method);
        connection.setRequestMethod(method);
    }

    public void setRequestBody(byte[] body) {
        // The clone means later changes to the caller's array do not alter what navigate sends; a
        // null body throws NullPointerException here.
        requestBody = body.clone();
        if (BODY_VERBOSE) {
            logVerbose("HTTP: -> request body:  " + new String(requestBody) + " bytes");
        } else {
            logVerbose("HTTP: -> request body has size = " + requestBody.length + " bytes");
        }
    }
}
