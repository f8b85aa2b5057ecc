// Stand-in for Tencent HttpDNS (com.tencent.msdk.dns), which no reachable registry serves:
// only the members TencenHttpDnsMgr calls. It resolves through the system resolver.
package com.tencent.msdk.dns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The resolver's settings. The HttpDNS account (id, key, token, server address) has no use with
 * the system resolver; the timeout and the domains to look up at init are kept.
 */
public class DnsConfig {
    final int timeoutMills;
    final List<String> preLookupDomains;

    private DnsConfig(Builder builder) {
        timeoutMills = builder.timeoutMills;
        preLookupDomains = builder.preLookupDomains;
    }

    public static class Builder {
        private int timeoutMills = 2000;
        private List<String> preLookupDomains = new ArrayList<>();

        public Builder dnsId(String dnsId) {
            return this;
        }

        public Builder dnsKey(String dnsKey) {
            return this;
        }

        public Builder dnsIp(String dnsIp) {
            return this;
        }

        public Builder https() {
            return this;
        }

        public Builder token(String token) {
            return this;
        }

        public Builder logLevel(int logLevel) {
            return this;
        }

        public Builder preLookupDomains(String... domains) {
            preLookupDomains = new ArrayList<>(Arrays.asList(domains));
            return this;
        }

        public Builder setCustomNetStack(int netStack) {
            return this;
        }

        public Builder timeoutMills(int timeoutMills) {
            this.timeoutMills = timeoutMills;
            return this;
        }

        public DnsConfig build() {
            return new DnsConfig(this);
        }
    }
}
