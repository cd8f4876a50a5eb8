/*
 * Holds two nullable query lists, a nullable product list and a non-null flag, with Gson mapping
 * last_queries and last_products onto camelCase names.
 */
package com.dratelix.ikea.api.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class BlankSearchResponse(
    @SerializedName("last_queries")
    val lastQueries: ArrayList<Query>?,
    val suggests: ArrayList<Query>?,
    @SerializedName("last_products")
    val lastProducts: Boolean,
    val products: ArrayList<Product>?
)
