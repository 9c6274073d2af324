package com.garsadex.sdk.base;

public interface SFRegetSmsListener {
}
