// Part of the backend stand-in (see Backend.kt).
package backend

object VipRoutes {
    fun register(b: Backend) {
    }
}
