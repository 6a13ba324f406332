/*
 * Shows a Camera2 preview in a TextureView, reports detected faces and saves stills as JPEG files.
 * Once the surface exists the camera opens, and its open callback starts a session that targets
 * both the preview surface and a JPEG ImageReader, with a repeating request whose results yield
 * face rectangles. takePic sends a still into the reader, whose listener writes the file. Camera
 * work runs on a private HandlerThread, and the device, session and reader fields are filled in
 * asynchronously, so takePic fails until the session is configured.
 */
package com.ixsania.sleepcloud.camera2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.*
import android.hardware.camera2.params.Face
import android.media.ImageReader
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.TextureView
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.*

/**
 * Camera2 preview on a TextureView with face detection; takePic() saves a JPEG.
 * Callbacks arrive on the main thread.
 */
class Camera2HelperFace(private val activity: Activity, private val textureView: TextureView) {

    // faces keeps sensor active-array coordinates; facesRect holds the same faces, in the same
    // order, in TextureView pixels, and is empty when a frame has no faces.
    interface FaceDetectListener {
        fun onFaceDetect(faces: Array<Face>, facesRect: ArrayList<RectF>)
    }

    // onSaveFailed also receives errors from opening the camera and configuring the session, not
    // only from saving.
    interface SavePictureListener {
        fun onSaveSuccess(path: String, time: String)
        fun onSaveFailed(msg: String)
    }

    private val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private val handlerThread = HandlerThread("Camera2HelperFace").apply { start() }
    private val handler = Handler(handlerThread.looper)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var facing = CameraCharacteristics.LENS_FACING_FRONT
    private var characteristics: CameraCharacteristics? = null
    private var cameraDevice: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    private var faceMode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF
    // Set by takePic on the caller's thread and cleared on the camera thread after saving, hence
    // volatile; it lets only one still capture be pending.
    @Volatile private var taking = false
    private var faceDetectListener: FaceDetectListener? = null
    private var savePictureListener: SavePictureListener? = null

    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(s: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            // Frames without a face statistics entry post nothing; the mapping runs here on the
            // camera thread and only the listener call is posted.
            val faces = result.get(CaptureResult.STATISTICS_FACES) ?: return
            val rects = ArrayList<RectF>()
            faces.forEach { rects.add(toViewRect(it.bounds)) }
            mainHandler.post { faceDetectListener?.onFaceDetect(faces, rects) }
        }
    }

    init {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = openCamera()
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                releaseCamera()
                return true
            }
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
        // If the surface already exists, the available callback will not fire for it, so the
        // camera is opened now.
        if (textureView.isAvailable) openCamera()
    }

    fun setFaceDetectListener(listener: FaceDetectListener) {
        faceDetectListener = listener
    }

    fun setSavePictureListener(listener: SavePictureListener) {
        savePictureListener = listener
    }

    private fun fail(msg: String) {
        mainHandler.post { savePictureListener?.onSaveFailed(msg) }
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        try {
            // Picks the first camera id whose lens faces the current direction; if there is none,
            // the failure listener is told and nothing opens.
            val id = cameraManager.cameraIdList.firstOrNull {
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == facing
            } ?: return fail("没有可用的摄像头")
            val ch = cameraManager.getCameraCharacteristics(id)
            characteristics = ch
            val map = ch.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            val previews = map.getOutputSizes(SurfaceTexture::class.java)
            // Largest preview size by area that fits in 1920x1080, or the first listed size if
            // none fits; from 3840x2160, 1920x1080 and 1280x720 it picks 1920x1080.
            val preview = previews.filter { it.width <= 1920 && it.height <= 1080 }.maxByOrNull { it.width * it.height } ?: previews[0]
            val pic: Size = map.getOutputSizes(ImageFormat.JPEG).maxByOrNull { it.width * it.height }!!
            imageReader = ImageReader.newInstance(pic.width, pic.height, ImageFormat.JPEG, 2).apply {
                setOnImageAvailableListener({ saveImage(it) }, handler)
            }
            val modes = ch.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES) ?: IntArray(0)
            // The face-detect constants rise from OFF to SIMPLE to FULL, so the maximum prefers
            // FULL; a lens that lists no modes stays OFF.
            faceMode = modes.maxOrNull() ?: CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF
            cameraManager.openCamera(id, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    cameraDevice = camera
                    startPreview(camera, preview)
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    cameraDevice = null
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    cameraDevice = null
                    fail("打开摄像头失败：$error")
                }
            }, handler)
        } catch (e: Exception) {
            fail(e.toString())
        }
    }

    private fun startPreview(camera: CameraDevice, size: Size) {
        val texture = textureView.surfaceTexture ?: return
        texture.setDefaultBufferSize(size.width, size.height)
        val surface = Surface(texture)
        val reader = imageReader ?: return
        try {
            val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(surface)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, faceMode)
            }.build()
            // The session must list every surface a later request will target, so the reader
            // surface is added now for takePic even though the preview request only feeds the
            // texture.
            camera.createCaptureSession(listOf(surface, reader.surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(s: CameraCaptureSession) {
                    session = s
                    try {
                        s.setRepeatingRequest(request, captureCallback, handler)
                    } catch (e: Exception) {
                        fail(e.toString())
                    }
                }

                override fun onConfigureFailed(s: CameraCaptureSession) = fail("相机配置失败")
            }, handler)
        } catch (e: Exception) {
            fail(e.toString())
        }
    }

    /** Sensor active-array coordinates -> TextureView coordinates (rotated, mirrored for the front lens). */
    private fun toViewRect(b: Rect): RectF {
        val ch = characteristics!!
        val a = ch.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)!!
        // Normalises the face box to 0..1 inside the active array; with a 4000x3000 array at the
        // origin, a left edge at 1000 gives 0.25.
        val l = (b.left - a.left) / a.width().toFloat()
        val t = (b.top - a.top) / a.height().toFloat()
        val r = (b.right - a.left) / a.width().toFloat()
        val bo = (b.bottom - a.top) / a.height().toFloat()
        val n = when (ch.get(CameraCharacteristics.SENSOR_ORIENTATION)) {
            // Rotates the normalised box by the sensor orientation; at 90, l 0.25, t 0.1, r 0.5,
            // bo 0.4 become (0.6, 0.25, 0.9, 0.5).
            90 -> RectF(1 - bo, l, 1 - t, r)
            180 -> RectF(1 - r, 1 - bo, 1 - l, 1 - t)
            270 -> RectF(t, 1 - r, bo, 1 - l)
            else -> RectF(l, t, r, bo)
        }
        // The front lens preview is mirrored, so the box is flipped horizontally: 0.6..0.9 becomes
        // 0.1..0.4.
        if (facing == CameraCharacteristics.LENS_FACING_FRONT) n.set(1 - n.right, n.top, 1 - n.left, n.bottom)
        val w = textureView.width.toFloat()
        val h = textureView.height.toFloat()
        // Scales to the view's current pixel size; on a 1080 px wide view, 0.1 becomes 108.
        return RectF(n.left * w, n.top * h, n.right * w, n.bottom * h)
    }

    // Needs an opened device, a configured session and a reader, or it reports failure; a call
    // made while a capture is pending is ignored.
    fun takePic() {
        val camera = cameraDevice
        val s = session
        val reader = imageReader
        if (camera == null || s == null || reader == null) return fail("相机未就绪")
        if (taking) return
        taking = true
        try {
            val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(reader.surface)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                set(CaptureRequest.JPEG_ORIENTATION, characteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0)
            }.build()
            // No capture callback is given; completion shows up as a reader image, and saveImage
            // then clears taking.
            s.capture(request, null, handler)
        } catch (e: Exception) {
            taking = false
            fail(e.toString())
        }
    }

    private fun saveImage(reader: ImageReader) {
        val image = reader.acquireNextImage() ?: return
        try {
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            // Names are stamped to the second, so two saves in the same second write to the same
            // file.
            val time = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
            val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: activity.filesDir
            val file = File(dir, "face_$time.jpg")
            FileOutputStream(file).use { it.write(bytes) }
            mainHandler.post { savePictureListener?.onSaveSuccess(file.absolutePath, time) }
        } catch (e: Exception) {
            fail(e.toString())
        } finally {
            // Closing the image frees one of the reader's two slots, and taking is reset whether
            // or not the write worked.
            image.close()
            taking = false
        }
    }

    // Toggles between front and back, closes the current camera and reopens at once if the surface
    // exists; otherwise the texture listener opens it later.
    fun exchangeCamera() {
        facing = if (facing == CameraCharacteristics.LENS_FACING_FRONT) CameraCharacteristics.LENS_FACING_BACK
        else CameraCharacteristics.LENS_FACING_FRONT
        releaseCamera()
        if (textureView.isAvailable) openCamera()
    }

    fun releaseCamera() {
        // Closes the session before the device and nulls each field, so repeated calls do nothing
        // more and takePic reports failure until the camera reopens.
        session?.close()
        session = null
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        imageReader = null
    }

    fun releaseThread() {
        // quitSafely lets work that is already due finish; the thread is never restarted, so call
        // this only after releaseCamera, when no more camera work is expected.
        handlerThread.quitSafely()
    }
}
