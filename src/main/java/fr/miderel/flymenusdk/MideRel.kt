package fr.miderel.flymenusdk

import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object MideRel {

    /**
     * Refers to the object itself, so MideRel.shared and MideRel share the same state.
     */
    var shared = this

    var apiUrl = "https://api.recipes.example"

    private var recipeTypes : List<MideRelRecipeType> = listOf()
    // Tags de recettes
    private var recipe_tags_categories : List<MideRelRecipeTagCategory> = listOf()

    /**
     * Mot de passe pour l'authentification
     */
    private var password = ""

    /**
     * Nom d'utilisateur pour l'authentification
     */
    private var user = ""

    /**
     * Initialise le SDK, l'user et password est requis
     * @param user Login de connexion associé aux clefs de l'API
     * @param password Mot de passe de connexion associé aux clefs de l'API
     * @return true si initialisation terminée
     */
    suspend fun initialize(user: String, password: String): Boolean {
        // Credentials are stored before the fetches because every API call requires both to be
        // non-empty.
        this.user = user
        this.password = password
        // The tag list is stored here; fetchRecipeTags returns it without assigning it, so its
        // cache check only holds after this line.
        recipe_tags_categories = fetchRecipeTags()
        recipeTypes = fetchRecipeTypes()
        // Returns false if either list comes back empty, even though the credentials stay set.
        return recipe_tags_categories.isNotEmpty() && recipeTypes.isNotEmpty()
    }

    /**
     * Récuperer un type de recette par son identifiant, doit être à jour
     * @param type_id
     */
    fun getRecipeType(type_id : Int): MideRelRecipeType? {
        return recipeTypes.firstOrNull { it.id == type_id }
    }

    /**
     * Récuperer une catégorie de tag par son identifiant, doit être à jour
     * @param tag_category_id
     */
    fun getRecipeTagCategory(tag_category_id: Int): MideRelRecipeTagCategory? {
        return this.recipe_tags_categories.firstOrNull { it.id == tag_category_id }
    }

    /**
     * Récuperer un tags de recette par son identifiant, doit être à jour
     * @param tag_id
     */
    fun getRecipeTag(tag_id: Int): MideRelRecipeTag? {
        // The first tag with a matching id across all categories wins; returns null before
        // initialize has loaded the tags.
        for (category in recipe_tags_categories) {
            for (tag in category.tags) {
                if (tag.id == tag_id) {
                    return tag
                }
            }
        }
        return null
    }

    // MARK: Recettes

    /**
     * Chercher des recettes par critère de filtrage
     */
    suspend fun fetchRecipes(search: MideRelRecipeSearch): MideRelRecipeResponse {
        val parameters = mutableMapOf(
            "page" to search.page.toString(),
            "numberPerPage" to search.numberPerPage.toString()
        )
        // Null criteria are left out of the query entirely, and several query keys differ from the
        // field names.
        search.preparation_time_max?.let {
            parameters["preparation_time"] = it.toString() }
        search.cooking_time_max?.let { parameters["cooking_time"] = it.toString() }
        search.total_time_max?.let { parameters["total_time"] = it.toString() }
        search.min_price?.let { parameters["min_price"] = it.toString() }
        search.max_price?.let { parameters["max_price"] = it.toString() }
        search.min_difficulty?.let { parameters["difficultyMin"] = it.toString() }
        search.max_difficulty?.let { parameters["difficultyMax"] = it.toString() }
        search.retailerStoreId?.let { parameters["store_chain_id"] = it }
        search.query?.let { parameters["query"] = it }

        val response = makeApiCall("recipe/list.php", parameters = parameters)
        // A failed call returns null, whose toString() is "null", so decoding throws instead of
        // yielding an empty result.
        val jsonString = response.toString()
        val decodedResponse = Json {
            // Response fields the model lacks are skipped rather than failing the decode.
            ignoreUnknownKeys = true
        }.decodeFromString<MideRelRecipeResponse>(jsonString)
        if (decodedResponse.recipes.isNotEmpty()) {
            // Assurez-vous d'appeler afterDeserialize pour chaque recette
            decodedResponse.recipes.forEach { it.afterDeserialize() }
        }
        return decodedResponse
    }

    /**
     * Cette fonction récupère les tags des recettes à partir d'une URL d'API.
     * Elle vérifie d'abord si les tags ont déjà été récupérés pour éviter les requêtes répétées,
     * et si c'est le cas, retourne simplement les tags existants.
     *
     * @return La liste des catégories de tags des recettes.
     */
    suspend fun fetchRecipeTags(): List<MideRelRecipeTagCategory> {
        // A non-empty list counts as cached, so an empty result is fetched again on the next call.
        if (recipe_tags_categories.isNotEmpty()) {
            return recipe_tags_categories
        }

        val response = makeApiCall("recipe/tags.php")
        val jsonString = response.toString()
        return Json.decodeFromString<List<MideRelRecipeTagCategory>>(jsonString)
    }

    /**
     * Cette fonction récupère les types des recettes à partir d'une URL d'API.
     * Elle vérifie d'abord si les types ont déjà été récupérés pour éviter les requêtes répétées,
     * et si c'est le cas, retourne simplement les types existants.
     *
     * @return La liste des types des recettes.
     */

    suspend fun fetchRecipeTypes(): List<MideRelRecipeType> {
        if (recipeTypes.isNotEmpty()) {
            return recipeTypes
        }

        val response = makeApiCall("recipe/types.php")
        val jsonString = response.toString()
        recipeTypes = Json.decodeFromString<List<MideRelRecipeType>>(jsonString)
        return recipeTypes
    }

    // MARK: Produits

    /**
     * Trouver les produits associés à une recette afin de réaliser un drive
     * @param recipe Votre recette
     * @param chain_store_id ID de magasin
     * @param product_order Ordre de recherche dans le sous menu "generique", "moinscher", "bio"
     * @return Array des produits
     */
    suspend fun fetchProductsForRecipe(
        recipe: MideRelRecipe,
        chain_store_id: String,
        product_order: String
    ): List<MideRelProductsForRecipesResponse> {

        val jsonData = buildJsonObject {
            put("chain_store_id", chain_store_id)
            put("filter", product_order)
            // Only one recipe is sent, wrapped in the "recipes" array the endpoint expects.
            putJsonArray("recipes") {
                add(buildJsonObject {
                    put("recipe_id", recipe.id)
                    put("nb_pers", recipe.nbpers)
                })
            }
        }

        val jsonString = jsonData.toString()
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = jsonString.toRequestBody(mediaType)

        val response = makeApiCall("product/productsForRecipes.php",
            method = "post",
            postBody = requestBody)

        val jsonResponseString = response.toString()
        return Json { ignoreUnknownKeys = true }.decodeFromString<List<MideRelProductsForRecipesResponse>>(jsonResponseString)
    }

    private suspend fun makeApiCall(endpoint: String,
                                    method: String = "get",
                                    parameters: Map<String, String> = emptyMap(),
                                    postBody: RequestBody? = null): JsonElement? {
        val client = OkHttpClient()

        // Credentials must be set by initialize first; otherwise this throws
        // IllegalArgumentException before any request is built.
        require(user.isNotEmpty() && password.isNotEmpty()) { "User and Password not set" }

        // Encodage des informations d'identification en Base64
        val credentials = "$user:$password"
        // Base64 of "user:password" in UTF-8, e.g. "u:p" gives "Basic dTpw".
        val basicAuth = "Basic " + Base64.getEncoder().encodeToString(credentials.toByteArray())

        val urlBuilder = "$apiUrl/$endpoint".toHttpUrlOrNull()?.newBuilder()
        // addQueryParameter percent-encodes keys and values, so raw user text such as query can be
        // passed as is.
        parameters.forEach { (key, value) -> urlBuilder?.addQueryParameter(key, value) }
        val url = urlBuilder?.build().toString()

        val requestBuilder = Request.Builder()
            .url(url)
            .header("Authorization", basicAuth)
            .header("Accept", "application/json")

        // POST is used only when a body is given and method is "post"; every other combination
        // sends a GET.
        postBody?.let {
            if (method == "post") {
                requestBuilder.post(it)
            }
        }

        // execute() blocks, so the call runs on the IO dispatcher rather than the caller's.
        val response = withContext(Dispatchers.IO) {
            client.newCall(requestBuilder.build()).execute()
        }

        // Both a non-2xx status and an empty body return null, and only the status is logged.
        return if (response.isSuccessful) {
            response.body?.string()?.let { Json.parseToJsonElement(it) }
        } else {
            println("Erreur lors de l'appel API: ${response.code} ${response.message}")
            response.close()
            null
        }
    }
}
