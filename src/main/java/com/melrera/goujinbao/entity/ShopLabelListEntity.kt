/*
 * Names a list of ShopLabelListEntityItem entries, taking all its behaviour from ArrayList.
 */
package com.melrera.goujinbao.entity

import java.util.ArrayList

class ShopLabelListEntity : ArrayList<ShopLabelListEntityItem>()
