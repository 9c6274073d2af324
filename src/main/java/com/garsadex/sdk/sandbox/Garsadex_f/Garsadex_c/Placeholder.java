package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_c;

// 仅用于占位
class Placeholder {

}
