/*
 * Builds libGDX HttpRequest objects aimed at the game server and runs them on a pool of daemon
 * threads through HttpURLConnection. Each run copies the method, timeout and headers onto a
 * connection, writes the body if there is one, and wraps the connection in HttpClientResponse,
 * whose constructor reads the status. It then hands that response to the listener, or calls failed
 * if any step before that threw. The connection is disconnected as soon as handleHttpResponse
 * returns, so the listener must read the body inside that call.
 */
package com.telvatro.game.xaravan.net;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;
import com.telvatro.game.xaravan.util.constants.ServiceConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// the game server's HTTP transport, after libGDX's NetJavaImpl; listeners are called on the network thread
public class ServiceProvider {
    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent requests never
     * queue behind each other. Daemon threads do not keep the JVM alive when the game exits with
     * requests in flight.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ServiceProvider");
            thread.setDaemon(true);
            return thread;
        }
    });

    public ServiceProvider() {
    }

    /**
     * serviceName is appended to the server URI as is, so it must carry its own path separators.
     * timeoutMillis later serves as both the connect and the read timeout.
     */
    public Net.HttpRequest generateHttpRequest(String httpMethod, String serviceName, String content, int timeoutMillis) {
        Net.HttpRequest httpRequest = new Net.HttpRequest(httpMethod);
        httpRequest.setUrl(ServiceConstant.serverUri + serviceName);
        httpRequest.setHeader("Content-Type", "application/json; charset=UTF-8");
        httpRequest.setContent(content);
        httpRequest.setTimeOut(timeoutMillis);
        return httpRequest;
    }

    public void sendHttpRequest(final Net.HttpRequest httpRequest, final Net.HttpResponseListener httpResponseListener) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                HttpClientResponse clientResponse;
                try {
                    connection = (HttpURLConnection) new URL(httpRequest.getUrl()).openConnection();
                    connection.setRequestMethod(httpRequest.getMethod());
                    // Output is enabled only when there is a body, so a null content sends no
                    // request body. An empty string still counts as content.
                    connection.setDoOutput(httpRequest.getContent() != null);
                    connection.setConnectTimeout(httpRequest.getTimeOut());
                    connection.setReadTimeout(httpRequest.getTimeOut());
                    for (Map.Entry<String, String> header : httpRequest.getHeaders().entrySet())
                        connection.addRequestProperty(header.getKey(), header.getValue());

                    if (httpRequest.getContent() != null) {
                        // The body is encoded as UTF-8 to match the charset that
                        // generateHttpRequest puts in the Content-Type header. The finally block
                        // closes the writer even when write fails.
                        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
                        try {
                            writer.write(httpRequest.getContent());
                        } finally {
                            StreamUtils.closeQuietly(writer);
                        }
                    }
                    connection.connect();
                    // The constructor calls getResponseCode, which sends the request and waits for
                    // the status line.
                    clientResponse = new HttpClientResponse(connection);
                } catch (Exception e) {
                    if (connection != null)
                        connection.disconnect();
                    httpResponseListener.failed(e);
                    return;
                }

                // The listener runs on this pool thread, not the render thread. The finally block
                // disconnects even if the listener throws.
                try {
                    httpResponseListener.handleHttpResponse(clientResponse);
                } finally {
                    connection.disconnect();
                }
            }
        });
    }

    public static class HttpClientResponse implements Net.HttpResponse {
        private final HttpURLConnection connection;
        private final HttpStatus status;

        /**
         * The status is read once here and cached for getStatus. An IOException becomes the -1
         * status.
         */
        public HttpClientResponse(HttpURLConnection connection) {
            this.connection = connection;
            HttpStatus responseStatus;
            try {
                responseStatus = new HttpStatus(connection.getResponseCode());
            } catch (IOException e) {
                // no answer within the timeout: HttpService reports -1 as "TIME OUT"
                responseStatus = new HttpStatus(-1);
            }
            this.status = responseStatus;
        }

        @Override
        public byte[] getResult() {
            try {
                // The whole body is read into memory. IOException is wrapped in the unchecked
                // GdxRuntimeException because the interface method declares no checked exception.
                return read(null);
            } catch (IOException e) {
                throw new GdxRuntimeException(e);
            }
        }

        @Override
        public String getResultAsString() {
            return new String(getResult(), StandardCharsets.UTF_8);
        }

        /**
         * Same as getResultAsString, but it reports progress while reading and lets IOException
         * reach the caller.
         */
        public String getResultAsString(HttpService.ProgressChangeListener progressChangeListener) throws IOException {
            return new String(read(progressChangeListener), StandardCharsets.UTF_8);
        }

        @Override
        public InputStream getResultAsStream() {
            // This stream comes from getInputStream, so error statuses yield the error stream,
            // which can be null when there is no body.
            return getInputStream();
        }

        @Override
        public HttpStatus getStatus() {
            return status;
        }

        @Override
        public String getHeader(String name) {
            return connection.getHeaderField(name);
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return connection.getHeaderFields();
        }

        /**
         * Copies the stream in reads of at most 8192 bytes and reports the running total after
         * each read. For example, with Content-Length 10000 the buffer is presized to 10000 and
         * the listener might see (8192, 10000) and then (10000, 10000). With no length header,
         * contentLength is -1, the buffer starts at 4096 and the listener gets -1 as the total. A
         * null stream gives an empty array.
         */
        private byte[] read(HttpService.ProgressChangeListener progressChangeListener) throws IOException {
            InputStream input = getInputStream();
            if (input == null)
                return new byte[0];

            long contentLength = connection.getContentLengthLong();
            ByteArrayOutputStream output = new ByteArrayOutputStream(contentLength > 0 ? (int) contentLength : 4096);
            byte[] buffer = new byte[8192];
            long total = 0;
            try {
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                    if (progressChangeListener != null)
                        progressChangeListener.onchange(total, contentLength);
                }
            } finally {
                // The input is closed even when a read fails midway.
                StreamUtils.closeQuietly(input);
            }
            return output.toByteArray();
        }

        private InputStream getInputStream() {
            try {
                return connection.getInputStream();
            } catch (IOException e) {
                // error statuses (4xx/5xx) carry their body on the error stream
                return connection.getErrorStream();
            }
        }
    }
}
