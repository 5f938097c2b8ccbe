/*
 * Gives a named type for a list of strings; every override only calls the ArrayList version, so
 * behaviour matches a plain ArrayList<String>.
 */
package com.example.ad_lib.bean

class SplashIdBeanSubList:ArrayList<String>(){
    override val size: Int
        get() {
            return  super.size
        }

    override fun contains(o: String): Boolean {
        return super.contains(o)
    }

    override fun lastIndexOf(o: String): Int {
        return super.lastIndexOf(o)
    }

    /**
     * Takes a position and returns the removed string, while remove(o) drops the first equal
     * string and reports whether one was found.
     */
    override fun removeAt(index: Int): String {
        return super.removeAt(index)
    }

    override fun indexOf(o: String): Int {
        return super.indexOf(o)
    }

    override fun remove(o: String): Boolean {
        return super.remove(o)
    }

}
