/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garsadex.sdk.base.receiver;

class SFCommonReceiverManager$1 {
}
