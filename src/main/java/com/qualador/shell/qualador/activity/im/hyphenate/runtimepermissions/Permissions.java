package com.qualador.shell.qualador.activity.im.hyphenate.runtimepermissions;

/**
 * Each constant's comment sits below it. NOT_FOUND is a third outcome, distinct from DENIED.
 */
@SuppressWarnings({"unused"})
enum Permissions {
    GRANTED,
    /* Permission granted. */

    DENIED,
    /* Permission denied. */

    NOT_FOUND
    /* Permission not found. */
}
