// Build-time shell of ui/activity/login/MobileLoginAct.kt while ui/ is on app/pom.xml's exclusion
// list, so that utils/LoginUtils compiles. Delete this file when ui/ comes into the build.
package com.melrera.goujinbao.ui.activity.login

class MobileLoginAct : android.app.Activity()
