/*
 * Holds an event type, an optional payload, a list of product strings and a uri, all nullable.
 */
package com.dratelix.ikea.api.model

data class PersonaclickEvent(
    val type: String?,
    val payload: PersonaclickPayload?,
    val products: List<String>?,
    val uri: String?
)
