// Stand-in for the recipe API server (https://api.recipes.example), which cannot be had here.
// It serves the data of a JSON file (stubs/recipes.json) on the loopback address, as MideRel calls it.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import kotlin.math.ceil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private fun JsonObject.num(key: String) = getValue(key).jsonPrimitive.double
private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content
private fun JsonObject.objects(key: String) = getValue(key).jsonArray.map { it.jsonObject }
private fun JsonObject.ingredientId() = getValue("ingredient").jsonObject.num("id")

/** Starts the stand-in on [port] (0 for a free one); every request must carry [user] and [password]. */
fun startRecipeApi(port: Int, user: String, password: String, dataFile: String = "stubs/recipes.json"): HttpServer {
    val data = Json.parseToJsonElement(File(dataFile).readText()).jsonObject
    val credentials = "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/") { exchange ->
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val pair = it.split("=", limit = 2).map { part -> URLDecoder.decode(part, Charsets.UTF_8) }
            pair[0] to pair.getOrElse(1) { "" }
        }
        val (status, answer) = when {
            exchange.requestHeaders.getFirst("Authorization") != credentials -> 401 to null
            else -> when (exchange.requestMethod + " " + exchange.requestURI.path) {
                "GET /recipe/tags.php" -> 200 to data.getValue("tag_categories")
                "GET /recipe/types.php" -> 200 to data.getValue("types")
                "GET /recipe/list.php" -> 200 to listRecipes(data, query)
                "POST /product/productsForRecipes.php" -> 200 to productsForRecipes(data,
                    Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject)
                else -> 404 to null
            }
        }
        val bytes = answer?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    return server
}

private fun listRecipes(data: JsonObject, query: Map<String, String>): JsonElement {
    fun atMost(key: String, value: Double) = query[key]?.let { value <= it.toDouble() } ?: true
    fun atLeast(key: String, value: Double) = query[key]?.let { value >= it.toDouble() } ?: true
    val products = data.objects("products")
    val matches = data.objects("recipes").filter { recipe ->
        val prep = recipe.num("prep_time")
        val cook = recipe.num("cook_time")
        (query["query"]?.let { recipe.text("name").contains(it, ignoreCase = true) } ?: true) &&
            atMost("preparation_time", prep) && atMost("cooking_time", cook) && atMost("total_time", prep + cook) &&
            atLeast("min_price", recipe.num("price")) && atMost("max_price", recipe.num("price")) &&
            atLeast("difficultyMin", recipe.num("difficulty")) && atMost("difficultyMax", recipe.num("difficulty")) &&
            (query["store_chain_id"]?.let { chain ->
                recipe.objects("ingredients").all { composition ->
                    products.any { it.text("chain_id") == chain && it.num("ingredient_id") == composition.ingredientId() }
                }
            } ?: true)
    }
    val perPage = query.getValue("numberPerPage").toInt()
    val page = query.getValue("page").toInt()
    return buildJsonObject {
        put("totalPages", (matches.size + perPage - 1) / perPage)
        put("totalRecipes", matches.size)
        put("currentPage", page)
        put("recipes", JsonArray(matches.drop((page - 1) * perPage).take(perPage)))
    }
}

private fun productsForRecipes(data: JsonObject, body: JsonObject): JsonElement {
    val ofChain = data.objects("products").filter { it.text("chain_id") == body.text("chain_store_id") }
    val ordered = when (body.text("filter")) {
        "moinscher" -> ofChain.sortedBy { it.num("price") }
        "bio" -> ofChain.sortedByDescending { it.getValue("organic").jsonPrimitive.boolean }
        else -> ofChain
    }
    return JsonArray(body.objects("recipes").flatMap { asked ->
        val recipe = data.objects("recipes").firstOrNull { it.num("id") == asked.num("recipe_id") }
            ?: return@flatMap emptyList()
        val scale = asked.num("nb_pers") / recipe.num("nb_pers")
        recipe.objects("ingredients").mapNotNull { composition ->
            val ingredientId = composition.ingredientId()
            val products = ordered.filter { it.num("ingredient_id") == ingredientId }.map {
                JsonObject(it + ("finalQty" to JsonPrimitive(ceil(composition.num("weight") * scale / it.num("unit_weight")).toInt())))
            }
            if (products.isEmpty()) null
            else buildJsonObject { put("ingredient_id", ingredientId.toInt()); put("products", JsonArray(products)) }
        }
    })
}

fun main(args: Array<String>) {
    val server = startRecipeApi(args[0].toInt(), args[1], args[2], args.getOrElse(3) { "stubs/recipes.json" })
    println("Recipe API stand-in listening on http://localhost:${server.address.port}")
    Thread.currentThread().join()
}
