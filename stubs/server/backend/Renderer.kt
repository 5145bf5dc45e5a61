package backend

// Stand-in for the AI renderer the app's back end uses, which can't be had: it turns a photo into a
// colouring page (black lines on white) by edge detection, and draws the plain cover placeholders.

import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

internal object Renderer {
    class Result(val image: ByteArray, val thumb: ByteArray)

    /** Line art of [photo] plus a thumbnail (PNG); throws IllegalArgumentException saying why it can't. */
    fun render(photo: ByteArray): Result {
        val src = runCatching { ImageIO.read(ByteArrayInputStream(photo)) }.getOrNull()
            ?: throw IllegalArgumentException("The picture could not be decoded")
        require(src.width >= 32 && src.height >= 32) { "The picture is too small (at least 32x32)" }
        val img = scale(src, 1024)
        val w = img.width
        val h = img.height
        val rgb = img.getRGB(0, 0, w, h, null, 0, w)
        val grey = IntArray(w * h) { val c = rgb[it]; ((c shr 16 and 255) * 299 + (c shr 8 and 255) * 587 + (c and 255) * 114) / 1000 }
        // Sobel gradient magnitude (|gx| + |gy|, 0..2040)
        val mag = IntArray(w * h)
        for (y in 1 until h - 1) for (x in 1 until w - 1) {
            fun g(dx: Int, dy: Int) = grey[(y + dy) * w + x + dx]
            val gx = g(1, -1) + 2 * g(1, 0) + g(1, 1) - g(-1, -1) - 2 * g(-1, 0) - g(-1, 1)
            val gy = g(-1, 1) + 2 * g(0, 1) + g(1, 1) - g(-1, -1) - 2 * g(0, -1) - g(1, -1)
            mag[y * w + x] = abs(gx) + abs(gy)
        }
        // Lines are the strongest tenth of the gradients, never the weak ones, so flat areas stay white.
        val hist = IntArray(2041)
        mag.forEach { hist[it]++ }
        var t = 2040
        var n = 0
        while (t > 0 && n + hist[t] < w * h / 10) n += hist[t--]
        t = max(t, 60)
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        out.setRGB(0, 0, w, h, IntArray(w * h) { if (mag[it] > t) 0 else 0xFFFFFF }, 0, w)
        return Result(png(out), png(scale(out, 256)))
    }

    /** A plain placeholder: one solid disc on a light ground, its colour taken from [id]. */
    fun placeholder(id: Int): ByteArray {
        val img = BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(0xF2F2F2)
        g.fillRect(0, 0, 256, 256)
        g.color = Color(Color.HSBtoRGB(id * 0.618f % 1f, 0.6f, 0.85f))
        g.fillOval(32, 32, 192, 192)
        g.dispose()
        return png(img)
    }

    /** An RGB copy of [src], shrunk so that its longer side is at most [maxSide]. */
    private fun scale(src: BufferedImage, maxSide: Int): BufferedImage {
        val f = minOf(1.0, maxSide.toDouble() / max(src.width, src.height))
        val out = BufferedImage(max(1, (src.width * f).roundToInt()), max(1, (src.height * f).roundToInt()), BufferedImage.TYPE_INT_RGB)
        val g = out.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        g.drawImage(src, 0, 0, out.width, out.height, Color.WHITE, null)
        g.dispose()
        return out
    }

    private fun png(img: BufferedImage) = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}
