package com.garsadex.ssl.l3vpn.service;

import java.util.Comparator;

class IPRcManager$1 implements Comparator<String> {
    final IPRcManager this$0;

    IPRcManager$1(IPRcManager manager) {
        super();
        this.this$0 = manager;
    }

    @Override
    public int compare(String lhs, String rhs) {
        return (IPRcManager.ipToLong(lhs) < IPRcManager.ipToLong(rhs)) ? -1
                : (IPRcManager.ipToLong(lhs) == IPRcManager.ipToLong(rhs)) ? 0 : 1;
    }
}
