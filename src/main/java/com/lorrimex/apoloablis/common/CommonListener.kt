/*
 * Single-method callback that hands back a result of any type, possibly null.
 */
package com.lorrimex.apoloablis.common

interface CommonListener {
    fun onResponse(obj : Any?)
}
