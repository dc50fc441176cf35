/*
 * Holds one recipe ingredient line with its amounts and rescales them for a different number of
 * people, always starting from the values it was constructed with.
 */
package fr.miderel.flymenusdk

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.math.roundToInt

@Serializable
data class MideRelRecipeComposition(
    @SerializedName("ingredient") val ingredient: MideRelIngredient,
    @SerializedName("weight") var weight: Float,
    @SerializedName("volume") var volume: Float,
    @SerializedName("qty") var qty: Float,
    @SerialName("qtyString") var qty_string: String,
    @SerializedName("unit") var unit: String,
    @SerialName("quantity") var qty_in_unit: Float,
    var products: List<MideRelProduct> = emptyList()
) {
    /**
     * Baseline copies taken at construction, so repeated rescaling does not compound earlier
     * rounding.
     */
    private val original_weight = weight
    private val original_volume = volume
    private val original_qty = qty
    private val original_qty_in_unit = qty_in_unit

    // Rescales the quantities from originalNbPers people to nbPers people.
    fun setNbPers(nbPers: Int, originalNbPers: Int) {
        val newQty = original_qty_in_unit * nbPers / originalNbPers
        // Rounds to one decimal: 2.5 for 2 people scaled to 3 gives 3.75, then 37.5 rounds to 38,
        // so 3.8.
        qty_in_unit = (newQty * 10).roundToInt().toFloat() / 10
        this.weight = (original_weight * nbPers / originalNbPers * 100).roundToInt().toFloat() / 100
        this.volume = (original_volume * nbPers / originalNbPers * 100).roundToInt().toFloat() / 100
        // Weight and volume above keep two decimals, while qty is left unrounded.
        this.qty = original_qty * nbPers / originalNbPers
        // Built from the rounded amount, so the label matches qty_in_unit.
        qty_string = this.qty_in_unit.toString() + unit
    }
}
