// Example: a caller's use of the library. Arguments: API_URL USER PASSWORD [QUERY] [STORE]
import fr.miderel.flymenusdk.MideRel
import fr.miderel.flymenusdk.MideRelRecipeSearch

suspend fun main(args: Array<String>) {
    // The base URL comes from the first argument and is set before initialize and every fetch
    // below.
    MideRel.apiUrl = args[0]
    // Prints the Boolean from initialize. The tests expect a wrong password to fail rather than
    // print false.
    println("initialize: " + MideRel.initialize(args[1], args[2]))
    MideRel.fetchRecipeTags().forEach { category ->
        println("Tag category ${category.name}: " + category.tags.joinToString { it.name })
    }
    println("Types: " + MideRel.fetchRecipeTypes().joinToString { it.name })
    // With no fourth argument, getOrNull gives a null query, so the search leaves that filter
    // unset.
    val recipes = MideRel.fetchRecipes(MideRelRecipeSearch(query = args.getOrNull(3))).recipes
    recipes.forEach { recipe ->
        println("Recipe ${recipe.name} (${recipe.type?.name}), tags: " + recipe.tags.joinToString { it.name })
    }
    // If the search finds nothing, main ends here before any rescale or product lookup.
    val recipe = recipes.firstOrNull() ?: return
    // setNbPers changes the recipe's compositions in place, so the next loop prints quantities for
    // 2 people.
    recipe.setNbPers(2)
    println("${recipe.name} for 2:")
    recipe.ingredients_compositions.forEach { println("  ${it.ingredient.name}: ${it.qty_string}") }
    // The store id defaults to "1". After this call, each composition holds the products that the
    // loop below prints.
    recipe.fetchProducts(args.getOrElse(4) { "1" }, "moinscher")
    recipe.ingredients_compositions.forEach { composition ->
        println("  ${composition.ingredient.name}: " +
            composition.products.joinToString { "${it.name} ${it.price} x ${it.quantity}" })
    }
}
