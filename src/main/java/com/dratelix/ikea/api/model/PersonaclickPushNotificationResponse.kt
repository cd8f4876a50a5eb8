/*
 * Eight nullable strings describing a notification: id, title, body, icon, url, image, type and
 * event.
 */
package com.dratelix.ikea.api.model

data class PersonaclickPushNotificationResponse(
    val id: String?,
    val title: String?,
    val body: String?,
    val icon: String?,
    val url: String?,
    val image: String?,
    val type: String?,
    val event: String?
)
