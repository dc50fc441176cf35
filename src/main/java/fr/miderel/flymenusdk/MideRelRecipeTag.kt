/*
 * Serializable record of one recipe tag, carrying its id, name and tag_category_id.
 */
package fr.miderel.flymenusdk

import kotlinx.serialization.Serializable

@Serializable
data class MideRelRecipeTag(
    val id: Int,
    val tag_category_id: Int,
    val name: String,
)
