/*
 * Holds the filters and paging for a recipe search, with Gson mapping each property to the JSON
 * key in its annotation. Paging defaults to page 1 with 20 results per page. Type and tag lists
 * start empty, and every other filter starts null.
 */
package fr.miderel.flymenusdk

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var, so callers can change filters after construction. The list fields are
 * typed as read-only List, so a caller replaces a list rather than adding to it.
 */
data class MideRelRecipeSearch(
    @SerializedName("page") var page: Int = 1,
    @SerializedName("numberPerPage") var numberPerPage: Int = 20,
    @SerializedName("query") var query: String? = null,
    @SerializedName("ingredient_query") var ingredient_query: String? = null,
    @SerializedName("types") var types: List<MideRelRecipeType> = mutableListOf(),
    @SerializedName("tags") var tags: List<MideRelRecipeTag> = mutableListOf(),
    @SerializedName("preparation_time_max") var preparation_time_max: Int? = null,
    @SerializedName("cooking_time_max") var cooking_time_max: Int? = null,
    @SerializedName("total_time_max") var total_time_max: Int? = null,
    @SerializedName("min_price") var min_price: Int? = null,
    @SerializedName("max_price") var max_price: Int? = null,
    @SerializedName("min_difficulty") var min_difficulty: Int? = null,
    @SerializedName("max_difficulty") var max_difficulty: Int? = null,
    @SerializedName("retailerStoreId") var retailerStoreId: String? = null
)
