package app.util.collections;

/**
 * Base of MapsKt; no library serves it and it adds nothing.
 */
class MapsKtBase {
}
