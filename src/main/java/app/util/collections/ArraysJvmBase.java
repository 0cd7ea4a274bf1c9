package app.util.collections;

/**
 * Base of ArraysJvmKt; no library serves it and it adds nothing.
 */
class ArraysJvmBase {
}
