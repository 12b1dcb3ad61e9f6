package com.melnerel.mittibihar2425;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form fields to a server URL and reads its JSON answer. The callers catch JSONException,
 * so a failed call or a bad answer gives an empty JSONObject, never null.
 */
public class JSONParser {

    public JSONParser() {
    }

    public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
        return makeHttpRequest(url, "POST", params);
    }

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            HttpUriRequest request;
            if (method.equals("GET")) {
                request = new HttpGet(url + "?" + URLEncodedUtils.format(params, "utf-8"));
            } else {
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                request = httpPost;
            }
            CloseableHttpClient httpClient = newHttpClient();
            CloseableHttpResponse httpResponse = httpClient.execute(request);
            String json = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            httpClient.close();
            return new JSONObject(json);
        } catch (IOException e) {
            Log.e("JSON Parser", "Error calling " + url + " " + e.toString());
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return new JSONObject();
    }

    // The server's URLs are plain http, so the client registers http alone: Android still carries
    // an older org.apache.http.conn.ssl, which the newer SSL socket factory can't start with.
    static CloseableHttpClient newHttpClient() {
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(registry)).build();
    }
}
