package app.imagepicker

/**
 * Each mode's requestCode tags its activity launch; keep the two distinct.
 */
enum class PickerMode(
    //region Variables
    val requestCode: Int
    //endregion Variables
) {
    ImagePicker(1243),

    CameraPicker(1244);
}
