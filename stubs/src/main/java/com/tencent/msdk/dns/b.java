// Stand-in for Tencent HttpDNS (com.tencent.msdk.dns), which no reachable registry serves:
// only the members TencenHttpDnsMgr calls. It resolves through the system resolver.
package com.tencent.msdk.dns;

/**
 * The response observer, under the SDK's obfuscated name: a(domain, tag, result), where result
 * is "<v4 addresses>;<v6 addresses>" with "0" for a family that did not resolve.
 */
public interface b {
    void a(String domain, String tag, Object result);
}
