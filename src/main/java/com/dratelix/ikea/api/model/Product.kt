/*
 * Holds one product: id, name, url, picture, formatted price and currency as non-null strings,
 * price and old_price as non-null doubles, plus nullable brand and is_new.
 */
package com.dratelix.ikea.api.model

import com.google.gson.annotations.SerializedName

data class Product(
        val id: String,
        val name: String,
        val url: String,
        val picture: String,
        val price_formatted: String,
        val price: Double,
        @SerializedName("old_price")
        val oldPrice :Double,
        val currency: String,
        val brand: String?,
        @SerializedName("is_new")
        val isNew : Boolean?
)
