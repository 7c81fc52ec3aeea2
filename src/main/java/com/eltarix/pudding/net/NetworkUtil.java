/*
 * Sends the app's HTTP requests and turns each reply into a stream or a string. GET, POST, DELETE
 * and PUT go through one shared Apache HttpClient built on first use; multipart uploads use
 * HttpURLConnection directly. Each string-returning request method calls the stream-returning
 * overload of the same name and joins its lines. That overload rewrites the URL with toServerUrl,
 * adds language, user-agent and gzip headers, buffers and unzips the body, and rejects a non-OK
 * status. Failures surface as PuddingNetException codes: "1001" no network, "1002" timeout, "1003"
 * I/O, "1004" bad status, "1000" anything else.
 */
package com.eltarix.pudding.net;

import android.os.Build;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
public class NetworkUtil {
    /**
     * PLog wrapper tagged "NetworkUtil"; the calls below pass either a tag and message or a single
     * message.
     */
    private static final PLog Log = new PLog("NetworkUtil");
    /**
     * Fifteen seconds in milliseconds; the Apache client uses it for both connect and socket
     * timeouts, and multipartUpload uses it for the connect timeout.
     */
    public static final int HTTP_CONNECTION_TIMEOUT = 15000;
    /**
     * Used only as the read timeout of multipartUpload.
     */
    public static final int HTTP_CONNECTION_READ_TIMEOUT = 15000;

    /**
     * Fixed multipart boundary: each part starts with SPLITER + BOUNDARY + CRLF, and the body ends
     * with SPLITER + BOUNDARY + SPLITER.
     */
    public static final String BOUNDARY = "---------------------------";
    public static final String CRLF = "\r\n";
    public static final String SPLITER = "--";
    private static final String HTTP_METHOD_GET = "GET";
    private static final String HTTP_METHOD_POST = "POST";

    static OutputStreamWriter wr = null;
    /**
     * Static reader shared by the class; the finally blocks of the stream-returning POST, DELETE
     * and PUT close it and reset it to null when it is non-null.
     */
    static BufferedReader rd = null;
    static StringBuilder sb = null;
    static String line = null;
    static URL serverAddress = null;
    static String result = null;

    private static String TAG = "NetworkUtil";
    /**
     * Cached by getDefaultHttpClient; stays null until the first successful build, then every
     * Apache-based request reuses it.
     */
    private static DefaultHttpClient mHttpClient = null;

    /**
     * Off unless the system property "pudding.server" holds a base URL such as
     * "http://127.0.0.1:8080". Then the scheme and host of every request URL are replaced by it and
     * the path and query are kept, so all of the app's server hosts point at that one server.
     */
    public static String toServerUrl(String url) {
        String server = System.getProperty("pudding.server");
        // Position of "://" in the URL, or -1 for a null URL; host + 3 then points at the first
        // character of the host.
        int host = url == null ? -1 : url.indexOf("://");
        if (server == null || server.length() == 0 || host < 0) {
            return url;
        }
        // The first '/' after the host starts the path. A URL with host h and path "/a?b=1"
        // becomes the server value plus "/a?b=1". A URL with no slash after the host becomes the
        // bare server value.
        int path = url.indexOf('/', host + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Returns the whole body as text. Each line read is appended with "\n", so a body "a\r\nb"
     * comes back as "a\nb\n". The network check happens inside the four-argument overload.
     */
    public static String RequestGet(String Param, String url)
            throws PuddingNetException {
        Log.d("newsapi", url + Param);
        InputStream is = NetworkUtil.RequestGet("", "", Param, url);
        // InputStreamReader uses the platform default charset, so the body is decoded with that
        // charset, not with any charset the server declares.
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        try {
            String temp = "";
            while ((temp = rd.readLine()) != null) {
                sb.append(temp + "\n");
            }
        } catch (IOException ioEx) {
            throw new PuddingNetException("1003", ioEx.toString());
        } catch (Exception ex) {
            // Runtime failures while reading, not only I/O errors, are mapped to "1000" so callers
            // see a single exception type.
            throw new PuddingNetException("1000", ex.toString());
        } finally {
            // Closing the reader also closes the stream returned by the overload, which may be a
            // GZIPInputStream.
            if (rd != null) {
                try {
                    rd.close();
                } catch (Exception e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the body stream, and the caller must close it. The full URL is urlStr followed by
     * Param, so Param must bring its own "?" or "&".
     */
    public static InputStream RequestGet(String hValue, String hField,
                                         String Param, String urlStr) throws PuddingNetException {
        HttpClient httpclient = null;
        HttpGet httpRequest = null;
        HttpResponse httpResonpse = null;
        int resCode = 0;

        // The network check runs before any client is built, so an offline device fails fast with
        // "1001".
        if (!PuddingSettings.isNetworkOk()) {
            throw new PuddingNetException("1001", "Network is not connected");
        }

        try {
            httpclient = getDefaultHttpClient();
            // Concatenation happens before the rewrite, so toServerUrl sees and keeps the query
            // string.
            httpRequest = new HttpGet(toServerUrl(urlStr + Param));
            httpRequest.setHeader("Accept-Language", PuddingSettings.getCurrentLanguage());
            // The value looks like "pudding.to " + app version + "(android; android OS" + OS
            // version + ";" + locale info; the same format is repeated in every request method.
            httpRequest.setHeader("User-Agent", "pudding.to "
                    + PuddingSettings.getAppVersion() + "(android; android OS"
                    + PuddingUtil.getOSVersion() + ";"
                    + PuddingSettings.getLocaleInfo());
            // The server may compress the reply; decompression is done below by checking
            // Content-Encoding, not by the client.
            httpRequest.setHeader("Accept-Encoding", "gzip");

            httpResonpse = httpclient.execute(httpRequest);

            resCode = httpResonpse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResonpse.getEntity();
            // BufferedHttpEntity copies a non-repeatable body into memory, so the returned stream
            // does not read from the socket.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

            InputStream is = bufHttpEntity.getContent();

            // A null stream is only logged; the method goes on with it.
            if (is == null) {
                Log.d("NetworkUtil", "is is null");
            }

            Header contentEncoding = httpResonpse.getFirstHeader("Content-Encoding");

            // GZIPInputStream reads the gzip header in its constructor, so a reply marked gzip
            // whose body is not gzip fails here with an IOException and becomes "1003".
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                Log.d("gzip", "-----------gzip get");
                is = new GZIPInputStream(is);
            }

            // Any status that differs from PuddingSettings.HTTP_RESPONSE_OK is rejected, even
            // another 2xx, and the message carries the numeric code. The check comes after the
            // body is buffered, so the body is still read first.
            if (resCode != PuddingSettings.HTTP_RESPONSE_OK) {
                throw new PuddingNetException("1004", "HttpResponseCode=>" + resCode);
            }
            return is;
        } catch (SocketTimeoutException localSocketTimeoutException) {
            throw new PuddingNetException("1002", localSocketTimeoutException.toString());
        } catch (IOException localIOException) {
            throw new PuddingNetException("1003", localIOException.toString());
        } catch (PuddingNetException pne) {
            throw pne;
        } catch (Exception localException) {
            throw new PuddingNetException("1000", localException.toString());
        }
    }

    /**
     * Same line-joining wrapper as the string GET, over the stream-returning POST; the log line
     * puts the SDK version string before the parameters.
     */
    public static String RequestPost(String Param, String url)
            throws PuddingNetException {
        Log.d("RequestPost========Build=" + Build.VERSION.SDK + " "
                + Param + url);
        InputStream is = NetworkUtil.RequestPost("", "", Param, url);
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        try {
            String temp = "";
            while ((temp = rd.readLine()) != null) {
                sb.append(temp + "\n");
            }
        } catch (IOException ioEx) {
            throw new PuddingNetException("1003", ioEx.toString());
        } catch (Exception ex) {
            throw new PuddingNetException("1000", ex.toString());
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (Exception e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Sends the query part of url + Param as an application/x-www-form-urlencoded body to the URL
     * without its query. Timeouts are IOExceptions and are reported here as "1003", not "1002".
     */
    public static InputStream RequestPost(String hValue, String hField,
                                          String Param, String url) throws PuddingNetException {
        int resCode = 0;

        if (!PuddingSettings.isNetworkOk()) {
            throw new PuddingNetException("1001", "Network is not connected");
        }

        // The client is obtained outside the try, so a failure while building it propagates
        // directly as the "1000" thrown by getDefaultHttpClient.
        HttpClient httpclient = getDefaultHttpClient();
        HttpResponse httpResonpse = null;
        HttpPost httpRequest = null;

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The URL is rewritten before it is split, and toServerUrl keeps the query, so the
            // form fields survive the rewrite.
            String urls = toServerUrl(url + Param);
            String clearUri = urls;
            String queryStr = "";

            // The query string is moved into a form-encoded request body
            int qPos = urls.indexOf("?");
            // For a URL ending in "/login?id=a&pw=b%21", clearUri is the part before "?" and
            // queryStr is "id=a&pw=b%21"; with no "?" the query is empty and the form body has no
            // fields.
            if (qPos >= 0) {
                clearUri = urls.substring(0, qPos);
                queryStr = urls.substring(qPos + 1);
            }

            Log.d("url", clearUri);
            Log.d("url", "?" + queryStr);

            // StringUtil.getParseString splits on "&"; a null result leaves the form empty.
            String[] resultStrs = StringUtil.getParseString(queryStr, "&");
            if (resultStrs != null) {
                int n1 = resultStrs.length;
                for (int x = 0; x < n1; x++) {
                    String[] pairValues = StringUtil.getParseString(resultStrs[x], "=");
                    if (pairValues != null) {
                        // A piece that yields one element is sent as that key with an empty value.
                        // Otherwise the second element is the value, and any further elements are
                        // ignored.
                        if (pairValues.length == 1) {
                            nameValuePairs.add(new BasicNameValuePair(pairValues[0], ""));
                            Log.d("url", pairValues[0] + "=");
                        } else {
                            // The value is URL-decoded here because UrlEncodedFormEntity encodes
                            // it again. "b%21" becomes "b!" in the pair and goes back to "b%21" on
                            // the wire, so values are not double-encoded. URLDecoder also turns
                            // "+" into a space.
                            nameValuePairs.add(new BasicNameValuePair(pairValues[0], URLDecoder.decode(pairValues[1], "UTF-8")));
                            Log.d("url", pairValues[0] + "=" + URLDecoder.decode(pairValues[1], "UTF-8"));
                        }
                    }
                }
            }

            // The POST targets the URL without the query, so the fields travel only in the body.
            httpRequest = new HttpPost(clearUri);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                    nameValuePairs, "UTF-8");
            httpRequest.setEntity(entity);
            httpRequest.setHeader("Accept-Language", PuddingSettings.getCurrentLanguage());
            httpRequest.setHeader("User-Agent", "pudding.to "
                    + PuddingSettings.getAppVersion() + "(android; android OS"
                    + PuddingUtil.getOSVersion() + ";"
                    + PuddingSettings.getLocaleInfo());
            httpRequest.setHeader("Accept-Encoding", "gzip");

            httpResonpse = httpclient.execute(httpRequest);

            resCode = httpResonpse.getStatusLine().getStatusCode();
            HttpEntity reEntity = httpResonpse.getEntity();
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(reEntity);
            InputStream is = bufHttpEntity.getContent();

            if (is == null) {
                Log.d("NetworkUtil", "is is null");
            }

            Header contentEncoding = httpResonpse.getFirstHeader("Content-Encoding");

            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                Log.d("gzip", "-----------gzip post");
                is = new GZIPInputStream(is);
            }

            if (resCode != PuddingSettings.HTTP_RESPONSE_OK) {
                throw new PuddingNetException("1004", "HttpResponseCode=>" + resCode);
            }

            return is;

        } catch (IOException ioEx) {
            // The error is logged with its stack trace before it is mapped to "1003".
            Log.e("NetworkUtil", ioEx.getMessage(), ioEx);
            throw new PuddingNetException("1003", ioEx.toString());
        } catch (PuddingNetException pne) {
            throw pne;
        } catch (Exception ex) {
            throw new PuddingNetException("1000", ex.toString());
        } finally {
            // This touches only the static rd field, so the stream returned from the try block
            // stays open for the caller.
            if (rd != null) {
                try {
                    rd.close();
                    rd = null;
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Same wrapper as the string GET, but it checks the network itself because the
     * stream-returning DELETE does not.
     */
    public static String RequestDelete(String Param, String url)
            throws PuddingNetException {
        Log.d("RequestDelete========Build=" + Build.VERSION.SDK + " "
                + Param + url);
        if (!PuddingSettings.isNetworkOk()) {
            throw new PuddingNetException("1001", "Network is not connected");
        }
        InputStream is = NetworkUtil.RequestDelete("", "", Param, url);
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        try {
            String temp = "";
            while ((temp = rd.readLine()) != null) {
                sb.append(temp + "\n");
            }
        } catch (IOException ioEx) {
            throw new PuddingNetException("1003", ioEx.toString());
        } catch (Exception ex) {
            throw new PuddingNetException("1000", ex.toString());
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (Exception e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Unlike POST, the query stays in the URL and no body is sent. A direct call skips the network
     * check that the two-argument wrapper performs.
     */
    public static InputStream RequestDelete(String hValue, String hField,
                                            String Param, String url) throws PuddingNetException {
        int resCode = 0;
        HttpClient httpclient = getDefaultHttpClient();
        HttpResponse httpResonpse = null;
        HttpDelete httpRequest = null;

        try {
            // Rewritten target including path and query.
            String urls = toServerUrl(url + Param);
            httpRequest = new HttpDelete(urls);
            httpRequest.setHeader("Accept-Language", PuddingSettings.getCurrentLanguage());
            httpRequest.setHeader("User-Agent", "pudding.to "
                    + PuddingSettings.getAppVersion() + "(android; android OS"
                    + PuddingUtil.getOSVersion() + ";"
                    + PuddingSettings.getLocaleInfo());
            httpRequest.setHeader("Accept-Encoding", "gzip");

            httpResonpse = httpclient.execute(httpRequest);

            resCode = httpResonpse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResonpse.getEntity();
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

            InputStream is = bufHttpEntity.getContent();

            if (is == null) {
                Log.d("NetworkUtil", "is is null");
            }

            Header contentEncoding = httpResonpse
                    .getFirstHeader("Content-Encoding");

            if (contentEncoding != null
                    && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                // The same gzip handling as GET; a body not really gzip fails in the constructor
                // and becomes "1003".
                Log.d("gzip", "-----------gzip delete");
                is = new GZIPInputStream(is);
            }

            // The status is checked after the body is buffered, so the reply body is always read
            // first.
            if (resCode != PuddingSettings.HTTP_RESPONSE_OK) {
                throw new PuddingNetException("1004", "HttpResponseCode=>" + resCode);
            }

            return is;
        } catch (IOException ioEx) {
            Log.e("NetworkUtil", ioEx.getMessage(), ioEx);
            throw new PuddingNetException("1003", ioEx.toString());
        } catch(PuddingNetException pne) {
            // Rethrown unchanged so the "1004" from the status check keeps its code.
            throw pne;
        } catch (Exception ex) {
            throw new PuddingNetException("1000", ex.toString());
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                    rd = null;
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Wrapper over the stream-returning PUT; it checks the network before delegating, like the
     * string DELETE.
     */
    public static String RequestPut(String Param, String url)
            throws PuddingNetException {
        Log.d("RequestPut========Build=" + Build.VERSION.SDK + " "
                + Param + url);
        if (!PuddingSettings.isNetworkOk()) {
            throw new PuddingNetException("1001", "Network is not connected");
        }
        InputStream is = NetworkUtil.RequestPut("", "", Param, url);
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        try {
            String temp = "";
            while ((temp = rd.readLine()) != null) {
                sb.append(temp + "\n");
            }
        } catch (IOException ioEx) {
            throw new PuddingNetException("1003", ioEx.toString());
        } catch (Exception ex) {
            throw new PuddingNetException("1000", ex.toString());
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (Exception e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Sends a PUT with no request entity, so all parameters travel in the URL query. There is no
     * network check of its own, and failures map to codes as in DELETE.
     */
    public static InputStream RequestPut(String hValue, String hField,
                                        String Param, String url) throws PuddingNetException {
        int resCode = 0;
        HttpClient httpclient = getDefaultHttpClient();
        HttpResponse httpResonpse = null;
        HttpPut httpRequest = null;

        try {
            String urls = toServerUrl(url + Param);
            // The PUT target is the rewritten url + Param with its query kept.
            httpRequest = new HttpPut(urls);
            httpRequest.setHeader("Accept-Language", PuddingSettings.getCurrentLanguage());
            httpRequest.setHeader("User-Agent", "pudding.to "
                    + PuddingSettings.getAppVersion() + "(android; android OS"
                    + PuddingUtil.getOSVersion() + ";"
                    + PuddingSettings.getLocaleInfo());
            httpRequest.setHeader("Accept-Encoding", "gzip");

            httpResonpse = httpclient.execute(httpRequest);

            resCode = httpResonpse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResonpse.getEntity();
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

            InputStream is = bufHttpEntity.getContent();

            if (is == null) {
                Log.d("NetworkUtil", "is is null");
            }

            Header contentEncoding = httpResonpse
                    .getFirstHeader("Content-Encoding");

            if (contentEncoding != null
                    && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                Log.d("gzip", "-----------gzip put");
                is = new GZIPInputStream(is);
            }

            // Status handling matches the other methods: the buffered body is discarded and only
            // the code reaches the message.
            if (resCode != PuddingSettings.HTTP_RESPONSE_OK) {
                throw new PuddingNetException("1004", "HttpResponseCode=>" + resCode);
            }
            return is;
        } catch (IOException ioEx) {
            Log.e("NetworkUtil", ioEx.getMessage(), ioEx);
            throw new PuddingNetException("1003", ioEx.toString());
        } catch(PuddingNetException pne) {
            throw pne;
        } catch (Exception ex) {
            throw new PuddingNetException("1000", ex.toString());
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                    rd = null;
                } catch (Exception ignore) {
                }
            }
        }
    }


    /**
     * Posts a multipart/form-data body over HttpURLConnection and returns the reply text. Every
     * entry of params becomes a text part; a file part follows only when fileNameFullPath names an
     * existing regular file. The body ends with the closing boundary. The reply comes from
     * inputStreamToString, so its line breaks are removed.
     */
    public static String multipartUpload(String ConnectUrl,
                                         HashMap<String, String> params,
                                         String fileParams,
                                         String fileNameFullPath
    )  throws PuddingNetException {
        boolean isFile = false;
        File file = null;
        String fileName = null;
        if (!PuddingSettings.isNetworkOk()) {
            throw new PuddingNetException("1001", "Network is not connected");
        }
        Log.d("ConnectUrl=" + ConnectUrl + " params=" + params + " fileParams=" + fileParams + " fileNameFullPath=" + fileNameFullPath);
        long beginms = System.currentTimeMillis();
        // A null path, or a path to a missing file or a directory, leaves isFile false; the upload
        // then goes ahead without a file part and raises no error.
        if(fileNameFullPath != null) {
            file = new File(fileNameFullPath);
            if (file.exists() && !file.isDirectory()) {
                isFile = true;
            }else {
                isFile = false;
            }

            // File.getName is empty for a path like "/". In that case "/".split("/") yields an
            // empty array (trailing empty strings are dropped), so the part is named "unknown".
            if(file.getName().length()>0){
                fileName = file.getName();
            }else{
                String[] pathArr = fileNameFullPath.split("/");
                int arrSize = pathArr.length;
                if(arrSize>0){
                    fileName = pathArr[arrSize-1];
                }else{
                    fileName = "unknown";
                }
            }
        }
        // Elapsed milliseconds since beginms, logged at error level under the tag TEST_UPLOAD.
        Log.e( "TEST_UPLOAD", "PREPATCHING TIME(ms) :: " + Long.toString( System.currentTimeMillis() - beginms ) );
        final String boundary = BOUNDARY;
        StringBuilder httpBody = new StringBuilder();
        // HashMap iteration order is unspecified, so the order of text parts can vary. Each part
        // is the delimiter line, a Content-Disposition line with the key, a blank line, then the
        // value and CRLF.
        if (params != null && params.size() > 0) {
            Iterator<String> iter = params.keySet().iterator();

            while (iter.hasNext()) {
                String key = iter.next();

                httpBody.append(SPLITER).append(boundary).append(CRLF);
                httpBody.append(
                        "Content-Disposition: form-data; name=\"")
                        .append(key)
                        .append("\"")
                        .append(CRLF)
                        .append(CRLF);
                // A null value is written as the text "null", because StringBuilder appends null
                // that way; values and keys go in without escaping.
                httpBody.append(params.get(key)).append(CRLF);
            }
        }

        OutputStream out = null;
        InputStream in = null;
        InputStream responseStream = null;
        int brOpened = 0;
        BufferedReader reader = null;
        BufferedInputStream bufis = null;
        String reValue = "";

        try {

            URL url = new URL(toServerUrl(ConnectUrl));

            HttpURLConnection con = null;


            // Both branches yield an HttpURLConnection that gets the same settings below.
            if(url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
                con = https;
            } else {
                con = (HttpURLConnection)url.openConnection();
            }

            con.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
            con.setReadTimeout(HTTP_CONNECTION_READ_TIMEOUT);
            con.setUseCaches(false);
            con.setRequestMethod(HTTP_METHOD_POST);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("User-Agent", "pudding.to " + PuddingSettings.getAppVersion() + "(android; android OS" + PuddingUtil.getOSVersion() + ";" + PuddingSettings.getLocaleInfo());
            con.setRequestProperty("Accept-Language", PuddingSettings.getCurrentLanguage());
            // The boundary in this header is the delimiter used in the body minus its leading
            // "--", so the two must stay the same.
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Chunked streaming sends the body in 50 KB chunks without buffering it to compute
            // Content-Length; it has to be set before getOutputStream.
            con.setChunkedStreamingMode(1024 * 50);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            // getOutputStream connects. The text parts are written first, and the builder is
            // cleared so it can hold the next section.
            out = new DataOutputStream(con.getOutputStream());
            // getBytes uses the platform default charset, so non-ASCII keys or values are encoded
            // with that charset.
            out.write(httpBody.toString().getBytes());
            httpBody.delete(0,  httpBody.length());

            if(isFile) {
                httpBody.append(SPLITER).append(boundary).append(CRLF);
                httpBody.append(
                        "Content-Disposition: form-data; name=\"")
                        .append(fileParams)
                        .append("\"")
                        .append("; filename=\"")
                        .append(fileName)
                        .append("\"")
                        .append(CRLF);

                // Every uploaded file is labeled image/jpeg, whatever its content.
                String mimeType = "image/jpeg";

                httpBody.append("Content-Type: ").append(mimeType)
                        .append(CRLF)
                        .append(CRLF);

                In_Memory_Param:
                {
                    out.write(httpBody.toString().getBytes());
                    httpBody.delete(0,  httpBody.length());
                    in = new FileInputStream(file);
                    bufis = new BufferedInputStream (in);
                    // For a FileInputStream, available gives the remaining bytes, so the buffer is
                    // min(size, 1024). A 300-byte file gets a 300-byte buffer read once. A
                    // 5000-byte file is read as four 1024-byte chunks and one of 904.
                    int bytesAvailable = in.available();

                    int maxBufferSize = 1024;
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];

                    int bytesRead = in.read(buffer, 0, bufferSize);

                    // An empty file makes bufferSize 0; read then returns 0, the loop never runs,
                    // and the file part carries no content.
                    while (bytesRead > 0) {
                        out.write(buffer, 0, bytesRead);

                        bytesRead = in.read(buffer, 0, bufferSize);
                    }

                    // CRLF ends the file content so the closing delimiter starts on its own line.
                    httpBody.append(CRLF);
                }
            }
            // The final delimiter has "--" after the boundary, which ends the multipart body.
            httpBody.append(SPLITER).append(boundary).append(SPLITER).append(CRLF);
            out.write(httpBody.toString().getBytes());
            httpBody.delete(0, httpBody.length());

            // getResponseCode finishes the request and reads the status; only exactly 200 counts
            // as success.
            if(con.getResponseCode() != HttpURLConnection.HTTP_OK){
                responseStream = con.getErrorStream();
                String error = inputStreamToString(responseStream);
                responseStream.close();
                // For a non-200 reply, the message carries the error body text, not the numeric
                // status.
                throw new PuddingNetException("1004", "HttpResponseCode=>" + error);
            } else {
                responseStream = con.getInputStream();
                // Reply lines are concatenated with no separator between them.
                reValue = inputStreamToString(responseStream);
                responseStream.close();
            }

            Log.e( "TEST_UPLOAD", "API SERVER RESPONSE TIME(ms) :: " + Long.toString( System.currentTimeMillis() - beginms ) );

            return reValue;
        } catch(SocketTimeoutException e) {
            throw new PuddingNetException("1002", e.toString());
        } catch (IOException ioEx) {
            Log.e(ioEx.getMessage(), ioEx);
            throw new PuddingNetException("1003", ioEx.toString());
        } catch (Exception ex) {
            throw new PuddingNetException("1000", ex.toString());
        } finally {
            if(in != null) {
                try { in.close();   } catch(IOException e) { e.printStackTrace(); };
            }
            if(responseStream != null) {
                try { responseStream.close();   } catch(IOException e) { e.printStackTrace(); };
            }
            if(bufis != null) {
                try { bufis.close();   } catch(IOException e) { e.printStackTrace(); };
            }
            if(brOpened != 0) {
                try { reader.close();   } catch(IOException e) { e.printStackTrace(); };
            }
            if(out != null) {
                try { out.close();   } catch(IOException e) { e.printStackTrace(); };
            }
        }
    }

    /**
     * Copies every map entry into params. Keys and values are cast to String, so a non-String
     * entry throws ClassCastException.
     */
    public static void setParam(HttpParams params, Map param) {
        Iterator i = param.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            params.setParameter((String) entry.getKey(),
                    (String) entry.getValue());
        }
    }

    /**
     * Turns a map into form pairs in the map's iteration order; a null map gives an empty list.
     */
    private static List getParams(Map bundle) {
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();

        if (bundle != null) {
            Set<Map.Entry<String, String>> params = bundle.entrySet();
            for (Map.Entry<String, String> entry : params) {
                formParams.add(new BasicNameValuePair(entry.getKey(), entry
                        .getValue()));
            }
        }

        return formParams;
    }

    /**
     * Joins the entries as key=value pairs separated by "&". Only the values pass through
     * StringUtil.getUrlEncodeString; keys go in raw. A null map gives "", and pair order follows
     * the map's iteration order.
     */
    public static String encodeUrl(Map parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object obj : parameters.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }

            sb.append(((String) entry.getKey()) + "="
                    + StringUtil.getUrlEncodeString((String)entry.getValue()));
        }
        return sb.toString();
    }


    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

        // Delegates to the platform default verifier, so it accepts exactly the hosts that
        // verifier accepts.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };


    /**
     * Builds the client on the first call and caches it in mHttpClient; every later call returns
     * the same instance.
     */
    public static HttpClient getDefaultHttpClient() throws PuddingNetException {
        if (mHttpClient != null) {
            return mHttpClient;
        }

        try {
            // The library's default SSL factory is used as is for https, with its default
            // certificate checks.
            SSLSocketFactory localSSLSocketFactory = SSLSocketFactory.getSocketFactory();

            HttpParams localHttpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(localHttpParams,
                    HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(localHttpParams,
                    "UTF-8");
            SchemeRegistry localSchemeRegistry = new SchemeRegistry();

            localSchemeRegistry.register(new Scheme("http",
                    PlainSocketFactory.getSocketFactory(), 80));
            localSchemeRegistry.register(new Scheme("https",
                    localSSLSocketFactory, 443));

            // Connect and socket timeouts are both 15 seconds.
            HttpConnectionParams.setConnectionTimeout(localHttpParams, HTTP_CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(localHttpParams, HTTP_CONNECTION_TIMEOUT);
            HttpConnectionParams.setSocketBufferSize(localHttpParams, 8192);
            // At most five pooled connections are shared by all requests and threads through the
            // thread-safe manager; a sixth concurrent request waits for a free one.
            ConnManagerParams.setMaxTotalConnections(localHttpParams, 5);
            HttpConnectionParams.setTcpNoDelay(localHttpParams, true);
            // Stale checking is off, so no liveness probe runs before a pooled connection is
            // reused.
            HttpConnectionParams.setStaleCheckingEnabled(localHttpParams, false);

            ThreadSafeClientConnManager localThreadSafeClientConnManager = new ThreadSafeClientConnManager(
                    localHttpParams, localSchemeRegistry);

            mHttpClient = new DefaultHttpClient(localThreadSafeClientConnManager, localHttpParams);

            return mHttpClient;
        } catch (Exception localException) {
            // If building fails, mHttpClient stays null and the next call tries again.
            throw new PuddingNetException("1000", localException.toString());
        }
    }

    /**
     * Reads every line and joins them with no separator, so "a\nb" becomes "ab". A null stream
     * gives null. Decoding uses the platform default charset.
     */
    public static String inputStreamToString(InputStream is) throws IOException {
        String inputString = null;
        if (is != null) {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            while ((inputString = reader.readLine()) != null) {
                builder.append(inputString);
            }
            // Closing the reader also closes the stream passed in, so callers must not read from
            // it afterward.
            isr.close();
            reader.close();
            return builder.toString();
        } else {
            return null;
        }
    }
}
