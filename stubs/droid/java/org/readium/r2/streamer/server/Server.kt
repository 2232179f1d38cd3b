// Stand-in for Readium's streamer Server (org.readium.r2.streamer.server), written from the app's
// callers: a small HTTP/1.1 server on a java.net.ServerSocket bound to loopback that serves the
// resources of added publications (GET and HEAD, one thread per connection, Connection: close).
package org.readium.r2.streamer.server

import android.content.Context
import java.io.BufferedOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URL
import kotlin.concurrent.thread
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Serves each added publication under "/<n>/": its resource at href "/a/b.xhtml" is at
 * "/<n>/a/b.xhtml", and the user properties file given with it at "/<n>/UserProperties.json".
 */
class Server(private val port: Int, @Suppress("UNUSED_PARAMETER") context: Context) {

    private val host = InetAddress.getLoopbackAddress()
    private val publications = LinkedHashMap<String, Pair<Publication, File?>>()

    @Volatile
    private var socket: ServerSocket? = null

    val isAlive: Boolean get() = socket?.isClosed == false

    /**
     * Binds the port on loopback and accepts connections on a daemon thread; throws when the port
     * cannot be bound.
     */
    fun start() {
        if (isAlive) return
        val serverSocket = ServerSocket().apply {
            reuseAddress = true
            bind(InetSocketAddress(host, port))
        }
        socket = serverSocket
        thread(isDaemon = true, name = "r2-server-$port") {
            while (!serverSocket.isClosed) {
                val client = runCatching { serverSocket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { handle(client) } }
            }
        }
    }

    fun stop() {
        socket?.close()
        socket = null
    }

    /**
     * Registers [publication] (once; adding it again gives the same URL) and gives the base URL of
     * its resources, or null while the server is not running.
     */
    fun addPublication(publication: Publication, userPropertiesFile: File?): URL? {
        if (!isAlive) return null
        val key = synchronized(publications) {
            publications.entries.firstOrNull { it.value.first === publication }?.key
                ?: publications.size.toString().also { publications[it] = publication to userPropertiesFile }
        }
        return URL("http", host.hostAddress, port, "/$key/")
    }

    private fun handle(client: Socket) {
        client.use { respond(it) }
    }

    private fun respond(client: Socket) {
        val input = client.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val request = input.readLine()?.split(' ') ?: return
        while (!input.readLine().isNullOrEmpty()) Unit
        val method = request[0]
        val target = request.getOrElse(1) { "/" }
        val path = runCatching { URI(target).path }.getOrNull() ?: target.substringBefore('?')
        val key = path.removePrefix("/").substringBefore('/')
        val href = "/" + path.removePrefix("/").substringAfter('/', "")
        val entry = synchronized(publications) { publications[key] }
        var status = "200 OK"
        var type = "text/plain"
        val body = when {
            method != "GET" && method != "HEAD" -> "Method not allowed".toByteArray().also { status = "405 Method Not Allowed" }
            entry == null -> "Not found".toByteArray().also { status = "404 Not Found" }
            href == "/UserProperties.json" && entry.second?.isFile == true ->
                entry.second!!.readBytes().also { type = "application/json" }
            else -> {
                val link = entry.first.linkWithHref(href) ?: Link(href)
                try {
                    // Bytes go out as stored; Readium's server also injects ReadiumCSS and its
                    // scripts into HTML resources and answers Range requests with partial content,
                    // and neither happens here.
                    entry.first.get(link).read().also {
                        type = link.type ?: MediaType.guess(href) ?: "application/octet-stream"
                    }
                } catch (e: Resource.Exception.NotFound) {
                    "Not found".toByteArray().also { status = "404 Not Found" }
                } catch (e: Resource.Exception) {
                    "Not readable".toByteArray().also { status = "500 Internal Server Error" }
                }
            }
        }
        BufferedOutputStream(client.getOutputStream()).apply {
            write("HTTP/1.1 $status\r\nContent-Type: $type\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray(Charsets.ISO_8859_1))
            if (method != "HEAD") write(body)
            flush()
        }
    }
}
