/*
 * Holds one category's name, id, alias and url, with an untyped nullable parent.
 */
package com.dratelix.ikea.api.model

data class Category(
    val name:String,
    val id:String,
    val parent: Any?,
    val alias:String,
    val url:String
)
