/*
 * Records that an address was authenticated with a given service type at a given time. Equality
 * and hashing use only the address and service type, so two records that differ only in time are
 * equal. Ordering uses only the time, newest first, and AuthUtils relies on this when it sorts the
 * saved list.
 */
package com.garsadex.ssl.AuthManager.bean;

/**
 * 认证实体Bean
 *
 */
public class AuthInfo implements Comparable<AuthInfo> {
    private String address;
    private int serviceType;
    private long timeMillis;

    public AuthInfo(String address, int serviceType, long timeMillis) {
        this.address = address;
        this.serviceType = serviceType;
        this.timeMillis = timeMillis;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getServerType() {
        return serviceType;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Compares the address with String.equals and the service type with ==, and ignores
     * timeMillis.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AuthInfo)) {
            return false;
        }
        AuthInfo data = (AuthInfo) obj;
        return getAddress().equals(data.address) && getServerType() == data.getServerType();
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals uses, with a null address counting as 0, so
        // equal records get equal hashes; for example, an address hash h and type 1 give 31*h+1.
        return 31 * (address == null ? 0 : address.hashCode()) + serviceType;
    }

    @Override
    public String toString() {
        return "AuthInfo{" +
                "serviceType=" + serviceType +
                ", address='" + address + '\'' +
                ", timeMillis=" + timeMillis +
                '}';
    }

    /**
     * The arguments to Long.compare are swapped, so a record at 2000 ms sorts before one at 1000
     * ms, because Long.compare(1000, 2000) is negative.
     */
    @Override
    public int compareTo(AuthInfo another) {
        // 按时间倒序，最新的排在前面
        return Long.compare(another.getTimeMillis(), this.timeMillis);
    }
}
