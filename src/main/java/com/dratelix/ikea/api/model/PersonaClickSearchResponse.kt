/*
 * Carries the search query, nullable lists of products, categories and queries, and an integer
 * products_total.
 */
package com.dratelix.ikea.api.model

import java.util.ArrayList

data class PersonaClickSearchResponse(
    val search_query:String,
    val products: ArrayList<Product>?,
    val categories: ArrayList<Category>?,
    val queries:ArrayList<Query>?,
    val products_total: Int
)
