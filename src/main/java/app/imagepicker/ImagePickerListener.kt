package app.imagepicker

import java.io.File

/**
 * onPickedFail is also called when permission is refused.
 */
interface ImagePickerListener {
    //region Methods
    fun onPickedSuccess(file: File)

    fun onPickedFail()
    //endregion Methods
}
