/*
 * Serializable category record holding a list of MideRelRecipeTag values; only name is mutable.
 */
package fr.miderel.flymenusdk

import kotlinx.serialization.Serializable

@Serializable
data class MideRelRecipeTagCategory(
    val id: Int,
    var name: String,
    val tags: List<MideRelRecipeTag>,
)
