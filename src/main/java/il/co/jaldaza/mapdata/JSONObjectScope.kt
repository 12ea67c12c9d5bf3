/*
 * Adapts an AbstractJSONObject to the parse-scope interfaces. The outer scope stands for an
 * object: it hands out property scopes, and any primitive or array conversion on it throws. Each
 * nested ElementScope holds the owning object and a key, and reads the value only when converted.
 * Object access wraps the child in a new outer scope, and array access wraps each element under
 * the name "*". Every scope records its name and parent so error messages can show a path.
 */
package il.co.jaldaza.mapdata

internal class JSONObjectScope(
    private val o: AbstractJSONObject,
    override val name: Any,
    override val parent: Parent?
) : ObjectParseScope, ElementParseScope, Parent {
    override fun asString(): String = fail("string")
    override fun asInt(): Int = fail("number")
    override fun asLong(): Long = fail("number")
    override fun asDouble(): Double = fail("number")
    override fun asBoolean(): Boolean = fail("boolean")

    override val objectParseScope: ObjectParseScope get() = this

    override fun property(name: String): ElementParseScope {
        // The message uses this object's path, so for the root it is "/", since the root's name is
        // empty and its parent is null.
        return propertyOrNull(name)
            ?: throw RuntimeException("Missing '$name' property at ${path()}")
    }

    override fun propertyOrNull(name: String): ElementParseScope? {
        // A key present with no value counts as missing, just like an absent key.
        return if (o.hasNoValue(name)) {
            null
        } else {
            ElementScope(o, name, this)
        }
    }

    override val propertyNames: Iterable<String>
        get() = o.keys()

    override fun failParsing(cause: Throwable): Nothing {
        throw cause
    }

    override val arrayParseScopes: List<ElementParseScope> get() = fail("array")
    override val isPrimitive: Boolean
        get() = throw UnsupportedOperationException("not supported on AbstractJSONObject.")
    private fun fail(type: String): Nothing {
        throw RuntimeException("Cannot convert object to $type.")
    }

    private class ElementScope(
        private val o: AbstractJSONObject,
        override val name: String,
        override val parent: Parent?
    ) : ElementParseScope, Parent {
        override fun asString(): String = o.getString(name)
        override fun asInt(): Int = o.getInt(name)
        override fun asLong(): Long = o.getLong(name)
        override fun asDouble(): Double = o.getDouble(name)
        override fun asBoolean(): Boolean = o.getBoolean(name)
        override fun failParsing(cause: Throwable): Nothing {
            throw cause
        }
        /**
         * The new object scope takes this element's parent rather than this element, so it
         * replaces the element in the path and the key appears only once.
         */
        override val objectParseScope: ObjectParseScope get() = JSONObjectScope(o.getJSONObject(name), name, parent)
        override val arrayParseScopes: List<ElementParseScope> get() = o.getJSONObjectArray(name) {
            JSONObjectScope(it, "*", this@ElementScope)
        }
        override val isPrimitive: Boolean
            get() = throw UnsupportedOperationException("not supported on AbstractJSONObject.")
    }
}
