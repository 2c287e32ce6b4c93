/*
 * Holds shop balance items as an ArrayList, so all list operations apply directly.
 */
package com.melrera.goujinbao.entity

class MyShopBalanceEntity :ArrayList<MyShopBalanceEntityItem>()
