/*
 * Named list whose elements are PromotionWeightListSubList string lists, forming a nested list;
 * every override only calls the ArrayList version.
 */
package com.example.ad_lib.bean

class PromotionWeightList:ArrayList<PromotionWeightListSubList>(){
    override val size: Int
        get() {
            return  super.size
        }

    /**
     * Inner lists inherit ArrayList equality, so this and indexOf, lastIndexOf and remove match
     * them by elements in order; two separate lists holding the same strings count as equal.
     */
    override fun contains(o: PromotionWeightListSubList): Boolean {
        return super.contains(o)
    }

    override fun lastIndexOf(o: PromotionWeightListSubList): Int {
        return super.lastIndexOf(o)
    }

    override fun removeAt(index: Int): PromotionWeightListSubList {
        return super.removeAt(index)
    }

    override fun indexOf(o: PromotionWeightListSubList): Int {
        return super.indexOf(o)
    }

    override fun remove(o: PromotionWeightListSubList): Boolean {
        return super.remove(o)
    }
}
