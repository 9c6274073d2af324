package com.garsadex.ssl.service.https;

/**
 * Kind of client certificate given to HttpRequest.setCert.
 */
public enum CertType {
    CERT_TYPE_NONE, CERT_TYPE_GM, CERT_TYPE_BUS
}
