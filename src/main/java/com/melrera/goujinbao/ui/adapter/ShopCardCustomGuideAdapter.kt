/*
 * Declares ShopCardCustomGuideAdapter as an empty class with no members or supertype.
 */
package com.melrera.goujinbao.ui.adapter

class ShopCardCustomGuideAdapter
