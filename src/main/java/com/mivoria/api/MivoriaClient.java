/*
 * Posts a request object as JSON to the URL from its readUrl() and turns the reply into its
 * responseClass() type. On HTTP 200 the body is Base64 text of gzip data. decompress undoes both,
 * and the shared ObjectMapper, which also wrote the request, parses the JSON. Any other status
 * gives a new response object carrying an error code and the status.
 */
package com.mivoria.api;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Http 请求 客户端
 */
public class MivoriaClient {

    private HttpPost httpPost;
    private ObjectMapper objectMapper;
    private HttpClient client = new DefaultHttpClient();

    /**
     * 初始化客户端（连接超时与Socket超时均为10秒）
     */
    public MivoriaClient() {
        // Both values are in milliseconds: 10 * 1000 gives 10000 ms to open a connection and 10000
        // ms to wait for data on the socket.
        client.getParams().setParameter("http.connection.timeout", 10 * 1000);
        client.getParams().setParameter("http.socket.timeout", 10 * 1000);
        objectMapper = new ObjectMapper();
    }

    /**
     * Post请求发送
     * 
     * @param request 请求实体
     * @return 返回响应内容
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public <T extends MivoriaResponse> T doPost(MivoriaRequest<T> request) throws Exception {
        // A null request returns before the try, so nothing is sent and the finally block does not
        // run.
        if (request == null) {
            return null;
        }

        try {
            httpPost = new HttpPost(request.readUrl());
            StringEntity input = new StringEntity(objectMapper.writeValueAsString(request), "UTF-8");
            input.setContentType("application/json");
            httpPost.setEntity(input);
            HttpResponse httpResponse = client.execute(httpPost);
            // Only a status of exactly 200 counts as success. A 201, 204 or 500 lands here, and so
            // does a missing response or status line.
            if (httpResponse == null || httpResponse.getStatusLine() == null || httpResponse.getStatusLine().getStatusCode() != 200) {
                // Requires a no-argument constructor on the response class. For a 503 the message
                // ends in 503, and it ends in null when there is no status line.
                T response = (T) request.responseClass().newInstance();
                response.setErrorCode("key_0");
                response.setMsg("api调用失败-->status：" + (httpResponse == null || httpResponse.getStatusLine() == null ? null : httpResponse.getStatusLine().getStatusCode()));
                return response;
            }
            String content = decompress(EntityUtils.toString(httpResponse.getEntity()));
            return objectMapper.readValue(content, request.responseClass());
        } catch (Exception e) {
            throw e;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * gzip字符串解码(Base64 => gzip => String)
     * 
     * @param srcBytes gzip Base64 字符串
     * @return 返回解码后字符串
     */
    private String decompress(String srcBytes) {
        if (srcBytes == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = null;
        GZIPInputStream ginzip = null;
        String decompressed = null;
        try {
            byte[] compressed = java.util.Base64.getMimeDecoder().decode(srcBytes);
            in = new ByteArrayInputStream(compressed);
            ginzip = new GZIPInputStream(in);

            byte[] buffer = new byte[1024];
            int offset = -1;
            // read returns how many bytes it filled, or -1 at the end. For example, 2500 bytes
            // might arrive as 1024, 1024 and 452.
            while ((offset = ginzip.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            // The bytes are turned into text as UTF-8.
            decompressed = out.toString("UTF-8");
        } catch (IOException e) {
            // Input that is not gzip makes the GZIPInputStream constructor throw, so the stack
            // trace is printed and the method returns null.
            e.printStackTrace();
        } finally {
            if (ginzip != null) {
                try {
                    ginzip.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return decompressed;
    }

}
