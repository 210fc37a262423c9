// Stands in for the store terminal (KDT) and its printer for this project's runs and tests:
// memo images (PNG) and the multipart bodies of /backbone/up_file.
package kdt.terminal

import java.awt.BasicStroke
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

internal object MemoImage {
    /** Draws the memo's strokes in black on white and returns the PNG bytes. No fonts needed. */
    fun png(memo: Memo): ByteArray {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
        val img = BufferedImage(memo.width.coerceAtLeast(1), memo.height.coerceAtLeast(1), BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        try {
            g.color = Color.WHITE
            g.fillRect(0, 0, img.width, img.height)
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g.color = Color.BLACK
            g.stroke = BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND)
            for (stroke in memo.strokes) {
                val pts = stroke.filter { it.size >= 2 }
                if (pts.size == 1) g.fillOval(pts[0][0] - 2, pts[0][1] - 2, 4, 4)
                for (i in 1 until pts.size) g.drawLine(pts[i - 1][0], pts[i - 1][1], pts[i][0], pts[i][1])
            }
        } finally {
            g.dispose()
        }
        val out = ByteArrayOutputStream()
        check(ImageIO.write(img, "png", out)) { "no PNG writer" }
        return out.toByteArray()
    }
}

/** One part of a multipart/form-data body. */
internal class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

internal object Multipart {
    /** Splits [body] on the boundary given in [contentType]; null if it is not multipart. */
    fun parse(contentType: String?, body: ByteArray): List<Part>? {
        if (contentType == null || !contentType.lowercase().startsWith("multipart/")) return null
        val boundary = contentType.split(";").map { it.trim() }
            .firstOrNull { it.lowercase().startsWith("boundary=") }
            ?.substringAfter("=")?.trim('"') ?: return null
        val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = mutableListOf<Part>()
        var pos = indexOf(body, delim, 0)
        if (pos < 0) return null
        while (true) {
            var start = pos + delim.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            start = skipCrlf(body, start)
            val next = indexOf(body, delim, start)
            if (next < 0) return null
            var end = next
            if (end >= 2 && body[end - 2] == '\r'.code.toByte() && body[end - 1] == '\n'.code.toByte()) end -= 2
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            if (headEnd < 0 || headEnd > end) return null
            val headers = String(body, start, headEnd - start, Charsets.UTF_8).split("\r\n")
                .filter { ':' in it }
                .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            val disposition = headers["content-disposition"] ?: return null
            val name = param(disposition, "name") ?: return null
            parts += Part(name, param(disposition, "filename"), headers["content-type"],
                body.copyOfRange(headEnd + 4, end))
            pos = next
        }
        return parts
    }

    private fun param(header: String, key: String): String? =
        header.split(";").map { it.trim() }.firstOrNull { it.startsWith("$key=") }
            ?.substringAfter("=")?.trim('"')

    private fun skipCrlf(b: ByteArray, i: Int): Int =
        if (i + 1 < b.size && b[i] == '\r'.code.toByte() && b[i + 1] == '\n'.code.toByte()) i + 2 else i

    private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..hay.size - needle.size) {
            for (j in needle.indices) if (hay[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }
}
