/*
 * Replaces its launch intent with a new one whose only extra, "params", holds the
 * OPERATION_CONTEXT_DATA map, then runs RootActivity's onCreate and keeps the instance in a static
 * field.
 */
package com.dratelix.ikea.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class RolloContextActivity extends RootActivity {

    private static RolloContextActivity instance;

    @Override
    protected void onCreate(Bundle bundle) {

        RolloContextActivity.instance = this;

        HashMap<String, Object> operationContextData = new HashMap<>();

        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPERATION_CONTEXT_DATA")) {
            try {
                // A value that is not a HashMap throws ClassCastException, which is swallowed, so
                // the empty map is used. A null value is stored as null.
                operationContextData = (HashMap<String, Object>) getIntent().getExtras().get("OPERATION_CONTEXT_DATA");
            }catch (Exception e){

            }
        }

        Intent intent = new Intent();
        intent.putExtra("params", operationContextData);

        // Every other extra of the original launch intent is dropped before super.onCreate runs.
        setIntent(intent);
        super.onCreate(bundle);

    }


}
