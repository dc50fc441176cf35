/*
 * Holds one ingredient ID and the products matched to it, as a serializable response.
 */
package fr.miderel.flymenusdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither property has a default, so decoding fails if either key is missing.
 */
@Serializable
data class MideRelProductsForRecipesResponse(
    @SerialName("ingredient_id")
    val ingredient_id: Int,
    @SerialName("products")
    val products: List<MideRelProduct>
)
