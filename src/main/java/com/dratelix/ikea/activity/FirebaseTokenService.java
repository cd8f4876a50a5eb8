/*
 * When Firebase issues a new instance token, refreshes the Insider device token and passes the new
 * Firebase token to RolloApi's saveUserPreference.
 */
package com.dratelix.ikea.activity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dratelix.rollo.api.RolloApi;
import com.useinsider.insider.Insider;

public class FirebaseTokenService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        super.onTokenRefresh();

        Insider.Instance.refreshDeviceToken();
        RolloApi.getInstance().saveUserPreference(FirebaseInstanceId.getInstance().getToken());
    }
}
