/*
 * Provides OkHttp interceptors: a debug-only logger of requests and responses, a body rewriter
 * that appends a fixed set of app, SDK and device parameters to non-GET form and multipart bodies,
 * and a header interceptor that follows 3xx redirects by hand and retries unsuccessful responses.
 * Each factory returns a fresh anonymous Interceptor, and the only shared state is what they read
 * from WeltaNiaData and BRUtils on every call. Because an interceptor only sees what earlier ones
 * produced, the order in which they are added to a client decides, for example, whether the logger
 * shows the appended parameters.
 */
package com.weltania.android.utils;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import com.weltania.android.core.WeltaNiaData;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BRIntercept {

    public static Interceptor logger() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Outside debug mode the request passes straight through, so nothing is read or
                // buffered.
                if (!WeltaNiaData.isDebug()) {
                    return chain.proceed(chain.request());
                }
                Request request = chain.request();
                RequestBody reqBody = request.body();
                BRLogger.d("=> %s: %s", request.method(), request.url());
                for (String name : request.headers().names()) {
                    BRLogger.d("=> %s: %s", name, request.header(name));
                }
                String json = null;
                if (BRUtils.isNotEmpty(reqBody)) {
                    // The body is written into a separate Buffer, so the RequestBody itself is not
                    // consumed and can still be sent by chain.proceed below.
                    Buffer buffer = new Buffer();
                    reqBody.writeTo(buffer);
                    Charset charset = Charset.forName("UTF-8");
                    MediaType contentType = reqBody.contentType();
                    if (BRUtils.isNotEmpty(contentType)) {
                        // The declared charset is used when the content type names one; otherwise
                        // UTF-8 is kept as the fallback.
                        charset = contentType.charset(Charset.forName("UTF-8"));
                    }
                    if (BRUtils.isEmpty(charset)) {
                        charset = Charset.forName("UTF-8");
                    }
                    json = requestBody2Json(buffer.readString(charset));
                }
                BRLogger.d("=> %s", BRUtils.fmtNull(json));
                long _t = System.nanoTime();
                Response response = chain.proceed(request);
                // Measures only the time spent in the rest of the chain, not the logging done
                // before it.
                long duration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - _t);
                ResponseBody resBody = response.body();
                BufferedSource bodySource = resBody.source();
                // Pulls the whole response body into the source's buffer, so a large or streaming
                // body is held fully in memory while logging.
                bodySource.request(Long.MAX_VALUE);
                Buffer buffer = bodySource.getBuffer();
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = resBody.contentType();
                if (BRUtils.isNotEmpty(contentType)) {
                    try {
                        charset = contentType.charset(Charset.forName("UTF-8"));
                    } catch (UnsupportedCharsetException unsupportedCharsetException) {
                        charset = Charset.forName("UTF-8");
                    }
                }
                if (BRUtils.isEmpty(charset)) {
                    charset = Charset.forName("UTF-8");
                }
                // Reading from a clone leaves the original buffer untouched, so the caller can
                // still read the full body from the returned response.
                String content = buffer.clone().readString(charset);
                BRLogger.d("=> %dms <=", duration);
                for (String name : response.headers().names()) {
                    BRLogger.d("<= %s: %s", name, response.header(name));
                }
                BRLogger.d("<= %s", content);
                return response;
            }
        };
    }

    /**
     * Rewrites a multipart body into a JSON object of name to first value line, so logs show form
     * fields rather than raw boundaries. The regex needs a boundary line, a line containing
     * name="...", one more header line, a blank line, then the value. For example
     * "--b\r\nContent-Disposition: form-data; name=\"a\"\r\nContent-Length: 1\r\n\r\n1" becomes
     * {"a":"1"}. A body with no matches comes out as "{}", and only a JSON error leaves the
     * original string.
     */
    private static String requestBody2Json(String bodyString) {
        String regex = "--.*\r\n.* name=\"([^\"]+)\"\r\n.*\r\n[ ]*\r\n([^\r\n]*)";
        Matcher matcher = Pattern.compile(regex).matcher(bodyString);
        try {
            JSONObject jsonObject = new JSONObject();
            while (matcher.find()) {
                jsonObject.put(matcher.group(1), matcher.group(2));
            }
            bodyString = jsonObject.toString();
        } catch (Throwable throwable) {
            BRLogger.e(throwable, "Conversion failed");
        }
        return bodyString;
    }

    public static Interceptor body() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request orgRequest = chain.request();
                RequestBody orgBody = orgRequest.body();
                RequestBody body = null;
                // GET requests keep a null body, which Request.Builder.method requires for GET.
                if (!orgRequest.method().toUpperCase().equals("GET")) {
                    if (BRUtils.isEmpty(orgBody)) {
                        // A non-GET request without a body still gets a form body holding only the
                        // common parameters.
                        body = addParamsToFormBody(new FormBody.Builder().build());
                    } else if (orgBody instanceof FormBody) {
                        body = addParamsToFormBody((FormBody) orgBody);
                    } else if (orgBody instanceof MultipartBody) {
                        body = addParamsToMultipartBody((MultipartBody) orgBody);
                    } else {
                        // Bodies that are neither form nor multipart, such as JSON, are sent
                        // unchanged.
                        body = orgBody;
                    }
                }
                Request newRequest = orgRequest.newBuilder()
                        .url(orgRequest.url())
                        .method(orgRequest.method(), body)
                        .build();
                return chain.proceed(newRequest);
            }
        };
    }

    /**
     * Copies every existing part in order, then appends the common parameters. Nothing is
     * deduplicated, so a field the caller already set appears twice. The type is forced to
     * form-data, whatever the original multipart type was.
     */
    private static MultipartBody addParamsToMultipartBody(MultipartBody oldBody) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < oldBody.size(); i++) {
            builder.addPart(oldBody.part(i));
        }
        builder.addFormDataPart("appId", BRUtils.fmtNull(WeltaNiaData.getAppId()))
                .addFormDataPart("appKey", BRUtils.fmtNull(WeltaNiaData.getAppKey()))
                .addFormDataPart("gamePlatform", "android")
                .addFormDataPart("sdkPlatform", BRUtils.fmtNull(WeltaNiaData.getSdkPlatform()))
                .addFormDataPart("sdkVersion", "1.0.0")
                .addFormDataPart("sdkVersionCode", "1")
                .addFormDataPart("runRomSystem", "android")
                .addFormDataPart("channelCode", BRUtils.fmtNull(WeltaNiaData.getChannelCode()))
                .addFormDataPart("network", BRUtils.fmtNull(BRUtils.getNetWorkMode()))
                .addFormDataPart("phoneModel", BRUtils.fmtNull(BRUtils.getBrandMode()))
                .addFormDataPart("deviceId", BRUtils.fmtNull(BRUtils.getDeviceId()))
                .addFormDataPart("mac", BRUtils.fmtNull(BRUtils.getMacAddress()))
                .addFormDataPart("adid", BRUtils.fmtNull(BRUtils.getAndroidId()))
                .addFormDataPart("imei", BRUtils.fmtNull(BRUtils.getAndroidImei()))
                .addFormDataPart("oaid", BRUtils.fmtNull(WeltaNiaData.getDeviceOAID()))
                .addFormDataPart("simulator", BRUtils.isSimulator() ? "1" : "0")
                .addFormDataPart("gVerCode", "" + BRUtils.getVersionCode())
                .addFormDataPart("gVerName", BRUtils.fmtNull(BRUtils.getVersionName()))
                .addFormDataPart("userToken", BRUtils.fmtNull(WeltaNiaData.getUserToken()))
                .addFormDataPart("trumpetToken", BRUtils.fmtNull(WeltaNiaData.getTrumpetToken()));
        return builder.build();
    }

    /**
     * Copies the existing pairs with addEncoded, so values that are already percent-encoded are
     * not encoded a second time, while the appended parameters go through add and are encoded
     * here. As with multipart, duplicates are kept.
     */
    private static FormBody addParamsToFormBody(FormBody oldBody) {
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < oldBody.size(); i++) {
            builder.addEncoded(oldBody.encodedName(i), oldBody.encodedValue(i));
        }
        builder.add("appId", BRUtils.fmtNull(WeltaNiaData.getAppId()))
                .add("appKey", BRUtils.fmtNull(WeltaNiaData.getAppKey()))
                .add("gamePlatform", "android")
                .add("sdkPlatform", BRUtils.fmtNull(WeltaNiaData.getSdkPlatform()))
                .add("sdkVersion", "1.0.0")
                .add("sdkVersionCode", "1")
                .add("runRomSystem", "android")
                .add("channelCode", BRUtils.fmtNull(WeltaNiaData.getChannelCode()))
                .add("network", BRUtils.fmtNull(BRUtils.getNetWorkMode()))
                .add("phoneModel", BRUtils.fmtNull(BRUtils.getBrandMode()))
                .add("deviceId", BRUtils.fmtNull(BRUtils.getDeviceId()))
                .add("mac", BRUtils.fmtNull(BRUtils.getMacAddress()))
                .add("adid", BRUtils.fmtNull(BRUtils.getAndroidId()))
                .add("imei", BRUtils.fmtNull(BRUtils.getAndroidImei()))
                .add("oaid", BRUtils.fmtNull(WeltaNiaData.getDeviceOAID()))
                .add("simulator", BRUtils.isSimulator() ? "1" : "0")
                .add("gVerCode", "" + BRUtils.getVersionCode())
                .add("gVerName", BRUtils.fmtNull(BRUtils.getVersionName()))
                .add("userToken", BRUtils.fmtNull(WeltaNiaData.getUserToken()))
                .add("trumpetToken", BRUtils.fmtNull(WeltaNiaData.getTrumpetToken()));
        return builder.build();
    }

    /**
     * retry is the number of extra attempts after an unsuccessful response, and negative values
     * count as zero. redirect turns on manual following of 3xx responses that carry a Location
     * header.
     */
    public static Interceptor header(int retry, boolean redirect) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder()
                        .build();
                Response response = tryProceed(chain, request);
                // Any 3xx response, including 304, counts as a redirect, and the loop stops at the
                // first one without a Location.
                while (redirect && isRedirect(response.code())) {
                    String location = response.headers().get("Location");
                    BRLogger.d("=> %d: %s", response.code(), location);
                    if (BRUtils.isNotEmpty(location)) {
                        // BRUtils.fmtUrl is given the original request URL with the Location
                        // value, so it can resolve a relative target against that URL.
                        location = BRUtils.fmtUrl(request.url().toString(), location);
                        Request newReq = request.newBuilder()
                                .headers(request.headers())
                                .header("Referer", request.url().toString())
                                .url(location)
                                .build();
                        // The previous response is closed before proceeding again so its
                        // connection and body are released, since an interceptor that calls
                        // proceed more than once must close each response it discards.
                        response.close();
                        response = chain.proceed(newReq);
                        continue;
                    }
                    break;
                }
                // Counts i down from retry. With retry = 2 there are at most two more attempts,
                // logged as 1 and then 0, and the loop stops early on the first 2xx response.
                for (int i = Math.max(retry, 0); i-- > 0; ) {
                    if (response.isSuccessful()) {
                        break;
                    }
                    BRLogger.d("=> %d. %s", i, request.url());
                    response.close();
                    // Retries resend the original request, not the last redirect target, and do
                    // not follow redirects again.
                    response = chain.proceed(request);
                }
                return response;
            }
        };
    }

    /**
     * Makes one extra attempt only after a SocketTimeoutException. A second timeout, or any other
     * IOException, propagates to the caller.
     */
    private static Response tryProceed(Interceptor.Chain chain, Request request) throws IOException {
        try {
            return chain.proceed(request);
        } catch (SocketTimeoutException e) {
            BRLogger.e(e, "Connection timed out");
            return chain.proceed(request);
        }
    }

    private static boolean isRedirect(int code) {
        // Covers 300 to 399 inclusive.
        return code >= 300 && code < 400;
    }

}
