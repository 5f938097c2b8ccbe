/*
 * Named list whose elements are NativeIdBeanSubList string lists, forming a nested list; every
 * override only calls the ArrayList version.
 */
package com.example.ad_lib.bean

class NativeIdList:ArrayList<NativeIdBeanSubList>(){
    override val size: Int
        get() {
            return  super.size
        }

    /**
     * NativeIdBeanSubList inherits ArrayList equality, so contains, indexOf, lastIndexOf and
     * remove match inner lists by their elements in order, not by identity.
     */
    override fun contains(o: NativeIdBeanSubList): Boolean {
        return super.contains(o)
    }

    override fun lastIndexOf(o: NativeIdBeanSubList): Int {
        return super.lastIndexOf(o)
    }

    override fun removeAt(index: Int): NativeIdBeanSubList {
        return super.removeAt(index)
    }

    override fun indexOf(o: NativeIdBeanSubList): Int {
        return super.indexOf(o)
    }

    override fun remove(o: NativeIdBeanSubList): Boolean {
        return super.remove(o)
    }
}
