/*
 * Wraps a single nullable uri string, used as the payload field of PersonaclickEvent.
 */
package com.dratelix.ikea.api.model

data class PersonaclickPayload(
        val uri: String?
)
