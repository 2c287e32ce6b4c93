// Build-time shell of ui/activity/MainActivity.kt while ui/ is on app/pom.xml's exclusion list, so that the
// non-UI classes that name it compile. Delete this file when ui/ comes into the build.
package com.melrera.goujinbao.ui.activity

class MainActivity : android.app.Activity()
