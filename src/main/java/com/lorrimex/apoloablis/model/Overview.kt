/*
 * Pairs a category name with an integer size, serializable for passing around.
 */
package com.lorrimex.apoloablis.model

import java.io.Serializable

class Overview : Serializable {
    var category = ""
    var size = 0
}
