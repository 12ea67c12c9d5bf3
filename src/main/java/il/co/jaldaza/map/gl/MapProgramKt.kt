/*
 * GLContext helpers: one spreads a VertexAttributePointer's fields into a glVertexAttribPointer
 * call, one enables or disables an attribute depending on whether a pointer exists and then runs
 * the matching callback, and one turns a Boolean into the 1 or 0 that bool uniforms take.
 */
package il.co.jaldaza.map.gl

fun GLContext.glVertexAttribPointer(
        attributeIndex: Int,
        p: VertexAttributePointer
) {
    glVertexAttribPointer(
            attributeIndex,
            size = p.size,
            type = p.type,
            normalized = p.normalized,
            stride = p.stride,
            offset = p.offset
    )
}

inline fun GLContext.glVertexAttribPointer(
        attributeIndex: Int,
        p: VertexAttributePointer?,
        onEnable: () -> Unit = { },
        onDisable: () -> Unit = { }
) {
    if (p != null) {
        glEnableVertexAttribArray(attributeIndex)
        glVertexAttribPointer(attributeIndex, p)
        onEnable()
    } else {
        glDisableVertexAttribArray(attributeIndex)
        onDisable()
    }
}

fun Boolean.toGLBoolean(): Int = if (this) 1 else 0
