/*
 * Maps a network name to its business object: "ADMOB", "WS" and "IS" each give one; any other
 * string gives null.
 */
package com.example.ad_lib.ad.base

import com.example.ad_lib.ad.admob.AdmobBusiness
import com.example.ad_lib.ad.ironSource.IsBusiness
import com.example.ad_lib.ad.wsad.WSdkBusiness

class AdFactory : IAdBusinessFactory {
    override fun getAdBusiness(businessName: String): IAdBusiness? {
        return when (businessName) {
            "ADMOB" -> AdmobBusiness
            "WS" -> WSdkBusiness
            "IS" -> IsBusiness
            else -> null
        }
    }
}
