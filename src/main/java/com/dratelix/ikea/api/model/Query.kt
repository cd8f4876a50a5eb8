/*
 * Pairs a query's name with its url, as used in the search responses' query lists.
 */
package com.dratelix.ikea.api.model

data class Query(
        val name: String,
        val url: String
)
