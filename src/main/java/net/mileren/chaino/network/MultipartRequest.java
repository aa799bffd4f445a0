package net.mileren.chaino.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.mileren.chaino.util.CookieUtils;

/**
 * Sends getParams() and the file parts of getFileParts() as multipart/form-data, with the web
 * cookies. The listener gets the whole NetworkResponse.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";

    private final Response.Listener<NetworkResponse> listener;
    private final Map<String, String> headers;
    private final String boundary = "ChainoBoundary" + System.currentTimeMillis();

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        headers = new HashMap<>();
        // Cookies are read once, when the request is built, as in the Cookie*Request classes.
        String cookie = CookieUtils.getWebCookies();
        if (cookie != null) {
            headers.put("Cookie", cookie);
        }
    }

    /**
     * The files to send, by form field name. Callers override this; by default there are none.
     */
    protected Map<String, FilePart> getFileParts() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();

        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                write(body, "--" + boundary + LINE_END);
                write(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
                write(body, LINE_END);
                write(body, param.getValue() + LINE_END);
            }
        }

        Map<String, FilePart> fileParts = getFileParts();
        if (fileParts != null) {
            for (Map.Entry<String, FilePart> part : fileParts.entrySet()) {
                FilePart file = part.getValue();
                write(body, "--" + boundary + LINE_END);
                write(body, "Content-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + file.fileName + "\"" + LINE_END);
                write(body, "Content-Type: " + file.type + LINE_END);
                write(body, LINE_END);
                body.write(file.content, 0, file.content.length);
                write(body, LINE_END);
            }
        }

        write(body, "--" + boundary + "--" + LINE_END);
        return body.toByteArray();
    }

    private void write(ByteArrayOutputStream body, String text) {
        try {
            byte[] bytes = text.getBytes(getParamsEncoding());
            body.write(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), e);
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the form: its name, its bytes and its content type.
     */
    public static class FilePart {

        private final String fileName;
        private final byte[] content;
        private final String type;

        public FilePart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
