/*
 * Builds a proxy for a service interface and turns each call into one blocking OkHttp request.
 * Builder collects the endpoint, Ok3Client, Converter, an optional RequestInterceptor and an
 * optional ErrorHandler. create() returns a proxy whose RestHandler reads the called method's
 * annotations on every call. buildRequest then assembles the URL, tag, headers and body, Ok3Client
 * sends the request, and the converter reads a 2xx body into the method's generic return type.
 * Every failure is wrapped as a RetrofitError of one Kind and passed through the ErrorHandler, and
 * the handler's result is what the caller sees. The response body is closed once the call ends, so
 * conversion must finish inside fromBody.
 */
package callara.client.android.retrofit;

import callara.client.android.retrofit.client.Ok3Client;
import callara.client.android.retrofit.converter.ConversionException;
import callara.client.android.retrofit.converter.Converter;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.Field;
import callara.client.android.retrofit.http.FormUrlEncoded;
import callara.client.android.retrofit.http.GET;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Query;
import callara.client.android.retrofit.http.Tag;
import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns an interface of annotated methods into HTTP calls. Each method carries @POST or @GET
 * with a path that is appended to the endpoint. Parameters: @Tag (the OkHttp tag), @Body (made
 * into the body by the converter), @Field (form pairs, with @FormUrlEncoded) and @Query (URL
 * pairs). Calls run synchronously on the caller's thread and return the converted 2xx body; any
 * failure throws what the ErrorHandler returns.
 */
public class RestAdapter {

    /**
     * setLogLevel accepts this value and ignores it.
     */
    public enum LogLevel {
        NONE
    }

    /**
     * Base URL. Each method's path is appended to it as plain text, with no slash added.
     */
    private final String endpoint;
    private final Ok3Client client;
    private final Converter converter;
    private final RequestInterceptor requestInterceptor;
    private final ErrorHandler errorHandler;

    /**
     * Reached only through Builder.build(). By then endpoint, client and converter have been
     * checked, and a default error handler is in place.
     */
    private RestAdapter(String endpoint, Ok3Client client, Converter converter,
                        RequestInterceptor requestInterceptor, ErrorHandler errorHandler) {
        this.endpoint = endpoint;
        this.client = client;
        this.converter = converter;
        this.requestInterceptor = requestInterceptor;
        this.errorHandler = errorHandler;
    }

    /**
     * Builds nothing up front: the annotations are read when a method is called.
     */
    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        // A proxy can only implement interfaces, so a class is rejected here with its name in the
        // message.
        if (!service.isInterface()) {
            throw new IllegalArgumentException("Only interfaces can be created: " + service.getName());
        }
        // One RestHandler serves every method of the proxy. It keeps no per-call state, so
        // concurrent calls share only the adapter's final fields.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
                new RestHandler());
    }

    private class RestHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // toString, hashCode and equals act on the handler itself
            if (method.getDeclaringClass() == Object.class) {
                // args is null for the no-argument toString and hashCode, and Method.invoke
                // accepts that.
                return method.invoke(this, args);
            }

            // Starts as the endpoint, so an error thrown while the request is still being built
            // still reports a URL. Once the request exists it is replaced by the full URL,
            // including the query.
            String url = endpoint;
            Response response = null;
            try {
                Request request = buildRequest(method, args);
                url = request.url().toString();
                // Blocks the calling thread until the response headers arrive. A cancel through
                // Ok3Client.cancel(tag) surfaces here as an IOException.
                response = client.execute(request);
                if (!response.isSuccessful()) {
                    // For example, a 404 with message "Not Found" becomes a Kind.HTTP error with
                    // message "404 Not Found" and status 404. It is caught just below and passed
                    // to the handler like any other failure.
                    throw RetrofitError.httpError(url, response.code(), response.message());
                }
                ResponseBody body = response.body();
                // Conversion runs while the response is still open. The finally block closes the
                // body afterwards, so anything read after this returns finds the stream closed.
                return converter.fromBody(new ResponseTypedInput(body), method.getGenericReturnType());
            } catch (RetrofitError e) {
                // RetrofitError is a RuntimeException. Catching it first keeps HTTP errors from
                // being rewrapped as UNEXPECTED by the Throwable branch.
                throw handle(e);
            } catch (IOException e) {
                // These IOExceptions all become NETWORK: failures while sending, cancellation, and
                // failures while writing a @Body inside buildRequest.
                throw handle(RetrofitError.networkError(url, e));
            } catch (ConversionException e) {
                throw handle(RetrofitError.conversionError(url, e));
            } catch (Throwable t) {
                // Everything else becomes UNEXPECTED. That includes the IllegalArgumentException
                // for a missing @POST/@GET, a bad URL, or @Field without @FormUrlEncoded.
                throw handle(RetrofitError.unexpectedError(url, t));
            } finally {
                // Runs on success and failure alike, including after a non-2xx status, so the body
                // is released on every path.
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        }

        /**
         * Returns the handler's Throwable rather than throwing it, so each catch branch can throw
         * it. A null result becomes an IllegalStateException that carries the original error as
         * its cause.
         */
        private Throwable handle(RetrofitError error) {
            Throwable t = errorHandler.handleError(error);
            if (t == null) {
                throw new IllegalStateException("Error handler returned null.", error);
            }
            return t;
        }

        /**
         * Reads the method annotations first, then the parameter annotations in order. It then
         * lets the interceptor add headers, and sets the body last. The interceptor therefore sees
         * a builder that already has its URL and tag.
         */
        private Request buildRequest(Method method, Object[] args) throws IOException {
            String httpMethod = null;
            String path = null;
            boolean formUrlEncoded = false;
            // If a method carries both @POST and @GET, whichever getAnnotations lists last wins.
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation instanceof POST) {
                    httpMethod = "POST";
                    path = ((POST) annotation).value();
                } else if (annotation instanceof GET) {
                    httpMethod = "GET";
                    path = ((GET) annotation).value();
                } else if (annotation instanceof FormUrlEncoded) {
                    formUrlEncoded = true;
                }
            }
            if (httpMethod == null) {
                throw new IllegalArgumentException("No @POST or @GET on " + method.getName());
            }

            // Plain concatenation: an endpoint ending in "/api" and the path "/pets" give
            // ".../api/pets", while a trailing slash on the endpoint would give a double slash.
            // HttpUrl.parse returns null for anything that is not an http or https URL.
            HttpUrl base = HttpUrl.parse(endpoint + path);
            if (base == null) {
                throw new IllegalArgumentException("Bad URL: " + endpoint + path);
            }
            HttpUrl.Builder urlBuilder = base.newBuilder();

            Object tag = null;
            TypedOutput body = null;
            // Created only when @FormUrlEncoded is present. Its null state doubles as the check
            // that @Field is allowed.
            FormBody.Builder form = formUrlEncoded ? new FormBody.Builder() : null;

            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            // Loops over the declared parameters, so a no-argument method, whose args is null,
            // never indexes args.
            for (int i = 0; i < parameterAnnotations.length; i++) {
                Object arg = args[i];
                // A parameter may carry several annotations, and each is applied. A repeated @Tag
                // or @Body keeps the last value.
                for (Annotation annotation : parameterAnnotations[i]) {
                    if (annotation instanceof Tag) {
                        tag = arg;
                    } else if (annotation instanceof Body) {
                        // Converted here even for a GET, where the result is later not sent.
                        body = converter.toBody(arg);
                    } else if (annotation instanceof Field) {
                        if (form == null) {
                            throw new IllegalArgumentException("@Field needs @FormUrlEncoded on " + method.getName());
                        }
                        // A null value is skipped entirely rather than sent as the text "null".
                        // Other values go through String.valueOf, so 5 becomes "5".
                        if (arg != null) {
                            form.add(((Field) annotation).value(), String.valueOf(arg));
                        }
                    } else if (annotation instanceof Query) {
                        if (arg != null) {
                            // addQueryParameter percent-encodes both the name and the value.
                            urlBuilder.addQueryParameter(((Query) annotation).value(), String.valueOf(arg));
                        }
                    }
                }
            }

            // Without a @Tag argument the tag is null, and Ok3Client.cancel(String) has no tag to
            // match this call by.
            final Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag);
            if (requestInterceptor != null) {
                // Headers from the interceptor are added, not set, so the same name added twice is
                // sent twice.
                requestInterceptor.intercept(new RequestInterceptor.RequestFacade() {
                    @Override
                    public void addHeader(String name, String value) {
                        builder.addHeader(name, value);
                    }
                });
            }

            if ("POST".equals(httpMethod)) {
                RequestBody requestBody;
                // When a method has both a form and a @Body, the form wins and the @Body value is
                // dropped.
                if (form != null) {
                    requestBody = form.build();
                } else if (body != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    body.writeTo(out);
                    // The TypedOutput is copied into memory first, so the byte array's length
                    // becomes the body's length. A mime type that MediaType.parse cannot read
                    // leaves the body without a content type.
                    requestBody = RequestBody.create(MediaType.parse(body.mimeType()), out.toByteArray());
                } else {
                    // OkHttp rejects a POST with no body, so an empty body with no content type is
                    // sent instead.
                    requestBody = RequestBody.create(null, new byte[0]);
                }
                builder.post(requestBody);
            } else {
                // Any @Body or form gathered above is not sent with a GET.
                builder.get();
            }
            return builder.build();
        }
    }

    /**
     * A response body whose in() always returns the same stream, so a converter can read the
     * body in several steps.
     */
    private static class ResponseTypedInput implements TypedInput {
        private final ResponseBody body;
        /**
         * Opened lazily on the first in() call and then reused. The adapter's finally block closes
         * it together with the body.
         */
        private InputStream in;

        ResponseTypedInput(ResponseBody body) {
            this.body = body;
        }

        @Override
        public String mimeType() {
            MediaType type = body.contentType();
            // Null when the server sent no Content-Type, and GsonConverter then reads the body as
            // UTF-8.
            return type == null ? null : type.toString();
        }

        @Override
        public long length() {
            // -1 when the length is unknown, matching TypedInput's rule.
            return body.contentLength();
        }

        @Override
        public InputStream in() throws IOException {
            if (in == null) {
                in = body.byteStream();
            }
            return in;
        }
    }

    /**
     * Collects the settings for one adapter. build() copies them into the adapter, so later
     * changes to this builder do not reach an adapter already built.
     */
    public static class Builder {
        private String endpoint;
        private Ok3Client client;
        private Converter converter;
        private RequestInterceptor requestInterceptor;
        private ErrorHandler errorHandler;

        /**
         * The base URL, without a trailing slash.
         */
        public Builder setEndpoint(String endpoint) {
            if (endpoint == null || endpoint.trim().length() == 0) {
                // A blank endpoint throws NullPointerException here. An endpoint that was never
                // set is caught later, in build(), as IllegalArgumentException.
                throw new NullPointerException("Endpoint may not be blank.");
            }
            this.endpoint = endpoint;
            return this;
        }

        public Builder setClient(Ok3Client client) {
            this.client = client;
            return this;
        }

        /**
         * Accepted for the callers' sake; every call here is synchronous, so no executor is used.
         */
        public Builder setExecutors(Executor httpExecutor, Executor callbackExecutor) {
            return this;
        }

        public Builder setConverter(Converter converter) {
            this.converter = converter;
            return this;
        }

        public Builder setRequestInterceptor(RequestInterceptor requestInterceptor) {
            this.requestInterceptor = requestInterceptor;
            return this;
        }

        public Builder setErrorHandler(ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        /**
         * Only NONE exists: the adapter logs nothing.
         */
        public Builder setLogLevel(LogLevel logLevel) {
            return this;
        }

        public RestAdapter build() {
            if (endpoint == null) {
                throw new IllegalArgumentException("Endpoint may not be null.");
            }
            if (client == null) {
                throw new IllegalArgumentException("Client may not be null.");
            }
            if (converter == null) {
                throw new IllegalArgumentException("Converter may not be null.");
            }
            // The interceptor may stay null, in which case no headers are added. A missing error
            // handler is replaced by one that returns the cause.
            ErrorHandler handler = errorHandler;
            if (handler == null) {
                // the cause itself is thrown
                handler = new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        return cause;
                    }
                };
            }
            return new RestAdapter(endpoint, client, converter, requestInterceptor, handler);
        }
    }
}
