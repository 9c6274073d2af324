package com.garsadex.sdk.sandbox.Garsadex_e;

// 仅用于占位
class Placeholder {

}
