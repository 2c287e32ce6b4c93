/*
 * Each invoke enqueues getUserPersonProperty with the stored map, and UserPersonPropertyCallback
 * handles the reply.
 */
package com.melrera.goujinbao.viewmodel

class UserPersonPropertyLauncher(
    private val model: MainViewModel,
    private val map: HashMap<String, String>
) {

    operator fun invoke() {
        this.model.mainapi.getUserPersonProperty(map = this.map)
            .enqueue(UserPersonPropertyCallback(this.model))
    }

}
