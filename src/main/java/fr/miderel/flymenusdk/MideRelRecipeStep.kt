/*
 * A recipe step's text and its order, mapped by both Gson and kotlinx.serialization.
 */
package fr.miderel.flymenusdk

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class MideRelRecipeStep (
    @SerializedName("text") val text: String,
    @SerializedName("step_order") val step_order: Int
)
