/*
 * Stand-in for the code-scanner library com.budiyev.android.codescanner, which no registry here
 * serves: only the members that qrCode calls. It opens android.hardware.Camera, decodes its
 * preview frames (NV21) with zxing and hands each decoded Result to decodeCallback.
 */
package com.budiyev.android.codescanner

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}

class CodeScannerView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs)

@Suppress("DEPRECATION")
class CodeScanner(context: Context, private val view: CodeScannerView) {
    var decodeCallback: DecodeCallback? = null
    private var camera: Camera? = null
    private val reader = QRCodeReader()

    fun startPreview() {
        if (camera != null) return
        val opened = Camera.open()
        val size = opened.parameters.previewSize
        opened.setPreviewDisplay(view.holder)
        opened.setPreviewCallback { data, cam ->
            // NV21: the first width * height bytes are the luminance plane
            val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
            try {
                val result = reader.decode(BinaryBitmap(HybridBinarizer(source)))
                cam.setPreviewCallback(null)
                decodeCallback?.onDecoded(result)
            } catch (e: ReaderException) {
                // no code in this frame
            } finally {
                reader.reset()
            }
        }
        opened.startPreview()
        camera = opened
    }

    fun releaseResources() {
        camera?.release()
        camera = null
    }
}
