/*
 * Builds place references from NavLocation and sends place values to per-type callbacks using
 * when-based type checks. Plain visits throw Error on any type they do not list. The OrNull
 * variants supply null-returning defaults for branches the caller omits, but they still throw on
 * unlisted types because they delegate to visit.
 */
package il.co.jaldaza.navigation.data

/**
 * Shortcut for LabeledLocation(...).
 */
fun NavLocation.toPlaceReference(label: String?, floorId: Long?): PlaceReference =
    LabeledLocation(this, label, floorId)

/**
 * Shortcut for LabeledLocation(...).
 */
fun NavLocation.toPlaceReference(label: Nothing?): PlaceReference =
    LabeledLocation(this, null, null)

/**
 * IdPlaceReference is tested before LabeledLocation; any other PlaceReference implementation
 * reaches else and throws Error.
 */
fun <T> PlaceReference.visit(ifId: (IdPlaceReference) -> T, ifLocation: (LabeledLocation) -> T): T {
    return when (this) {
        is IdPlaceReference -> ifId(this)
        is LabeledLocation -> ifLocation(this)
        else -> throw Error("unexpected type. value: $this")
    }
}

/**
 * The receiver may be null, but null matches neither branch, so it throws Error just like an
 * unknown type.
 */
suspend fun <T> PlaceReference?.visitSuspend(ifId: suspend (IdPlaceReference) -> T, ifLocation: suspend (LabeledLocation) -> T): T {
    return when (this) {
        is IdPlaceReference -> ifId(this)
        is LabeledLocation -> ifLocation(this)
        else -> throw Error("unexpected type. value: $this")
    }
}

/**
 * Omitted branches return null, so the result type is T?.
 */
fun <T> PlaceReference.visitOrNull(
    ifId: (IdPlaceReference) -> T? = { null },
    ifLocation: (LabeledLocation) -> T? = { null }
) = visit(ifId, ifLocation)

/**
 * GateRef is tested first, then LabeledLocation, then IdPlaceReference.
 */
fun <T> DesirePlace.visit(ifGate: (GateRef) -> T, ifLocation: (LabeledLocation) -> T, ifPlaceId: (IdPlaceReference) -> T): T {
    return when (this) {
        is GateRef -> ifGate(this)
        is LabeledLocation -> ifLocation(this)
        is IdPlaceReference -> ifPlaceId(this)
        else -> throw Error("Unexpected type of placeValue: $this")
    }
}

suspend fun <T> DesirePlace?.visitSuspend(ifGate: suspend (GateRef) -> T, ifLocation: suspend (LabeledLocation) -> T, ifPlaceId: suspend (IdPlaceReference) -> T): T {
    return when (this) {
        is GateRef -> ifGate(this)
        is LabeledLocation -> ifLocation(this)
        is IdPlaceReference -> ifPlaceId(this)
        else -> throw Error("Unexpected type of placeValue: $this")
    }
}

fun <T> DesirePlace.visitOrNull(
    ifGate: (GateRef) -> T? = { null },
    ifLocation: (LabeledLocation) -> T? = { null },
    ifPlaceId: (IdPlaceReference) -> T? = { null }
): T? = visit(ifGate, ifLocation, ifPlaceId)

/**
 * A GateRef maps to null through the default branch, a LabeledLocation is returned unchanged, and
 * an IdPlaceReference goes through toPlaceReference.
 */
fun DesirePlace.toConcretePlaceOrNull(): PlaceReference? =
    visitOrNull(ifLocation = { it }, ifPlaceId = { it.toPlaceReference() })
