/*
 * Starts picking an image from the camera or the gallery after making sure the needed runtime
 * permissions are held. launch leaves a PermissionCallback on the top RootActivity and then checks
 * permissions: when nothing is missing it reports Granted at once, otherwise it asks the system
 * and relies on that stored callback for the answer. On Granted the listener is stored as the
 * activity's imagePickerCallback and a capture or pick intent is started with the mode's request
 * code. On any other result a dialog about the missing permission is shown and the listener gets
 * onPickedFail straight away.
 */
package app.imagepicker

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.common.LocalizedStrings
import com.dratelix.ikea.activity.RootActivity

class ImagePicker {
    companion object PickerLauncher {
        /**
         * From Android Q on, camera mode asks for ACCESS_MEDIA_LOCATION; on older versions it asks
         * for WRITE_EXTERNAL_STORAGE instead.
         */
        private fun getStoragePermission(): String {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Manifest.permission.ACCESS_MEDIA_LOCATION
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
        }

        /**
         * رفتن به صفحه تنظیمات دسترسی‌های اپ
         */
        private fun openAppSettings(shouldShowRationale: Boolean, activity: Activity, di: DialogInterface, i: Int) {
            // Settings open only when the system would not show a rationale; when a rationale is
            // due, OK just dismisses the dialog.
            if (!shouldShowRationale) {
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${activity.applicationContext.packageName}")
                )
                activity.startActivity(intent)
            }
        }

        /**
         * بررسی کن آیا ماژول نیاز داره اجازهٔ کاربر را برای آشنایی مجوز درخواستی را هشدار بده یا نه
         */
        private fun shouldShowRationale(activity: Activity, pickerMode: PickerMode): Boolean? {
            // This builds the same set as checkAndRequestPermissions in a different order; the
            // order makes no difference to any().
            val permissions = mutableListOf<String>().apply {
                when (pickerMode) {
                    PickerMode.CameraPicker -> {
                        add(getStoragePermission())
                        add(Manifest.permission.CAMERA)
                    }

                    PickerMode.ImagePicker -> {
                        // From TIRAMISU on, gallery mode needs no permission, so the list stays
                        // empty and the result is null.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        }
                    }
                }
            }
            // Null means there was nothing to ask for, so showRationaleDialog shows no dialog at
            // all.
            return if (permissions.isNotEmpty()) {
                permissions.any { activity.shouldShowRequestPermissionRationale(it) }
            } else null
        }

        /**
         * نمایش هشدار در مورد عواقب عدم اجازهٔ کاربر
         */
        private fun showRationaleDialog(activity: Activity, pickerMode: PickerMode) {
            // The Boolean is carried into the OK handler, where it decides whether the settings
            // screen opens.
            shouldShowRationale(activity, pickerMode)?.also { showRationale ->
                val title = when (pickerMode) {
                    PickerMode.CameraPicker -> LocalizedStrings.localize("{@ message.camera.permission_required @}")
                    PickerMode.ImagePicker -> LocalizedStrings.localize("{@ message.storage.permission_required @}")
                }
                AlertDialog.Builder(activity)
                    .setMessage(title)
                    .setPositiveButton(LocalizedStrings.localize("{@button.OK@}")) { di, i ->
                        openAppSettings(showRationale, activity, di, i)
                    }.show()
            }
        }

        /**
         * بررسی کن آیا مجوز لازم قبلا به کاربر داده شده
         * اگر نه درخواست جدید را به کاربر نمایش بده
         */
        private fun checkAndRequestPermissions(pickerMode: PickerMode, callback: PermissionCallback) {
            val permissions = mutableListOf<String>().apply {
                when (pickerMode) {
                    PickerMode.CameraPicker -> {
                        add(Manifest.permission.CAMERA)
                        add(getStoragePermission())
                    }

                    PickerMode.ImagePicker -> {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            add(Manifest.permission.READ_EXTERNAL_STORAGE)
                        }
                    }
                }
            }
            // Permissions are requested when any of them has not been granted yet
            val pendingPermission = if (permissions.isNotEmpty()) {
                permissions.any {
                    PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(
                        RootActivity.getTopInstance(), it
                    )
                }
            } else false
            // When every permission is already granted, or none is needed, Granted is reported at
            // once without a request.
            if (pendingPermission) {
                // Every permission in the list is requested, including ones already granted.
                ActivityCompat.requestPermissions(RootActivity.getTopInstance(), permissions.toTypedArray(), 1554)
            } else {
                callback.onResult(PermissionResult.Granted)
            }
        }

        private fun createCaptureIntent(): Intent? {
            val contentValues = ContentValues().apply {
                // Image title and description
                put(MediaStore.Images.Media.TITLE, "ikea_captured_picture")
                put(MediaStore.Images.Media.DESCRIPTION, "ikea_captured_picture")
            }
            val activity = RootActivity.getTopInstance()
            // The Uri of the new MediaStore row is kept on the activity and given as EXTRA_OUTPUT,
            // so the camera writes the full-size photo into that row.
            activity.cameraImageUri =
                activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            // Create camera capture intent with image name and description
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraImageUri)
            return intent
        }

        private fun createPickIntent(): Intent? {
            return Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ).also {
                it.type = "image/*"
            }
        }

        private fun onPermissionResult(
            imagePickerListener: ImagePickerListener,
            pickerMode: PickerMode, activity: Activity, permissionResult: PermissionResult
        ) {
            if (PermissionResult.Granted == permissionResult) {
                // The listener is stored before the intent starts, so that the activity result can
                // be delivered to it.
                RootActivity.getTopInstance().imagePickerCallback = imagePickerListener
                val intent = when (pickerMode) {
                    PickerMode.CameraPicker -> createCaptureIntent()
                    PickerMode.ImagePicker -> createPickIntent()
                }
                if (null != intent) {
                    // Each mode has its own request code, which keeps camera and gallery results
                    // apart from each other and from the permission request code.
                    ActivityCompat.startActivityForResult(activity, intent, pickerMode.requestCode, null)
                }
            } else {
                // The dialog and onPickedFail both fire right away; the listener does not wait for
                // the user to close the dialog.
                showRationaleDialog(activity, pickerMode)
                imagePickerListener.onPickedFail()
            }
        }

        @JvmStatic
        fun launch(activity: Activity, pickerMode: PickerMode, imagePickerListener: ImagePickerListener) {
            // The passed activity is used for the dialog and for starting the picker, while
            // permission checks and requests go through RootActivity.getTopInstance().
            val callback = PermissionCallback { onPermissionResult(imagePickerListener, pickerMode, activity, it) }
            // The callback is stored before the check so that a permission answer arriving after
            // the request can find it.
            RootActivity.getTopInstance().permissionStatusListener = callback
            checkAndRequestPermissions(pickerMode, callback)
        }
    }
}
