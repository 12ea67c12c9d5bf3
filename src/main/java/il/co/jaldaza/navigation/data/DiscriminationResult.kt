package il.co.jaldaza.navigation.data

import java.util.NoSuchElementException

// Pairs a discriminator value with a result; NO_VALUE marks that no result has been set yet.
class DiscriminationResult<D, R> private constructor(
    private val discriminator: String,
    private val value: D,
    private val result: Any? = NO_VALUE) {

    constructor(discriminator: String, value: D): this(discriminator, value, NO_VALUE)

    fun result(): R {
        // Compared by identity, so a null result still counts as set.
        if (result === NO_VALUE) throw NoSuchElementException("unexpected $discriminator: $value")
        return result as R
    }

    fun hasResult() = result !== NO_VALUE
    /**
     * False once a result is set, so a resolved instance matches nothing more.
     */
    fun check(value: D): Boolean = result === NO_VALUE && this.value == value
    fun <R> withResult(result: R): DiscriminationResult<D, R> = DiscriminationResult<D, R>(
        discriminator = this.discriminator, value = this.value, result = result)
}
