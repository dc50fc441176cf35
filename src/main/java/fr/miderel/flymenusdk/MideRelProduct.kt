/*
 * Holds one product record decoded from JSON, mapping wire keys such as "id" and
 * "chain_product_id" onto differently named properties; kotlinx.serialization honours only the
 * @SerialName keys, Gson only the @SerializedName ones.
 */
package fr.miderel.flymenusdk

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only quantity is mutable; it is nullable and becomes 0 when "finalQty" is missing from the JSON.
 */
@Serializable
data class MideRelProduct (
    @SerialName("id") val miderel_id: Int,
    @SerialName("chain_product_id") val product_id: String,
    @SerializedName("chain_id") val chain_id: Int,
    @SerializedName("name")         val name: String,
    @SerialName("default_image")         val image: String,
    @SerializedName("thumb_image")         val thumb_image: String,
    @SerializedName("price")        val price: Float,
    @SerialName("finalQty")        var quantity: Float? = 0f
)
