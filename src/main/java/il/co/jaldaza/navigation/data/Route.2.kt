package il.co.jaldaza.navigation.data

/**
 * Builds running totals: index 0 is 0 and each entry adds differenceTo(i) to the previous one. The
 * totals never decrease, e.g. differences 2 and 3 give [0, 2, 5].
 */
private fun accumulateArray(size: Int, differenceTo: (Int) -> Double): DoubleArray {
    val array = DoubleArray(size)
    for (i in 1..<size) {
        val difference = differenceTo(i)
        require(difference >= 0) {
            "Difference must not be negative. accepted differnece of $difference to $i."
        }

        array[i] = array[i - 1] + difference
    }

    return array
}
