package com.garsadex.ssl.l3vpn.service;

/**
 * An entry of the access-control list that VpnServiceManager.nativeUpdateAclist would hand to
 * libsvpnservice. Nothing builds one.
 */
public class AllowType {
}
