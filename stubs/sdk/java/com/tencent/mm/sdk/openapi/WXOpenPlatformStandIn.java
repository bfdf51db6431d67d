/*
 * Stand-in for WeChat's open-platform web API (api.weixin.qq.com), which can't be had: a small HTTP server on
 * this machine answering the two sign-in calls an app makes after the WeChat app gave it a code:
 *   GET sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code
 *   GET sns/userinfo?access_token&openid
 * with a fixed stand-in identity (openid oStandInWxUser0000000000001, token STANDIN-WX-ACCESS-TOKEN, nickname
 * "微信测试用户", avatar on the unresolvable host standin.invalid). It is started with the first code issued, on
 * a free loopback port, and its address is put in the setting weixin.api.url unless that is set already.
 */
package com.tencent.mm.sdk.openapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class WXOpenPlatformStandIn
{
    static final String OPEN_ID = "oStandInWxUser0000000000001";
    static final String ACCESS_TOKEN = "STANDIN-WX-ACCESS-TOKEN";

    private static final String CODE_PREFIX = "STANDIN-WX-CODE-";
    private static int sCodeCount;
    private static HttpServer sServer;

    static synchronized String issueCode()
    {
        start();
        return CODE_PREFIX + (++sCodeCount);
    }

    private static void start()
    {
        if (sServer != null || System.getProperty("weixin.api.url") != null)
            return;
        try
        {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/sns/", new HttpHandler()
            {
                @Override
                public void handle(HttpExchange exchange) throws java.io.IOException
                {
                    String body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
                    byte[] bytes = body.getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                }
            });
            sServer.start();
            System.setProperty("weixin.api.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + sServer.getAddress().getPort() + "/");
        }
        catch (java.io.IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String answer(String path, Map<String, String> q)
    {
        if (path.endsWith("/sns/oauth2/access_token"))
        {
            String code = q.get("code");
            // Unlike the WeChat API, appid and secret go unchecked here, and a code with this
            // prefix is accepted again and again, where WeChat takes each code once.
            if (!"authorization_code".equals(q.get("grant_type")) || code == null || !code.startsWith(CODE_PREFIX))
                return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
            return "{\"access_token\":\"" + ACCESS_TOKEN + "\",\"expires_in\":7200,"
                    + "\"refresh_token\":\"STANDIN-WX-REFRESH-TOKEN\",\"openid\":\"" + OPEN_ID + "\","
                    + "\"scope\":\"snsapi_userinfo\",\"unionid\":\"uStandInWxUnion0000000000001\"}";
        }
        if (path.endsWith("/sns/userinfo"))
        {
            if (!ACCESS_TOKEN.equals(q.get("access_token")) || !OPEN_ID.equals(q.get("openid")))
                return "{\"errcode\":40003,\"errmsg\":\"invalid openid\"}";
            return "{\"openid\":\"" + OPEN_ID + "\",\"nickname\":\"微信测试用户\",\"sex\":1,\"province\":\"浙江\","
                    + "\"city\":\"杭州\",\"country\":\"中国\",\"headimgurl\":\"http://standin.invalid/wx/" + OPEN_ID + "/132\","
                    + "\"privilege\":[],\"unionid\":\"uStandInWxUnion0000000000001\"}";
        }
        return "{\"errcode\":40001,\"errmsg\":\"invalid request\"}";
    }

    private static Map<String, String> query(String raw) throws java.io.UnsupportedEncodingException
    {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null)
            for (String pair : raw.split("&"))
            {
                int i = pair.indexOf('=');
                if (i > 0)
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        return q;
    }
}
