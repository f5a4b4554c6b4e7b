/*
 * Small shared helpers: builders for repeated key=value navigation arguments, property delegates
 * that store their value in an AtomicReference, and a null check on two values at once.
 */
package quabevio.melvovio.common

import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * For example, longArrayOf(1, 2) with key "id" gives "id=1&id=2", and an empty array gives an
 * empty string.
 */
fun LongArray.toNavArgs(key: String): String = buildString {
    for ((i, it) in this@toNavArgs.withIndex()) {
        if (i > 0) append("&")
        append("${key}=${it}")
    }
}

fun Iterable<Any>.toNavArgs(key: String): String = buildString {
    for ((i, it) in this@toNavArgs.withIndex()) {
        if (i > 0) append("&")
        append("${key}=${it}")
    }
}



/**
 * Each delegate owns its own AtomicReference, so each single get or set is atomic, but a read
 * followed by a write is not.
 */
fun <T> atomic(tIn: T) = object : ReadWriteProperty<Any?, T>{
    val t = AtomicReference(tIn)

    override fun getValue(thisRef: Any?, property: KProperty<*>) = t.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = t.set(value)
}

fun <T> atomicNullable(tIn: T? = null) = object : ReadWriteProperty<Any?, T?>{
    val t = AtomicReference(tIn)

    override fun getValue(thisRef: Any?, property: KProperty<*>) = t.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) = t.set(value)
}

/**
 * The block runs only when both values are non-null; otherwise the result is null without calling
 * it.
 */
fun <T1: Any, T2: Any, R: Any> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}
