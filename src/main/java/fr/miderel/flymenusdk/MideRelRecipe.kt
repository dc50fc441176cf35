/*
 * Holds one recipe parsed from JSON: its servings, tags, steps and ingredient compositions. The
 * type field is transient and stays null until afterDeserialize resolves it from type_id through
 * MideRel, so that call must follow parsing. setNbPers rescales every composition against the
 * serving count captured at construction. fetchProducts attaches retailer products to the matching
 * compositions.
 */
package fr.miderel.flymenusdk

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class MideRelRecipe(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerialName("nb_pers") var nbpers: Int,
    @SerialName("url_picture") val image: String,
    @SerializedName("tags") val tags: List<MideRelRecipeTag>,
    @Transient var type: MideRelRecipeType? = null,
    @SerializedName("type_id") val type_id: Int,
    @SerializedName("cook_time")val cook_time: Int,
    @SerializedName("prep_time")val prep_time: Int,
    @SerializedName("difficulty") val difficulty: Float,
    @SerializedName("note") val note: Float?,
    @SerializedName("steps") val steps: List<MideRelRecipeStep>,
    @SerialName("advice") val advice: String,
    @SerialName("ingredients") var ingredients_compositions: List<MideRelRecipeComposition>
){
    /**
     * Captured once from the initial nbpers and never changed, so each composition always receives
     * the same base count; with base 4, calling setNbPers(6) and then setNbPers(2) passes (6, 4)
     * and then (2, 4).
     */
    private val original_nb_pers: Int = nbpers

    fun afterDeserialize() {
        this.type = MideRel.getRecipeType(type_id)
    }

    fun setNbPers(nbPers: Int){
        for (composition in this.ingredients_compositions) {
            composition.setNbPers(nbPers, this.original_nb_pers)
        }

        this.nbpers = nbPers
    }

    private fun getIngredientComposition(ingredient_id: Int): MideRelRecipeComposition? {
        return this.ingredients_compositions.find { composition -> (composition.ingredient.id == ingredient_id) }
    }

    /**
     * Returns -1 when no composition has that ingredient id; a duplicated id matches only its
     * first composition.
     */
    private fun getIngredientCompositionIndex(ingredient_id: Int): Int {
        return this.ingredients_compositions.indexOfFirst { composition -> (composition.ingredient.id == ingredient_id) }
    }

    suspend fun fetchProducts(retailer_store_id: String, product_order: String): Boolean {
        val data = MideRel.fetchProductsForRecipe(this, retailer_store_id, product_order)

        // An empty result leaves every composition's products untouched and reports false.
        if (data.isNotEmpty()) {

            for (composition_data in data) {
                val compositionIndex = getIngredientCompositionIndex(composition_data.ingredient_id)
                // Fetched entries whose ingredient is not in this recipe are skipped.
                if (compositionIndex >= 0)
                    this.ingredients_compositions[compositionIndex].products = composition_data.products
            }

            return true
        }

        return false
    }
}
