package com.melrera.goujinbao.entity

/**
 * A plain ArrayList of items. Every override below only calls super, so behaviour is the same as
 * ArrayList's.
 */
class BusinesslicenseEntity : ArrayList<BusinesslicenseEntityItem>(){
    override fun remove(element: BusinesslicenseEntityItem): Boolean {
        return super.remove(element)
    }

    override fun contains(element: BusinesslicenseEntityItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: BusinesslicenseEntityItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: BusinesslicenseEntityItem): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): BusinesslicenseEntityItem {
        return super.removeAt(index)
    }

    override val size:Int
    get() = super.size
}
