/*
 * Builds each path by prefixing SERVER, so changing SERVER moves all three paths.
 */
package com.lorrimex.apoloablis.constant

object Constant {
    const val SERVER = "develop"
    const val SERVER_USER = "${SERVER}/Users"
    const val SERVER_GEO_POINTS = "${SERVER}/UserGeopoints"
    const val USER_IMAGES = "${SERVER}/UserImages"
}
