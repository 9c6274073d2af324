package com.garsadex.ssl.l3vpn.service;

import android.util.Pair;

import java.util.Comparator;

/**
 * Orders ranges by start address, then by end address. Identical ranges compare equal, and with
 * equal starts the longer range sorts after.
 */
class IPRcManager$3 implements Comparator<Pair<String, String>> {
    final IPRcManager this$0;

    IPRcManager$3(IPRcManager manager) {
        super();
        this.this$0 = manager;
    }

    @Override
    public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
        String lhs_from = lhs.first;
        String lhs_to = lhs.second;
        String rhs_from = rhs.first;
        String rhs_to = rhs.second;
        long lhs_from_l = IPRcManager.ipToLong(lhs_from);
        long rhs_from_l = IPRcManager.ipToLong(rhs_from);
        long lhs_to_l = IPRcManager.ipToLong(lhs_to);
        long rhs_to_l = IPRcManager.ipToLong(rhs_to);
        if(lhs_from_l == rhs_from_l && lhs_to_l == rhs_to_l) {
            return 0;
        }

        if(lhs_from_l < rhs_from_l) {
            return -1;
        }

        if(lhs_from_l > rhs_from_l) {
            return 1;
        }

        // Equal ends were already returned as 0 above, so only a larger left end reaches 1 here.
        if(IPRcManager.ipToLong(lhs_to) >= IPRcManager.ipToLong(rhs_to)) {
            return 1;
        }

        return -1;
    }
}
