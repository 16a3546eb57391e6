// Stand-in for the rxdnssd library's RxDnssdBindable (Android's DNS-SD daemon behind rx 1).
// Here it hands on to jmdns, always bound to a loopback address (127.0.0.1 unless the system
// property rxdnssd.address names another 127.x address, which must then be an address of lo);
// one JmDNS instance is shared.
package com.github.druk.rxdnssd;

import android.content.Context;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import rx.Emitter;
import rx.Observable;
import rx.schedulers.Schedulers;

public class RxDnssdBindable implements RxDnssd {
    private static final long RESOLVE_TIMEOUT_MS = 3000;
    private static JmDNS shared;

    public RxDnssdBindable(Context context) { }

    static synchronized JmDNS jmdns() {
        if (shared == null) {
            try {
                InetAddress addr = InetAddress.getByName(System.getProperty("rxdnssd.address", "127.0.0.1"));
                // jmdns finds its interface by this address; one that is not on lo would leave
                // jmdns to the default route, off this machine.
                NetworkInterface nif = NetworkInterface.getByInetAddress(addr);
                if (!addr.isLoopbackAddress() || nif == null || !nif.isLoopback())
                    throw new IllegalStateException(addr + " is not an address of the loopback interface"
                            + " (for 127.0.0.x other than 127.0.0.1: ip addr add " + addr.getHostAddress() + "/8 dev lo)");
                shared = JmDNS.create(addr);
            } catch (IOException e) {
                throw new IllegalStateException("jmdns", e);
            }
        }
        return shared;
    }

    private static String fullType(String regType, String domain) {
        String d = domain == null || domain.isEmpty() ? "local." : domain;
        return regType + "." + (d.endsWith(".") ? d : d + ".");
    }

    @Override
    public Observable<BonjourService> browse(String regType, String domain) {
        return Observable.create((Emitter<BonjourService> emitter) -> {
            JmDNS j;
            try { j = jmdns(); } catch (RuntimeException e) { emitter.onError(e); return; }
            String type = fullType(regType, domain);
            ServiceListener listener = new ServiceListener() {
                @Override public void serviceAdded(ServiceEvent e) {
                    emitter.onNext(new BonjourService(e.getName(), regType, domain, false, null, 0, null, null, null));
                }
                @Override public void serviceRemoved(ServiceEvent e) {
                    emitter.onNext(new BonjourService(e.getName(), regType, domain, true, null, 0, null, null, null));
                }
                @Override public void serviceResolved(ServiceEvent e) { }
            };
            emitter.setCancellation(() -> j.removeServiceListener(type, listener));
            j.addServiceListener(type, listener);
        }, Emitter.BackpressureMode.BUFFER);
    }

    @Override
    public Observable.Transformer<BonjourService, BonjourService> resolve() {
        return upstream -> upstream.flatMap(s -> s.isLost() || (s.getPort() != 0 && !s.getTxtRecords().isEmpty())
                ? Observable.just(s) : lookUp(s));
    }

    @Override
    public Observable.Transformer<BonjourService, BonjourService> queryIPRecords() {
        return upstream -> upstream.flatMap(s -> s.isLost() || s.getInet4Address() != null
                ? Observable.just(s) : lookUp(s));
    }

    /**
     * Asks jmdns for the service's info on an io thread, again until its TXT records are in too (jmdns
     * counts an info with an empty TXT as resolved; a DNS-SD resolve always brings the TXT); emits the
     * filled-in service, or nothing.
     */
    private static Observable<BonjourService> lookUp(BonjourService s) {
        String type = fullType(s.getRegType(), s.getDomain());
        return Observable.fromCallable(() -> {
                    long end = System.currentTimeMillis() + RESOLVE_TIMEOUT_MS;
                    ServiceInfo info = jmdns().getServiceInfo(type, s.getServiceName(), RESOLVE_TIMEOUT_MS);
                    while (info != null && !info.getPropertyNames().hasMoreElements() && System.currentTimeMillis() < end) {
                        Thread.sleep(100);
                        info = jmdns().getServiceInfo(type, s.getServiceName(), RESOLVE_TIMEOUT_MS);
                    }
                    return info;
                })
                .subscribeOn(Schedulers.io())
                .filter(info -> info != null && info.getPort() != 0)
                .map(info -> from(s, info));
    }

    static BonjourService from(BonjourService s, ServiceInfo info) {
        Map<String, String> txt = new LinkedHashMap<>();
        for (String name : Collections.list(info.getPropertyNames())) txt.put(name, info.getPropertyString(name));
        Inet4Address[] v4 = info.getInet4Addresses();
        Inet6Address[] v6 = info.getInet6Addresses();
        return new BonjourService(s.getServiceName(), s.getRegType(), s.getDomain(), false, info.getServer(),
                info.getPort(), txt, v4.length > 0 ? v4[0] : null, v6.length > 0 ? v6[0] : null);
    }
}
