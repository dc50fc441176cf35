/*
 * Describes a recipe type as a numeric id with its name, in a serializable form.
 */
package fr.miderel.flymenusdk

import kotlinx.serialization.Serializable

@Serializable
data class MideRelRecipeType(
    val id: Int,
    val name: String,
)
