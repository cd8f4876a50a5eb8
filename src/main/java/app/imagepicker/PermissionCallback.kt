/*
 * Callback interface that receives a Granted or Rejected permission outcome.
 */
package app.imagepicker

fun interface PermissionCallback {
    fun onResult(permissionResult: PermissionResult)
}
