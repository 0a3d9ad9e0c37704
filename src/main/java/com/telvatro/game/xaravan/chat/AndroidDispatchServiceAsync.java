/*
 * Runs chat actions against a remote dispatch servlet without blocking the caller. execute starts
 * a daemon thread that calls send, which Java-serializes the Action, POSTs it through a pooled
 * HTTP client and deserializes whatever object the body holds. Both outcomes are posted back
 * through Gdx.app.postRunnable, so the callback runs on the libGDX application thread. The https
 * leg of the client goes through TlsSocketFactory, which layers the platform's default SSL socket
 * over a plain TCP connection and checks the host name during the handshake.
 */
package com.telvatro.game.xaravan.chat;

import com.badlogic.gdx.Gdx;
import com.telvatro.chat.common.actions.Action;
import com.telvatro.chat.common.results.Result;
import com.telvatro.chat.dispatch.AsyncCallback;
import com.telvatro.chat.dispatch.HttpDispatchServiceAsync;
import com.telvatro.game.xaravan.util.constants.ServiceConstant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamConstants;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

// clan chat dispatch: Java-serialised Action posted to the chat servlet, Java-serialised Result (or Throwable) back
public class AndroidDispatchServiceAsync implements HttpDispatchServiceAsync {
    /**
     * Labels the POST body as a Java serialization stream.
     */
    private static final ContentType SERIALIZED_OBJECT = ContentType.create("application/x-java-serialized-object");

    // https through the platform's own TLS: Android's own org.apache.http.conn.ssl classes shadow httpclient's, whose SSL
    // socket factory then fails to load
    private final HttpClient httpClient = HttpClients.custom()
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", new TlsSocketFactory()).build()))
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(30000).build())
            .build();

    public AndroidDispatchServiceAsync() {
    }

    /**
     * Returns at once and creates a new thread for every call, with no pooling; exactly one of
     * onSuccess or onFailure is posted per call.
     */
    @Override
    public <R extends Result> void execute(final Action<R> action, final AsyncCallback<R> callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Final so the posted Runnable can capture it; it is assigned only when send
                // returns normally.
                final Object answer;
                try {
                    answer = send(action);
                } catch (final Exception e) {
                    // Serialization, connection, HTTP-status and deserialization errors all reach
                    // onFailure this way.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                    // Without this return, answer would not be definitely assigned below, and a
                    // second callback would be posted.
                    return;
                }
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        // A Throwable from the body counts as failure even under status 200;
                        // anything else is cast unchecked to R, so a wrong type fails only where
                        // the callback uses it.
                        if (answer instanceof Throwable)
                            callback.onFailure((Throwable) answer);
                        else
                            callback.onSuccess((R) answer);
                    }
                });
            }
        }, "ChatDispatch");
        // Daemon, so a request still in flight does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    private Object send(Action<?> action) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream output = new ObjectOutputStream(bytes);
        output.writeObject(action);
        // Closing flushes the stream's buffered block data, so toByteArray holds the complete
        // stream.
        output.close();

        HttpPost httpPost = new HttpPost(ServiceConstant.chatDispatchServiceUri);
        httpPost.setEntity(new ByteArrayEntity(bytes.toByteArray(), SERIALIZED_OBJECT));
        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity entity = response.getEntity();
        // A response with no entity becomes an empty body, which counts as not serialized.
        byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);

        // a failure may come back as a serialised Throwable; anything else that is not 200 is an HTTP error
        boolean serialized = body.length > 1 && (short) (((body[0] & 0xff) << 8) | (body[1] & 0xff)) == ObjectStreamConstants.STREAM_MAGIC;
        // A 500 whose body begins with the serialization header is still read, so the server's
        // Throwable reaches onFailure as itself; a 500 with any other body throws
        // HttpResponseException carrying 500 and its reason phrase.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK && !serialized)
            throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());

        // With status 200 and an empty or non-serialized body, this constructor throws, and the
        // error goes to onFailure.
        ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(body));
        try {
            return input.readObject();
        } finally {
            input.close();
        }
    }

    // the server's certificate and host name are checked in the handshake, as for https elsewhere on the platform
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        /**
         * Returns an unconnected socket; connectSocket below connects it.
         */
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // Connects plain TCP first, within the connect timeout, then layers TLS using the host
            // name rather than the resolved address.
            Socket plain = PlainConnectionSocketFactory.getSocketFactory().connectSocket(connectTimeout, socket, host, remoteAddress,
                    localAddress, context);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose is true, so closing the TLS socket also closes the plain one under it.
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters parameters = tls.getSSLParameters();
            // With HTTPS endpoint identification, the handshake fails if the certificate does not
            // match the target host name.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            // Handshaking here means certificate errors surface as an IOException while
            // connecting, out of httpClient.execute.
            tls.startHandshake();
            return tls;
        }
    }
}
