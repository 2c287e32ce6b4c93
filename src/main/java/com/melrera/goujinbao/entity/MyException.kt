package com.melrera.goujinbao.entity

/**
 * 自定义的异常类
 */
data class MyException(val code: Int, val msg: String) :
    RuntimeException()
