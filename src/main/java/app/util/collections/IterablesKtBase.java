package app.util.collections;

/**
 * Base of IterablesKt; no library serves it and it adds nothing.
 */
class IterablesKtBase {
}
