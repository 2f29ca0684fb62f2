// Part of the backend stand-in (see Backend.kt).
package backend

object AccountRoutes {
    fun register(b: Backend) {
    }
}
