package quabevio.melvovio.fragments.reader.view

import android.net.Uri
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import quabevio.melvovio.util.PlatformReadStreamAdapter
import core.otBook.library.otLibrary
import java.io.InputStream
import unnamed.EncryptedInputStream
import unnamed.SeekableFile

class HttpCallBackClient: WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        if (url.startsWith("otimg://")){
            val tempUrl = url.replace("//", ",").replace("/", ",");

            // otimg://<libraryId>/<path> splits into scheme, library id and encoded path
            val pathSegments = tempUrl.split(Regex(",")).dropLastWhile { it.isEmpty() }.toTypedArray();

            val libID: Int = pathSegments[1].toInt();
            val path = Uri.decode(pathSegments[2]);

            val doc = otLibrary.getInstance().getDocument(libID.toLong());
            val content = doc?.content
            // A missing document, content, file or DRM key falls through to return null.
            if (content != null) {
                val file: SeekableFile? = content.source.OpenFile(path);
                if (file != null) {
                    val stream: EncryptedInputStream? = content.getDrmKey()?.let { EncryptedInputStream(file, it) };
                    if (stream != null) {
                        val inputStream: InputStream = PlatformReadStreamAdapter(stream)
                        return WebResourceResponse(null,null,inputStream)
                    }
                }
            }
        }
        //we didn't handle it here so let the base class handle it
        return null
    }
}
