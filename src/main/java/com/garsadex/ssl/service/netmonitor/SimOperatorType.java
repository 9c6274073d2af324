/*
 * Lists the SIM operator categories returned by parseOperatorCode; UNKNOWN is the fallback.
 */
package com.garsadex.ssl.service.netmonitor;

enum SimOperatorType {
    UNKNOWN,
    MOBILE,
    UNICOM,
    TELECOM
}
