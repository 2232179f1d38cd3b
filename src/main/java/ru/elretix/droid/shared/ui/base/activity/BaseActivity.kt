/*
 * Base activity with two restart paths: relaunching the app's launch activity in a new task, then
 * ending the process, or finishing and reopening this activity class.
 */
package ru.elretix.droid.shared.ui.base.activity

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    fun restartWithExit() {
        val pm = packageManager
        // Throws if the package has no launch intent.
        val intent = pm.getLaunchIntentForPackage(packageName)!!
        startActivity(Intent.makeRestartActivityTask(intent.component))
        Runtime.getRuntime().exit(0)
    }

    fun restart() {
        finish()
        startActivity(Intent(this, this::class.java))
    }

}
