package backend

/** Runs the back end stand-in for manual tries: `backend.MainKt [port]` (default 8765); blocks until killed. */
fun main(args: Array<String>) {
    val server = BackendServer.start(args.firstOrNull()?.toInt() ?: 8765)
    println("Back end stand-in listening at ${server.baseUrl}")
    Thread.currentThread().join()
}
