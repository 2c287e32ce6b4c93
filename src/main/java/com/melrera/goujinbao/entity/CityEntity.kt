package com.melrera.goujinbao.entity

/**
 * A plain ArrayList of CityEntityItem.
 */
class CityEntity : ArrayList<CityEntityItem>()
