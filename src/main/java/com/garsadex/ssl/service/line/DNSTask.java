package com.garsadex.ssl.service.line;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Resolves a set of host names in the background and hands the addresses found to the callback
 * on the main thread; success means at least one host resolved.
 */
public class DNSTask extends AsyncTask<Void, Void, List<String>> {
    private final Set<String> mHosts;
    private final DNSCallback mCallback;

    public interface DNSCallback {
        void doAfterDNSTask(boolean success, List<String> addresses);
    }

    public DNSTask(Set<String> hosts, DNSCallback callback) {
        mHosts = hosts;
        mCallback = callback;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> addresses = new ArrayList<>();
        for (String host : mHosts) {
            try {
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    if (!addresses.contains(address.getHostAddress())) {
                        addresses.add(address.getHostAddress());
                    }
                }
            } catch (Exception e) {
                // an unresolved host adds nothing
            }
        }
        return addresses;
    }

    @Override
    protected void onPostExecute(List<String> addresses) {
        mCallback.doAfterDNSTask(!addresses.isEmpty(), addresses);
    }
}
