package com.garsadex.ssl.service.https;

/**
 * The server side of an HTTPS connection, as a CertificateVerifier sees it.
 */
public interface SSLSession {
    /**
     * The SHA-1 digest of the server certificate, as uppercase hex.
     */
    String getMessageDigest();
}
