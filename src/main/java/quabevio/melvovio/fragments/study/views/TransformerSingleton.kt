/*
 * Loads the stylesheet fragments.xslt from the app's assets and compiles it into a Transformer,
 * reached through one instance that is created lazily when intance is first read. Every failure is
 * printed and comes back as a null Transformer rather than an exception.
 */
package quabevio.melvovio.fragments.study.views

import android.content.Context

import java.io.IOException

import javax.xml.transform.Transformer
import javax.xml.transform.TransformerFactory
import javax.xml.transform.stream.StreamSource

class TransformerSingleton {

    companion object {
        val intance : TransformerSingleton by lazy {
            TransformerSingleton()
        }
    }

    private var _transformer : Transformer? = null

    private fun initializeTransformer(context: Context): Transformer? {
        // If the asset can't be opened, return null at once, so the finally block below never runs
        // without a stream to close.
        val xsltStream = try {
            context.assets.open("fragments.xslt")
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        var transformer: Transformer? = null
        try {
            val transformerFactory = TransformerFactory.newInstance()
            transformer = transformerFactory.newTransformer(StreamSource(xsltStream))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs whether or not compiling succeeded; a failure here only prints and keeps any
            // transformer already built.
            try {
                xsltStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return transformer
    }

    // Builds the transformer on first use and caches it once it was created successfully
    fun getTransformer(context: Context) : Transformer? {
        if (_transformer == null) {
            _transformer = initializeTransformer(context)
            return _transformer
        } else {
            return _transformer
        }
    }
}
