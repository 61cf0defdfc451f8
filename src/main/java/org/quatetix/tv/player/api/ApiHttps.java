/*
 * Wraps one shared OkHttp client for three kinds of request: gateway form posts answered with a
 * JSON envelope, plain text GETs, and file downloads streamed to disk. Gateway and text answers
 * both pass through readText, which closes the body and turns HTTP errors and empty bodies into
 * not-ok Results. Every IOException is mapped by toErrorCode. The JSON helpers are public so
 * callers that parse bodies themselves get the same failure path through failed, which always logs
 * first and then either reports a Result or calls onError.
 */
package org.quatetix.tv.player.api;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.DownloadListener;
import org.quatetix.tv.support.enums.ErrorCode;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Trys;

/**
 * The app's HTTP client. A gateway request is a form POST of the params plus "service" (the
 * Service code); the answer is a JSON object {code, msg, data}, code 0 being ok and data an
 * object. Each request ends in exactly one callback; transport and format failures become
 * not-ok Results with the matching ErrorCode.
 */
public class ApiHttps {
    private static final String TAG = "【ApiHttps】";
    private static final ApiHttps INSTANCE = new ApiHttps();
    /**
     * Shared by every call, so the 10 s connect and 30 s read and write limits also cover
     * downloads; a slow but steady download only fails when a single read stalls for 30 s.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static ApiHttps getInstance() {
        return INSTANCE;
    }

    /**
     * Asynchronous. With report true a body that is no JSON object reaches the callback as a
     * not-ok Result; with false only onError hears of it.
     */
    public void requestService(String url, String serviceCode, Map<String, String> params, boolean report,
                               Callback<Result<JSONObject>> callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null key or value are dropped rather than failing the form build.
                if (e.getKey() != null && e.getValue() != null) form.add(e.getKey(), e.getValue());
            }
        }
        // Added after the params, so a params entry named service is sent as well and the form
        // then carries the key twice.
        form.add("service", serviceCode);
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // enqueue runs these callbacks on an OkHttp worker thread, not the main thread, so callers
        // must switch threads before touching views.
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XLog.e("%s %s failed: %s", TAG, serviceCode, e.getMessage());
                // Reached on connection failures, timeouts and cancellation alike.
                callback.doWith(Result.asNotOk(toErrorCode(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Result<String> text = readText(response);
                if (text.nok()) {
                    callback.doWith(Result.asNotOk(text));
                    return;
                }
                JSONObject answer = toJSONObject(text.getData(), report, callback);
                // toJSONObject has already answered the callback, as a not-ok Result or through
                // onError, so returning here avoids a second callback.
                if (answer == null) return;
                if (!answer.has("code")) {
                    callback.doWith(Result.asNotOk(ErrorCode.FAILED_OBTAIN_CODE));
                    return;
                }
                Result<JSONObject> result = new Result<>();
                // optInt coerces a numeric string, so "code":"5" gives 5; a non-numeric code such
                // as "abc" falls back to UNKNOWN_RESULT_CODE.
                result.setCode(answer.optInt("code", ErrorCode.UNKNOWN_RESULT_CODE.getCode()));
                result.setMsg(answer.optString("msg"));
                // optJSONObject yields null when data is missing or is not an object, for example
                // an array, so an ok Result can still carry null data.
                result.setData(answer.optJSONObject("data"));
                callback.doWith(result);
            }
        });
    }

    /**
     * Asynchronous GET of a text body; label only names the request in the log.
     */
    public static void getText(String url, String label, Callback<Result<String>> callback) {
        CLIENT.newCall(new Request.Builder().url(url).get().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XLog.e("%s %s failed: %s", TAG, label, e.getMessage());
                callback.doWith(Result.asNotOk(toErrorCode(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Passes readText's Result through unchanged, so an HTTP 404 reaches the callback
                // as code 404 with msg "HTTP 404".
                callback.doWith(readText(response));
            }
        });
    }

    /**
     * Null when the body is no JSON object; see requestService for report.
     */
    public static JSONObject toJSONObject(String body, boolean report, Callback<Result<JSONObject>> callback) {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            failed(report, callback, e);
            return null;
        }
    }

    /**
     * Same contract as toJSONObject, for bodies that are a JSON array.
     */
    public static JSONArray toJSONArray(String body, boolean report, Callback<Result<JSONArray>> callback) {
        try {
            return new JSONArray(body);
        } catch (Exception e) {
            failed(report, callback, e);
            return null;
        }
    }

    private static <D> void failed(boolean report, Callback<Result<D>> callback, Exception e) {
        XLog.e("%s %s: %s", TAG, ErrorCode.FAILED_CONVERT_JSON.getMsg(), e.getMessage());
        // With no callback a parse failure is only logged.
        if (callback == null) return;
        if (report) {
            callback.doWith(Result.asNotOk(ErrorCode.FAILED_CONVERT_JSON));
        } else {
            callback.onError(ErrorCode.FAILED_CONVERT_JSON.getCode(), ErrorCode.FAILED_CONVERT_JSON.getMsg());
        }
    }

    /**
     * Saves the body to filePath, reporting progress as (downloaded, total); on success the
     * result's data is the path. Runs on the caller's thread when async is false. The returned
     * call can be cancelled, which ends in onFailure.
     */
    public static Call download(String url, String filePath, boolean async, DownloadListener listener) {
        // The call is created before the mode is chosen so the same instance can be returned for
        // cancellation in both modes.
        Call call = CLIENT.newCall(new Request.Builder().url(url).get().build());
        okhttp3.Callback handler = new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                XLog.e("%s download %s failed: %s", TAG, url, e.getMessage());
                Trys.failure(listener, Result.asNotOk(toErrorCode(e)));
            }

            @Override
            public void onResponse(Call c, Response response) {
                // try-with-resources closes the body on every path, including the early
                // not-successful return.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        Trys.failure(listener, Result.asNotOk(response.code(), "HTTP " + response.code()));
                        return;
                    }
                    // OkHttp reports -1 when the length is unknown, so listeners must accept a
                    // total of -1 next to a growing done count.
                    long total = body.contentLength();
                    long done = 0;
                    File file = new File(filePath);
                    // The result of mkdirs is not checked; if the folder cannot be made, opening
                    // the FileOutputStream throws and the catch below reports the failure.
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            // Progress is reported once per read of at most 8192 bytes, so a 20000
                            // byte body gives at least three calls, ending at 20000.
                            Trys.progress(listener, total, done);
                        }
                    }
                    // Success is reported only after the inner try has closed both streams, so the
                    // file is complete when listeners read it.
                    Trys.success(listener, Result.asOk(filePath));
                } catch (IOException e) {
                    onFailure(c, e);
                }
            }
        };
        if (async) {
            call.enqueue(handler);
        } else {
            try {
                // In synchronous mode execute blocks the caller until the response arrives and the
                // handler then writes the file on the same thread.
                handler.onResponse(call, call.execute());
            } catch (IOException e) {
                handler.onFailure(call, e);
            }
        }
        return call;
    }

    private static Result<String> readText(Response response) {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                // The body is closed unread for non-2xx answers.
                return Result.asNotOk(response.code(), "HTTP " + response.code());
            }
            String text = body == null ? null : body.string();
            // An empty body counts as EMPTY_RESPONSE_BODY, so callers never get "" as ok data.
            return text == null || text.isEmpty() ? Result.asNotOk(ErrorCode.EMPTY_RESPONSE_BODY) : Result.asOk(text);
        } catch (IOException e) {
            return Result.asNotOk(toErrorCode(e));
        }
    }

    private static ErrorCode toErrorCode(IOException e) {
        // SocketTimeoutException is checked first, so a timed-out connect maps to
        // NETWORK_SOCKET_TIMEOUT rather than FAILED_CONNECT_NETWORK.
        return e instanceof SocketTimeoutException ? ErrorCode.NETWORK_SOCKET_TIMEOUT
                : e instanceof java.net.ConnectException ? ErrorCode.FAILED_CONNECT_NETWORK
                : ErrorCode.NETWORK_IO_EXCEPTION;
    }
}
