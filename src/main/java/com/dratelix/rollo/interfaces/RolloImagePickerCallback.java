/*
 * Receives the list of picked image strings once selection completes.
 */
package com.dratelix.rollo.interfaces;

import java.util.ArrayList;

public interface RolloImagePickerCallback {
    void onPicked(ArrayList<String> pickedImages);
}
