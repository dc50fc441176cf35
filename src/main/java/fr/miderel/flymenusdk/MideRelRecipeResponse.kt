/*
 * Models one page of a recipe listing: the page and recipe totals, the current page number and
 * that page's recipes.
 */
package fr.miderel.flymenusdk

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Property names match the Gson keys, so kotlinx serialization reads the same JSON fields.
 */
@Serializable
data class MideRelRecipeResponse(
    @SerializedName("totalPages")
    val totalPages : Int,
    @SerializedName("totalRecipes")
    val totalRecipes : Int,
    @SerializedName("currentPage")
    val currentPage : Int,
    @SerializedName("recipes")
    val recipes : List<MideRelRecipe>
)
