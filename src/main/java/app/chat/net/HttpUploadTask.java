/*
 * Runs one POST request on a background thread and reports the result to a ResultCallback on the
 * main thread. The constructor decides the body: an images Bundle gives a multipart body with one
 * part per image, fileName with fileData gives a multipart body with one image, and neither gives
 * a URL-encoded form. start hands a RequestRunnable to a new executor, which calls execute;
 * execute records the outcome in failed and status. The runnable then posts to the main looper,
 * where failed picks notifyResponse or notifyFailure. Any exception while connecting, writing or
 * reading counts as a failure.
 */
package app.chat.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUploadTask {

    private final long requestId;
    /**
     * Written by execute on the worker thread and read by the runnable that is posted to the main
     * thread after execute returns.
     */
    boolean failed;
    private final String url;
    private final Bundle params;
    private final int requestType;

    /**
     * Set to 0 on success and -1 on failure by execute; notifyResponse passes it on as resultType.
     */
    private int status;

    private final ResultCallback callback;
    private boolean showLoading;

    private String fileName;
    private  Bundle images;
    private byte[] fileData = null;

    public HttpUploadTask(long requestId, int requestType, final String url,
                          Bundle params, ResultCallback callback, boolean showLoading) {
        // Passes an empty fileName and null fileData and leaves images null, so execute sends a
        // URL-encoded form.
        this(requestId, requestType, url,
                params, "", null, callback, showLoading);
    }

    /**
     * Leaves fileData null, so a non-null images Bundle selects the multi-image body and a null
     * one falls back to the URL-encoded form.
     */
    public HttpUploadTask(long requestId, int requestType, final String url,
                          Bundle params, Bundle images, ResultCallback callback, boolean showLoading) {
        this.requestId = requestId;
        this.requestType = requestType;
        this.callback = callback;
        this.status = 0;

        this.url = url;
        this.params = params;
        this.images = images;
        this.showLoading = showLoading;
    }

    /**
     * Leaves images null, so a non-null fileData selects the single-image body and a null one
     * selects the URL-encoded form.
     */
    public HttpUploadTask(long requestId, int requestType, final String url,
                          Bundle params, String fileName, byte[] fileData, ResultCallback callback, boolean showLoading) {
        this.requestId = requestId;
        this.requestType = requestType;
        this.callback = callback;
        this.status = 0;

        this.url = url;
        this.params = params;
        this.fileName = fileName;
        this.fileData = fileData;
        this.showLoading = showLoading;
    }


    /**
     * 写入单个图片文件参数
     */
    private void writeImageMultipart(HttpURLConnection connection) {
        OutputStream outputStream = null;
        try {
            StringBuffer stringBuffer = new StringBuffer();

            // 普通参数
            String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
            stringBuffer.append("--").append(boundary).append("\r\n");
            Iterator<String> params = this.params.keySet().iterator();
            while (params.hasNext()) {
                String key = params.next();
                String value = this.params.getString(key);
                stringBuffer.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append("\r\n");
                stringBuffer.append("\r\n");
                stringBuffer.append(value).append("\r\n");

                stringBuffer.append("--").append(boundary).append("\r\n");
            }

            // 获取文件类型
            String contentType = "image/";
            // The content type takes the last dot-separated piece of fileName: "shot.jpeg" gives
            // "image/jpeg".
            String[] split = fileName.split("\\.");
            contentType += split[split.length - 1];


            stringBuffer.append("Content-Disposition: form-data; name=\"").append("image").append("\"; filename=\"")
                    .append(fileName).append("\"").append("\r\n");
            stringBuffer.append("Content-Type: ").append(contentType).append("\r\n");
            stringBuffer.append("\r\n");

            // The delimiters and headers go out in one write before the raw file bytes; the
            // leading CRLF of the closing line ends the file part.
            outputStream = connection.getOutputStream();
            outputStream.write(stringBuffer.toString().getBytes());
            outputStream.write(fileData);

            String endline = "\r\n" + "--" + boundary + "--" + "\r\n";
            outputStream.write(endline.getBytes());

        } catch (Exception e) {
            // A write error fails the request in execute, which does not read the response then.
            throw new IllegalStateException(e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 写入图片参数
     */
    private void writeMultipartForm(HttpURLConnection connection) {
        OutputStream outputStream = null;
        PrintWriter writer = null;
        try {
            outputStream = connection.getOutputStream();
            // The writer and outputStream share one stream. PrintWriter autoflushes only on
            // println, printf and format, not on append, so the explicit flush calls push the text
            // out before raw bytes are written beneath it.
            writer = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8), true);

            String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
            writer.append("--" + boundary).append("\r\n");
            Iterator<String> params = this.params.keySet().iterator();
            while (params.hasNext()) {
                String key = params.next();
                String value = this.params.getString(key);
                writer.append("Content-Disposition: form-data; name=\"" + key + "\"").append("\r\n");
                writer.append("\r\n");
                writer.append(value).append("\r\n");
                writer.append("--" + boundary).append("\r\n");
                writer.flush();
            }

            // 上传图片
            Iterator<String> keys = images.keySet().iterator();
            // Each Bundle key is a file name and its value is the bytes. Example: "avatar.jpg"
            // gives field "avatar", filename "avatar.jpg" and type "image/jpg"; "a.b.png" gives
            // field "a" and type "image/png".
            while (keys.hasNext()) {
                String key = keys.next();
                byte[] files = images.getByteArray(key);

                // 获取文件类型
                String contentType = "image/";
                String[] split = key.split("\\.");
                contentType += split[split.length - 1];

                writer.append("Content-Disposition: form-data; name=\"").append(split[0]).append("\"")
                        .append("; filename=\"").append(key).append("\"").append("\r\n");
                writer.append("Content-Type: ").append(contentType).append("\r\n");
                writer.append("Content-Transfer-Encoding: binary").append("\r\n");
                writer.append("\r\n");
                writer.flush();

                // Without the flush just above, the headers would still sit in the writer's buffer
                // and would reach the stream after these bytes.
                outputStream.write(files);
                writer.append("\r\n");
                writer.append("--" + boundary).append("\r\n");
                writer.flush();
            }
            writer.append("\r\n" + "--" + boundary + "--" + "\r\n");
            writer.flush();
        } catch (Exception e) {
            // Checked write errors are wrapped as unchecked ones and handled by execute's catch,
            // like any other failure.
            throw new IllegalStateException(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 写入文本参数
     */
    private void writeUrlEncodedForm(HttpURLConnection connection) {
        PrintWriter writer = null;
        try {
            StringBuffer buffer = new StringBuffer();

            Iterator<String> params = this.params.keySet().iterator();
            while (params.hasNext()) {
                String key = params.next();
                String value = this.params.getString(key);

                // A key without a String value is read as a string list and joined with commas; a
                // key holding neither is skipped. Example: ids = ["7", "9"] gives "ids=7%2C9&".
                if (value == null) {
                    ArrayList<String> listStr = this.params.getStringArrayList(key);
                    if (listStr == null) continue;
                    value = URLEncoder.encode(joinValues(listStr), "utf-8");
                } else {
                    value = URLEncoder.encode(value, "utf-8");
                }
                buffer.append(key).append("=").append(value);
                buffer.append("&");
            }

            // Closing the writer in finally flushes the form and ends the request body.
            writer = new PrintWriter(connection.getOutputStream());
            writer.print(buffer);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    void setFailed(Boolean failed) {
        this.failed = failed;
    }

    String execute() {
        HttpURLConnection urlConnection = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            // 10 * 1000 ms gives ten seconds each for connecting and for waiting on data.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // images is checked before fileData. The multipart Content-Type must be set before
            // connect(), because HttpURLConnection refuses request properties once it is
            // connected.
            if (images != null) {
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----------V2ymHFg03ehbqgZCaKO6jy");
                urlConnection.connect();

                writeMultipartForm(urlConnection);

            } else if (fileData == null) {
                urlConnection.connect();
                writeUrlEncodedForm(urlConnection);
            } else {
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----------V2ymHFg03ehbqgZCaKO6jy");
                urlConnection.connect();

                writeImageMultipart(urlConnection);

            }

            // getInputStream throws for HTTP codes of 400 and above, so those replies land in the
            // catch and count as failures. Other replies are read as success, with their line
            // breaks dropped.
            inputStreamReader = new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder(4096);
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                stringBuilder.append(s);
            }
            // finally runs before this value is returned, so the connection is already released
            // when the caller gets the body.
            this.status = 0;
            this.setFailed(false);
            return stringBuilder.toString();
        } catch (Exception ioe) {
            // After the catch, execution falls through to the -1 status and the empty string at
            // the end.
            this.setFailed(true);
            ioe.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.status = -1;
        return "";
    }

    /**
     * Each call submits to a fresh single-thread executor, so the request never runs on the
     * caller's thread. The executor is shut down at once, so its thread ends with the request.
     */
    public void start() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new RequestRunnable());
        executor.shutdown();
    }


    private class RequestRunnable implements Runnable {

        /**
         * Bound to the main looper, so the posted callback runs on the main thread whichever
         * thread created the runnable.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Holds execute's result for the posted runnable, which reads it after run has stored it.
         */
        private String response;

        @Override
        public void run() {
            // onPrepare and execute run on the executor's thread; only the callback moves to the
            // main thread.
            onPrepare();
            response = execute();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HttpUploadTask task = getOuter();
                    // Success passes the body with status 0. Failure goes to notifyFailure, which
                    // reports resultType 1 and an empty response.
                    if (!task.failed) {
                        task.notifyResponse(response);
                    } else {
                        task.notifyFailure();
                    }
                }
            });
        }

        /**
         * Gives the anonymous Runnable the enclosing task, since a plain this there would refer to
         * the anonymous class.
         */
        private HttpUploadTask getOuter() {
            return HttpUploadTask.this;
        }
    }


    /**
     * An empty hook that runs on the worker thread just before execute.
     */
    void onPrepare() {

    }

    /**
     * Joins with commas and no spaces: ["a", "b"] gives "a,b", and an empty list gives an empty
     * string.
     */
    public String joinValues(ArrayList<String> listStr) {
        StringBuilder sb = new StringBuilder();
        for (String item : listStr) {
            if (sb.length() != 0) sb.append(",");
            sb.append(item);
        }
        return sb.toString();
    }


    /**
     * RequestRunnable calls both notify methods from its main-thread runnable.
     */
    void notifyFailure() {
        this.callback.onResult(this.requestId, this.requestType, 1, "", this.showLoading);
    }

    void notifyResponse(String str) {
        this.callback.onResult(this.requestId, this.requestType, this.status, str, this.showLoading);
    }

    /**
     * resultType is the task's status on the response path and 1 on the failure path. showLoading
     * is echoed from the constructor.
     */
    public interface ResultCallback {
        void onResult(long request, int type, int resultType, String response, boolean showLoading);
    }

}
