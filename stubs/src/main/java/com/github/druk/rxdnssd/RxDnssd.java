// Stand-in for the rxdnssd library's RxDnssd interface (DNS-SD as rx 1 Observables), which no
// registry serves here. Only the members the app calls.
package com.github.druk.rxdnssd;

import rx.Observable;

public interface RxDnssd {
    /** Emits a service for each one found of regType (e.g. "_x._tcp") in domain (e.g. "local."), a lost one when it goes. */
    Observable<BonjourService> browse(String regType, String domain);

    /** Fills in port, host name and TXT records; services that cannot be resolved are dropped. */
    Observable.Transformer<BonjourService, BonjourService> resolve();

    /** Fills in the IPv4 (and IPv6) address. */
    Observable.Transformer<BonjourService, BonjourService> queryIPRecords();
}
