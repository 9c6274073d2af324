package com.garsadex.ssl.service.https;

/**
 * Decides whether HttpRequest may trust the server it reached; false ends the request.
 */
public interface CertificateVerifier {
    boolean verify(SSLSession session);
}
