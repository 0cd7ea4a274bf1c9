/*
 * Sends one POST request and returns the reply body as a single string. execute opens the
 * connection and picks a body writer by fileData: null sends the Bundle as a URL-encoded form,
 * otherwise it sends a multipart body with the Bundle's strings and then one image part. Each
 * writer closes the request stream, and getResponseCode then sends the request and waits for the
 * reply. Only a 200 reply is read; any other code yields an empty string, and IOExceptions raised
 * outside the two writers reach the caller.
 */
package app.chat.net;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

public class HttpPostRequest {

    private final int requestId;
    private final String url;
    private final Bundle params;
    private int status;

    private String fileName;
    private byte[] fileData;


    public HttpPostRequest(int requestId, final String url, Bundle params, String fileName, byte[] fileData) {
        this.requestId = requestId;
        this.status = 0;

        this.url = url;
        this.params = params;
        this.fileName = fileName;
        this.fileData = fileData;
    }

    /**
     * Joins with commas and no spaces: ["a", "b", "c"] gives "a,b,c", and an empty list gives an
     * empty string.
     */
    private String joinValues(ArrayList<String> listStr) {
        StringBuilder sb = new StringBuilder();
        for (String item : listStr) {
            if (sb.length() != 0) sb.append(",");
            sb.append(item);
        }
        return sb.toString();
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
            // The opening delimiter is written once, and each loop pass ends its part with the
            // next delimiter, so the image part starts right after the last string part.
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
            // The MIME subtype is the last dot-separated piece: "cat.png" gives "image/png", and
            // "cat" gives "image/cat".
            String[] split = fileName.split("\\.");
            contentType += split[split.length - 1];


            stringBuffer.append("Content-Disposition: form-data; name=\"").append("image").append("\"; filename=\"")
                    .append(fileName).append("\"").append("\r\n");
            stringBuffer.append("Content-Type: ").append(contentType).append("\r\n");
            stringBuffer.append("\r\n");

            // All part headers go out in one write, then the raw file bytes; the leading CRLF of
            // the closing line ends the file part.
            outputStream = connection.getOutputStream();
            outputStream.write(stringBuffer.toString().getBytes());
            outputStream.write(fileData);

            String endline = "\r\n" + "--" + boundary + "--" + "\r\n";
            outputStream.write(endline.getBytes());

        } catch (Exception e) {
            // Errors are only printed here, so execute still goes on to ask for the response code.
            e.printStackTrace();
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

                // A key without a String value is read as a string list and joined; a key holding
                // neither is left out. Example: tags = ["x", "y z"] becomes "tags=x%2Cy+z".
                if (value == null) {
                    ArrayList<String> listStr = this.params.getStringArrayList(key);
                    if (listStr == null) continue;
                    value = URLEncoder.encode(joinValues(listStr), "utf-8");
                } else {
                    value = URLEncoder.encode(value, "utf-8");
                }
                // Each pair is followed by "&".
                buffer.append(key).append("=").append(value);
                buffer.append("&");
            }

            // Closing the writer in finally flushes the text and closes the connection's output
            // stream, which ends the request body.
            writer = new PrintWriter(connection.getOutputStream());
            writer.print(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    public String execute() throws IOException {
        StringBuilder sBuffer = new StringBuilder("");
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            // A timeout of 0 means no limit, so connecting and reading wait until the server
            // answers or the connection drops.
            urlConnection.setConnectTimeout(0);
            urlConnection.setReadTimeout(0);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            if (fileData == null) {
                urlConnection.connect();
                writeUrlEncodedForm(urlConnection);
            } else {
                // Request properties must be set before connect(), because HttpURLConnection
                // rejects them once it is connected.
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----------V2ymHFg03ehbqgZCaKO6jy");
                urlConnection.connect();

                writeImageMultipart(urlConnection);
            }
            String line;
            // getResponseCode sends the finished body and reads the status line. Lines are joined
            // without their breaks, so a multi-line reply comes back as one line.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                reader = new BufferedReader(inputStreamReader);
                while ((line = reader.readLine()) != null) {
                    sBuffer.append(line);
                }
            }
        } catch (IOException e) {
            // The finally block still releases the readers and the connection before this
            // exception leaves the method.
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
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
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return sBuffer.toString();
    }
}
