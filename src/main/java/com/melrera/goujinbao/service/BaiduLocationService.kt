/*
 * Declares an empty location service class with no members or behavior.
 */
package com.melrera.goujinbao.service

class BaiduLocationService
