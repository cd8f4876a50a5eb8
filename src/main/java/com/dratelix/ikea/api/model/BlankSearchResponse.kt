package com.dratelix.ikea.api.model

import com.google.gson.annotations.SerializedName as c_2

import java.util.ArrayList

/**
 * Lists may be null as well as empty, so callers must handle both cases.
 */
data class BlankSearchResponse(
    @c_2("last_queries")
    val lastQueries: ArrayList<Query>?,
    val suggests: ArrayList<Query>?,
    @c_2("last_products")
    val lastProducts: Boolean,
    val products: ArrayList<Product>?
)
