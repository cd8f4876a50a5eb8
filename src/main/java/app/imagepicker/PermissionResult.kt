/*
 * Outcome of a permission check; any value other than Granted makes picking fail.
 */
package app.imagepicker

enum class PermissionResult {
    Granted,

    Rejected
}
