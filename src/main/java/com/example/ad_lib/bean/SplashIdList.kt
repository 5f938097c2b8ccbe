/*
 * Defines a list type of SplashIdBeanSubList entries, inheriting all ArrayList behavior.
 */
package com.example.ad_lib.bean

class SplashIdList : ArrayList<SplashIdBeanSubList>()
