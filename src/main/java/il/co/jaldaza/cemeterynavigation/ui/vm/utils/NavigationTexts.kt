package il.co.jaldaza.cemeterynavigation.ui.vm.utils

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI
import kotlin.math.pow
import kotlin.math.roundToLong

private fun RoutesUI.Destination.asDeceasedOrNull(): Deceased? = when(this) {
    is RoutesUI.Destination.Concrete -> place?.visitOrNull(
        visitDeceased = { it },
    )
    else                             -> null
}

/**
 * Rounds half up away from trailing digits, e.g. 3.14159 with limit 2 gives 314.159 → 314 →
 * "3.14"; trailing zeros are dropped, so 2.5 with limit 2 gives "2.5".
 */
private fun Double.toString(
    decimalDigitsLimit: Int
): String = when {
    // A negative limit would make pow yield a fraction and round at tens or higher, so it is
    // rejected.
    decimalDigitsLimit < 0  -> throw IllegalArgumentException("decimalDigitsLimit must not be negative. value: $decimalDigitsLimit")
    decimalDigitsLimit == 0 -> roundToLong().toString()
    else                    -> {
        val times = 10.0.pow(decimalDigitsLimit)
        val long = (this * times).roundToLong()
        (long / times).toString()
    }
}

/**
 * LRM (left-to-right mark)
 */
private const val LRM = "\u200e"

/**
 * RLM (right-to-left mark)
 */
private const val RLM = "\u200f"
