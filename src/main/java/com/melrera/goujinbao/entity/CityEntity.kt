package com.melrera.goujinbao.entity

/**
 * A plain ArrayList of CityEntityItem. The overrides only delegate to super and add no behaviour.
 */
class CityEntity : ArrayList<CityEntityItem>() {
    override fun remove(element: CityEntityItem): Boolean {
        return super.remove(element)
    }

    override fun contains(element: CityEntityItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: CityEntityItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: CityEntityItem): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): CityEntityItem {
        return super.removeAt(index)
    }

    override val size:Int
    get() = super.size
}
