// Part of the backend stand-in (see Backend.kt).
package backend

object GameRoutes {
    fun register(b: Backend) {
    }
}
