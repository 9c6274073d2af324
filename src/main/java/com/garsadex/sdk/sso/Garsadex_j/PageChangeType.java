package com.garsadex.sdk.sso.Garsadex_j;

/**
 * How a web page changed: its elements (HIERARCHY) or otherwise, such as a new page (OTHER).
 */
public enum PageChangeType {
    HIERARCHY,
    OTHER
}
