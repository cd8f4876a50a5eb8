/*
 * Integer codes for NotificationMessage.type; SOURCE retention drops the annotation at compile
 * time and only the constants remain.
 */
package com.dratelix.rollo.api.notification;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NotificationType {
    int DEFAULT =0;
    int INTERNAL_LINK =1;
    int EXTERNAL_LINK =2;
    int TEXT_MESSAGE =3;
    int RICH_NOTIFICATION = 4;
}
