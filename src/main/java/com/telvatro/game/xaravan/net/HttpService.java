/*
 * Sends game requests through ServiceProvider and delivers each response to an ICallbackService as
 * a typed result. The header object is serialized to JSON. For the catalog and user-data services
 * it is also deflated and Base64-encoded, and their responses are decoded the same way before
 * parsing. Non-200 statuses, parse errors and transport errors become GeneralException values
 * passed to failed. The response and transport-failure paths both decrement the per-service
 * counter in HttpServiceQueue.serviceRunMap.
 */
package com.telvatro.game.xaravan.net;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.telvatro.common.CommonUtil;
import com.telvatro.game.xaravan.gamePlay.logic.models.GeneralException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

public class HttpService implements IHttpService {
    /**
     * Created in the constructor and used to build and send every request.
     */
    ServiceProvider serviceProvider;

    /**
     * Gets progress counts while a response body is read. It is used only when the response is a
     * ServiceProvider.HttpClientResponse.
     */
    public interface ProgressChangeListener {
        void onchange(long current, long max);
    }

    public HttpService() {
        if (serviceProvider == null)
            serviceProvider = new ServiceProvider();
    }

    /**
     * The shorter overloads fill in defaults: POST, no progress listener, hideReqAndRes false, and
     * an 80000 ms timeout unless one is given.
     */
    public <T> void execute(String path, Object header, final ICallbackService<T> callbackService, final Class<T> responseType, boolean queued, int timeoutMills) {
        execute("POST", path, header, callbackService, responseType, null, false, queued, timeoutMills);
    }

    public <T> void execute(String path, Object header, final ICallbackService<T> callbackService, final Class<T> responseType, boolean queued) {
        execute("POST", path, header, callbackService, responseType, null, false, queued, 80000);
    }

    public <T> void execute(String httpMethodType, String path, Object header, final ICallbackService<T> callbackService, final Class<T> responseType, final ProgressChangeListener progressChangeListener, final boolean hideReqAndRes, boolean queued) {
        execute(httpMethodType, path, header, callbackService, responseType, progressChangeListener, hideReqAndRes, queued, 80000);
    }

    /**
     * serviceName is both the request path given to ServiceProvider and the key for compression
     * and run counting. queued decides whether HttpServiceQueue.finishTask is called after a
     * successful parse.
     */
    public <T> void execute(String httpMethodType, final String serviceName, Object header, final ICallbackService<T> callbackService, final Class<T> responseType, final ProgressChangeListener progressChangeListener, final boolean hideReqAndRes, final boolean queued, int timeoutMills) {

        String json = CommonUtil.makeJson().toJson(header);
        // Compression is chosen per service, so the response side applies the same zipEnabled
        // check before parsing.
        if (zipEnabled(serviceName))
            json = getBase64ZLib(json);

        System.out.println("json : " + serviceName);
        System.out.println("jsonZipped : => " + json);

        Net.HttpRequest httpRequest = serviceProvider.generateHttpRequest(httpMethodType, serviceName, json, timeoutMills);

        serviceProvider.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {

            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                try {
                    // Any status other than 200 goes to failed without parsing. That includes -1,
                    // which makeException reports as TIME OUT.
                    if (httpResponse.getStatus().getStatusCode() != 200) {
                        String response = httpResponse.getResultAsString();
                        // An error body containing "{" is taken as plain JSON; otherwise, for
                        // zipped services, it is decoded first.
                        if (!response.contains("{") && zipEnabled(serviceName))
                            response = deCodeBase64ZLib(response);

                        GeneralException generalException = makeException(httpResponse.getStatus().getStatusCode(), response, " ::: " + serviceName);
                        callbackService.failed(generalException, serviceName);
                        return;
                    }

                    T result = null;
                    try {
                        Json json = new Json(JsonWriter.OutputType.json);
                        String res;

                        // The progress-aware read is used only when both a listener and the client
                        // response type are present; every other response is read plainly.
                        if (progressChangeListener != null && httpResponse instanceof ServiceProvider.HttpClientResponse) {
                            ServiceProvider.HttpClientResponse clientResponse = ((ServiceProvider.HttpClientResponse) httpResponse);

                            res = clientResponse.getResultAsString(progressChangeListener);

                        } else {
                            res = httpResponse.getResultAsString();
                        }

                        if (hideReqAndRes) {
                            if (zipEnabled(serviceName))
                                res = deCodeBase64ZLib(res);

                        } else {
                            if (zipEnabled(serviceName))
                                res = deCodeBase64ZLib(res);
                        }

                        res = res.replace("\\\\u", "\\u");

                        // A String response type skips JSON parsing and gets the decoded text as
                        // is.
                        if (String.class.isAssignableFrom(responseType)) {
                            result = (T) res;

                        } else {
                            result = json.fromJson(responseType, res);
                        }

                        // Signals the queue that its head task is done, so the next update() can
                        // remove it. Because it sits after parsing, it runs only when the response
                        // parsed.
                        if (queued) {
                            HttpServiceQueue.getInstance().finishTask();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        callbackService.failed(makeException(ex), serviceName);
                        return;
                    }

                    // An exception thrown by the caller's successful handler is only logged; it
                    // does not turn into a failed callback.
                    try {
                        callbackService.successful(httpResponse.getStatus(), result);
                    } catch (Exception ex) {
                        CommonUtil.doLog(ex, "in_successful");
                    }
                } finally {
                    // release the running counter of this service on every path
                    Integer serviceRun = HttpServiceQueue.getInstance().serviceRunMap.get(serviceName);
                    if (serviceRun != null) {
                        HttpServiceQueue.getInstance().serviceRunMap.put(serviceName, (serviceRun - 1));
                        if ((serviceRun - 1) == 0) {
                            HttpServiceQueue.getInstance().serviceRunMap.remove(serviceName);
                        }
                    }
                }
            }

            @Override
            public void failed(Throwable t) {
                // Transport failures have no HTTP response; they go to failed and then release the
                // run counter the same way as the finally block above.
                callbackService.failed(makeException(t), serviceName);
                Integer serviceRun = HttpServiceQueue.getInstance().serviceRunMap.get(serviceName);
                if (serviceRun != null) {
                    HttpServiceQueue.getInstance().serviceRunMap.put(serviceName, (serviceRun - 1));
                    if ((serviceRun - 1) == 0) {
                        HttpServiceQueue.getInstance().serviceRunMap.remove(serviceName);
                    }
                }
            }

            @Override
            public void cancelled() {
            }
        });
    }

    /**
     * Builds a GeneralException from a non-200 status. A 500 body is parsed as a serialized
     * GeneralException and gets the " ::: " service suffix added. If that body does not parse, the
     * message becomes the raw body plus the suffix, with the parse error as cause. Any other
     * status keeps the raw body as the message.
     */
    private GeneralException makeException(int statusCode, String jsonExpMessage, String services) {
        Json json;
        GeneralException generalException = new GeneralException();
        if (statusCode == -1) {
            generalException.setHttpCode(statusCode);
            generalException.setMessage("TIME OUT");
        } else if (statusCode == 500) {
            try {
                json = new Json(JsonWriter.OutputType.json);
                // normalize the "message " key before parsing
                generalException = json.fromJson(GeneralException.class, jsonExpMessage.replace("\"message \"", "\"message\""));
                generalException.setHttpCode(statusCode);
                generalException.setMessage(generalException.getMessage() + services);
            } catch (Exception e) {
                generalException = new GeneralException();
                generalException.setMessage(jsonExpMessage + services);
                generalException.initCause(e);
            }
        } else {
            generalException.setHttpCode(statusCode);
            generalException.setMessage(jsonExpMessage);
        }
        return generalException;
    }

    /**
     * Keeps the thrown error as cause and sets the type to InternalServerException. That type
     * matches none of checkCommonException's type checks, so only its message prefixes can apply.
     */
    private GeneralException makeException(Throwable t) {
        GeneralException generalException = new GeneralException();

        generalException.setMessage(t.getMessage());
        generalException.initCause(t);
        generalException.setExceptionType("InternalServerException");
        return generalException;
    }

    /**
     * Only the getCatalog and getUserData services use compressed bodies, in both directions.
     */
    private boolean zipEnabled(String serviceName) {
        return serviceName == ServiceName.getCatalog.getValue() ||
                serviceName == ServiceName.getUserData.getValue();
    }

    /**
     * Reverses getBase64ZLib. It restores the percent escapes for /, + and =, decodes the Base64
     * and inflates the zlib data. The bytes become a string in the platform default charset.
     * Returns null when inflating throws an IOException, for example on data that is not zlib.
     */
    public String deCodeBase64ZLib(String value) {
        String baseString = value;

        baseString = baseString.replace("%2F", "/");
        baseString = baseString.replace("%2B", "+");
        baseString = baseString.replace("%3D", "=");

        ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
        InflaterOutputStream inflaterOutputStream = new InflaterOutputStream(bytesOutputStream);
        try {
            // Invalid Base64 throws IllegalArgumentException here; the catch below does not handle
            // it, so it reaches the caller.
            byte[] valueB = Base64Coder.decodeLines(baseString);
            inflaterOutputStream.write(valueB);
            inflaterOutputStream.finish();
            inflaterOutputStream.close();
            bytesOutputStream.close();

            return bytesOutputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deflates the JSON bytes (default charset) into zlib format and Base64-encodes them in lines.
     * Then it percent-escapes /, + and =, so a trailing "==" becomes "%3D%3D". deCodeBase64ZLib
     * undoes these steps in reverse order.
     */
    public String getBase64ZLib(String json) {
        ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
        DeflaterOutputStream defalterOutputStream = new DeflaterOutputStream(bytesOutputStream);

        try {
            defalterOutputStream.write(json.getBytes());
            defalterOutputStream.finish();
            defalterOutputStream.close();

            bytesOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        json = Base64Coder.encodeLines(bytesOutputStream.toByteArray());

        json = json.replace("/", "%2F");
        json = json.replace("+", "%2B");
        json = json.replace("=", "%3D");

        return json;
    }

}
