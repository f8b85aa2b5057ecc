/*
 * Configures a Tencent HTTP DNS resolver from the app's string resources and turns its
 * asynchronous lookups into per-host callbacks. initTencenHttpDns builds the config that later
 * lookups use. getTencenHttpDnsIpWithSdk answers at once for empty hosts, IP literals and proxied
 * setups. Otherwise it parks the callback in pendingCallbacks under the host name until the
 * resolver's observer delivers a result for that domain.
 */
package com.fennolor.sdk.http;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.tencent.msdk.dns.DnsConfig;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.msdk.dns.b;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

public class TencenHttpDnsMgr {
    private static TencenHttpDnsMgr instance;
    /** The callback of each host whose lookup is under way. */
    private static final Hashtable<String, DnsCallback> pendingCallbacks = new Hashtable<String, DnsCallback>();

    /**
     * The class lock is taken only while instance is still null, and the second check stops two
     * threads from each creating an instance.
     */
    public static TencenHttpDnsMgr getInstance() {
        if (instance == null) {
            synchronized (TencenHttpDnsMgr.class) {
                if (instance == null) {
                    instance = new TencenHttpDnsMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Each value is looked up by resource name in the app's own package. A missing name makes
     * getIdentifier return 0, so getString throws Resources.NotFoundException, and the matching
     * default constant is used instead.
     */
    public static void initTencenHttpDns(Context ctx) {
        String DNSID;
        try {
            DNSID = ctx.getString(ctx.getResources().getIdentifier("tencent_http_dns_id", "string", ctx.getPackageName()));
        }catch (Resources.NotFoundException e){
            ZLLog.getInstance().d("res tencent_http_dns_id not found");
            DNSID = DEFAULT_DNS_ID;
        }
        String DNSKEY;
        try{
            DNSKEY = ctx.getString(ctx.getResources().getIdentifier("tencent_http_dns_key", "string", ctx.getPackageName()));
        }catch (Resources.NotFoundException e){
            ZLLog.getInstance().d("res tencent_http_dns_key not found");
            DNSKEY = DEFAULT_DNS_KEY;
        }
        String SERVIP;
        try{
            SERVIP = ctx.getString(ctx.getResources().getIdentifier("tencent_http_dns_ip", "string", ctx.getPackageName()));
        }catch (Resources.NotFoundException e){
            ZLLog.getInstance().d("res tencent_http_dns_ip not found");
            SERVIP = DEFAULT_DNS_IP;
        }
        String DNSTOKEN;
        try{
            DNSTOKEN = ctx.getString(ctx.getResources().getIdentifier("tencent_http_dns_token", "string", ctx.getPackageName()));
        }catch (Resources.NotFoundException e){
            ZLLog.getInstance().d("res tencent_http_dns_token not found");
            DNSTOKEN = DEFAULT_DNS_TOKEN;
        }
        String TIMEOUT;
        try{
            TIMEOUT = ctx.getString(ctx.getResources().getIdentifier("tencent_http_dns_timeout", "string", ctx.getPackageName()));
        }catch (Resources.NotFoundException e){
            ZLLog.getInstance().d("res tencent_http_dns_timeout not found");
            TIMEOUT = DEFAULT_DNS_TIMEOUT;
        }

        // TIMEOUT must be a decimal integer string; the default "6000" gives 6000 ms, and anything
        // else throws NumberFormatException before init runs. Logging is VERBOSE only while
        // FennoLorSDK.isDebug() is true.
        DnsConfig config = new DnsConfig.Builder()
                .dnsId(DNSID)
                .dnsKey(DNSKEY)
                .dnsIp(SERVIP)
                .https()
                .token(DNSTOKEN)
                .logLevel(FennoLorSDK.isDebug() ? Log.VERBOSE : Log.ERROR)
                .preLookupDomains(HttpConstant.getZlSvrUrl()) // 需要解析的域名
                .setCustomNetStack(1) //设置网络栈
                .timeoutMills(Integer.parseInt(TIMEOUT))
                .build();



        MSDKDnsResolver.getInstance().init(ctx, config);


    }

    /**
     * http dns 配置系统key
     */
    private static final String DEFAULT_DNS_ID = "YOUR_DNS_ID";
    private static final String DEFAULT_DNS_KEY = "YOUR_DNS_KEY";
    private static final String DEFAULT_DNS_IP = "119.29.29.99";
    private static final String DEFAULT_DNS_TOKEN = "YOUR_DNS_TOKEN";
    private static final String DEFAULT_DNS_TIMEOUT = "6000";

    /**
     * Three cases return without a lookup. A null or empty host and an IP literal give null, while
     * a set http.proxyHost with http.proxyPort gives an empty string, so callers can tell the
     * proxy case apart. callback must be non-null.
     */
    public static void getTencenHttpDnsIpWithSdk(String host, DnsCallback callback) {
        if (host == null || host.isEmpty()) {
            callback.onResult(null);
            return;
        }

        if (StringUtil.isIP(host)) {
            callback.onResult(null);
            return;
        }
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (proxyHost != null && proxyPort != null) {
            callback.onResult("");
            return;
        }

        // The resolver has one observer for all lookups, so each result goes to the callback kept
        // for its domain.
        pendingCallbacks.put(host, callback);
        // Because the callback is stored by host, a second request for a host still pending
        // replaces the first callback, and only the latest one is called.
        MSDKDnsResolver.getInstance().setHttpDnsResponseObserver(new b() {
            @Override
            public void a(String domain, String tips, Object obj) {
                ZLLog.getInstance().d("10000028", "" + obj);
                String result = (String) obj;
                if (result.contains(";")) {
                    obj = result.split(";")[0];
                }
                // Removing the entry means each stored callback runs at most once, and a result
                // for a domain with no waiting callback is dropped.
                DnsCallback own = pendingCallbacks.remove(domain);
                if (own != null) {
                    own.onResult((String) obj);
                }
            }
        });

        MSDKDnsResolver.getInstance().getAddrByNameAsync(host, String.valueOf(System.currentTimeMillis()));
    }


    public interface DnsCallback {
        void onResult(String ip);
    }
}
