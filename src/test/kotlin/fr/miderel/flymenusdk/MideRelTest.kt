package fr.miderel.flymenusdk

import com.sun.net.httpserver.HttpServer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.TestMethodOrder
import stubs.startRecipeApi

/** MideRel is one object for the whole JVM, so these tests share its credentials and caches, in this order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class MideRelTest {
    companion object {
        private lateinit var server: HttpServer

        @BeforeAll @JvmStatic
        fun startApi() {
            // Port 0 lets the system choose a free port. The demo/secret pair set here is what the
            // third test signs in with.
            server = startRecipeApi(0, "demo", "secret")
            MideRel.apiUrl = "http://localhost:${server.address.port}"
        }

        @AfterAll @JvmStatic
        fun stopApi() = server.stop(0)
    }

    /**
     * single() throws unless the search returns exactly one recipe, so each query passed in must
     * match one recipe name only.
     */
    private suspend fun recipeNamed(query: String) = MideRel.fetchRecipes(MideRelRecipeSearch(query = query)).recipes.single()

    @Test @Order(1)
    fun callsNeedCredentials(): Unit = runBlocking {
        // This runs before any initialize, so no user or password is stored yet.
        val error = assertFailsWith<IllegalArgumentException> { MideRel.fetchRecipeTypes() }
        assertEquals("User and Password not set", error.message)
    }

    @Test @Order(2)
    fun wrongPasswordThrows(): Unit = runBlocking {
        assertFails { MideRel.initialize("demo", "wrong") }
        // The failed sign-in leaves the type cache empty, so looking up a type that exists still
        // gives null.
        assertNull(MideRel.getRecipeType(1))
    }

    @Test @Order(3)
    fun signInLoadsTagsAndTypes(): Unit = runBlocking {
        // The lookups below answer from what this initialize loaded, and ids absent from the data
        // give null.
        assertTrue(MideRel.initialize("demo", "secret"))
        assertEquals("Saison", MideRel.getRecipeTagCategory(2)?.name)
        assertEquals("Hiver", MideRel.getRecipeTag(4)?.name)
        assertEquals("Dessert", MideRel.getRecipeType(3)?.name)
        assertNull(MideRel.getRecipeTagCategory(9))
        assertNull(MideRel.getRecipeTag(9))
        assertNull(MideRel.getRecipeType(9))
    }

    @Test @Order(4)
    fun searchFiltersAndPages(): Unit = runBlocking {
        val expected = mapOf(
            MideRelRecipeSearch(query = "TARTE", max_difficulty = 2) to listOf(4),
            MideRelRecipeSearch(preparation_time_max = 20) to listOf(1, 2, 4),
            MideRelRecipeSearch(cooking_time_max = 15) to listOf(1, 2),
            MideRelRecipeSearch(total_time_max = 15) to listOf(1),
            MideRelRecipeSearch(min_price = 8, max_price = 9) to listOf(1, 4),
            MideRelRecipeSearch(min_difficulty = 3) to listOf(3),
            MideRelRecipeSearch(retailerStoreId = "2") to listOf(1, 4),
        )
        for ((search, ids) in expected) {
            // The data class toString of the search labels which filter produced the wrong ids.
            assertEquals(ids, MideRel.fetchRecipes(search).recipes.map { it.id }, search.toString())
        }
        // Store "2" matches recipes 1 and 4, so at one per page there are 2 pages, and page 2
        // holds only the second match.
        val page = MideRel.fetchRecipes(MideRelRecipeSearch(retailerStoreId = "2", numberPerPage = 1, page = 2))
        assertEquals(2, page.currentPage)
        assertEquals(2, page.totalPages)
        assertEquals("Plat", page.recipes.single().type?.name)
    }

    @Test @Order(5)
    fun rescaleStartsFromTheFirstCount(): Unit = runBlocking {
        val recipe = recipeNamed("à la tomate")
        recipe.setNbPers(1)
        // Multiplying 66.67 by 6 would give 400.02. The exact 400 after the next call shows that
        // each rescale works from the recipe's first person count, not from the last rescaled
        // weights.
        assertEquals(listOf(66.67f, 33.33f), recipe.ingredients_compositions.map { it.weight })
        recipe.setNbPers(6)
        assertEquals(6, recipe.nbpers)
        assertEquals(listOf(400f, 200f), recipe.ingredients_compositions.map { it.weight })
        val tomato = recipe.ingredients_compositions.last()
        assertEquals(2f, tomato.qty)
        // qty_string here shows the rescaled weight with a g suffix, while qty holds a different
        // number.
        assertEquals("200.0g", tomato.qty_string)
    }

    @Test @Order(6)
    fun productsForARecipe(): Unit = runBlocking {
        val recipe = recipeNamed("salade")
        // copy(id = 99) asks for a recipe id the data lacks. fetchProducts gives false, and the
        // next line checks that no composition got products.
        assertFalse(recipe.copy(id = 99).fetchProducts("1", "moinscher"))
        assertTrue(recipe.ingredients_compositions.all { it.products.isEmpty() })

        // Products are fetched after the rescale to 8, so the expected quantities below hold only
        // for 8 people.
        recipe.setNbPers(8)
        assertTrue(recipe.fetchProducts("1", "moinscher"))
        val tomatoes = recipe.ingredients_compositions.first().products
        assertEquals(listOf("Tomates grappe 500g", "Tomates cerises 250g", "Tomates bio 1kg"), tomatoes.map { it.name })
        assertEquals(listOf(2f, 4f, 1f), tomatoes.map { it.quantity })
        assertEquals(listOf(4f), recipe.ingredients_compositions.last().products.map { it.quantity })
    }
}
