// Stand-in for Tencent HttpDNS (com.tencent.msdk.dns), which no reachable registry serves:
// only the members TencenHttpDnsMgr calls. It resolves through the system resolver.
package com.tencent.msdk.dns;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Looks host names up off the calling thread and hands each result to the observer.
 */
public class MSDKDnsResolver {
    private static final MSDKDnsResolver instance = new MSDKDnsResolver();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "msdk-dns");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile b observer = null;
    private volatile int timeoutMills = 2000;

    public static MSDKDnsResolver getInstance() {
        return instance;
    }

    /**
     * Keeps the timeout and looks up the pre-lookup domains, with no observer call.
     */
    public void init(Context context, DnsConfig config) {
        timeoutMills = config.timeoutMills;
        for (final String domain : config.preLookupDomains) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    lookup(domain);
                }
            });
        }
    }

    public void setHttpDnsResponseObserver(b responseObserver) {
        observer = responseObserver;
    }

    /**
     * The result goes to the observer set when it arrives, as the SDK's one observer does.
     */
    public void getAddrByNameAsync(final String domain, final String tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = lookup(domain);
                b current = observer;
                if (current != null) {
                    current.a(domain, tag, result);
                }
            }
        });
    }

    /**
     * "v4,v4;v6,v6", "0" standing for a family with no address; "0;0" when the lookup fails or
     * runs past the timeout.
     */
    private String lookup(final String domain) {
        Future<InetAddress[]> future = executor.submit(new Callable<InetAddress[]>() {
            @Override
            public InetAddress[] call() throws UnknownHostException {
                return InetAddress.getAllByName(domain);
            }
        });
        InetAddress[] addresses;
        try {
            addresses = future.get(timeoutMills, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            future.cancel(true);
            return "0;0";
        }
        List<String> v4 = new ArrayList<>();
        List<String> v6 = new ArrayList<>();
        for (InetAddress address : addresses) {
            if (address instanceof Inet4Address) {
                v4.add(address.getHostAddress());
            } else if (address instanceof Inet6Address) {
                v6.add(address.getHostAddress());
            }
        }
        return (v4.isEmpty() ? "0" : join(v4)) + ";" + (v6.isEmpty() ? "0" : join(v6));
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
