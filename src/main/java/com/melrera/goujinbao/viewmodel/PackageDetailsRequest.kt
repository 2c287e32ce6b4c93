/*
 * Enqueues getPackageDetails with the map and leaves the reply to PackageDetailsCallback, so the
 * model receives the result later.
 */
package com.melrera.goujinbao.viewmodel

internal class PackageDetailsRequest(
    private val model: MainViewModel,
    private val map: HashMap<String, String>
) {

     fun fetch() {
         model.mainapi.getPackageDetails(map).enqueue(
             PackageDetailsCallback(model)
         )
    }
}
