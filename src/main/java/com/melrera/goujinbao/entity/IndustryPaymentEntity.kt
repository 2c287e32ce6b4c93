package com.melrera.goujinbao.entity

/**
 * Subclassing ArrayList gives the item list its own named class type.
 */
class IndustryPaymentEntity : ArrayList<IndustryPaymentEntityItem>(){
    /**
     * Each override only delegates to ArrayList, so behaviour is unchanged.
     */
    override val size: Int
        get() = super.size

    override fun contains(element: IndustryPaymentEntityItem) = super.contains(element)

    override fun indexOf(element: IndustryPaymentEntityItem) = super.indexOf(element)

    override fun lastIndexOf(element: IndustryPaymentEntityItem) = super.lastIndexOf(element)

    override fun remove(element: IndustryPaymentEntityItem) = super.remove(element)

    override fun removeAt(index: Int) = super.removeAt(index)
}
