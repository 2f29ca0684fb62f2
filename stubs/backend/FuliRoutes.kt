// Part of the backend stand-in (see Backend.kt).
package backend

object FuliRoutes {
    fun register(b: Backend) {
    }
}
