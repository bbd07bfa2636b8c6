/*
 * Builds the shared AppContainer lazily, once, on first access.
 */
package ir.brarorel.app

import android.app.Application
import ir.brarorel.app.data.AppContainer

class SNBLApplication : Application() {
    val container by lazy { AppContainer(this) }
}
