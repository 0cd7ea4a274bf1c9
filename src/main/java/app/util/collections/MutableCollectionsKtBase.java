package app.util.collections;

/**
 * Base of MutableCollectionsKt; no library serves it and it adds nothing.
 */
class MutableCollectionsKtBase {
}
