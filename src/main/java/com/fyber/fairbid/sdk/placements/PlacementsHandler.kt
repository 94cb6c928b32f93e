/*
 * Indexes the placements once at construction; when two share an id, the last one wins.
 */
package com.fyber.fairbid.sdk.placements

/** The placements that the mediation knows, by id. */
class PlacementsHandler(placements: Collection<Placement>) {
    private val placementsById = placements.associateBy(Placement::id)

    fun getPlacementForId(placementId: Int): Placement? = placementsById[placementId]
}
