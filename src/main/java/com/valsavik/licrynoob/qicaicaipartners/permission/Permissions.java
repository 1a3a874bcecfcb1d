/*
 * Declares three package-private constants for a permission state: granted, denied and not found.
 */
package com.valsavik.licrynoob.qicaicaipartners.permission;

enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
