/*
 * Stores a fragment's typed parameter as a JSON string in its arguments Bundle, and decodes it
 * back on first access using the serializer the subclass supplies.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.os.Bundle

import il.co.jaldaza.docserial.json.NJson

import kotlinx.serialization.KSerializer

abstract class ParamFragment<Param: Any>(
    private val serializer: KSerializer<Param>,
    layoutId: Int
) : BaseFragment(layoutId) {


    /**
     * Decoded once and then cached; reading it before setParam throws.
     */
    protected val param: Param by lazy {
        val text = (arguments ?: Bundle()).getString(PARAM_KEY)
            ?: throw RuntimeException("Missing argument '$PARAM_KEY'.")
        NJson.decodeFromString(serializer, text)
    }


    /**
     * Allowed only once per fragment: a second call throws instead of overwriting the stored
     * value.
     */
    fun setParam(o: Param) {
        val arguments = this.arguments ?: Bundle().also { this.arguments = it }
        if (arguments.containsKey(PARAM_KEY)) {
            throw IllegalArgumentException("'$PARAM_KEY' argument has already set.")
        } else {
            arguments.putString(PARAM_KEY, NJson.encodeToString(serializer, o))
        }
    }
}


private const val PARAM_KEY = "param"
