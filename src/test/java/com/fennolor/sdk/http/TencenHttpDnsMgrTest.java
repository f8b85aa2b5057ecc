/*
 * Exercises the SDK's HTTP side against real local sockets. TencenHttpDnsMgr's lookups answer a
 * DnsCallback after the call returns, so those tests poll with sleeps. HttpUtil.httpPostAsync
 * answers an HttpResponseListener, reached by stepping the main looper while sleeping. The lookup
 * tests cover the timeout the resolver is set up with, inputs that get no lookup, a set proxy, and
 * two lookups in flight together. The post tests use a local AccountServer and a port that drops
 * every connection. They check that an empty parameter table is still sent and how
 * HttpConstant.useDns decides whether the installed default TLS socket factory is used.
 */
package com.fennolor.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennolor.host.AccountServer;
import com.fennolor.sdk.constant.HttpConstant;
import com.tencent.msdk.dns.MSDKDnsResolver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TencenHttpDnsMgrTest {

    @Test
    public void httpDns_answersAnAddressForAHostNameOnly() throws Exception {
        TencenHttpDnsMgr.initTencenHttpDns(RuntimeEnvironment.getApplication());
        // the resolver runs with the timeout of the tencent_http_dns_timeout string
        Field timeout = MSDKDnsResolver.class.getDeclaredField("timeoutMills");
        timeout.setAccessible(true);
        // Read by reflection from the resolver singleton's private field, which shows init
        // configured it with 3000 ms.
        assertEquals(3000, timeout.get(MSDKDnsResolver.getInstance()));

        List<String> answers = new CopyOnWriteArrayList<>();
        TencenHttpDnsMgr.getTencenHttpDnsIpWithSdk("localhost", answers::add);
        // Polls up to 250 times 20 ms, about five seconds, since the answer comes after the call
        // returns.
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("127.0.0.1", answers.get(0));

        // The size is checked right after these calls with no polling, so each answers before
        // returning: an empty host and an address literal answer null, and a lookup with a proxy
        // set in system properties answers an empty string.
        TencenHttpDnsMgr.getTencenHttpDnsIpWithSdk("", answers::add);
        TencenHttpDnsMgr.getTencenHttpDnsIpWithSdk("127.0.0.1", answers::add);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8888");
        try {
            TencenHttpDnsMgr.getTencenHttpDnsIpWithSdk("localhost", answers::add);
        } finally {
            // Cleared in finally so the proxy settings cannot leak into later tests in the same
            // JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals(4, answers.size());
        assertNull(answers.get(1));
        assertNull(answers.get(2));
        assertEquals("", answers.get(3));
    }

    @Test
    public void httpDns_eachOfTwoLookupsUnderWayGetsItsOwnHostsAnswer() throws Exception {
        TencenHttpDnsMgr.initTencenHttpDns(RuntimeEnvironment.getApplication());
        final Map<String, String> answers = new ConcurrentHashMap<String, String>();
        // Both lookups start before either answers; keying by the captured host shows each
        // callback gets its own host's result rather than the other's.
        for (final String host : new String[]{"nohost.invalid", "localhost"}) {
            TencenHttpDnsMgr.getTencenHttpDnsIpWithSdk(host, new TencenHttpDnsMgr.DnsCallback() {
                @Override
                public void onResult(String ip) {
                    answers.put(host, ip);
                }
            });
        }
        for (int i = 0; i < 250 && answers.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals("127.0.0.1", answers.get("localhost"));
        // An unresolvable host answers "0", unlike the null and empty answers for inputs that skip
        // the lookup.
        assertEquals("0", answers.get("nohost.invalid"));
    }

    @Test
    public void post_withNoParametersStillSendsTheRequest() throws Exception {
        AccountServer server = AccountServer.start("1");
        try {
            // post prefixes a server reply with "answered ", so the check tells a reply apart from
            // a network error text.
            String answer = post(server.url() + "/api/sig", new Hashtable<String, String>());
            assertTrue(answer, answer.startsWith("answered {") && answer.contains("10001"));
        } finally {
            server.close();
        }
    }

    @Test
    public void useDns_requestsGoOutWithoutTheSdksSocketFactory() throws Exception {
        // a local port that takes connections and drops them, so each request fails at once
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread dropper = new Thread(() -> {
            // Loops until finally closes the socket; accept then throws, the exception is
            // swallowed, and the isClosed check ends the thread.
            while (!server.isClosed()) {
                try {
                    server.accept().close();
                } catch (IOException ignored) {
                }
            }
        });
        dropper.start();
        // Kept to restore in finally, so later tests see the platform default again.
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        List<String> platformSockets = new CopyOnWriteArrayList<>();
        // the platform's factory, noting each socket it makes
        HttpsURLConnection.setDefaultSSLSocketFactory(new ZLSSLSocketFactoryNew(platform) {
            @Override
            public Socket createSocket() throws IOException {
                platformSockets.add("unconnected");
                return super.createSocket();
            }

            @Override
            public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                platformSockets.add(host);
                return super.createSocket(s, host, port, autoClose);
            }
        });
        String url = "https://127.0.0.1:" + server.getLocalPort() + "/api/sig";
        Hashtable<String, String> params = new Hashtable<>();
        params.put("appid", "1");
        try {
            HttpConstant.useDns = true;
            // With useDns on, the request fails with an info_msg_network_ text, yet sockets were
            // made through the installed default factory.
            assertTrue(post(url, params).startsWith("info_msg_network_"));
            assertFalse(platformSockets.isEmpty());

            HttpConstant.useDns = false;
            platformSockets.clear();
            assertTrue(post(url, params).startsWith("info_msg_network_"));
            // With useDns off, the same failing request makes no socket through the default
            // factory.
            assertTrue(platformSockets.isEmpty());
        } finally {
            // Reset in finally because useDns is a static flag shared by every test.
            HttpConstant.useDns = false;
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
            server.close();
        }
    }

    private static String post(String url, Hashtable<String, String> params) throws InterruptedException {
        final List<String> errors = new CopyOnWriteArrayList<>();
        HttpUtil.httpPostAsync(url, params, new HttpResponseListener() {
            @Override
            public void onResponse(String response) {
                errors.add("answered " + response);
            }

            @Override
            public void onError(String error) {
                errors.add(error);
            }
        });
        // Alternates 10 ms of main-looper time with a 10 ms real sleep, up to 500 rounds, so both
        // background work and a main-looper post can progress.
        for (int i = 0; i < 500 && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Returns the first reply, an error text or an "answered " response; with nothing after
        // all rounds, get(0) throws IndexOutOfBoundsException.
        return errors.get(0);
    }
}
