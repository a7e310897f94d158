/*
 * Robolectric tests of the QR tab. With the camera granted, they feed the scanner's camera
 * synthetic preview frames: first a blank one, then one encoding a link. The blank frame must
 * start nothing, and the link must open WebClient with its trailing id stored as the key. With the
 * camera denied, a toast appears and IDActivity is started again.
 */
package com.b2b.contlog

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QrCodeTest : ServerTest() {

    /**
     * Selects the second tab, then idles the main looper so its fragment gets attached.
     */
    private fun qrTab(): IDActivity {
        val activity = loginScreen()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Reads a private field by reflection to reach the scanner's Camera, which the fragment keeps
     * private.
     */
    private fun privateField(owner: Any, name: String): Any =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)!!

    // An NV21 preview frame whose luminance is the QR code of text (or blank).
    private fun frame(size: Camera.Size, text: String?): ByteArray {
        // An NV21 frame holds width*height luminance bytes plus half as many chroma bytes, so
        // 640x480 gives 460800 bytes. Every byte starts at -1, which is 0xFF, the brightest
        // luminance.
        val frame = ByteArray(size.width * size.height * 3 / 2) { -1 }
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
            for (y in 0 until size.height) for (x in 0 until size.width) {
                // Dark modules get luminance 0. The matrix is read as [x, y], and the frame offset
                // is row-major, y*width+x.
                if (matrix[x, y]) frame[y * size.width + x] = 0
            }
        }
        return frame
    }

    @Test
    fun scanQrCodeWithCameraPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val fragment = qrTab().supportFragmentManager.fragments.filterIsInstance<qrCode>().single()
        val camera = privateField(privateField(fragment, "codeScanner"), "camera") as Camera
        val size = camera.parameters.previewSize

        // A blank frame decodes to nothing, so no screen may start.
        shadowOf(camera).invokePreviewCallback(frame(size, null))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(nextStarted())

        // The decoded link ends in AB123, which must arrive both as the kaKey extra and as the
        // stored key.
        shadowOf(camera).invokePreviewCallback(frame(size, "https://b2b.example/ka/AB123"))
        val portal = answered()
        assertStarted(WebClient::class.java, portal)
        assertEquals("AB123", portal.getStringExtra("kaKey"))
        assertEquals("AB123", db.getKey())
    }

    @Test
    fun cameraPermissionDenied() {
        val activity = qrTab()
        // The permission request the tab made is answered with a denial, as a user would answer
        // it.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertEquals("Нет доступа к камере", ShadowToast.getTextOfLatestToast())
        assertStarted(IDActivity::class.java, nextStarted())
    }
}
