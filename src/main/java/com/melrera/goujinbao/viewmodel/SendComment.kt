/*
 * Launches a viewModelScope coroutine with an IO child and returns without waiting for either.
 */
package com.melrera.goujinbao.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

//发表评论
suspend fun OrderPackageViewModel.sendComment() {
    viewModelScope.launch {
        launch(Dispatchers.IO) {

        }
    }
}
