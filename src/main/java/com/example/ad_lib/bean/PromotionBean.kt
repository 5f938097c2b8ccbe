/*
 * Data class pairing a package name with a weight; equals and hashCode compare both fields.
 */
package com.example.ad_lib.bean

data class PromotionBean(var weight: Double, var packName: String)
