// Part of the backend stand-in (see Backend.kt).
package backend

object PayRoutes {
    fun register(b: Backend) {
    }
}
