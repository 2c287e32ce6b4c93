package com.melrera.goujinbao.entity

/**
 * A plain ArrayList of items.
 */
class BusinesslicenseEntity : ArrayList<BusinesslicenseEntityItem>()
