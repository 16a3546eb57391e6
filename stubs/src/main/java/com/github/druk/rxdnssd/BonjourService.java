// Stand-in for the rxdnssd library's BonjourService value: one DNS-SD service as browsed/resolved.
// Only the members the app calls, plus what the stand-in RxDnssdBindable needs to build one.
package com.github.druk.rxdnssd;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class BonjourService {
    private final String serviceName, regType, domain, hostname;
    private final int port;
    private final boolean lost;
    private final Map<String, String> txtRecords;
    private final Inet4Address inet4Address;
    private final Inet6Address inet6Address;

    BonjourService(String serviceName, String regType, String domain, boolean lost, String hostname, int port,
                   Map<String, String> txt, Inet4Address inet4, Inet6Address inet6) {
        this.serviceName = serviceName;
        this.regType = regType;
        this.domain = domain;
        this.lost = lost;
        this.hostname = hostname;
        this.port = port;
        this.txtRecords = Collections.unmodifiableMap(new LinkedHashMap<>(txt == null ? Map.of() : txt));
        this.inet4Address = inet4;
        this.inet6Address = inet6;
    }

    public String getServiceName() { return serviceName; }
    public String getRegType() { return regType; }
    public String getDomain() { return domain; }
    public String getHostname() { return hostname; }
    public int getPort() { return port; }
    public boolean isLost() { return lost; }
    /** Never null; empty until resolved. */
    public Map<String, String> getTxtRecords() { return txtRecords; }
    /** Null until the IP records are known. */
    public Inet4Address getInet4Address() { return inet4Address; }
    public Inet6Address getInet6Address() { return inet6Address; }

    /** Same service: name, type and domain. */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BonjourService)) return false;
        BonjourService s = (BonjourService) o;
        return Objects.equals(serviceName, s.serviceName) && Objects.equals(regType, s.regType)
                && Objects.equals(domain, s.domain);
    }

    @Override public int hashCode() { return Objects.hash(serviceName, regType, domain); }

    @Override public String toString() {
        return "BonjourService{name=" + serviceName + ", type=" + regType + ", domain=" + domain + ", lost=" + lost
                + ", host=" + hostname + ", port=" + port + ", ipv4=" + inet4Address + ", txt=" + txtRecords + "}";
    }
}
