/*
 * Holds one ingredient record decoded from JSON, and both Gson and kotlinx.serialization can read
 * it through the paired name annotations.
 */
package fr.miderel.flymenusdk

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MideRelIngredient(
    @SerializedName("name")
    val name: String,
    @SerializedName("plural_name")
    val plural_name: String,
    @SerialName("default_image")
    val image: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("invariant_qty")
    val invariant_qty: Int,
    @SerializedName("category")
    val category: String,
)
