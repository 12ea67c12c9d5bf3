/*
 * Builds StringWithLink values. toStringWithLink wraps plain text with no links.
 * buildStringWithLink runs a block against a one-shot builder, which records each link as the
 * range of characters appended between startLink and endLink. inLink wraps a block in that pair of
 * calls. Only one link may be open at a time, and the builder rejects every call after build.
 */
@file:JvmName("StringWithLinkKt")

package il.co.jaldaza.cemeterynavigation.ui.vm.utils

import kotlin.ranges.until

fun String.toStringWithLink(): StringWithLink =
    StringWithLink(this, emptyList())

@OptIn(kotlin.contracts.ExperimentalContracts::class)
inline fun StringWithLinkBuilder.inLink(
    value: Any,
    block: () -> Unit,
) {
    // The exactly-once contract lets callers assign vals inside the block, because the compiler
    // knows the block runs once.
    kotlin.contracts.contract { callsInPlace(block, kotlin.contracts.InvocationKind.EXACTLY_ONCE) }

    startLink(value)
    block()
    endLink()
}

@OptIn(kotlin.contracts.ExperimentalContracts::class)
inline fun buildStringWithLink(buildBlock: StringWithLinkBuilder.() -> Unit): StringWithLink {
    kotlin.contracts.contract { callsInPlace(buildBlock, kotlin.contracts.InvocationKind.EXACTLY_ONCE) }

    val builder = object : StringWithLinkBuilder {
        private val sb = StringBuilder()
        private var built = false

        private fun checkNotBuilt() {
            if (built) {
                throw IllegalStateException("Already built.")
            }
        }

        override fun append(text: String) {
            checkNotBuilt()
            sb.append(text)
        }

        // -1 while no link is open
        private  var linkStart: Int = -1
        private var linkValue: Any? = null
        override fun startLink(value: Any) {
            checkNotBuilt()
            if (linkStart != -1) {
                throw IllegalStateException("A link has already started but not yet end.")
            }
            // The link begins at the current text length, which is the index of the next character
            // to be appended.
            linkStart = sb.length
            linkValue = value
        }

        override fun endLink() {
            checkNotBuilt()
            if (linkStart == -1) {
                throw IllegalStateException("A link has not yet started.")
            }
            // Example: after "ab", startLink, append "cd", endLink, the range is 2 until 4, i.e.
            // 2..3. Links are added in order and never overlap, so they meet StringWithLink's
            // checks.
            links.add(StringWithLink.RangedLink(linkStart until sb.length, linkValue!!))
            linkStart = -1
            linkValue = null
        }

        private val links = ArrayList<StringWithLink.RangedLink>()
        fun build(): StringWithLink {
            checkNotBuilt()
            // built is set before the open-link check, so a build that throws still blocks any
            // reuse of the builder.
            built = true
            if (linkStart != -1) {
                throw IllegalStateException("A link was started but not end.")
            }
            return StringWithLink(sb.toString(), links)
        }
    }
    return builder.also(buildBlock).build()
}
